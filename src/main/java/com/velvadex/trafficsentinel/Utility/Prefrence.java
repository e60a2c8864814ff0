/*
 * Stores and reads the login fields as strings under fixed keys in one private preferences file.
 * Each setter writes one key with apply, so the disk write finishes in the background, but a read
 * straight after it in the same process already sees the new value.
 */
package com.velvadex.trafficsentinel.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login state: the device IMEI and the user's token, name and email, kept in
 * SharedPreferences.
 */
public class Prefrence {
    private static final String PREF_NAME = "TrafficSentinelPref";
    private static final String IMEI = "imei";
    private static final String TOKEN = "token";
    private static final String USERNAME = "username";
    private static final String EMAIL = "email";

    /**
     * Every method opens the same file by name, so all of them share one store whichever Context
     * is passed.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setIMEI(Context context, String imei) {
        getPreferences(context).edit().putString(IMEI, imei).apply();
    }

    public static void setToken(Context context, String token) {
        getPreferences(context).edit().putString(TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        // Gives null when no token has been saved or after clear.
        return getPreferences(context).getString(TOKEN, null);
    }

    public static void setUsername(Context context, String username) {
        getPreferences(context).edit().putString(USERNAME, username).apply();
    }

    public static void setEmail(Context context, String email) {
        getPreferences(context).edit().putString(EMAIL, email).apply();
    }

    // Logout and an expired session forget the whole login.
    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
