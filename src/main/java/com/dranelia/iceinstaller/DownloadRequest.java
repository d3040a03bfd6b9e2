package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST download: the request id whose data is fetched.
 */
public class DownloadRequest implements Serializable {

    @SerializedName("request_id")
    @Expose
    private String requestId;

    public DownloadRequest(String requestId) {
        this.requestId = requestId;
    }
}
