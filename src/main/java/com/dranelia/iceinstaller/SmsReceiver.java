package com.dranelia.iceinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for incoming SMS and hands the first six-digit code in a message to VerifyOtp as a local
 * broadcast with action "otp" and extra "message".
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher m = CODE.matcher(sms.getMessageBody());
            if (m.find()) {
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("otp").putExtra("message", m.group()));
                return;
            }
        }
    }
}
