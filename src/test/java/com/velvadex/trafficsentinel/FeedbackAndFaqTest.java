/*
 * Opens the feedback list and the FAQ from the Home drawer and follows each into its detail
 * screen. It checks what the backend's feedback for the logged-in user and the FAQ string arrays
 * produce.
 */
package com.velvadex.trafficsentinel;

import static com.velvadex.trafficsentinel.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Activity.FAQActivity;
import com.velvadex.trafficsentinel.Activity.FeedbackDetailActivity;
import com.velvadex.trafficsentinel.Activity.FeedbackListActivity;
import com.velvadex.trafficsentinel.Activity.HomeActivity;
import com.velvadex.trafficsentinel.Activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndFaqTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test here logs in as the same phone number before any screen is built.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(app, "9876543210");
    }

    /** The screen that the drawer's entry at position opens. */
    private static Intent fromDrawer(int position) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drains anything HomeActivity started during setup, so the intent returned is the screen
        // the drawer click opened.
        shadowOf(home).getNextStartedActivity();
        android.widget.ListView drawer = home.findViewById(R.id.left_drawer);
        // Only the position and id are given; no row view is passed.
        drawer.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first so the row gets bound, then waits, because binding happens on a later
        // frame.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackListShowsRepliesAndPagesAndOpensTheDetail() {
        Intent intent = fromDrawer(0);
        FeedbackListActivity activity = Robolectric.buildActivity(FeedbackListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is filled after setup, so the test waits for the first page of ten rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 10);

        View replied = row(list, 0);
        assertEquals("App login", text(replied, R.id.feedback_title));
        assertEquals("Replied", text(replied, R.id.status_txt));
        // A replied card and a pending card get different background colours, and their status
        // texts differ as well.
        assertEquals(0xFF5CB85C, ((CardView) replied.findViewById(R.id.cardview_feedback_team)).getCardBackgroundColor().getDefaultColor());
        assertEquals("05/01/2026", text(replied, R.id.date));
        View pending = row(list, 1);
        assertEquals("Pending...", text(pending, R.id.status_txt));
        assertEquals(0xFFD9534F, ((CardView) pending.findViewById(R.id.cardview_feedback_team)).getCardBackgroundColor().getDefaultColor());

        // Scrolling to the bottom asks for the next page, which brings the total to 13.
        list.scrollBy(0, 10000);
        idleUntil(() -> list.getAdapter().getItemCount() == 13);

        // Row 0 is clicked after scrolling back; its detail shows the user's message and the
        // team's reply.
        row(list, 0).performClick();
        FeedbackDetailActivity detail = Robolectric.buildActivity(FeedbackDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("OTP took a long time to arrive.", text(detail.getWindow().getDecorView(), R.id.feedback_message));
        assertEquals("Thanks, we have switched SMS providers.", text(detail.getWindow().getDecorView(), R.id.reply));
        row(list, 1).performClick();
        Activity pendingDetail = Robolectric.buildActivity(FeedbackDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // With no reply yet, the detail shows the app's reply_pending text.
        assertEquals(app.getString(R.string.reply_pending), text(pendingDetail.getWindow().getDecorView(), R.id.reply));
    }

    @Test
    public void faqListsTheQuestionsAndOpensTheAnswer() {
        Intent intent = fromDrawer(1);
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        String[] questions = app.getResources().getStringArray(R.array.faq_questions);
        assertEquals(questions.length, list.getAdapter().getItemCount());
        View third = row(list, 2);
        // Numbers shown are 1-based, so position 2 reads "3".
        assertEquals("3", text(third, R.id.number));
        assertEquals(questions[2], text(third, R.id.question_tv));

        // The click opens WebViewActivity titled with the question, and it loads the answer at the
        // same index as HTML data.
        third.performClick();
        WebViewActivity answer = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(questions[2], answer.getSupportActionBar().getTitle());
        WebView webView = answer.findViewById(R.id.webview);
        assertEquals(app.getResources().getStringArray(R.array.faq_answers)[2], shadowOf(webView).getLastLoadData().data);
        // startsWith allows a charset suffix after text/html.
        assertTrue(shadowOf(webView).getLastLoadData().mimeType.startsWith("text/html"));
    }
}
