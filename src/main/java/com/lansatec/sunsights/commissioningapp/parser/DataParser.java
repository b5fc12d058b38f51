/*
 * Singleton parser that turns gateway JSON into ResponsePayload objects and forwards the Payload
 * of any recognised tag to a single static ResponseCallback. Unrecognised tags are ignored, and
 * input that Gson parses to null, such as empty text, is reported as onError(true).
 */
package com.lansatec.sunsights.commissioningapp.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

public class DataParser extends BaseParser {

    //Singleton instance of DataParser
    private static DataParser objDataParser = null;
    /**
     * Static and shared: each getInstance(callback) call overwrites it, while getInstance() leaves
     * it unchanged.
     */
    private static WebServiceClientForSocket.ResponseCallback mResponseCallback;
    private CommonUtils objCommonUtils = CommonUtils.getInstance();

    private DataParser() {
        super();
    }

    public static DataParser getInstance(WebServiceClientForSocket.ResponseCallback mResponseCallback) {
        if (objDataParser == null) {
            objDataParser = new DataParser();
        }
        // Set on every call, even when the instance already exists, so the last caller wins, and
        // passing null silences all callbacks.
        DataParser.mResponseCallback = mResponseCallback;
        return objDataParser;
    }

    public static DataParser getInstance() {
        if (objDataParser == null)
            objDataParser = new DataParser();

        return objDataParser;
    }

    @Override
    public void parseJSONReceivedFromGateway(String dataReceived) {

        Gson gson;
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        gson = builder.create();

        // Malformed JSON throws a JsonSyntaxException out of this method instead of reaching
        // onError.
        ResponsePayload objResponsePayload = gson.fromJson(dataReceived, ResponsePayload.class);
        if (objResponsePayload != null) {
            String tag = objResponsePayload.getTag();
            Payload objPayload = objResponsePayload.getPayload();
            // Only these tags reach the callback, all handled the same way, and any other tag
            // falls through with no call and no error.
            switch (tag) {
                case TAG_VERIFY_MAC:
                case TAG_WIFI_CONFIG:
                case TAG_GATEWAY_STATUS:
                case TAG_INVERTER_STATUS:
                case TAG_CURRENT_GENERATION:
                case TAG_DISCOVERY_STATUS:
                case TAG_DISABLE_OFFLINE:
                case TAG_CONNECTED_INVERTERS:
                case TAG_WHITELISTED_INVERTERS:
                    handlePayload(objPayload);
                    break;
            }
        } else {
            try {
                if (mResponseCallback != null) {
                    mResponseCallback.onError(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * mResponseCallback method to be called when data is received from Gateway
     *
     * @param objPayload Object of Payload class
     */
    private void handlePayload(Payload objPayload) {
        // Exceptions thrown by the callback are caught and printed, so they do not propagate back
        // into the socket reader.
        try {
            if (mResponseCallback != null) {
                mResponseCallback.onPayloadResponse(objPayload);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
