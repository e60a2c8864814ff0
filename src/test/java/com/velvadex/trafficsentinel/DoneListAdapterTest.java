/*
 * Unit-tests DoneListAdapter without a backend. Rows are built from hand-made report maps and
 * bound one by one to check the status colour and the date and time text. They are then scrolled
 * in a real RecyclerView to check when the load-more listener fires and that setLoaded re-arms it.
 */
package com.velvadex.trafficsentinel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Adapter.DoneListAdapter;
import com.velvadex.trafficsentinel.Fragment.DoneFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoneListAdapterTest {
    private Activity activity;
    private RecyclerView recyclerView;
    private final ArrayList<HashMap<String, String>> reports = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DoneFragment keeps its progress bar in a static field, and it is filled here because no
        // DoneFragment is created in these tests.
        DoneFragment.progressBar = new ProgressBar(activity);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    private void addReports(int count, String action) {
        for (int i = 0; i < count; i++) {
            HashMap<String, String> report = new HashMap<>();
            // Numbers come from the list size, not i, so RC numbers and ids stay unique across
            // several calls.
            report.put("rcNumber", "KA01AB" + (1000 + reports.size()));
            report.put("action", action);
            report.put("id", String.valueOf(1001 + reports.size()));
            report.put("createdAt", "2026-12-17 13:05:00");
            reports.add(report);
        }
    }

    @Test
    public void statusColourFollowsTheAction() {
        addReports(1, "approved");
        addReports(1, "Rejected");
        addReports(1, "Pending");
        DoneListAdapter adapter = new DoneListAdapter(activity, reports, recyclerView);
        // Positions match the order added: approved, Rejected, Pending. The lowercase first action
        // still expects green.
        int[] colours = {android.R.color.holo_green_dark, android.R.color.holo_red_dark, android.R.color.black};
        for (int position = 0; position < 3; position++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView, 0);
            adapter.onBindViewHolder(holder, position);
            TextView status = holder.itemView.findViewById(R.id.status_txt);
            assertEquals(activity.getColor(colours[position]), status.getCurrentTextColor());
            assertEquals("17/12/2026", ((TextView) holder.itemView.findViewById(R.id.date)).getText().toString());
            assertEquals("01:05 PM", ((TextView) holder.itemView.findViewById(R.id.time)).getText().toString());
        }
    }

    @Test
    public void moreIsAskedOnceWithinTwoRowsOfTheEndUntilLoaded() {
        addReports(30, "Pending");
        DoneListAdapter adapter = new DoneListAdapter(activity, reports, recyclerView);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        int[] asked = {0};
        adapter.setOnLoadMoreListener(() -> asked[0]++);
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Scrolls 10 pixels at a time until the listener fires. Before each step it checks that
        // the last row is not yet visible, so the request comes before the end.
        while (asked[0] == 0) {
            int lastBefore = layout.findLastVisibleItemPosition();
            assertTrue("asked too late", lastBefore < reports.size() - 1);
            recyclerView.scrollBy(0, 10);
            // On the step that fires, the last visible row was more than two rows from the end
            // before the scroll and within two after it. With 30 rows, that means it moves from
            // position 27 or earlier to 28 or later.
            if (asked[0] == 1) {
                assertTrue(reports.size() > lastBefore + 2);
                assertTrue(reports.size() <= layout.findLastVisibleItemPosition() + 2);
            }
        }
        // One more scroll without setLoaded must not ask a second time.
        recyclerView.scrollBy(0, 10);
        assertEquals(1, asked[0]);

        addReports(10, "Pending");
        adapter.notifyDataSetChanged();
        // New rows plus setLoaded allow the next request once the list nears its new end at 40
        // rows.
        adapter.setLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.scrollBy(0, 10000);
        assertEquals(2, asked[0]);
    }
}
