package com.lansatec.sunsights.commissioningapp.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

@RunWith(RobolectricTestRunner.class)
public class MQTTHelperTest {

    private Server broker;
    private String uri;

    @Before
    public void startBroker() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties));
        uri = "tcp://127.0.0.1:" + port;
        System.setProperty("mqtt.server.uri", uri);
    }

    @After
    public void stopBroker() {
        broker.stopServer();
    }

    @Test
    public void messageOnSubscribedTopicReachesCallbackAndOthersAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(context, "token_data",
                "{\"access_token\":\"mqtt-test-client\",\"token_type\":\"Bearer\"}");
        PreferenceConnector.writeString(context, "subscription_topic", "cloud-7");
        List<MQTTResponse> received = new ArrayList<>();
        MQTTHelper helper = new MQTTHelper(context, received::add);
        helper.Connect();
        waitFor(() -> false, 1500);
        helper.subscribeToTopic("cloud-7");
        helper.subscribeToTopic("cloud-8");
        waitFor(() -> false, 500);

        MqttClient publisher = new MqttClient(uri, "publisher", new MemoryPersistence());
        publisher.connect();
        publisher.publish("cloud-8", "{\"tag\":\"OTHER\",\"payload\":{}}".getBytes(), 0, false);
        publisher.publish("cloud-7", ("{\"tag\":\"GET_NCP_GATEWAY_EEPROM_BACKUP\","
                + "\"payload\":{\"returnStatus\":true,\"data\":\"done\"}}").getBytes(), 0, false);
        waitFor(() -> !received.isEmpty(), 5000);
        publisher.disconnect();

        assertEquals(1, received.size());
        assertEquals("GET_NCP_GATEWAY_EEPROM_BACKUP", received.get(0).getTag());
        assertEquals("done", received.get(0).getPayload().getData());
    }

    /** Waits for real background work, running what it posts to the main looper. */
    private static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
    }
}
