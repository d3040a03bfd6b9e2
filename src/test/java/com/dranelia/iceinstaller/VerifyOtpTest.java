/*
 * Exercises VerifyOtp against the server. Setup enrolls a known mobile number through
 * NumberVerify, so the screen opens with a real request id and the server holds the code it sent.
 * Tests type that code, deliver it in an SMS, resend it, or type a wrong one. They then expect
 * either MainActivity with the request id, data and mobile number, or a toast and no navigation.
 * Focus movement across the six fields and the back-key exit dialog are checked as well.
 */
package com.dranelia.iceinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class VerifyOtpTest extends ServerTest {
    private static final String MOBILE = "9876543210";
    private static final int[] FIELDS = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
    private VerifyOtp activity;

    /** Enrolls MOBILE on NumberVerify and opens the VerifyOtp screen that it starts. */
    @Before
    public void enroll() throws InterruptedException {
        NumberVerify numberVerify = Robolectric.buildActivity(NumberVerify.class).setup().get();
        // Drains the permission request's intent, so the next started activity is the one that
        // opens VerifyOtp.
        shadowOf(numberVerify).getNextStartedActivity(); // onCreate's permission request
        ((EditText) numberVerify.findViewById(R.id.numberInput)).setText(MOBILE);
        numberVerify.findViewById(R.id.submitbutton).performClick();
        // Uses peek rather than get, so the intent is still there to build VerifyOtp from.
        waitFor(() -> shadowOf(numberVerify).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(VerifyOtp.class, shadowOf(numberVerify).getNextStartedActivity()).setup().get();
    }

    private EditText field(int index) {
        return activity.findViewById(FIELDS[index]);
    }

    private void type(String code) {
        for (int i = 0; i < 6; i++) {
            // No submit click follows, because filling all six fields is enough for the screen to
            // send the code.
            field(i).setText(code.substring(i, i + 1));
        }
    }

    private void awaitHomeScreen(String requestId) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(requestId, home.getStringExtra("requestID"));
        // This is the same data the reference-number path returns, so MOBILE belongs to the record
        // holding ENC-7F3A91C2D4.
        assertEquals("ENC-7F3A91C2D4", home.getStringExtra("encryptdata"));
        assertEquals(MOBILE, home.getStringExtra("rmn"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enrolledNumberShowsItsLastDigits() {
        assertEquals(MOBILE, activity.getIntent().getStringExtra("rmn"));
        // Only the last three digits of 9876543210 appear, "210".
        assertEquals("210", ((TextView) activity.findViewById(R.id.textnumber)).getText().toString());
    }

    @Test
    public void fieldsMoveFocusForwardAndBack() {
        // Entering a digit moves focus to the next field, and clearing a field moves focus back to
        // the previous one.
        field(0).setText("1");
        assertTrue(field(1).hasFocus());
        field(1).setText("2");
        field(1).setText("");
        assertTrue(field(0).hasFocus());
    }

    @Test
    public void sentCodeOpensHomeScreen() throws InterruptedException {
        String requestId = activity.getIntent().getStringExtra("requestID");
        type(server.codeFor(requestId));
        awaitHomeScreen(requestId);
    }

    @Test
    public void wrongCodeToastsServerError() throws InterruptedException {
        String code = server.codeFor(activity.getIntent().getStringExtra("requestID"));
        // Picks a code sure to differ from the one sent: 000000, or 111111 if 000000 happens to be
        // the real code.
        type(code.equals("000000") ? "111111" : "000000");
        View avi = activity.findViewById(R.id.avi);
        waitFor(() -> avi.getVisibility() == View.GONE);
        assertEquals("E105Wrong OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void okReplyWithOtherStatusStaysHere() throws Exception {
        // An HTTP 200 reply with status NOK and no error object must leave this screen open.
        answerEveryCall("{\"status_cd\":\"NOK\"}");
        type("123456");
        View avi = activity.findViewById(R.id.avi);
        waitFor(() -> avi.getVisibility() == View.GONE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsWithCodeFillsFieldsAndVerifies() throws InterruptedException {
        String requestId = activity.getIntent().getStringExtra("requestID");
        String code = server.codeFor(requestId);
        // This is an SMS_RECEIVED broadcast carrying one PDU whose text holds the code. The words
        // and trailing period around it check that only the six digits are picked out.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{deliverPdu("Your code is " + code + ".")})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        awaitHomeScreen(requestId);
        // The sixth field holding the code's last digit shows that the code reached the fields,
        // not just the server.
        assertEquals(code.substring(5), field(5).getText().toString());
    }

    @Test
    public void resentCodeVerifies() throws InterruptedException {
        String first = activity.getIntent().getStringExtra("requestID");
        // After resend, the activity holds a request id different from the one it opened with.
        // Only the code for that new id is typed.
        activity.findViewById(R.id.resend_OTP).performClick();
        View avi = activity.findViewById(R.id.avi);
        waitFor(() -> avi.getVisibility() == View.GONE);
        String resent = activity.requestID;
        assertNotEquals(first, resent);
        type(server.codeFor(resent));
        awaitHomeScreen(resent);
    }

    @Test
    public void backKeyAsksBeforeExit() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Returning true consumes the back key, and a confirmation dialog appears instead of the
        // screen closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit application?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the activity open, and the looper is idled so the click
        // handler runs. A second back press with the positive button then finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A GSM SMS-DELIVER PDU from "1234" whose text is UCS-2 encoded. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE gives two bytes per character, matching the UCS-2 coding, and the header's
        // final byte carries this byte count.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // no SMSC, SMS-DELIVER, 4-digit sender, PID 0, DCS UCS-2, timestamp 2026-12-19 00:00:00
        pdu.writeBytes(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x62, 0x21, (byte) 0x91, 0x00, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
