/*
 * Holds the JSON reply of every UploadAPIs call, filled by Gson through the keys status_cd,
 * success and error. Callers read getStatusCd first and then the matching part: success when the
 * status is OK, error when it is NOK. A part missing from the reply stays null. Each constructor
 * fills the status and one part only.
 */
package com.dranelia.iceinstaller;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseValue implements Serializable {

    private static final long serialVersionUID = -7790551978971857060L;
    @SerializedName("status_cd")
    @Expose
    private String statusCd;
    @SerializedName("success")
    @Expose
    private Success success;
    @SerializedName("error")
    @Expose
    private Error error;

    /**
     * No args constructor for use in serialization
     *
     */
    public ResponseValue() {
    }

    public ResponseValue(String statusCd, Success success) {
        super();
        this.statusCd = statusCd;
        this.success = success;
    }

    public ResponseValue(String statusCd, Error error) {
        super();
        this.statusCd = statusCd;
        this.error = error;
    }

    public String getStatusCd() {
        return statusCd;
    }

    public void setStatusCd(String statusCd) {
        this.statusCd = statusCd;
    }

    public Success getSuccess() {
        return success;
    }

    public void setSuccess(Success success) {
        this.success = success;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

}
