/*
 * Reads two extras, title and position, and shows the matching FAQ answer, stored as HTML in a
 * string array, with no network call.
 */
package com.velvadex.trafficsentinel.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.velvadex.trafficsentinel.R;

/**
 * One FAQ answer: the question is the title, and the answer at the same position in faq_answers
 * is shown in a WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The question text arrives as the title extra rather than being read from faq_questions.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing position extra falls back to 0, the first answer; a position past the end of
        // faq_answers throws ArrayIndexOutOfBoundsException.
        String answer = getResources().getStringArray(R.array.faq_answers)[getIntent().getIntExtra("position", 0)];
        ((WebView) findViewById(R.id.webview)).loadData(answer, "text/html", "UTF-8");
    }
}
