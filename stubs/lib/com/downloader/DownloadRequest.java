// Part of the PRDownloader stand-in (see PRDownloader): one download. It runs on a worker thread
// with HttpURLConnection and writes dirPath/fileName through the cipher; a cancelled or failed
// download deletes its partial file. Every listener is called on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class DownloadRequest {

    /** Downloads that have started and have neither finished nor been cancelled, by id. */
    static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 20_000;
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Cipher cipher;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int downloadId;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName, Cipher cipher) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.cipher = cipher;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /**
     * Kept for callers; nothing pauses a download here, so it is never called.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Starts the download and returns its id for PRDownloader.cancel.
     */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        downloadId = NEXT_ID.getAndIncrement();
        RUNNING.put(downloadId, this);
        EXECUTOR.execute(this::run);
        return downloadId;
    }

    void cancel() {
        // Only the first of cancel and the end of the worker removes the entry, so exactly one of
        // onCancel, onDownloadComplete and onError is reported.
        if (RUNNING.remove(downloadId, this)) {
            cancelled = true;
            // Disconnecting ends a read that is blocked on the network.
            HttpURLConnection running = connection;
            if (running != null) {
                running.disconnect();
            }
            deleteFile();
            if (onCancelListener != null) {
                mainHandler.post(onCancelListener::onCancel);
            }
        }
    }

    private void deleteFile() {
        File file = new File(dirPath, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    private void run() {
        if (cancelled) {
            return;
        }
        if (onStartOrResumeListener != null) {
            mainHandler.post(onStartOrResumeListener::onStartOrResume);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            this.connection = connection;
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                fail(new Error(true, false, responseCode, null));
                return;
            }
            long totalBytes = connection.getContentLengthLong();
            new File(dirPath).mkdirs();
            long currentBytes = 0;
            long lastProgress = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new CipherOutputStream(new FileOutputStream(new File(dirPath, fileName)), cipher)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    currentBytes += read;
                    long now = System.currentTimeMillis();
                    if (onProgressListener != null && now - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = now;
                        Progress progress = new Progress(currentBytes, totalBytes);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (!RUNNING.remove(downloadId, this)) {
                // Cancelled; cancel has reported it.
                deleteFile();
                return;
            }
            if (onDownloadListener != null) {
                mainHandler.post(onDownloadListener::onDownloadComplete);
            }
        } catch (IOException e) {
            fail(new Error(false, true, 0, e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Error error) {
        // The partial file goes in any case; the error is reported only if cancel has not
        // reported the end already.
        deleteFile();
        if (RUNNING.remove(downloadId, this)) {
            report(error);
        }
    }

    private void report(Error error) {
        if (onDownloadListener != null) {
            mainHandler.post(() -> onDownloadListener.onError(error));
        }
    }
}
