/*
 * A code is requested as soon as the screen opens and again on each resend tap. GetOtpAsyncTask
 * stores the backend's code, token and registration flag in the public fields and drives the
 * resend, timer, verify and message views. Verify compares the typed code with the stored one on
 * the device. For a registered number it then saves the token with Prefrence before opening
 * HomeActivity.
 */
package com.velvadex.trafficsentinel.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Async.GetOtpAsyncTask;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Prefrence;
import com.velvadex.trafficsentinel.Utility.Util;

/**
 * Asks the backend for a one-time code for the number LoginActivity hands on, and checks the
 * typed code against it. A registered user goes on to HomeActivity.
 */
public class OtpActivity extends AppCompatActivity {
    // Set by GetOtpAsyncTask when the backend answers.
    public String otp, token;
    public boolean isRegistered;

    EditText otpEt;
    Button verify;
    ImageView resend;
    TextView timer, msg;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        initViews();
        number = getIntent().getStringExtra("number");
        getOtp();

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each answer overwrites otp, so only the code from the answer that arrived last
                // is accepted.
                getOtp();
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String typedOtp = otpEt.getText().toString().trim();
                if (typedOtp.isEmpty()) {
                    Util.showAlert(OtpActivity.this, getString(R.string.blank_otp));
                } else if (!typedOtp.equals(otp)) {
                    Util.showAlert(OtpActivity.this, getString(R.string.invalid_otp));
                } else if (isRegistered) {
                    Prefrence.setToken(OtpActivity.this, token);
                    startActivity(new Intent(OtpActivity.this, HomeActivity.class));
                    finish();
                } else {
                    // A correct code for an unregistered number only shows the message, and the
                    // user stays on this screen.
                    msg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getOtp() {
        new GetOtpAsyncTask(this, resend, timer, verify, msg).execute(getString(R.string.GET_OTP_API), number);
    }

    private void initViews() {
        otpEt = (EditText) findViewById(R.id.otp_et);
        verify = (Button) findViewById(R.id.verify);
        resend = (ImageView) findViewById(R.id.resend);
        timer = (TextView) findViewById(R.id.timer);
        msg = (TextView) findViewById(R.id.msg);
    }
}
