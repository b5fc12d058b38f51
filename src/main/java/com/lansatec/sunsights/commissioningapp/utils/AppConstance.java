/*
 * Holds the app's shared values in one class: user role ids, preference and intent key strings,
 * API status and error codes, inspection categories, site types and default gateway connection
 * settings. Almost every member is a static final constant. IS_TOKEN_EXPIRE and LOGIN_PASSWORD are
 * plain mutable statics, so they act as state shared by the whole process. Several keys here, such
 * as TOKEN_DATA, CURRENT_USER, PRE_USER_NAME and IS_LOGGED_IN, are the ones PreferenceConnector
 * removes in clearToken and clearAtLogout.
 */
package com.lansatec.sunsights.commissioningapp.utils;

/**
 * A namespace to contain and organize global compile-time setting and values only
 */
public class AppConstance {
    /**
     * Not final, volatile or persisted here, so every new process starts with false, and a write
     * on one thread has no visibility guarantee on another.
     */
    public static boolean IS_TOKEN_EXPIRE = false;

    /**
     * Role ids run from 1 to 7 with no repeats. Static final primitives and strings are inlined
     * into the classes that use them, so changing a value needs those classes recompiled too.
     */
    public static final int ROLE_SUPER_ADMIN = 1;
    public static final int ROLE_ADMIN = 2;
    public static final int ROLE_SUPPLIER = 3;
    public static final int ROLE_CUSTOMER = 4;
    public static final int ROLE_QC_TESTER = 5;
    public static final int ROLE_GUEST_USER = 6;
    public static final int ROLE_INSPECTOR = 7;

    /**
     * For Display debug message
     */
    public static final String DEBUG_TAG = "SUNSIGHTS";

    /**
     * Key strings: changing a value leaves data stored under the old string unreachable by the new
     * key.
     */
    public static final String SITE_DATA = "siteData";
    public static final String AFTER_CONFIG = "after_config";
    public static final String INSTALLATION_TYPE = "siteInstallationType";
    public static final String GATEWAY_NAME = "gatewayName";

    /**
     * One of the keys clearAtLogout removes.
     */
    public static final String CURRENT_USER = "current_user";

    public static final String CLOUD_ID = "cloudId";
    public static final String NETWORK_ID = "networkId";
    public static final String SITE_ID = "siteId";
    public static final String SITE_NAME = "siteName";
    public static final String MAC = "mac";
    public static final String LOCATION_DETECTED = "isLocationDetected";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION_BROADCAST = "locationBrodcastDetector";
    public static final String KEY_IMAGE_FILE = "imageFile";
    public static final String DIALOG_FRAGMENT = "dialog";
    public static final String KEY_ASPECT_WIDTH = "aspectWidth";
    public static final String KEY_ASPECT_HEIGHT = "aspectHeight";

    /**
     * Action for Gateway Replacement Event
     */
    public static final int GATEWAY_REPLACEMENT_REQUEST = 201;
    /**
     * Also removed at logout, so the topic does not carry over to the next user.
     */
    public static final String SUBSCRIPTION_TOPIC = "subscription_topic";

    /**
     * CODE_UNAUTHORIZED matches HTTP 401 Unauthorized; CODE_TOKEN_FAILURE is separate from the
     * HTTP codes.
     */
    public static final int CODE_TOKEN_FAILURE = 101;
    public static final int CODE_UNAUTHORIZED = 401;

    /**
     * Inspection categories numbered 1 to 6.
     */
    public static final int INSPECTION_PV_MODULE = 1;
    public static final int INSPECTION_INVERTER = 2;
    public static final int INSPECTION_MOUNTING_STRUCTURE = 3;
    public static final int INSPECTION_EARTHING = 4;
    public static final int INSPECTION_LIGHTNING_PROTECTION = 5;
    public static final int INSPECTION_ELECTRICAL_WIRING_AND_ACDB = 6;

    /**
     * Preference keys, both removed by clearAtLogout.
     */
    public static final String PRE_USER_NAME = "pre_user";
    public static final String PRE_PASSWORD = "pre_password";
    /**
     * The password of this login, kept in memory for the token refresh and never in preferences.
     */
    public static String LOGIN_PASSWORD = null;
    /**
     * clearAtLogout removes IS_LOGGED_IN, but IS_WIFI_CONFIGURE and
     * IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY survive logout.
     */
    public static final String IS_LOGGED_IN = "is_logged";
    public static final String IS_WIFI_CONFIGURE = "is_wifi_configure";
    public static final String IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY = "is_from_register_user_gateway_activity";

    /**
     * get and set gateway EEPROM BACKUP
     */
    public static final String GET_NCP_GATEWAY_EEPROM_BACKUP = "GET_NCP_GATEWAY_EEPROM_BACKUP";
    public static final String SET_NCP_GATEWAY_EEPROM_BACKUP = "SET_NCP_GATEWAY_EEPROM_BACKUP";

    public static final String TAG_IS_FROM_SETTING_LIST_OF_WIFI = "tag_is_from_setting_list_of_wifi";
    public static final String TAG_SELECTED_NW = "tag_selected_nw";
    public static final String TAG_SELECTED_NETWORK_SSID = "tag_selected_network_ssid";

    /**
     * clearToken removes only this key; clearAtLogout leaves it in place.
     */
    public static final String TOKEN_DATA = "token_data";

    /**
     * Pattern for String.format: 3.14159 becomes "3.14", and the decimal separator follows the
     * default locale.
     */
    public static final String TWO_DECIMAL_FORMAT = "%.2f";
    /**
     * A compile-time constant, so javac drops code guarded by if (DEBUG) while it stays false.
     */
    public static final boolean DEBUG = false;

    /**
     * The port is stored as a string, so a caller that needs a number must parse it.
     */
    public static final String DEFAULT_IP = "192.168.4.1";
    public static final String DEFAULT_PORT = "3050";
    public static final String DEFAULT_USER = "gEnergySupplier";
    public static final String DEFAULT_PASSWORD = "<DEFAULT_PASSWORD>";
    public static final String DEFAULT_USER_PASS = "<DEFAULT_USER_PASS>";

    public static final double UNIT_HIGHEST = 1000.0;
    /**
     * Api response status codes
     */
    public static final int SUCCESS_OK = 200;
    /**
     * Matches HTTP 400 Bad Request, alongside SUCCESS_OK for HTTP 200.
     */
    public static final int BAD_REQUEST = 400;
    public static final int UNIT_CONVERSION_VALUE = 999;
    public static final int POWER_CONVERSION_VALUE = 16;
    public static final int NO_DATA_AVAILABLE = 32;
    public static final String INVERTERS_FLAG = "listInverters";
    /**
     * Values paired with the INVERTERS_FLAG key.
     */
    public static final int WHITE_LIST_INVERTERS = 1;
    public static final int CONNECTED_INVERTERS = 2;
    /**
     * DEVICE_OFFLINE has the same value as CONNECTED_INVERTERS, so these codes only stay distinct
     * within their own group.
     */
    public static final int DEVICE_OFFLINE = 2;
    public static final int NO_DEVICE_AVAILABLE = 3;
    public static final int DEVICE_ALREADY_EXISTS = 46;
    public static final int NETWORK_NOT_FOUND = 48;
    public static final int WHITE_LIST_DEVICE = 49;
    public static final int ERROR_CODE_ARTIFICT_ID = 19;
    public static final int DEPLOYMENT_RUNNING = 18;
    /**
     * Site types numbered 1 to 5, paired with the SITE_TYPE key below.
     */
    public static final int SITE_TYPE_ROOFTOP = 1;
    public static final int SITE_TYPE_HYBRID = 2;
    public static final int SITE_TYPE_WINDMILL = 3;
    public static final int SITE_TYPE_HYBRID_WITH_ONLY_WINDMILL = 4;
    public static final int SITE_TYPE_STRING_INVERTER = 5;

    public static final String SITE_TYPE = "siteType";

}
