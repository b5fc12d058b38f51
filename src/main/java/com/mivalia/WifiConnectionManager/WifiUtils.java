/*
 * Persists and reloads two independent groups of Wi-Fi settings in private SharedPreferences:
 * station network details (SSID, password, security type) in one preference file and access-point
 * mode credentials (name, password) in another. Each store method always writes a configured flag,
 * writes the detail strings only when that flag is true, and commits synchronously. Each matching
 * lookup reads the flag first and returns a fresh WifiUtils carrying only that group's fields, or
 * null when the group is not configured. Instances serve both as a settings holder and as the
 * lookups' result type, and the lookups never read or change the fields of the object they are
 * called on.
 */
package com.mivalia.WifiConnectionManager;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiUtils {

    /**
     * The two groups live in separate files, so each has its own configured flag and can be stored
     * or cleared without touching the other.
     */
    private static String WIFI_PREF="wifiPref";
    private static String AP_PREF="apModePref";
    private static String TAG_WIFI_CONFIGURED="wifiConfigured";
    private static String TAG_AP_CONFIGURED="apConfigured";
    private static String TAG_SSID="ssid";
    private static String TAG_PASSWORD="password";
    private static String TAG_SECURITY="security";
    private static String TAG_AP_NAME="apModeName";
    private static String TAG_AP_PASSWORD="apModePassword";

    /**
     * Set only through the setters; an object returned by getStoredWifiDetails leaves the AP
     * fields null, and one from getStoredApModeDetails leaves these null.
     */
    private String wifiSSID;
    private String wifiPassword;
    private String wifiSecurityType;

    private String apModeName;
    private String apModePassword;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getWifiSecurityType() {
        return wifiSecurityType;
    }

    public void setWifiSecurityType(String wifiSecurityType) {
        this.wifiSecurityType = wifiSecurityType;
    }

    public String getApModeName() {
        return apModeName;
    }

    public void setApModeName(String apModeName) {
        this.apModeName = apModeName;
    }

    public String getApModePassword() {
        return apModePassword;
    }

    public void setApModePassword(String apModePassword) {
        this.apModePassword = apModePassword;
    }

    /**
     * Storing configured false leaves any earlier strings in the file, but getStoredWifiDetails
     * will then return null. The result is commit()'s result, so false means the write did not
     * reach storage.
     */
    public boolean storeWifiDetails(Context context, String ssid, String password, String type,boolean configured){
        SharedPreferences sharedPreferences = context.getSharedPreferences(WIFI_PREF, Context.MODE_PRIVATE);

        if(sharedPreferences!=null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(TAG_WIFI_CONFIGURED,configured);
            if(configured){
                editor.putString(TAG_SSID,ssid);
                editor.putString(TAG_PASSWORD,password);
                editor.putString(TAG_SECURITY,type);
            }
            return editor.commit();

        }
        return false;
    }

    /**
     * Uses the same scheme as storeWifiDetails, applied to the AP file: the flag is always
     * written, and the name and password only when configured is true.
     */
    public boolean storeApModeDetails(Context context, String name, String password,boolean configured){
        SharedPreferences sharedPreferences = context.getSharedPreferences(AP_PREF, Context.MODE_PRIVATE);

        if(sharedPreferences!=null){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(TAG_AP_CONFIGURED,configured);
            if(configured){
                editor.putString(TAG_AP_NAME,name);
                editor.putString(TAG_AP_PASSWORD,password);
            }
            return editor.commit();

        }
        return false;
    }

    /**
     * Returns null unless the stored flag is true. A missing string key reads back as an empty
     * string: storing configured true with a null ssid removes the SSID key, so it returns "".
     */
    public WifiUtils getStoredWifiDetails(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(WIFI_PREF, Context.MODE_PRIVATE);

        if(sharedPreferences!=null){
            if(sharedPreferences.getBoolean(TAG_WIFI_CONFIGURED,false))
            {
                WifiUtils util = new WifiUtils();
                util.setWifiSSID(sharedPreferences.getString(TAG_SSID,""));
                util.setWifiPassword(sharedPreferences.getString(TAG_PASSWORD,""));
                util.setWifiSecurityType(sharedPreferences.getString(TAG_SECURITY,""));
                return util;
            }
        }

        return null;
    }

    /**
     * Mirrors getStoredWifiDetails for the AP file; a missing name or password likewise reads back
     * as an empty string.
     */
    public WifiUtils getStoredApModeDetails(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(AP_PREF, Context.MODE_PRIVATE);

        if(sharedPreferences!=null){
            if(sharedPreferences.getBoolean(TAG_AP_CONFIGURED,false))
            {
                WifiUtils util = new WifiUtils();
                util.setApModeName(sharedPreferences.getString(TAG_AP_NAME,""));
                util.setApModePassword(sharedPreferences.getString(TAG_AP_PASSWORD,""));
                return util;
            }
        }

        return null;
    }
}
