/*
 * Carries one download's outcome for a table and relation id; values are fixed at construction and
 * read through getters, with success inverted by hasError.
 */
package com.velmenia.mobile.events;

/**
 * Otto event posted when a table download ends, successfully or not.
 */
public class DownloadedTableEvent {

    private final boolean success;
    private final String tableName;
    private final String id;
    private final boolean showAlert;

    /**
     * Defaults showAlert to false, so only the four-argument form can ask listeners to show an
     * alert.
     */
    public DownloadedTableEvent(boolean success, String tableName, String id) {
        this(success, tableName, id, false);
    }

    public DownloadedTableEvent(boolean success, String tableName, String id, boolean showAlert) {
        this.success = success;
        this.tableName = tableName;
        this.id = id;
        this.showAlert = showAlert;
    }

    public boolean hasError() {
        return !success;
    }

    public String getTableName() {
        return tableName;
    }

    public String getId() {
        return id;
    }

    public boolean isShowAlert() {
        return showAlert;
    }
}
