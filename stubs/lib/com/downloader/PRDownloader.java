// Stands in for PRDownloader (com.mindorks.android:prdownloader), which is not served here; only the
// calls OfflineManager makes. Unlike the stock library, download() takes the Cipher the file is
// written through.
package com.downloader;

import javax.crypto.Cipher;

public final class PRDownloader {

    private PRDownloader() {
    }

    /**
     * Describes a download of url into dirPath/fileName, encrypted with cipher; build() then
     * start() runs it.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName, Cipher cipher) {
        return new DownloadRequestBuilder(url, dirPath, fileName, cipher);
    }

    /**
     * Stops a download that is still running, deletes its partial file and reports onCancel.
     * Unknown or finished ids are ignored.
     */
    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.RUNNING.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : DownloadRequest.RUNNING.values()) {
            request.cancel();
        }
    }
}
