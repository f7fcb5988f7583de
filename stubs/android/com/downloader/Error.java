// Stand-in for PRDownloader's Error: why a download failed.
package com.downloader;

public class Error {

    private final Throwable cause;

    Error(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "download error: " + cause;
    }
}
