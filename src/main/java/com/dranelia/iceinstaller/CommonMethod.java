package com.dranelia.iceinstaller;

import android.app.AlertDialog;
import android.content.Context;

public class CommonMethod {

    /**
     * Shows the message in a dialog that the user closes with OK.
     */
    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
