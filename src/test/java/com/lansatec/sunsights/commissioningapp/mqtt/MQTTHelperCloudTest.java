/*
 * Logs in as the installer, subscribes an MQTTHelper to a site's cloud id topic, then asks the
 * REST API for a gateway backup and waits for the backup reply to come in over MQTT. The test
 * expects the broker to know the helper's client by the access token that login saved, and expects
 * the reply to reach the helper's callback with the backup tag, a true return status and the app's
 * success string.
 */
package com.lansatec.sunsights.commissioningapp.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class MQTTHelperCloudTest {

    /**
     * Each test instance calls CloudFixture.cloud(), which starts the shared server only once and
     * sets the base URL property before any app code reads it.
     */
    private final CloudStandIn cloud = CloudFixture.cloud();

    @After
    public void resetCloud() {
        // The server outlives this test, so it is reset after each one; otherwise the backup this
        // test starts stays on it for later tests.
        cloud.reset();
    }

    @Test
    public void theBackupReplyOnTheCloudIdReachesTheCallback() {
        Context context = RuntimeEnvironment.getApplication();
        CloudFixture.logIn(context, "installer", "install@123");
        // The access token read back from TOKEN_DATA is the client id the broker is asked about
        // below, so the helper is expected to connect under it.
        String clientId = new Gson().fromJson(PreferenceConnector.readString(context, AppConstance.TOKEN_DATA, ""),
                TokenResponse.class).getAccessToken();
        PreferenceConnector.writeString(context, AppConstance.SUBSCRIPTION_TOPIC, "CLD-101-1");
        AtomicReference<MQTTResponse> received = new AtomicReference<>();
        MQTTHelper mqttHelper = new MQTTHelper(context, received::set);
        mqttHelper.Connect();
        // Subscribing needs a connected client, so the test waits for the connection first.
        CloudFixture.await(() -> mqttHelper.client.isConnected());
        mqttHelper.subscribeToTopic("CLD-101-1");
        // Waiting until the broker has the subscription means the backup reply cannot be published
        // before anyone listens for it.
        CloudFixture.await(() -> cloud.isSubscribed(clientId, "CLD-101-1"));

        // onSuccess is left empty because the test checks the reply that comes over MQTT, not the
        // REST answer; the other two callbacks throw so that a rejected backup fails the test.
        new RestApiManager(context).gatewayBackupApi("CLD-101-1", "00124B0001010101", new ApiCallbacks() {
            @Override
            public void onSuccess(Object responseData) {
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }

            @Override
            public void onFailure(int responseCode) {
                throw new AssertionError(responseCode);
            }
        });
        // received is set through received::set when the helper passes on a message.
        CloudFixture.await(() -> received.get() != null);

        assertEquals(AppConstance.GET_NCP_GATEWAY_EEPROM_BACKUP, received.get().getTag());
        assertTrue(received.get().getPayload().getReturnStatus());
        assertEquals(context.getString(R.string.strSuccess), received.get().getPayload().getData());
    }
}
