/*
 * Wraps the "result" member of a scan response as a ScanResultContent; the getter returns null
 * when the JSON lacks that member.
 */
package com.velmenia.mobile.network.responses.scan;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanResult {

    @SerializedName("result")
    @Expose
    private ScanResultContent result;

    public ScanResultContent getResult() {
        return result;
    }

    public void setResult(ScanResultContent result) {
        this.result = result;
    }
}
