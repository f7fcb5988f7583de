// Stand-in for PRDownloader's OnProgressListener.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
