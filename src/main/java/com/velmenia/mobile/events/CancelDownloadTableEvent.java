package com.velmenia.mobile.events;

/**
 * Otto event asking the download job of one table and relation id to stop.
 */
public class CancelDownloadTableEvent {

    private final String tableName;
    private final String id;

    public CancelDownloadTableEvent(String tableName, String id) {
        this.tableName = tableName;
        this.id = id;
    }

    public String getTableName() {
        return tableName;
    }

    public String getId() {
        return id;
    }
}
