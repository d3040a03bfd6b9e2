/*
 * Collects a six-character one-time code in six single-character fields and submits it with
 * Retrofit. The code is either typed or filled in from a local broadcast with action "otp". A
 * watcher on each field moves focus forward when the field holds one character and back when it is
 * emptied. Filling the last field joins all six values and calls verifyOtp with the current
 * requestID. The resend link asks for a new code for the same number and replaces requestID with
 * the one returned. A reply with status "OK" stores its data in enStr and hands enStr, requestID
 * and rmn to MainActivity, which replaces this screen.
 */
package com.dranelia.iceinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputEditText;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VerifyOtp extends AppCompatActivity {
    /**
     * rmn, requestID and fname come from intent extras in onCreate; requestID is later overwritten
     * by each successful resend and is what verifyOtp sends.
     */
    String rmn,rmnLast,requestID,fname,requestIdverify;
    TextInputEditText inputFieldA,inputFieldB,inputFieldC,inputFieldD,inputFieldE,inputFieldF;
    TextView textnumber,resendotp;
    AVLoadingIndicatorView avi;
    /**
     * Stays null until a verification reply with status "OK" arrives; launchHomeScreen forwards it
     * as the "encryptdata" extra.
     */
    String enStr=null;
    /**
     * Assigned only in resend, whose error-body converter reads it; verifyOtp builds its own local
     * client instead.
     */
    private Retrofit retrofit;
    /**
     * Splits the broadcast "message" extra into its first six characters, one per field;
     * characters past the sixth are ignored, and a message shorter than six characters makes
     * charAt throw StringIndexOutOfBoundsException.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                if(message!=null) {
                    String val1 = String.valueOf(message.charAt(0));
                    String val2 = String.valueOf(message.charAt(1));
                    String val3 = String.valueOf(message.charAt(2));
                    String val4 = String.valueOf(message.charAt(3));
                    String val5 = String.valueOf(message.charAt(4));
                    String val6 = String.valueOf(message.charAt(5));
                    // Trimming turns a whitespace character into an empty string, so that field
                    // stays empty and its watcher moves focus back instead of forward.
                    val1 = val1.trim();
                    val2 = val2.trim();
                    val3 = val3.trim();
                    val4 = val4.trim();
                    val5 = val5.trim();
                    val6 = val6.trim();
                    // Each setText fires that field's TextWatcher, so focus walks forward field by
                    // field; inputFieldF is filled last so that its watcher, which calls
                    // verifyOtp, sees all five earlier values already in place.
                    inputFieldA.setText(val1);
                    inputFieldB.setText(val2);
                    inputFieldC.setText(val3);
                    inputFieldD.setText(val4);
                    inputFieldE.setText(val5);
                    inputFieldF.setText(val6);
                    Toast.makeText(VerifyOtp.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Reads the extras, fills the masked number and wires one watcher per field plus the resend
     * click; initialise must run before any listener is attached because it assigns the fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);
        avi=findViewById(R.id.avi);
        initialise();
        Intent result=getIntent();
        rmn=result.getStringExtra("rmn");
        requestID=result.getStringExtra("requestID");
        fname=result.getStringExtra("fname");
        if(rmn!=null){
            // Keeps only the last three characters for display, e.g. rmn "5551234" gives "234"; an
            // rmn shorter than three characters makes substring throw.
            rmnLast = rmn.substring(rmn.length() - 3);
            textnumber.setText(rmnLast);
        }
        inputFieldA.requestFocus();
        inputFieldA.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The first field only moves forward, since there is no earlier field to return to
                // when it is emptied.
                if (inputFieldA.getText().toString().trim().length() == 1) {
                    inputFieldB.requestFocus();
                }
            }
        });
        inputFieldB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Fields B to E share this pattern: one character moves focus to the next field,
                // an empty field moves it to the previous one, and any other length leaves focus
                // where it is.
                if (inputFieldB.getText().toString().trim().length() == 1) {
                    inputFieldC.requestFocus();
                } else if (inputFieldB.getText().toString().trim().length() == 0) {
                    inputFieldA.requestFocus();
                }
            }
        });
        inputFieldC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (inputFieldC.getText().toString().trim().length() == 1) {
                    inputFieldD.requestFocus();
                } else if (inputFieldC.getText().toString().trim().length() == 0) {
                    inputFieldB.requestFocus();
                }
            }
        });
        inputFieldD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (inputFieldD.getText().toString().trim().length() == 1) {
                    inputFieldE.requestFocus();
                } else if (inputFieldD.getText().toString().trim().length() == 0) {
                    inputFieldC.requestFocus();
                }
            }
        });
        inputFieldE.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (inputFieldE.getText().toString().trim().length() == 1) {
                    inputFieldF.requestFocus();
                } else if (inputFieldE.getText().toString().trim().length() == 0) {
                    inputFieldD.requestFocus();
                }
            }
        });
        inputFieldF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only the last field submits: when it holds one character the six trimmed values
                // are joined in order, e.g. "1","2","3","4","5","6" gives "123456". An empty
                // earlier field simply contributes nothing, giving a shorter code.
                if (inputFieldF.getText().toString().trim().length() == 1) {
                    String val1 = inputFieldA.getText().toString().trim();
                    String val2 = inputFieldB.getText().toString().trim();

                    String val3 = inputFieldC.getText().toString().trim();
                    String val4 = inputFieldD.getText().toString().trim();
                    String val5 = inputFieldE.getText().toString().trim();
                    String val6 = inputFieldF.getText().toString().trim();
                    String otp=val1+val2+val3+val4+val5+val6;
                    Toast.makeText(VerifyOtp.this, otp, Toast.LENGTH_SHORT).show();
                    // Passes the field requestID, so a resend that finished earlier changes which
                    // request this code is checked against.
                    verifyOtp(requestID,otp);
                } else if (inputFieldF.getText().toString().trim().length() == 0) {
                    inputFieldE.requestFocus();
                }
            }
        });
        // Resends to rmn as received in onCreate; if that extra was missing, null is passed to
        // MobileRequest.
        resendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend(rmn);
            }
        });
    }

    public void initialise(){
        inputFieldA = findViewById(R.id.otp1);
        inputFieldB = findViewById(R.id.otp2);
        inputFieldC = findViewById(R.id.otp3);
        inputFieldD = findViewById(R.id.otp4);
        inputFieldE = findViewById(R.id.otp5);
        inputFieldF = findViewById(R.id.otp6);
        textnumber = findViewById(R.id.textnumber);
        resendotp=findViewById(R.id.resend_OTP);
    }

    /**
     * Calling finish after startActivity removes this screen, so going back from MainActivity does
     * not return to code entry.
     */
    private void launchHomeScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("requestID",requestID);
        intent.putExtra("encryptdata",enStr);
        intent.putExtra("rmn",rmn);
        startActivity(intent);
        finish();
    }


    /**
     * Consumes the back key by returning true and asks for confirmation instead of closing only
     * this screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void exitByBackKey() {
        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setMessage("Do you want to exit application?")
                .setPositiveButton("Yes", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // finishAffinity closes this activity and every activity below it
                                // in the task with the same affinity, not just this screen.
                                finishAffinity();
                            }
                        })
                .setNegativeButton("No", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .show();
    }

    /**
     * Sends the code with the request id received in onCreate, or the one from the latest resend.
     * The home screen opens only for status "OK".
     */
    private void verifyOtp(String requestID,String OTP){
        startAnim();
        // This local client shadows the field retrofit, and the 400 handler below uses it to build
        // its error converter.
        final Retrofit retrofit = NetworkClient.getRetrofitClient(this);
        final UploadAPIs uploadAPIs = retrofit.create(UploadAPIs.class);
        Call<ResponseValue> call = uploadAPIs.otpRequest(new OtpRequest(OTP,requestID));
        call.enqueue(new Callback<ResponseValue>() {
            @Override
            public void onResponse(Call<ResponseValue> call, Response<ResponseValue> response) {
                stopAnim();
                // Only 200 and 400 are handled; any other status code only hides the indicator and
                // shows nothing to the user.
                if(response.code() == 200) {
                    if (response.body() != null) {
                        ResponseValue responseValue = response.body();
                        String status = responseValue.getStatusCd();
                        // A 200 reply whose status is not exactly "OK" (the comparison is
                        // case-sensitive) leaves the user on this screen with no message.
                        if (status.equals("OK")) {
                            Success success = responseValue.getSuccess();
                            enStr = success.getData();
                            launchHomeScreen();
                        }
                    }
                } else if(response.code()==400){
                    if(response.errorBody()!=null) {
                        Log.d("400 code", response.errorBody().toString());
                        try {
                            // Parse the error body into a ResponseValue
                            Converter<ResponseBody, ResponseValue> errorConverter =
                                    retrofit.responseBodyConverter(ResponseValue.class, new Annotation[0]);
                            ResponseValue responseErr = errorConverter.convert(response.errorBody());
                            if (responseErr == null) {
                                throw new AssertionError();
                            }
                            String status = responseErr.getStatusCd();
                            Error error = responseErr.getError();
                            String code = error.getCode();
                            String desc = error.getDesc();
                            // The toast shows code and description joined with no separator, e.g.
                            // code "E1" and desc "Bad code" show "E1Bad code".
                            if (status.equals("NOK")) {
                                Log.d("NOK Error : ", code + desc);
                                Toast.makeText(VerifyOtp.this, code + desc, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any exception while converting or reading the error body, such as a
                            // missing error object, ends in the generic alert.
                            e.printStackTrace();
                            CommonMethod.showAlert("Service is not Availble" , VerifyOtp.this);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseValue> call, Throwable t) {
                // Called when no HTTP response arrives, such as a network failure; the indicator
                // is hidden before the alert so it does not stay on screen.
                stopAnim();
                CommonMethod.showAlert("Service is not Availble" , VerifyOtp.this);
                Log.d("error" , t.toString());
            }
        });
    }

    @Override
    public void onResume() {
        // Registration here is paired with unregistration in onPause, so codes broadcast while the
        // screen is not in the foreground are not delivered to the fields.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("otp"));
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Requests a new OTP for the same number and keeps the returned request id in requestID, which
     * the next verifyOtp sends.
     */
    private void resend(String number){
        startAnim();
        // Stored in the field because the anonymous callback below reads retrofit to build the
        // error-body converter.
        retrofit = NetworkClient.getRetrofitClient(this);
        final UploadAPIs uploadAPIs = retrofit.create(UploadAPIs.class);
        Call<ResponseValue> call = uploadAPIs.mobileRequest(new MobileRequest(number));
        call.enqueue(new Callback<ResponseValue>() {
            @Override
            public void onResponse(Call<ResponseValue> call, Response<ResponseValue> response) {
                stopAnim();
                if(response.code() == 200) {
                    Log.d("200 code", response.toString());
                    if (response.body() != null) {
                        ResponseValue responseValue = response.body();
                        // Unlike verifyOtp, this check ignores case, so "ok" is also accepted as
                        // success.
                        if(responseValue.getStatusCd().equalsIgnoreCase("OK")){
                            Success success = responseValue.getSuccess();
                            // Replacing requestID here ties the next verifyOtp call to the newly
                            // sent code rather than to the request id from the intent.
                            requestID = success.getRequestId();
                        }
                        else{
                            Toast.makeText(VerifyOtp.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if(response.code()==400){
                    // Error handling mirrors verifyOtp: the 400 body is converted into
                    // ResponseValue and a "NOK" status shows its code and description.
                    if(response.errorBody()!=null) {
                        Log.d("400 code", response.errorBody().toString());
                        try {
                            // Parse the error body into a ResponseValue
                            Converter<ResponseBody, ResponseValue> errorConverter =
                                    retrofit.responseBodyConverter(ResponseValue.class, new Annotation[0]);
                            ResponseValue responseErr = errorConverter.convert(response.errorBody());
                            if (responseErr == null) {
                                throw new AssertionError();
                            }
                            String status = responseErr.getStatusCd();
                            Error error = responseErr.getError();
                            String code = error.getCode();
                            String desc = error.getDesc();
                            if (status.equals("NOK")) {
                                Log.d("NOK Error : ", code + desc);
                                Toast.makeText(VerifyOtp.this, code + desc, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonMethod.showAlert("Service is not Availble" , VerifyOtp.this);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseValue> call, Throwable t) {
                // As in verifyOtp, the indicator is hidden first so a failed resend does not leave
                // it spinning behind the alert.
                stopAnim();
                CommonMethod.showAlert("Service is not Availble" , VerifyOtp.this);
                Log.d("error" , t.toString());
            }
        });
    }

    /**
     * Each network call shows the indicator here, and the first step of every response or failure
     * callback hides it again.
     */
    void startAnim(){
        avi.show();
    }

    void stopAnim(){
        avi.hide();
    }
}
