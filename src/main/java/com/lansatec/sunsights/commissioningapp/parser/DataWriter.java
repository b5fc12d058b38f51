/*
 * Builds the one-field JSON command {"tag": command} for the gateway, taking the key name from
 * BaseParser.
 */
package com.lansatec.sunsights.commissioningapp.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class DataWriter {
    private BaseParser mBaseParser;

    public DataWriter() {
        mBaseParser = DataParser.getInstance();
    }

    public String formGatewayCheckStatusCommand(String command) {
        String commandJson = null;
        try {
            JSONObject objData = new JSONObject();
            objData.put(mBaseParser.TAG, command);

            commandJson = objData.toString().trim();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only if the put throws. For example, "gateway_status" gives
        // {"tag":"gateway_status"}.
        return commandJson;
    }
}
