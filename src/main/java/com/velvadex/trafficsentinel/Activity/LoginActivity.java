/*
 * Collects a mobile number for login and hands it to OtpActivity. On start it asks for
 * READ_PHONE_STATE and stores the device id through Prefrence once the permission is held, either
 * at once or from onRequestPermissionsResult. The OTP button checks connectivity, then a read-only
 * country code of "+" plus exactly two digits, then a non-empty ten-character number accepted by
 * Patterns.PHONE. sendToOtpActivity forwards the number, code and forgot-password flag, then
 * finishes this screen. Back exits only when pressed twice within two seconds.
 */
package com.velvadex.trafficsentinel.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvadex.trafficsentinel.Connection.ConnectionDetector;
import com.velvadex.trafficsentinel.R;
import com.velvadex.trafficsentinel.Utility.Prefrence;
import com.velvadex.trafficsentinel.Utility.Util;

public class LoginActivity extends AppCompatActivity {
    Button otp;
    EditText phoneNumber,countryCode;
    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;
    String device_id;
    private ConnectionDetector detector;
    /**
     * Request codes that onRequestPermissionsResult uses to tell permission results apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS = 1;
    private static final int MY_PERMISSION_SMS_ACCESS = 2;
    boolean forgotpassStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        initViews();

        // Removing the key listener blocks typing, so the field keeps whatever code the layout
        // supplies.
        countryCode.setKeyListener(null);

        phoneNumber.setFocusable(true);
        phoneNumber.requestFocus();

        // When the permission is already granted the id is saved now. Otherwise the system dialog
        // is shown and saving waits for the result callback.
        if (checkPhoneStatePermission()) {
            saveImei();
        }

        if (getIntent() != null) {
            // Passed through unchanged to OtpActivity.
            forgotpassStatus = getIntent().getBooleanExtra("forgotPassStatus", false);
        }

        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                phoneNumber.requestFocus();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.e("onTextChanged: ", String.valueOf(start));
                // A character inserted at index 9 with nothing replaced is the tenth digit typed
                // at the end, for example "987654321" plus "0", so the keyboard is hidden.
                if (start == 9 && before == 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (detector.isConnectingToInternet()) {


                    // For example "+91" passes, while "91", "+1" and "+911" are rejected.
                    if (countryCode.getText().toString().trim().matches("^\\+[0-9]{2}$")) {
                        if (phoneNumber.getText().toString().trim().length() != 0) {
                            if (isValidMobile(phoneNumber.getText().toString())) {
                                sendToOtpActivity();
                            } else {
                                Util.showAlert(LoginActivity.this,getResources().getString(R.string.inavlid_mob));
                            }
                        } else {
                            Util.showAlert(LoginActivity.this,getResources().getString(R.string.blank_mob));
                        }
                    } else {
                        Util.showAlert(LoginActivity.this,"Not valid Country code");
                    }
                } else {
                    Util.showAlert(LoginActivity.this,getResources().getString(R.string.please_check_internet));
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // validating mobile number
    private boolean isValidMobile(String phone) {
        // Length is checked on the untrimmed text, so a number padded with spaces fails here even
        // though the emptiness check trims.
        if (phone.length() != 10) {
            return false;
        } else {
            return Patterns.PHONE.matcher(phone).matches();
        }
    }

    private void initViews() {
        otp = (Button) findViewById(R.id.otp);
        phoneNumber = (EditText) findViewById(R.id.number_et);
        countryCode = (EditText) findViewById(R.id.code);
        detector = new ConnectionDetector(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.confirm_exit), Toast.LENGTH_SHORT).show();
        // The Handler posts to this thread's looper, so the flag is reset on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    private void saveImei() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires READ_PHONE_STATE, so this is reached only after the permission is
        // known to be granted.
        device_id = telephonyManager.getDeviceId();
        Prefrence.setIMEI(LoginActivity.this, device_id);
    }

    private void sendToOtpActivity() {
        Intent i = new Intent(LoginActivity.this, OtpActivity.class);
        i.putExtra("number", phoneNumber.getText().toString());
        i.putExtra("COUNTRY_CODE",countryCode.getText().toString());
        i.putExtra("forgotPassStatus", forgotpassStatus);
        startActivity(i);
        // Finishing removes this screen, so going back from OtpActivity does not return to it.
        finish();
    }

    public boolean checkPhoneStatePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_ACCESS);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS:
                // An empty result array, as when the request is cancelled, is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImei();
                }
                break;
            case MY_PERMISSION_SMS_ACCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendToOtpActivity();
                } else {
                    Toast.makeText(this, R.string.permission_to_use_auto_fill_otp_feature, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
