/*
 * Receives error reports, as a status code or message, and logoff requests.
 */
package com.lansatec.sunsights.commissioningapp.callbacks;

public interface ErrorListener {

    void onErrorReceived(int status);

    void onErrorReceived(String message);

    void requiredLogoff();
}
