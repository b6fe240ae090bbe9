// Part of the PRDownloader stand-in (see PRDownloader): the builder download() returns.
package com.downloader;

import javax.crypto.Cipher;

/**
 * Unlike PRDownloader's builder, this one takes a cipher and offers no setters.
 */
public class DownloadRequestBuilder {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Cipher cipher;

    DownloadRequestBuilder(String url, String dirPath, String fileName, Cipher cipher) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.cipher = cipher;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, cipher);
    }
}
