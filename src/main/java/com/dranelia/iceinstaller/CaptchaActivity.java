/*
 * Shows a six-character code of letters and digits and opens NumberVerify only when the typed text
 * matches it exactly. onCreate makes the first code, and the image view's click listener replaces
 * it, so the randomNumber field always holds the code on screen, which is what the submit listener
 * compares against. The package lookup at start only logs the native library directory; if the
 * lookup fails, the stack trace is printed and setup carries on.
 */
package com.dranelia.iceinstaller;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import java.util.Random;

public class CaptchaActivity extends AppCompatActivity {
    TextView textcode;
    EditText editText_value;
    AppCompatButton submit;
    /**
     * Empty until onCreate fills it; after that, both click listeners read or replace it.
     */
    String randomNumber = "";
    ImageView imageButton;
    private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private String TAG = "CaptchaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);

        try {
            ApplicationInfo ainfo = getApplicationContext().getPackageManager().getApplicationInfo("com.dranelia.iceinstaller", PackageManager.GET_SHARED_LIBRARY_FILES);
            Log.v(TAG, "native library dir " + ainfo.nativeLibraryDir);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        textcode = findViewById(R.id.textcode);
        randomNumber = randomAlphaNumeric(6);
        textcode.setText(randomNumber);
        editText_value = findViewById(R.id.editText_value);
        submit = findViewById(R.id.button_submit);
        imageButton = findViewById(R.id.imageview);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String randomMatch = editText_value.getText().toString();
                // equals is case-sensitive, so "aB3x9Q" typed as "ab3x9q" is rejected.
                // NumberVerify is started without finish(), so pressing back returns here.
                if (randomNumber.equals(randomMatch)) {
                    startActivity(new Intent(CaptchaActivity.this, NumberVerify.class));
                } else {
                    Toast.makeText(CaptchaActivity.this, "Number Does not match", Toast.LENGTH_SHORT).show();

                }

            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new code makes the previous one stop matching, even if it was already typed.
                randomNumber = randomAlphaNumeric(6);
                textcode.setText(randomNumber);
            }
        });
    }

    public static String getRandomNumberString() {
        // Random number from 0 up to (not including) 999999
        Random rnd = new Random();
        int number = rnd.nextInt(999999);

        // Zero-pad to 6 digits
        return String.format("%06d", number);
    }

    /**
     * Appends count characters, each picked by scaling Math.random() to an index from 0 to 61, the
     * positions of the 62-character alphabet. A count of 0 returns an empty string.
     */
    public static String randomAlphaNumeric(int count) {
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }
}
