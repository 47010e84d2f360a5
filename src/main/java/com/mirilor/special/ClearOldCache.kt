/*
 * Counts or deletes cached layer and image files in the app's files directory that no saved theme
 * owns. Each call loads the saved themes list from ThemeStorage, builds a FileFilter from it and
 * lists the directory on the IO dispatcher. It then reports back on the main thread through
 * ResultCallback or DoneCallback.
 */
package com.mirilor.special

import android.content.Context
import android.util.Log
import app.storage.ThemeStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClearOldCache {

    /**
     * The callback receives true when at least one matching file exists; if loading or listing
     * throws, counter stays 0 and the callback receives false.
     */
    fun checkIfCacheIsOld(context: Context, callback: ResultCallback){
        GlobalScope.launch(Dispatchers.Main) {
            var counter = 0
            withContext(Dispatchers.IO){
                try {
                    val myThemes = ThemeStorage.loadMyThemesList(context)
                    val checkFilter = OldCacheCheckFilter(myThemes)

                    var rootDirectory = context.filesDir
                    rootDirectory.mkdirs()

                    val oldFiles = rootDirectory.listFiles(checkFilter)
                    counter += oldFiles.size
                    for(f in oldFiles){
                        Log.e("found:",f.name)
                    }

                    myThemes.myThemes.forEach {
                        Log.e("myThemes-found:",it.filename)
                    }
                }catch (e:Exception){

                }
            }
            // This runs on Dispatchers.Main only after the IO block has returned, so counter is
            // final here.
            callback.onResult(counter > 0)
        }

    }

    /**
     * Files are deleted one by one without checking the result of each delete, and onDone fires
     * even when an exception ends the loop early.
     */
    fun clear(context: Context, callback: DoneCallback){
        GlobalScope.launch(Dispatchers.Main) {
            var counter = 0
            withContext(Dispatchers.IO){
                try {
                    val myThemes = ThemeStorage.loadMyThemesList(context)
                    val deleteFilter = OldCacheDeleteFilter(myThemes)

                    var rootDirectory = context.filesDir
                    rootDirectory.mkdirs()

                    val oldFiles = rootDirectory.listFiles(deleteFilter)
                    counter += oldFiles.size
                    for(f in oldFiles){
                        f.delete()
                    }
                }catch (e:Exception){

                }
            }
            callback.onDone()
        }

    }
}
