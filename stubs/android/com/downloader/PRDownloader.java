// Stand-in for PRDownloader: fetches a URL into dirPath/fileName on a background thread, result on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private PRDownloader() {
    }

    /**
     * Does nothing here, while the library sets up its download configuration.
     */
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static class DownloadRequestBuilder {

        private final String url;
        private final String dirPath;
        private final String fileName;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    public static class DownloadRequest {

        private final String url;
        private final String dirPath;
        private final String fileName;
        private OnStartOrResumeListener onStartOrResumeListener;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            this.onStartOrResumeListener = listener;
            return this;
        }

        /**
         * Dropped, so this listener never fires here, unlike PRDownloader, which calls it when the
         * download is paused.
         */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        /**
         * Dropped, so this listener never fires here, unlike PRDownloader, which calls it when the
         * download is cancelled.
         */
        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        /**
         * Dropped, so onProgress is never called here, while PRDownloader reports the bytes
         * received as the file arrives.
         */
        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            return this;
        }

        /** Starts the download and returns its id. */
        public int start(final OnDownloadListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnStartOrResumeListener startListener = onStartOrResumeListener;
            if (startListener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        startListener.onStartOrResume();
                    }
                });
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    File file = new File(dirPath, fileName);
                    try {
                        fetch(file);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (IOException | RuntimeException e) {
                        // A partial file would look like a finished download to the caller.
                        file.delete();
                        final Error error = new Error(e);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(error);
                            }
                        });
                    }
                }
            });
            return NEXT_ID.getAndIncrement();
        }

        private void fetch(File file) throws IOException {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
