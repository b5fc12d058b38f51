/*
 * Holds one gateway's identity and status for the commissioning flow. setSourceAsJSON parses a
 * JSON string keyed SN, STA, BT, ZB and TL into the serial number and four MAC fields, records
 * whether that parse succeeded, and keeps the raw string for toString. Callers set the online
 * flag, Wi-Fi SSID, versions, join/leave tag and status, and the meter-join flag directly through
 * setters. An inner JNInformation instance carries a PAN ID, a channel and a signal strength with
 * fixed bounds, and both classes implement Serializable.
 */
package com.lansatec.sunsights.commissioningapp.pojo;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway implements Serializable {

    /**
     * Last string given to setSourceAsJSON, kept even when parsing it fails; null until that
     * method is called.
     */
    private String source; // JSON format
    /**
     * JSON keys read by setSourceAsJSON; each of the five must be present or the whole parse
     * reports failure.
     */
    private final String TAG_SERIALNUMBER = "SN";
    private final String TAG_STATION_MAC = "STA";
    private final String TAG_BLUETOOTH_MAC = "BT";
    private final String TAG_ZIGBEE_MAC = "ZB";
    private final String TAG_TEELINK_MAC = "TL";
    private String serialNumber;
    private String stationMAC;
    private String bluetoothMAC;
    private String zigbeeMAC;
    private String teelinkMAC;
    /**
     * Only setSourceAsJSON changes this, through the private setter, so it reflects the most
     * recent parse.
     */
    private boolean isParsedQR = false;
    private String wifiSSID;
    private String hardwareVersion;
    private String firmwareVersion;
    private boolean isGatewayMeterJoin = false;
    /**
     * The constructor puts this placeholder in every string field except gatewayJoinLeaveTag,
     * which starts null. After a successful parse the versions and SSID become empty strings
     * instead, so callers testing for missing data must allow for both.
     */
    public static String DEFAULT_VALUE = "N/A";

    /**
     * Created with the Gateway and never replaced by this class, so callers fill it through its
     * setters.
     */
    public JNInformation objJnInformation = new JNInformation();

    private boolean isGatewayOnline = false;

    public String getGatewayJoinLeaveTag() {
        return gatewayJoinLeaveTag;
    }

    public void setGatewayJoinLeaveTag(String gatewayJoinLeaveTag) {
        this.gatewayJoinLeaveTag = gatewayJoinLeaveTag;
    }

    private String gatewayJoinLeaveTag;

    public int getGatewayJoinLeaveStatus() {
        return gatewayJoinLeaveStatus;
    }

    public void setGatewayJoinLeaveStatus(int gatewayJoinLeaveStatus) {
        this.gatewayJoinLeaveStatus = gatewayJoinLeaveStatus;
    }

    private int gatewayJoinLeaveStatus;

    public boolean isGatewayMeterJoin() {
        return isGatewayMeterJoin;
    }

    public void setGatewayMeterJoin(boolean gatewayMeterJoin) {
        isGatewayMeterJoin = gatewayMeterJoin;
    }

    public Gateway() {
        serialNumber = DEFAULT_VALUE;
        stationMAC = DEFAULT_VALUE;
        bluetoothMAC = DEFAULT_VALUE;
        zigbeeMAC = DEFAULT_VALUE;
        teelinkMAC = DEFAULT_VALUE;
        wifiSSID = DEFAULT_VALUE;
        hardwareVersion = DEFAULT_VALUE;
        firmwareVersion = DEFAULT_VALUE;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStationMAC() {
        return stationMAC;
    }

    public void setStationMAC(String stationMAC) {
        this.stationMAC = stationMAC;
    }

    public String getBluetoothMAC() {
        return bluetoothMAC;
    }

    public void setBluetoothMAC(String bluetoothMAC) {
        this.bluetoothMAC = bluetoothMAC;
    }

    public String getZigbeeMAC() {
        return zigbeeMAC;
    }

    public void setZigbeeMAC(String zigbeeMAC) {
        this.zigbeeMAC = zigbeeMAC;
    }

    public String getTeelinkMAC() {
        return teelinkMAC;
    }

    public void setTeelinkMAC(String teelinkMAC) {
        this.teelinkMAC = teelinkMAC;
    }

    /**
     * Fields are assigned in key order, so a failure part way leaves a mix. For example,
     * {"SN":"G1","STA":"s","BT":"b","ZB":"z"} on a new object changes the serial and three MACs,
     * but getString("TL") throws, teelinkMAC stays N/A, the defaults below are skipped and false
     * is returned.
     */
    public boolean setSourceAsJSON(String source) {
        this.source = source;

        try {
            JSONObject jObj = new JSONObject(this.source);
            setSerialNumber(jObj.getString(TAG_SERIALNUMBER));
            setStationMAC(jObj.getString(TAG_STATION_MAC));
            setBluetoothMAC(jObj.getString(TAG_BLUETOOTH_MAC));
            setZigbeeMAC(jObj.getString(TAG_ZIGBEE_MAC));
            setTeelinkMAC(jObj.getString(TAG_TEELINK_MAC));

            // setting default values
            setGatewayOnline(false);
            // This and its neighbouring calls run only after all five keys were read, so the
            // offline flag and the blank versions and SSID are applied solely after a full parse.
            setFirmwareVersion("");
            setHardwareVersion("");
            setWifiSSID("");

            setParsedQR(true);
        } catch (JSONException e) {
            setParsedQR(false);
            e.printStackTrace();
        }

        return isParsedQR();
    }

    @Override
    public String toString() {
        // Returns the raw source string, which is null if setSourceAsJSON has never been called.
        if (source != null && !TextUtils.isEmpty(source)) {
            return source;
        }
        return source;
    }

    public boolean isParsedQR() {
        return isParsedQR;
    }

    private void setParsedQR(boolean parsedQR) {
        isParsedQR = parsedQR;
    }

    public boolean isGatewayOnline() {
        return isGatewayOnline;
    }

    public void setGatewayOnline(boolean gatewayOnline) {
        isGatewayOnline = gatewayOnline;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public class TeeLinkInformation {


    }

    /**
     * An inner (non-static) class, so each instance is tied to the Gateway that created it, as
     * objJnInformation is.
     */
    public class JNInformation implements Serializable {
        private String panID;
        private String channel;
        private int signalStrength;
        /**
         * These are the bounds reported by the getters below; setSignalStrength stores any int
         * without checking them.
         */
        private final int MIN_SIGNAL_STRENGTH = -100;
        private final int MAX_SIGNAL_STRENGTH = 0;

        public JNInformation() {

        }

        public String getPanID() {
            return panID;
        }

        public void setPanID(String panID) {
            this.panID = panID;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public int getSignalStrength() {
            return signalStrength;
        }

        public void setSignalStrength(int signalStrength) {
            this.signalStrength = signalStrength;
        }

        public int getMaxSignalStrength() {
            return MAX_SIGNAL_STRENGTH;
        }

        public int getMinSignalStrength() {
            return MIN_SIGNAL_STRENGTH;
        }
    }


}
