/*
 * Checks under Robolectric that the app's launcher activity is CaptchaActivity and that only the
 * code currently on screen lets the user through to NumberVerify. It also checks that the
 * random-code helpers produce, and the mobile-number check accepts, only the expected formats.
 */
package com.dranelia.iceinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptchaActivityTest {
    private CaptchaActivity activity;

    @Before
    public void launch() {
        // The launch intent comes from the package manager, so the test also proves that
        // CaptchaActivity is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dranelia.iceinstaller");
        assertEquals(CaptchaActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(CaptchaActivity.class, launch).setup().get();
    }

    private String shownCode() {
        return ((TextView) activity.findViewById(R.id.textcode)).getText().toString();
    }

    private Intent submit(String code) {
        ((EditText) activity.findViewById(R.id.editText_value)).setText(code);
        activity.findViewById(R.id.button_submit).performClick();
        // Returns null when the click started no activity, which is how a rejected code shows up.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlyTheCodeShownNowOpensNumberVerify() {
        String old = shownCode();
        // Clicking the image draws a new code. The old code must then be refused with a toast and
        // no navigation.
        activity.findViewById(R.id.imageview).performClick();
        assertNotEquals(old, shownCode());
        assertNull(submit(old));
        assertEquals("Number Does not match", ShadowToast.getTextOfLatestToast());
        assertEquals(NumberVerify.class.getName(), submit(shownCode()).getComponent().getClassName());
    }

    @Test
    public void helpersKeepToTheirRules() {
        assertTrue(CaptchaActivity.randomAlphaNumeric(6).matches("[A-Za-z0-9]{6}"));
        assertEquals("", CaptchaActivity.randomAlphaNumeric(0));
        assertTrue(CaptchaActivity.getRandomNumberString().matches("[0-9]{6}"));
        // Ten digits beginning with 9 pass; eleven digits, a leading 5, or only nine digits fail.
        assertTrue(NumberVerify.isValid("9876543210"));
        assertFalse(NumberVerify.isValid("09876543210"));
        assertFalse(NumberVerify.isValid("5876543210"));
        assertFalse(NumberVerify.isValid("987654321"));
    }
}
