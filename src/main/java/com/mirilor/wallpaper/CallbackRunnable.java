/*
 * When run, passes a url and a host url to the downloader's raw-result callback. It does nothing
 * if that callback is null at that moment.
 */
package com.mirilor.wallpaper;

class CallbackRunnable implements Runnable {
    final ThemesListDownloader host;
    final String url;
    final String hostUrl;

    CallbackRunnable(ThemesListDownloader host, String url, String hostUrl) {
        this.host = host;
        this.url = url;
        this.hostUrl = hostUrl;
    }

    @Override
    public void run() {
        if (host.callback != null)
            host.callback.onRawResult(url, hostUrl);
    }
}
