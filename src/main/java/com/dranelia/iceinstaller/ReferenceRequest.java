package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST referenceno: the reference number to check.
 */
public class ReferenceRequest implements Serializable {

    @SerializedName("reference_no")
    @Expose
    private String referenceNo;

    public ReferenceRequest(String referenceNo) {
        this.referenceNo = referenceNo;
    }
}
