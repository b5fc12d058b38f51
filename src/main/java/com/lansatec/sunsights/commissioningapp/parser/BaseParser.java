/*
 * Holds the JSON key names and tag values of the gateway protocol, which DataParser matches and
 * DataWriter and the socket client use to build requests.
 */
package com.lansatec.sunsights.commissioningapp.parser;

public abstract class BaseParser {

    /**
     * Implementations decode one message from the gateway and act on it according to its tag.
     */
    public abstract void parseJSONReceivedFromGateway(String dataReceived);

    /**
     * Holds the same key as TAG but is package-private.
     */
    final String GATEWAY_TAG = "tag";
    public final String SSID = "ssid";
    public final String PASSWORD = "pw";
    public final String TAG = "tag";
    public final String PAYLOAD_TAG = "payload";

    public final String TAG_GATEWAY_STATUS = "gateway_status";
    public final String TAG_GATEWAY_ID = "gateway_id";
    public final String TAG_VERIFY_MAC = "verify_mac";
    public final String TAG_WIFI_CONFIG = "wifi_config";
    public final String TAG_DISCOVERY_STATUS = "discovery_status";
    public final String TAG_DISABLE_OFFLINE = "disable_offline";
    public final String TAG_INVERTER_STATUS = "inverter_status";
    public final String TAG_CURRENT_GENERATION = "generation";
    public final String TAG_CONNECTED_INVERTERS = "get_connected_inverters";
    public final String TAG_WHITELISTED_INVERTERS = "get_whitelisted_inverters";
}
