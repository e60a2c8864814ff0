/*
 * Tests the OTP screen against the local backend that setUp starts. open() reaches OtpActivity the
 * way a user does: it submits a number on LoginActivity, builds OtpActivity from the intent that
 * screen started, and waits until the backend's code lands in activity.otp. verify() types a code,
 * taps verify and returns the latest dialog text. The tests cover a registered number logging in
 * and storing the offence catalogue, and an unregistered number that is kept back. They also check
 * the retry policy of the offence-list request and the resend timer.
 */
package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.idleUntil;
import static com.velvadex.trafficsentinel.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velvadex.trafficsentinel.Activity.HomeActivity;
import com.velvadex.trafficsentinel.Activity.LoginActivity;
import com.velvadex.trafficsentinel.Activity.OtpActivity;
import com.velvadex.trafficsentinel.Async.GetOtpAsyncTask;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Utility.AppController;
import com.velvadex.trafficsentinel.Utility.Prefrence;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OtpActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startBackend returns at once if something already answers on its port, so calling it
        // before every test costs only a socket probe after the first start.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** OtpActivity as LoginActivity opens it for number, once the backend's code has arrived. */
    private OtpActivity open(String number) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.number_et)).setText(number);
        login.findViewById(R.id.otp).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        OtpActivity activity = Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
        // The code arrives from the backend on another thread; idleUntil keeps running the main
        // looper until the field is set, failing after 20 seconds.
        idleUntil(() -> activity.otp != null);
        return activity;
    }

    private String verify(OtpActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.otp_et)).setText(code);
        activity.findViewById(R.id.verify).performClick();
        return latestDialogMessage();
    }

    @Test
    public void registeredUserWithTheRightCodeReachesHome() {
        OtpActivity activity = open("9876543210");
        assertTrue(activity.isRegistered);
        assertEquals(activity.getString(R.string.blank_otp), verify(activity, ""));
        // Picks whichever of "0000" and "1111" differs from the real code, so the wrong-code check
        // can never hit the right one by chance.
        assertEquals(activity.getString(R.string.invalid_otp), verify(activity, "0000".equals(activity.otp) ? "1111" : "0000"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither a blank nor a wrong code may store a login token.
        assertNull(Prefrence.getToken(app));

        verify(activity, activity.otp);

        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNotNull(Prefrence.getToken(app));
        // The offence catalogue is stored, and each offence's image downloaded for the report screen.
        Database database = new Database(app);
        // The catalogue is expected to hold 11 offences, and the image downloads finish later than
        // the list, so a second wait checks that every entry has an imagePath.
        idleUntil(() -> database.getOffenceList().size() == 11);
        idleUntil(() -> database.getOffenceList().stream().allMatch(offence -> offence.get("imagePath") != null));
        HashMap<String, String> first = database.getOffenceList().get(0);
        assertEquals("101", first.get("offenceId"));
        assertEquals("101.png", first.get("serverImagePath"));
    }

    @Test
    public void unregisteredNumberStaysWithItsMessage() {
        OtpActivity activity = open("9123456780");
        assertFalse(activity.isRegistered);
        // Advances main-looper time three seconds before the message view is read, so its GONE
        // state is checked after delayed work has had a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View msg = activity.findViewById(R.id.msg);
        assertEquals(View.GONE, msg.getVisibility());

        // Even the correct code leaves an unregistered number on this screen, with the message
        // shown instead of a move to home.
        verify(activity, activity.otp);

        assertEquals(View.VISIBLE, msg.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertNull(Prefrence.getToken(app));
    }

    @Test
    public void offenceListRequestGivesUpWhenItTimesOut() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Queues the offence-list request directly, without going through the OTP screen.
        GetOtpAsyncTask.saveOffenceListToDb(activity, new ProgressDialog(activity));
        List<Request<?>> queued = new ArrayList<>();
        // cancelAll passes each queued request to the filter; add returns true, so the negated
        // filter cancels nothing and only collects the requests into the list.
        AppController.getInstance().getRequestQueue().cancelAll(request -> !queued.add(request));

        VolleyError timeout = new TimeoutError();
        // Retrying the queued request after a timeout must rethrow that same error object, which
        // means the policy allows no further attempt.
        assertSame(timeout, assertThrows(VolleyError.class, () -> queued.get(0).getRetryPolicy().retry(timeout)));
    }

    @Test
    public void resendAsksAgainOnceTheTimerEnds() {
        OtpActivity activity = open("9876543210");
        View resend = activity.findViewById(R.id.resend);
        // Two seconds in, the countdown is still running and resend stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(resend.isEnabled());

        // After five minutes of looper time the countdown has ended and resend is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(resend.isEnabled());
        // Clearing otp first lets the next wait prove that the resend tap fetched a new code.
        activity.otp = null;
        resend.performClick();
        idleUntil(() -> activity.otp != null);
    }
}
