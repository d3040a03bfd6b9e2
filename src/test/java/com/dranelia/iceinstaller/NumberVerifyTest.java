/*
 * Drives NumberVerify against the server that ServerTest starts. A known reference number opens
 * MainActivity with the server's data, while an unknown one toasts and a NOK status stays put. A
 * stopped server brings up a dialog, and bad input is refused while typing. The SMS permission
 * request and its result toasts are checked too.
 */
package com.dranelia.iceinstaller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class NumberVerifyTest extends ServerTest {
    private static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private NumberVerify activity;
    private EditText input;
    private View avi;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(NumberVerify.class).setup().get();
        // Draining this intent means tests that expect no navigation really see null from
        // getNextStartedActivity.
        shadowOf(activity).getNextStartedActivity(); // onCreate's permission request
        input = activity.findViewById(R.id.numberInput);
        avi = activity.findViewById(R.id.avi);
    }

    /** Submits the number and waits for the reply, checking that the spinner shows meanwhile. */
    private void submit(String number) throws InterruptedException {
        input.setText(number);
        activity.findViewById(R.id.submitbutton).performClick();
        // The spinner must be visible right after the click, which shows the call runs
        // asynchronously. waitFor then runs the main looper until the reply hides the spinner.
        assertEquals(View.VISIBLE, avi.getVisibility());
        waitFor(() -> avi.getVisibility() == View.GONE);
    }

    @Test
    public void knownReferenceOpensHomeScreen() throws InterruptedException {
        // A reference whose record data comes back as encryptdata; isFinishing confirms that
        // NumberVerify closes after handing over.
        submit("REF0000001");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(home.getStringExtra("requestID"));
        assertEquals("ENC-7F3A91C2D4", home.getStringExtra("encryptdata"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownReferenceToastsServerError() throws InterruptedException {
        submit("REF9999999");
        // The toast joins the server's error code and description with nothing between them.
        assertEquals("E101Unknown reference number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void okReplyWithOtherStatusStaysHere() throws Exception {
        // This reply is HTTP 200 with status NOK and no error object, so the activity must neither
        // navigate nor finish.
        answerEveryCall("{\"status_cd\":\"NOK\"}");
        submit("REF0000001");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noServerShowsDialog() throws InterruptedException {
        // With nothing listening on the port, the call fails, and that path shows a dialog rather
        // than a toast.
        server.stop();
        submit("REF0000001");
        assertEquals("Service is not Availble", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void invalidInputToastsWhileTypingAndSendsNothing() {
        // Validation runs on each text change, so blank input and a value under ten characters
        // each toast at once.
        input.setText("  ");
        assertEquals("Reference Number is required", ShadowToast.getTextOfLatestToast());
        input.setText("REF12345");
        assertEquals("Ref Number can't be less than 10 char", ShadowToast.getTextOfLatestToast());
        // A click on invalid input adds exactly one toast and leaves the spinner hidden, so no
        // request goes out.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.submitbutton).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, avi.getVisibility());
    }

    @Test
    public void asksForSmsPermissionsAndToastsTheResult() {
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals("Permissions granted.", ShadowToast.getTextOfLatestToast());
        // A single -1 among the three results is enough to turn the toast to denied.
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, -1, 0});
        assertEquals("Permissions denied.", ShadowToast.getTextOfLatestToast());
    }
}
