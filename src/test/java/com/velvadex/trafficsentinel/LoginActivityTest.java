/*
 * Drives the launcher's login screen under Robolectric. launch() opens it through the package's
 * launch intent with phone-state permission granted. submit() types a country code and number,
 * taps the OTP button and returns the text of the dialog shown last. One test checks that valid
 * input starts OtpActivity with the number and code as extras. The other feeds bad entries in turn
 * on one screen and checks the alert each one raises.
 */
package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.velvadex.trafficsentinel.Activity.LoginActivity;
import com.velvadex.trafficsentinel.Activity.OtpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, so setup() already runs with it
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry is not LoginActivity, so the tests always
        // start from the screen a user is first shown.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private String submit(LoginActivity activity, String code, String number) {
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        ((EditText) activity.findViewById(R.id.number_et)).setText(number);
        activity.findViewById(R.id.otp).performClick();
        // latestDialogMessage gives "" when no dialog is showing, so a submit that raises no alert
        // returns an empty string rather than null.
        return latestDialogMessage();
    }

    @Test
    public void goodCodeAndNumberOpenOtpActivity() {
        LoginActivity activity = launch();
        // The code field is expected to come prefilled with "+91" before anything is typed.
        assertEquals("+91", ((EditText) activity.findViewById(R.id.code)).getText().toString());

        submit(activity, "+91", "9876543210");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("number"));
        assertEquals("+91", next.getStringExtra("COUNTRY_CODE"));
    }

    @Test
    public void eachBadEntryGivesItsAlert() {
        LoginActivity activity = launch();
        // A number of only spaces counts as blank, and a nine-digit number as invalid rather than
        // blank.
        assertEquals(activity.getString(R.string.blank_mob), submit(activity, "+91", "  "));
        assertEquals(activity.getString(R.string.inavlid_mob), submit(activity, "+91", "987654321"));
        // "+1" is rejected with a literal message, not a string resource, so the text is compared
        // as written.
        assertEquals("Not valid Country code", submit(activity, "+1", "9876543210"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so an otherwise valid entry now stops at the
        // internet alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.please_check_internet), submit(activity, "+91", "9876543210"));
        // None of the four submissions may have started another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
