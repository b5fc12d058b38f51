/*
 * Wraps a Paho Android MQTT client. The constructor builds the client with the stored access token
 * as its client id and installs a callback that turns messages on the saved subscription topic
 * into MQTTResponse objects for a MQTTResponseCallback. Callers then use Connect, which turns on
 * auto-reconnect and, once connected, an in-memory buffer for publishes made while offline, and
 * subscribeToTopic to start receiving data. setCallback replaces the constructor's callback, so
 * after that call messages no longer reach the MQTTResponseCallback. Errors from connect,
 * disconnect and subscribe are printed or ignored, never passed to the caller.
 */
package com.lansatec.sunsights.commissioningapp.mqtt;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTHelper {
    /**
     * The broker address comes from the mqtt.server.uri system property and falls back to the
     * default shown when the property is unset.
     */
    final String serverUri = System.getProperty("mqtt.server.uri", "tcp://api.mqtt-broker.example");
    private String clientId;
    private String subscriptionTopic;
    public MqttAndroidClient client;

    /**
     * Creates the MQTT client using the stored access token as client id and sets the message callback
     *
     * @param context Context
     * @param mqttResponseCallback callback
     */
    public MQTTHelper(final Context context, final MQTTResponseCallback mqttResponseCallback) {
        // Token data is stored as JSON under TOKEN_DATA, and its access token becomes the MQTT
        // client id, so the id changes whenever the stored token changes.
        String json = PreferenceConnector.readString(context, AppConstance.TOKEN_DATA, "");
        Gson gson = new Gson();
        TokenResponse objTokenResponse = gson.fromJson(json, TokenResponse.class);
        clientId = objTokenResponse.getAccessToken();
        client = new MqttAndroidClient(context, serverUri, clientId);
        client.setCallback(new MqttCallbackExtended() {

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {

            }

            @Override
            public void connectionLost(Throwable cause) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // The topic preference is read again for each message, so a topic saved after
                // construction still applies, and messages on any other topic are dropped.
                if (topic.equals(PreferenceConnector.readString(context, AppConstance.SUBSCRIPTION_TOPIC, "")))
                    parseMQTTResponse(message.toString(), mqttResponseCallback);

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
    }

    /**
     * @param mqttResponse data
     * @param mqttResponseCallback callback
     */
    private void parseMQTTResponse(String mqttResponse, final MQTTResponseCallback mqttResponseCallback) {
        // Parses the message text as JSON into an MQTTResponse. Gson returns null for empty text,
        // and in that case nothing is delivered.
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        MQTTResponse objResponsePayload = gson.fromJson(mqttResponse, MQTTResponse.class);
        if (objResponsePayload != null) {
            mqttResponseCallback.onPayloadResponse(objResponsePayload);
        }
    }

    /**
     * Connects to the MQTT server and enables the disconnected buffer once connected
     */
    public void Connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // Automatic reconnect with a non-clean session lets the broker keep this client id's
        // subscriptions and queued messages across reconnects.
        options.setAutomaticReconnect(true);
        options.setCleanSession(false);
        try {
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // We are connected
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    // Buffer options are applied only after a successful connect. Up to 100
                    // messages published while disconnected are held in memory and not persisted,
                    // and once the buffer is full, new ones are refused instead of evicting the
                    // oldest.
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    client.setBufferOpts(disconnectedBufferOptions);

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Something went wrong e.g. connection timeout or firewall problems

                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Disconnects this client from the MQTT server
     */
    public void Disconnect() {
        try {
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * To set call back to receive data from server
     * @param mqttCallbackExtended callback
     */
    public void setCallback(MqttCallbackExtended mqttCallbackExtended) {
        // The client holds a single callback, so after this call the constructor's topic filtering
        // and MQTTResponse parsing stop.
        client.setCallback(mqttCallbackExtended);

    }

    /**
     * subscribe to the server using the topic
     *
     * @param topic String
     */
    public void subscribeToTopic(String topic) {
        try {
            // QoS 0 means each message is delivered at most once, with no redelivery if it is
            // lost.
            client.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Success is logged at error level under the MQTT tag, and a failed subscribe
                    // is not reported.
                    Log.e("MQTT", "Subscribed!");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            });
        } catch (MqttException ex) {
            System.err.println("Exception subscribing");
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by callers to receive each parsed message from the subscription topic.
     */
    public interface MQTTResponseCallback {
        void onPayloadResponse(MQTTResponse objResponse);
    }
}
