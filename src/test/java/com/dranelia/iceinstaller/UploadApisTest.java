/*
 * Each test first posts reference REF0000002 to get a fresh request id, because download and
 * otp_resend both need an id the server already knows. ok() checks for HTTP 200 and status OK,
 * then unwraps the success part.
 */
package com.dranelia.iceinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import retrofit2.Response;

/**
 * UploadAPIs' two calls that no screen makes, through the app's client against the server
 * stand-in; the activity tests make the other three.
 */
public class UploadApisTest extends ServerTest {
    private UploadAPIs api;

    @Before
    public void client() {
        api = NetworkClient.getRetrofitClient(RuntimeEnvironment.getApplication()).create(UploadAPIs.class);
    }

    private static Success ok(Response<ResponseValue> response) {
        assertEquals(200, response.code());
        assertEquals("OK", response.body().getStatusCd());
        return response.body().getSuccess();
    }

    private String referenceRequestId() throws IOException {
        return ok(api.referenceRequest(new ReferenceRequest("REF0000002")).execute()).getRequestId();
    }

    @Test
    public void downloadCall() throws IOException {
        // For a request id from REF0000002, download returns that record's data, ENC-19BD44E07A.
        assertEquals("ENC-19BD44E07A", ok(api.downloadRequest(new DownloadRequest(referenceRequestId())).execute()).getData());
    }

    @Test
    public void otpResendCallSendsACodeThatVerifies() throws IOException {
        String requestId = referenceRequestId();
        // Resending draws a new code on the server, and codeFor reads it back so it can be posted
        // to otp. The server accepts a code only once.
        ok(api.otpResendRequest(new OtpResendRequest(requestId)).execute());
        assertNotNull(server.codeFor(requestId));
        ok(api.otpRequest(new OtpRequest(server.codeFor(requestId), requestId)).execute());
    }
}
