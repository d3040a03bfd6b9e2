package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The success part of an "OK" reply: the request id and the data the server returns for it.
 */
public class Success implements Serializable {

    @SerializedName("request_id")
    @Expose
    private String requestId;
    @SerializedName("data")
    @Expose
    private String data;

    public String getRequestId() {
        return requestId;
    }

    public String getData() {
        return data;
    }
}
