/*
 * Dialog button handler that cancels the sounds list's running download task, if there is one.
 */
package com.mirilor.wallpaper;

class CancelTaskCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {
    final SoundsList list;

    CancelTaskCallback(SoundsList list) {
        this.list = list;
    }

    @Override
    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction result) {
        if (list.downloadTask != null) {
            try {
                // Passing true lets the worker thread be interrupted; any exception thrown by the
                // cancel is swallowed.
                list.downloadTask.cancel(true);
            } catch (Exception ex) {

            }
        }
    }
}
