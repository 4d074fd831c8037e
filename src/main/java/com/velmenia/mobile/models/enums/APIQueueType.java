package com.velmenia.mobile.models.enums;

/**
 * Kind of a queued offline call, stored in APIQueue.apiType.
 */
public enum APIQueueType {
    START("start"),
    STOP("stop");

    private String value;

    APIQueueType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getValue();
    }
}
