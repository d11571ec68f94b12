// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves:
// downloads a URL to a file over HttpURLConnection (see DownloadRequest).
package com.downloader;

import android.content.Context;

public final class PRDownloader {
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.config = config;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
