package com.mirilor.special

import com.mirilor.objects.MyThemesList
import java.io.File
import java.io.FileFilter

// Accepts cached layer and image files that belong to none of the saved themes.
class OldCacheDeleteFilter(val themes:MyThemesList):FileFilter {

    override fun accept(pathname: File): Boolean {
        // Suffix match ignores case; files with any other suffix are never accepted.
        if(pathname.name.endsWith(".back",true) ||
            pathname.name.endsWith(".backP3D",true) ||
            pathname.name.endsWith(".middle",true) ||
            pathname.name.endsWith(".middleP3D",true) ||
            pathname.name.endsWith(".front",true) ||
            pathname.name.endsWith(".frontP3D",true) ||
            pathname.name.endsWith(".jpeg",true) ||
            pathname.name.endsWith(".png",true)
        ){
            var found = false
            themes.myThemes.forEach {
                // A theme "sky.rnm" owns its layer files, e.g. "sky.back".
                if(pathname.name.substringBeforeLast('.') + ".rnm" == it.filename){
                    found = true
                    return@forEach
                }
            }

            // The my.front, my.middle and my.back layers are always kept.
            return !(found || pathname.name=="my.front" || pathname.name=="my.middle" || pathname.name == "my.back")
        }
        return false
    }
}
