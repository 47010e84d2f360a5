package com.mirilor.wallpaper;

class CallbackRunnable implements Runnable {
    final ThemesListDownloader host;
    final String key;
    final String value;

    CallbackRunnable(ThemesListDownloader host, String key, String value) {
        this.host = host;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        // The callback is read at run time, so one cleared before this runs is skipped.
        if (host.callback != null)
            host.callback.onRawResult(key, value);
    }
}
