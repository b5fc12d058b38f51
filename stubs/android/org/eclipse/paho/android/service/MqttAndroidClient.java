/*
 * Stand-in for Paho's Android MQTT client (org.eclipse.paho.android.service), whose served
 * release lacks setBufferOpts. Only the members the app calls; the work is handed on to Paho's
 * MqttAsyncClient with memory persistence. Clients made for one server URI and client id share
 * one connection in the process (a broker drops the older of two connections with one id); each
 * client's callback receives each message, and callbacks run on the main thread, as on a phone.
 */
package org.eclipse.paho.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MqttAndroidClient {

    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    private final Connection connection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile MqttCallback callback;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        connection = CONNECTIONS.computeIfAbsent(serverURI + "|" + clientId,
                key -> new Connection(serverURI, clientId));
        connection.clients.add(this);
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext,
                              IMqttActionListener callback) throws MqttException {
        synchronized (connection) {
            if (connection.async.isConnected()) {
                mainHandler.post(() -> callback.onSuccess(null));
                return null;
            }
            return connection.async.connect(options, userContext, onMain(callback));
        }
    }

    public boolean isConnected() {
        return connection.async.isConnected();
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        connection.async.setBufferOpts(bufferOpts);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext,
                                IMqttActionListener callback) throws MqttException {
        return connection.async.subscribe(topic, qos, userContext, onMain(callback));
    }

    private IMqttActionListener onMain(IMqttActionListener listener) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                mainHandler.post(() -> listener.onSuccess(token));
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                mainHandler.post(() -> listener.onFailure(token, exception));
            }
        };
    }

    /**
     * One broker connection, shared by every client made for its server URI and client id.
     */
    private static final class Connection implements MqttCallbackExtended {
        final List<MqttAndroidClient> clients = new CopyOnWriteArrayList<>();
        final MqttAsyncClient async;

        Connection(String serverURI, String clientId) {
            try {
                async = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
            } catch (MqttException e) {
                throw new IllegalArgumentException(e);
            }
            async.setCallback(this);
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            for (MqttAndroidClient client : clients) {
                client.mainHandler.post(() -> {
                    if (client.callback instanceof MqttCallbackExtended) {
                        ((MqttCallbackExtended) client.callback).connectComplete(reconnect, serverURI);
                    }
                });
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            for (MqttAndroidClient client : clients) {
                client.mainHandler.post(() -> {
                    if (client.callback != null) client.callback.connectionLost(cause);
                });
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            for (MqttAndroidClient client : clients) {
                client.mainHandler.post(() -> {
                    try {
                        if (client.callback != null) client.callback.messageArrived(topic, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
