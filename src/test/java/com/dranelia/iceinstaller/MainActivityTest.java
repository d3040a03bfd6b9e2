/*
 * Starts MainActivity with all three extras set and checks that each text view shows its value
 * inside its label. For example, "R-1" becomes "Request ID: R-1".
 */
package com.dranelia.iceinstaller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsWhatItWasHanded() {
        // Setting "rmn" exercises the branch that fills the mobile-number view; without it, that
        // view would not be set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("requestID", "R-1").putExtra("encryptdata", "ENC-1").putExtra("rmn", "9876543210");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Request ID: R-1", ((TextView) activity.findViewById(R.id.text_request_id)).getText().toString());
        assertEquals("Data: ENC-1", ((TextView) activity.findViewById(R.id.text_data)).getText().toString());
        assertEquals("Mobile number: 9876543210", ((TextView) activity.findViewById(R.id.text_rmn)).getText().toString());
    }
}
