/*
 * Sends the entered number to one of two server calls, chosen on the client. The click listener
 * runs validatenumber first, then isValid picks enrollUser or verifyReference. Each call shows the
 * loading indicator before it is queued and hides it first in every callback. An OK reference
 * check stores requestID and enStr in fields, and launchHomeScreen then reads them. The permission
 * check starts once from onCreate, and its answer arrives in onRequestPermissionsResult.
 */
package com.dranelia.iceinstaller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.wang.avi.AVLoadingIndicatorView;

import java.lang.annotation.Annotation;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Takes a reference or mobile number. A mobile number (see isValid) is enrolled and on "OK" opens
 * VerifyOtp; anything else is checked with the server as a reference number, and on "OK" opens
 * MainActivity carrying the returned request ID and data.
 */
public class NumberVerify extends AppCompatActivity {

    /**
     * Tags the permission request so onRequestPermissionsResult can recognise the reply.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 100;
    AppCompatButton submitButton;
    private String m_number;
    EditText mobile_number;
    AVLoadingIndicatorView avi;
    /**
     * Written by the verifyReference callback on an OK reply and read by launchHomeScreen, which
     * runs only after both this field and enStr are set.
     */
    String requestID;
    String enStr = null;
    /**
     * Set in enrollUser and read by its callback to build the error-body converter;
     * verifyReference uses a local client instead.
     */
    private Retrofit retrofit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_verify);

        submitButton = findViewById(R.id.submitbutton);
        mobile_number = findViewById(R.id.numberInput);
        avi = findViewById(R.id.avi);
        // Validates after every edit, so toasts keep appearing while typing until the text is
        // non-blank and at least 10 characters long.
        mobile_number.addTextChangedListener(new ValidationTextWatcher(mobile_number));
        checkPermission();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or short input stops here, and validatenumber has already shown why.
                if (!validatenumber()) {
                    return;
                } else {
                    m_number=mobile_number.getText().toString();
                    if (isValid(m_number)) {
                        enrollUser(m_number);
                    } else {
                        verifyReference(m_number);
                    }
                }

            }
        });
    }

    /**
     * Keeps the view it was made for and switches on that view's id; only numberInput has a case,
     * so any other view does nothing.
     */
    private class ValidationTextWatcher implements TextWatcher {

        private View view;

        private ValidationTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.numberInput:
                    validatenumber();
                    break;


            }
        }
    }

    /**
     * The soft keyboard is forced visible only when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks run in order: blank after trimming, then raw length under 10, so "12345" gets the
     * second toast. Text that passes both may still be a reference number; isValid tells the two
     * apart.
     */
    private boolean validatenumber() {
        if (mobile_number.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Reference Number is required", Toast.LENGTH_SHORT).show();
            requestFocus(mobile_number);
            return false;
        }
        if (mobile_number.getText().toString().length() < 10) {
            Toast.makeText(this, "Ref Number can't be less than 10 char", Toast.LENGTH_SHORT).show();
            requestFocus(mobile_number);
            return false;
        }
        return true;
    }

    /**
     * find takes the first ten-character match, and comparing it with the whole string rejects any
     * extra text: "9876543210" passes, while "98765432101" and "5876543210" fail.
     */
    public static boolean isValid(String s) {
        // Mobile number pattern:
        // 1) Begins with 6, 7, 8 or 9.
        // 2) Then contains 9 digits.
        Pattern p = Pattern.compile("[6-9][0-9]{9}");

        // The first match must be the whole string
        Matcher m = p.matcher(s);
        return (m.find() && m.group().equals(s));
    }

    /**
     * Posts the number to the mobile endpoint. Moving on needs a 200 with a body whose status is
     * OK in any letter case; any other 200 reply, and any code other than 200 or 400, leaves the
     * screen unchanged.
     */
    private void enrollUser(final String rmn) {
        retrofit = NetworkClient.getRetrofitClient(this);

        UploadAPIs uploadAPIs = retrofit.create(UploadAPIs.class);
        MobileRequest mobileRequest = new MobileRequest(rmn);
        Call<ResponseValue> call = uploadAPIs.mobileRequest(mobileRequest);
        //Show Anim on Screen
        startAnim();
        call.enqueue(new Callback<ResponseValue>() {
            @Override
            public void onResponse(Call<ResponseValue> call, Response<ResponseValue> response) {
                //Stop Anim on Screen
                stopAnim();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        ResponseValue responseOk = response.body();

                        String status = responseOk.getStatusCd();
                        if (status.equalsIgnoreCase("OK")) {

                            Success success = responseOk.getSuccess();
                            String requestID = success.getRequestId();

                            // Passes the request ID and the number to the next screen; this screen
                            // stays on the back stack.
                            Intent i = new Intent(NumberVerify.this, VerifyOtp.class);
                            i.putExtra("requestID", requestID);
                            i.putExtra("rmn", rmn);
                            startActivity(i);
                        }
                    }
                } else if (response.code() == 400 && response.errorBody() != null) {
                    // If the 400 body fails to convert, or converts to null, the catch shows the
                    // service dialog.
                    try {
                        Converter<ResponseBody, Response> converter =
                                retrofit.responseBodyConverter(Response.class, new Annotation[0]);
                        Response responseErr = converter.convert(response.errorBody());
                        if (responseErr == null) {
                            throw new AssertionError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.showAlert("Service is not Availble", NumberVerify.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseValue> call, Throwable t) {
                stopAnim();
                CommonMethod.showAlert("Service is not Availble", NumberVerify.this);

                Log.d("error", t.toString());
            }


        });
    }
    void startAnim() {
        avi.show();
    }
    void stopAnim() {
        avi.hide();
    }

    /**
     * PERMISSION_GRANTED is 0 and a denied check is -1, so the sum of the three results is 0 only
     * when all three are granted.
     */
    protected void checkPermission() {

        int receiveSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int readSMS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Check if all permission granted
        if (receiveSMS + readSMS + storage == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Permissions already granted", Toast.LENGTH_SHORT).show();
        }
        // Ask for non-granted permission
        else {

            // If no rationale is pending for any of the three permissions, the request goes
            // straight to the system. Otherwise a dialog explains first and asks again on OK,
            // while Cancel asks nothing.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("Camera, Read Contacts and Write External Storage permissions are required to do the task.");
                dialog.setTitle("Please grant those permissions");
                dialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ActivityCompat.requestPermissions(NumberVerify.this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_CODE);
                            }
                        });
                dialog.setNeutralButton("Cancel", null);
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE: {
                // Uses the same sum rule as checkPermission, reading the first three results in
                // the order they were requested.
                if ((grantResults.length > 0) && (grantResults[0] + grantResults[1] + grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Permissions granted.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permissions denied.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Follows the same flow as enrollUser but uses the referenceno endpoint. Here the status must
     * equal "OK" exactly, and a 400 reply whose status is NOK shows the server's code followed by
     * its description.
     */
    private void verifyReference(String referenceID) {
        startAnim();
        Retrofit retrofit = NetworkClient.getRetrofitClient(this);
        UploadAPIs uploadAPIs = retrofit.create(UploadAPIs.class);
        ReferenceRequest referenceRequest = new ReferenceRequest(referenceID);
        Call<ResponseValue> call = uploadAPIs.referenceRequest(referenceRequest);
        call.enqueue(new Callback<ResponseValue>() {
            @Override
            public void onResponse(Call<ResponseValue> call, Response<ResponseValue> response) {
                stopAnim();
                if (response.code() == 200) {
                    if (response.body() != null) {

                        ResponseValue responseOk = response.body();
                        String status = responseOk.getStatusCd();
                        if (status.equals("OK")) {
                            Success success = responseOk.getSuccess();
                            requestID = success.getRequestId();
                            enStr = success.getData();
                            launchHomeScreen();
                        }
                    }
                } else if (response.code() == 400 && response.errorBody() != null) {
                    Log.d("400 code", response.errorBody().toString());

                    try {
                        // A 400 body is parsed into ResponseValue. A missing or unparsable body,
                        // or one whose status or error is absent, ends in the catch, which shows
                        // the service dialog.
                        Converter<ResponseBody, ResponseValue> converter =
                                retrofit.responseBodyConverter(ResponseValue.class, new Annotation[0]);
                        ResponseValue responseErr = converter.convert(response.errorBody());
                        if (responseErr == null) {
                            throw new AssertionError();
                        } else {
                            String status = responseErr.getStatusCd();
                            Error error = responseErr.getError();
                            String code = error.getCode();
                            String desc = error.getDesc();
                            // A parsed 400 body whose status is not NOK shows nothing.
                            if (status.equals("NOK")) {
                                Log.d("NOK Error : ", code + desc);
                                Toast.makeText(NumberVerify.this, code + desc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonMethod.showAlert("Service is not Availble", NumberVerify.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseValue> call, Throwable t) {
                //Stop Anim on Screen
                stopAnim();
                CommonMethod.showAlert("Service is not Availble", NumberVerify.this);
                Log.d("error", t.toString());

            }
        });
    }

    /**
     * finish removes this screen, so back from MainActivity does not return here.
     */
    private void launchHomeScreen() {

        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("requestID", requestID);
        i.putExtra("encryptdata", enStr);
        startActivity(i);
        finish();
    }
}
