package com.lansatec.sunsights.commissioningapp.pojo.user;

/**
 * Envelope of the user details call. None of its fields is read by the app.
 */
public class ResponseUserDetails {
}
