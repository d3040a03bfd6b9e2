package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST otp: the code the user entered and the request id it was sent for.
 */
public class OtpRequest implements Serializable {

    @SerializedName("otp")
    @Expose
    private String otp;
    @SerializedName("request_id")
    @Expose
    private String requestId;

    public OtpRequest(String otp, String requestId) {
        this.otp = otp;
        this.requestId = requestId;
    }
}
