/*
 * onCreate first binds the views, then sets up three separate pieces: the drawer toggle on the
 * toolbar, the drawer's item list, and a ViewPager with two fragments shown as tabs. Each drawer
 * tap closes the drawer and then opens another screen, shares a text or logs out. The report
 * button replaces this screen with SendComplaintActivity instead of stacking on top of it.
 */
package com.velvadex.trafficsentinel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velvadex.trafficsentinel.Adapter.DrawerItemAdapter;
import com.velvadex.trafficsentinel.Fragment.DoneFragment;
import com.velvadex.trafficsentinel.Fragment.InProgressFragment;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Util;

/**
 * The user's reports in two tabs, "In progress" (saved on the device) and "Done" (uploaded), with
 * the drawer (Feedback, FAQ, Share, Logout) and the way to report an offence.
 */
public class HomeActivity extends AppCompatActivity {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ListView drawerList;
    TabLayout tabLayout;
    ViewPager viewPager;
    Button report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Every view field is null until initViews runs, so this call has to come before any use
        // of them.
        initViews();
        setSupportActionBar(toolbar);

        // The toggle ties the drawer to the toolbar's navigation icon; the two strings describe
        // the open and close actions for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the icon match whether the drawer is open right now.
        toggle.syncState();

        drawerList.setAdapter(new DrawerItemAdapter(this));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Closed first so the drawer is not still open when the user comes back to this
                // screen.
                drawerLayout.closeDrawers();
                // Positions follow DrawerItemAdapter's titles: Feedback, FAQ, Share, Logout.
                switch (position) {
                    case 0:
                        startActivity(new Intent(HomeActivity.this, FeedbackListActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(HomeActivity.this, FAQActivity.class));
                        break;
                    case 2:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
                        break;
                    case 3:
                        // Logging out also finishes this screen, so Back cannot return to the
                        // reports.
                        Util.logout(HomeActivity.this);
                        finish();
                        break;
                }
            }
        });

        // getItem is called only when the fragment manager has no fragment yet for a position;
        // position 0 gives the saved reports and any other position gives the uploaded ones.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new InProgressFragment() : new DoneFragment();
            }

            @Override
            public int getCount() {
                // With a count of 2, getItem and getPageTitle only ever see positions 0 and 1.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.in_progress : R.string.done);
            }
        });
        // Creates one tab per page, titled by getPageTitle, and keeps the selected tab and the
        // selected page in step.
        tabLayout.setupWithViewPager(viewPager);

        // SendComplaintActivity opens a new HomeActivity when it is done.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SendComplaintActivity.class));
                // Finishing here leaves only the new HomeActivity on the stack once the report is
                // sent.
                finish();
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        report = (Button) findViewById(R.id.report);
    }
}
