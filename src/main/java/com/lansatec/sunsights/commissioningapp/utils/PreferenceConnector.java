/*
 * Wraps one app-private SharedPreferences file in static read, write and clear helpers. Each call
 * fetches the file again through getPreferences and takes a fresh editor. Single-value writes use
 * commit, which writes synchronously on the calling thread, while the clear methods use apply,
 * which writes to disk in the background. The static methods take their own Context and never read
 * the instance field.
 */
package com.lansatec.sunsights.commissioningapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;

public class PreferenceConnector {

    /**
     * Logout removes NETWORK_SSID and NETWORK_PASSWORD, but NETWORK_IP and NETWORK_PORT stay.
     */
    public static final String NETWORK_SSID = "ssid";
    public static final String NETWORK_PASSWORD = "password";
    public static final String NETWORK_IP = "ip";
    public static final String NETWORK_PORT = "port";

    private static final String PREF_NAME = "SUNSIGHTS";
    private static final int MODE = Context.MODE_PRIVATE;
    private Context context;

    public PreferenceConnector(Context context) {
        this.context = context;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * An Editor applies clear() before any removals no matter the call order, so every key is
     * wiped. The remove call targets a key that happens to share the file's name.
     */
    public static void clearAll(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        editor.remove(PREF_NAME);
        editor.apply();

    }

    public static void clearToken(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(AppConstance.TOKEN_DATA);
        editor.apply();
    }

    /**
     * Removes the user identity, the stored credentials, the Wi-Fi credentials and the
     * subscription topic, but keeps TOKEN_DATA; callers that also want the token gone must call
     * clearToken as well.
     */
    public static void clearAtLogout(Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(AppConstance.CURRENT_USER);
        editor.remove(AppConstance.PRE_USER_NAME);
        editor.remove(AppConstance.PRE_PASSWORD);
        editor.remove(AppConstance.IS_LOGGED_IN);
        editor.remove(NETWORK_SSID);
        editor.remove(NETWORK_PASSWORD);
        editor.remove(AppConstance.SUBSCRIPTION_TOPIC);

        editor.apply();
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        // commit blocks until the write completes, and its success flag is discarded.
        getEditor(context).putBoolean(key, value).commit();
    }

    /**
     * Stores the token as a Gson JSON string under the caller's key; a null value is stored as the
     * text "null".
     */
    public static void saveTokenData(Context context, String key, TokenResponse value) {
        final Gson gson = new Gson();
        String tokenDataObj = gson.toJson(value);
        getEditor(context).putString(key, tokenDataObj).commit();
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException; the default
     * is returned only when the key is absent.
     */
    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeFloat(Context context, String key, float value) {
        getEditor(context).putFloat(key, value).commit();
    }

    public static float readFloat(Context context, String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static int readInteger(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeLong(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }


    public static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, MODE);
    }
}
