/*
 * Stand-in for Paho's Android MQTT client (org.eclipse.paho.android.service), whose served
 * release lacks setBufferOpts. Only the members the app calls; the work is handed on to Paho's
 * MqttAsyncClient with memory persistence. Clients made for one server URI and client id share
 * one connection in the process (a broker drops the older of two connections with one id); each
 * client's callback receives each message, and callbacks run on the main thread, as on a phone.
 * A subscribe made while the connection's connect is in flight is queued and sent from the main
 * thread once that connect succeeds, and its listener is told of the failure if the connect fails.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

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
            // The queued subscribes go out from the main thread, where the connect's success is
            // reported: Moquette drops a SUBSCRIBE that reaches it the moment after its CONNACK.
            IMqttToken token = connection.async.connect(options, userContext,
                    onMain(connection.releasing(callback)));
            connection.connecting = true;
            return token;
        }
    }

    /**
     * Takes this client off the shared connection; the connection itself is closed when its last
     * client has left.
     */
    public IMqttToken disconnect() throws MqttException {
        connection.clients.remove(this);
        synchronized (connection) {
            if (connection.clients.isEmpty() && connection.async.isConnected()) {
                return connection.async.disconnect();
            }
        }
        return null;
    }

    public boolean isConnected() {
        return connection.async.isConnected();
    }

    public void setBufferOpts(DisconnectedBufferOptions bufferOpts) {
        connection.async.setBufferOpts(bufferOpts);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext,
                                IMqttActionListener callback) throws MqttException {
        IMqttActionListener listener = onMain(callback);
        synchronized (connection) {
            if (connection.connecting) {
                connection.queued.add(cause -> {
                    if (cause != null) {
                        listener.onFailure(null, cause);
                        return;
                    }
                    try {
                        connection.async.subscribe(topic, qos, userContext, listener);
                    } catch (MqttException e) {
                        listener.onFailure(null, e);
                    }
                });
                return null;
            }
        }
        return connection.async.subscribe(topic, qos, userContext, listener);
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
        /** Subscribes waiting for the connect in flight: given null when it succeeds, else its cause. */
        final List<Consumer<Throwable>> queued = new ArrayList<>();
        boolean connecting;

        Connection(String serverURI, String clientId) {
            try {
                async = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
            } catch (MqttException e) {
                throw new IllegalArgumentException(e);
            }
            async.setCallback(this);
        }

        /** Wraps a connect listener so that the connect's end first releases the queued subscribes. */
        IMqttActionListener releasing(IMqttActionListener listener) {
            return new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    release(null);
                    listener.onSuccess(token);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    release(exception);
                    listener.onFailure(token, exception);
                }
            };
        }

        private void release(Throwable cause) {
            List<Consumer<Throwable>> waiting;
            synchronized (this) {
                connecting = false;
                waiting = new ArrayList<>(queued);
                queued.clear();
            }
            for (Consumer<Throwable> subscribe : waiting) {
                subscribe.accept(cause);
            }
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
