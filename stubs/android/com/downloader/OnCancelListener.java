// Stand-in for PRDownloader's OnCancelListener.
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
