package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST mobile: the mobile number that the code is sent to.
 */
public class MobileRequest implements Serializable {

    @SerializedName("mobile")
    @Expose
    private String mobile;

    public MobileRequest(String mobile) {
        this.mobile = mobile;
    }
}
