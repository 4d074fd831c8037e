package com.velmenia.mobile.events;

/**
 * Otto event carrying the download percentage of one table and relation id.
 */
public class ProgressDownloadTableEvent {

    private final String tableName;
    private final String id;
    private final String percent;

    public ProgressDownloadTableEvent(String tableName, String id, String percent) {
        this.tableName = tableName;
        this.id = id;
        this.percent = percent;
    }

    public String getTableName() {
        return tableName;
    }

    public String getId() {
        return id;
    }

    public String getPercent() {
        return percent;
    }
}
