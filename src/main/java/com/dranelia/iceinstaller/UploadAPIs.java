/*
 * Declares the app's Retrofit calls: five POST endpoints, each sending its request object as a
 * JSON body with a fixed clientID header and getting back a ResponseValue. The paths are relative,
 * so they resolve against the base URL of whatever Retrofit client creates this interface, such as
 * the one NumberVerify gets from NetworkClient.getRetrofitClient.
 */
package com.dranelia.iceinstaller;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UploadAPIs {
    @Headers({
            "Content-Type: application/json",
            "clientID: InstallerApp"
    })
    @POST("mobile")
    Call<ResponseValue> mobileRequest(@Body MobileRequest mobileRequest);

    @Headers({
            "Content-Type:application/json",
            "clientID:InstallerApp"
    })
    @POST("otp")
    Call<ResponseValue> otpRequest(@Body OtpRequest otpRequest);

    @Headers({
            "Content-Type:application/json",
            "clientID:InstallerApp"
    })
    @POST("referenceno")
    Call<ResponseValue> referenceRequest(@Body ReferenceRequest referenceRequest);

    @Headers({
            "Content-Type:application/json",
            "clientID:InstallerApp"
    })
    @POST("download")
    Call<ResponseValue> downloadRequest(@Body DownloadRequest downloadRequest);

    @Headers({
            "Content-Type:application/json",
            "clientID:InstallerApp"
    })
    @POST("otp_resend")
    Call<ResponseValue> otpResendRequest(@Body OtpResendRequest otpResendRequest);
}
