/*
 * Manages a socket connection to a gateway. connect opens the socket and, once it is connected,
 * starts reading, waits two seconds and sends a verify_mac request carrying the current user's
 * gateway MAC. Incoming bytes are decoded as UTF-8 and handed to the shared DataParser, which
 * forwards recognised payloads to the ResponseCallback. A connection error or a close reports
 * onError(true). setResponseCallback, which the constructor also uses, re-registers the callback
 * with DataParser, so the most recently registered callback receives all parsed data.
 */
package com.lansatec.sunsights.commissioningapp.network;

import android.text.TextUtils;
import android.util.Log;

import com.mivalia.ClientSocketConnectionManager.ClientSocket;
import com.lansatec.sunsights.commissioningapp.parser.DataParser;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClientForSocket {
    private DataParser objDataParser;
    private ClientSocket clientSocket;
    private boolean socketConnected;
    private CommonUtils objCommonUtils = CommonUtils.getInstance();
    private ResponseCallback mResponseCallback;
    private String gatewayID;


    public WebServiceClientForSocket(String gatewayID, ResponseCallback mResponseCallback) {
        this.gatewayID = gatewayID;
        setResponseCallback(mResponseCallback);
    }

    public interface ResponseCallback {
        void onPayloadResponse(Payload objPayload);

        void onError(Boolean error);
    }

    public void disconnect() {
        try {
            // Only stops reading. If connect was never called, clientSocket is null and the
            // resulting exception is caught and printed.
            clientSocket.stopRead();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void connect(String url, String port) {
        clientSocket = new ClientSocket(new ClientSocket.ClientSocketListener() {
            @Override
            public void onClientSocketConnected(String s) {
                socketConnected = true;
                // Reading starts before the 2000 ms pause and the request, so data arriving in the
                // meantime goes to onDataReceivedByClient. The sleep blocks the listener's thread.
                clientSocket.startRead();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                JSONObject objRequest = new JSONObject();
                JSONObject objPayload = new JSONObject();

                try {
                    // Request shape: {"tag":"verify_mac","payload":{"gateway_id":<current user's
                    // gateway MAC>}}.
                    objRequest.put(DataParser.getInstance().TAG, DataParser.getInstance().TAG_VERIFY_MAC);
                    objPayload.put(DataParser.getInstance().TAG_GATEWAY_ID, objCommonUtils.getCurrentUserGatewayMac());
                    objRequest.put(DataParser.getInstance().PAYLOAD_TAG, objPayload);
                    String request = objRequest.toString();
                    sendData(request);
                } catch (JSONException e) {
                    Log.d("SLS Exception", e.getMessage());
                }
            }

            @Override
            public void onClientSocketConnectionError(String s) {
                // A connection error and a close both report onError(true) and clear
                // socketConnected, and the callback is skipped when none is set.
                if (mResponseCallback != null) {
                    mResponseCallback.onError(true);
                }
                socketConnected = false;
                Log.e("SLS", "Connection error = " + s);
            }

            @Override
            public void onClientSocketClose() {
                if (mResponseCallback != null) {
                    mResponseCallback.onError(true);
                }
                socketConnected = false;
            }

            @Override
            public void onDataReceivedByClient(ByteBuffer byteBuffer) {
                String dataReceived = new String(byteBuffer.array(), StandardCharsets.UTF_8);
                // Empty decoded text is not passed to the parser.
                if (!TextUtils.isEmpty(dataReceived))
                    objDataParser.parseJSONReceivedFromGateway(dataReceived);
            }
        });
        // The port text is parsed to an int, and non-numeric text throws NumberFormatException to
        // the caller.
        clientSocket.openSocket(url, Integer.valueOf(port));
    }


    public void sendData(String data) {
        try {
            // Bytes are encoded with the platform default charset. Failures, including calling
            // this before connect, are printed and not reported.
            clientSocket.writeData((data.getBytes()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void setResponseCallback(ResponseCallback mResponseCallback) {
        this.mResponseCallback = mResponseCallback;
        // DataParser keeps one static callback, so this overwrites any callback registered by
        // another instance.
        objDataParser = DataParser.getInstance(this.mResponseCallback);
    }
}
