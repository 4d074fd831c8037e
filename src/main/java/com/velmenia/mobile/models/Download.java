package com.velmenia.mobile.models;

/**
 * Progress of a file download, posted on the Otto bus by DownloadService. Sizes are in MB and
 * progress in percent (100 when the file is written).
 */
public class Download {
    private int progress;
    private int currentFileSize;
    private int totalFileSize;

    public Download(int progress, int currentFileSize, int totalFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
        this.totalFileSize = totalFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }
}
