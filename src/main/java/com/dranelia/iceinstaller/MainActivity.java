/*
 * Displays the values passed in the launching intent. The request ID comes from extra "requestID"
 * and the data from "encryptdata", each wrapped in the label its string resource gives. The mobile
 * number from "rmn" is shown only when that extra is present.
 */
package com.dranelia.iceinstaller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: shows the request ID and data it was opened with and, when given, the mobile
 * number.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        TextView requestId = findViewById(R.id.text_request_id);
        TextView data = findViewById(R.id.text_data);
        TextView rmn = findViewById(R.id.text_rmn);
        requestId.setText(getString(R.string.home_request_id, intent.getStringExtra("requestID")));
        data.setText(getString(R.string.home_data, intent.getStringExtra("encryptdata")));
        // When no "rmn" extra is passed, text_rmn keeps whatever text the layout gives it.
        if (intent.getStringExtra("rmn") != null) {
            rmn.setText(getString(R.string.home_rmn, intent.getStringExtra("rmn")));
        }
    }
}
