/*
 * Connects an MQTTHelper to the embedded broker and subscribes it to two topics, then publishes
 * one message to each from a separate Paho client. The test expects only the message on the topic
 * stored under "subscription_topic" to reach the callback, with its tag and data parsed.
 */
package com.lansatec.sunsights.commissioningapp.mqtt;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Through the cloud stand-in's embedded broker (Moquette).
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTHelperTest {

    @Test
    public void messageOnSubscribedTopicReachesCallbackAndOthersAreDropped() throws Exception {
        String uri = CloudFixture.cloud().mqttUri();
        Context context = RuntimeEnvironment.getApplication();
        // The preference keys are written as literals; the access token here is the client id that
        // the subscription check below looks up.
        PreferenceConnector.writeString(context, "token_data",
                "{\"access_token\":\"mqtt-test-client\",\"token_type\":\"Bearer\"}");
        // cloud-7 is the stored topic, so it is the one whose messages the test expects to be
        // passed on.
        PreferenceConnector.writeString(context, "subscription_topic", "cloud-7");
        List<MQTTResponse> received = new ArrayList<>();
        MQTTHelper helper = new MQTTHelper(context, received::add);
        helper.Connect();
        CloudFixture.await(() -> helper.client.isConnected());
        helper.subscribeToTopic("cloud-7");
        helper.subscribeToTopic("cloud-8");
        // The wait is on cloud-8, the second subscription made.
        CloudFixture.await(() -> CloudFixture.cloud().isSubscribed("mqtt-test-client", "cloud-8"));

        // A separate client with its own id publishes, so the helper receives the messages through
        // the broker like any subscriber.
        MqttClient publisher = new MqttClient(uri, "publisher", new MemoryPersistence());
        publisher.connect();
        // The cloud-8 message is published first, so if the helper passed it on it would most
        // likely be in the list by the time the cloud-7 one arrives.
        publisher.publish("cloud-8", "{\"tag\":\"OTHER\",\"payload\":{}}".getBytes(), 0, false);
        publisher.publish("cloud-7", ("{\"tag\":\"GET_NCP_GATEWAY_EEPROM_BACKUP\","
                + "\"payload\":{\"returnStatus\":true,\"data\":\"done\"}}").getBytes(), 0, false);
        CloudFixture.await(() -> !received.isEmpty());
        publisher.disconnect();

        // Exactly one entry shows that the cloud-8 message was delivered to a subscribed client
        // and still did not reach the callback.
        assertEquals(1, received.size());
        assertEquals("GET_NCP_GATEWAY_EEPROM_BACKUP", received.get(0).getTag());
        assertEquals("done", received.get(0).getPayload().getData());
    }
}
