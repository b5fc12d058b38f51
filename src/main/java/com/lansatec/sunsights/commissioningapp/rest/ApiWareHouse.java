/*
 * Holds the header names, the token request template and the base URL that ApiClient uses.
 */
package com.lansatec.sunsights.commissioningapp.rest;

public interface ApiWareHouse {

    String AUTH_CONTENT = "application/x-www-form-urlencoded";
    String CONTENT_TYPE = "Content-Type";
    String AUTHORIZATION = "Authorization";


    /**
     * String.format fills the two %s slots in order: username first, then password.
     */
    String AUTH_REQUEST = "grant_type=password"
            + "&username=%s&password=%s&client_id=CLIENT_ID&client_secret=CLIENT_SECRET";
    /**
     * A JVM system property can override this URL.
     */
    String BASE_URL = System.getProperty("api.base.url", "https://api.monitoring.example/");
}
