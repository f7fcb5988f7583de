// Stand-in for PRDownloader's Progress (only a listener parameter type to the app).
package com.downloader;

public class Progress {
}
