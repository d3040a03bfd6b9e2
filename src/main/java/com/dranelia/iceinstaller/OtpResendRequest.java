package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST otp_resend: the request id that gets a new code.
 */
public class OtpResendRequest implements Serializable {

    @SerializedName("request_id")
    @Expose
    private String requestId;

    public OtpResendRequest(String requestId) {
        this.requestId = requestId;
    }
}
