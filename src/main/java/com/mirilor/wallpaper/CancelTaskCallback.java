package com.mirilor.wallpaper;

class CancelTaskCallback implements c.a.a.l.j {
    final SoundsList list;

    CancelTaskCallback(SoundsList list) {
        this.list = list;
    }

    @Override
    public void a(c.a.a.l dialog, c.a.a.c_2 result) {
        // Cancels with interruption; with no task nothing happens, and any exception from cancel
        // is ignored.
        if (list.downloadTask != null) {
            try {
                list.downloadTask.cancel(true);
            } catch (Exception ex) {

            }
        }
    }
}
