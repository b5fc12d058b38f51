package com.lansatec.sunsights.commissioningapp.rest;

/**
 * Callbacks through which an API request reports success, an error message or a response code.
 */
public interface ApiCallbacks {
    /**
     * @param responseData pass a response data success
     */
    void onSuccess(final Object responseData);

    /**
     * @param message pass error message
     */
    void onError(final String message);

    /**
     * @param responseCode response code
     */
    void onFailure(final int responseCode);
}
