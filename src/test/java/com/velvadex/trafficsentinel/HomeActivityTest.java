/*
 * Covers HomeActivity's tabs and drawer. The In progress tab lists reports saved in the phone's
 * database, and the Done tab pages through the user's reports on the backend. An expired token
 * leads through the session dialog back to login, and the drawer's Share and Logout entries are
 * exercised.
 */
package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.idleUntil;
import static com.velvadex.trafficsentinel.TestSupport.latestDialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Activity.HomeActivity;
import com.velvadex.trafficsentinel.Activity.LoginActivity;
import com.velvadex.trafficsentinel.Activity.SendComplaintActivity;
import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Fragment.DoneFragment;
import com.velvadex.trafficsentinel.Fragment.InProgressFragment;
import com.velvadex.trafficsentinel.Utility.Prefrence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Finds the RecyclerView inside the attached fragment of the given class; a missing tab fails
     * the test with an AssertionError naming it.
     */
    private static RecyclerView list(HomeActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static String rcNumberAt(RecyclerView list, int position) {
        // Scrolls first so the row is bound, then waits, since binding happens on a later frame.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rcNumber)).getText().toString();
    }

    @Test
    public void inProgressTabListsReportsSavedOnThePhone() throws Exception {
        // Login runs before HomeActivity is built, so the activity starts with a saved token.
        TestSupport.login(app, "9876543210");
        new Database(app).addDataValueOffline("TN09EF2468", "103,", "", null, null, "MG Road", "Church street",
                12.9716, 77.5946, 0, "2026-12-17 08:15");

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        RecyclerView inProgress = list(activity, InProgressFragment.class);
        assertEquals(1, inProgress.getAdapter().getItemCount());
        assertEquals("TN09EF2468", rcNumberAt(inProgress, 0));

        activity.findViewById(R.id.report).performClick();
        assertEquals(SendComplaintActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneTabPagesThroughTheReportsTheBackendHolds() throws Exception {
        // Uses a different phone number from the other tests here.
        String token = TestSupport.login(app, "9988776655");
        for (int i = 0; i < 11; i++) {
            // RC numbers run from KA05MN1010 to KA05MN1020, and survey days cycle through 01 to 09
            // via i % 9, so i = 9 gives day 01 and i = 10 gives day 02.
            TestSupport.post("/api/create_complaint", "token=" + token + "&rc_number=KA05MN10" + (10 + i)
                    + "&offences=106,&survey_date=2026-12-0" + (1 + i % 9) + " 10:00");
        }

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView done = list(activity, DoneFragment.class);
        // Ten rows arrive first, so the list is paged and the 11th row needs a second request.
        idleUntil(() -> done.getAdapter().getItemCount() == 10);
        // The newest post, KA05MN1020 with day 02, comes first, ahead of KA05MN1018 with day 09.
        // So rows follow posting order, newest first, not survey date.
        assertEquals("KA05MN1020", rcNumberAt(done, 0));

        // Scrolling to the bottom triggers the next page, whose last row is the first report
        // posted.
        done.scrollBy(0, 10000);
        idleUntil(() -> done.getAdapter().getItemCount() > 10);
        assertEquals("KA05MN1010", rcNumberAt(done, done.getAdapter().getItemCount() - 1));
    }

    @Test
    public void expiredSessionOnTheDoneTabReturnsToLogin() {
        // A token the backend does not accept, so the Done tab's first request answers with the
        // session-expired message.
        Prefrence.setToken(app, "expired");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        idleUntil(() -> latestDialogMessage().equals(activity.getString(R.string.session_expired)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending main-thread work finish before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout wipes the whole preferences file, so the token reads back as null.
        assertNull(Prefrence.getToken(app));
    }

    @Test
    public void drawerSharesTheAppAndLogsOut() {
        Prefrence.setToken(app, "some-token");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // Position 2 of the drawer is Share; the row view is built straight from the adapter to
        // read its label.
        assertEquals("Share", ((TextView) drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.textViewName)).getText());
        // Drains anything started during setup so the next call returns the share chooser.
        shadowOf(activity).getNextStartedActivity();

        drawer.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // Position 3 logs out: login opens, the token is gone and Home finishes.
        drawer.performItemClick(null, 3, 3);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Prefrence.getToken(app));
        assertTrue(activity.isFinishing());
    }
}
