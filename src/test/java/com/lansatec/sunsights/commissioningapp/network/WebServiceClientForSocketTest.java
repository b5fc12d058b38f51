/*
 * Runs WebServiceClientForSocket against a local gateway server on a free port, with the IP and
 * port stored in preferences the same way the screens store them. A shared callback puts each
 * Payload or error flag into a queue, and next() takes them out one by one with a 10 s limit. The
 * tests cover the verify_mac handshake for a right and a wrong MAC, a gateway status command built
 * by DataWriter, and a wifi_config request after which the gateway closes the connection. They
 * also check that the socket reader calls back on its own thread.
 */
package com.lansatec.sunsights.commissioningapp.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;


import com.lansatec.sunsights.commissioningapp.parser.DataWriter;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientForSocketTest {

    /**
     * Upper-case hex; the first test verifies with the lower-case form, so the comparison is
     * expected to ignore case.
     */
    private static final String GATEWAY_ID = "1234B4E62DD2B0E1";

    /**
     * JUnit makes a new instance for each test, so each test gets its own gateway server and event
     * queue.
     */
    private final GatewayStandIn gateway = new GatewayStandIn(GATEWAY_ID);
    /**
     * Holds both callback kinds: a Payload from onPayloadResponse or the Boolean from onError, in
     * the order they came.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final CommonUtils objCommonUtils = CommonUtils.getInstance();
    private WebServiceClientForSocket client;
    private String ip, port;
    /**
     * Written on the socket reader's thread and read on the test thread, hence volatile.
     */
    private volatile Thread callbackThread;

    private final WebServiceClientForSocket.ResponseCallback callback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {
            callbackThread = Thread.currentThread();
            events.add(objPayload);
        }

        @Override
        public void onError(Boolean msg) {
            events.add(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(context, PreferenceConnector.NETWORK_IP, "127.0.0.1");
        // start(0) lets the OS pick a free port, and the port chosen is stored as a string because
        // the client takes it as one.
        PreferenceConnector.writeString(context, PreferenceConnector.NETWORK_PORT, String.valueOf(gateway.start(0)));
        // As the screens read them.
        ip = PreferenceConnector.readString(context, PreferenceConnector.NETWORK_IP, "192.168.4.1");
        port = PreferenceConnector.readString(context, PreferenceConnector.NETWORK_PORT, "3050");
        client = new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), callback);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees its port and ends its threads.
        gateway.stop();
    }

    private Object next() throws InterruptedException {
        // poll returns null on timeout, which is turned into a failure with a clear message
        // instead of a later null cast.
        Object event = events.poll(10, TimeUnit.SECONDS);
        if (event == null) throw new AssertionError("no callback within 10 s");
        return event;
    }

    /**
     * Sets the MAC the app treats as the current gateway's and then connects; the first event has
     * to be the verify reply, or the cast fails.
     */
    private Payload verify(String mac) throws InterruptedException {
        objCommonUtils.setCurrentUserGatewayMac(mac);
        client.connect(ip, port);
        return (Payload) next();
    }

    @Test
    public void connectSendsVerifyMacAndOnlyTheGatewaysOwnIdPasses() throws Exception {
        assertTrue(verify(GATEWAY_ID.toLowerCase()).getVerificationStatus());
        // Reuses the same client; the count of two shows that each connect sends one verify_mac.
        assertFalse(verify("0000000000000000").getVerificationStatus());
        assertEquals(2, gateway.requestCount("verify_mac"));
        // The socket reader calls back on its own thread, not on the main looper.
        assertNotSame(Looper.getMainLooper().getThread(), callbackThread);
    }

    @Test
    public void gatewayStatusCommandComesBackThroughTheParser() throws Exception {
        // Set before connecting so the server reports the gateway as online, which the status
        // reply carries as 1.
        gateway.online = true;
        assertTrue(verify(GATEWAY_ID).getVerificationStatus());
        client.sendData(new DataWriter().formGatewayCheckStatusCommand("gateway_status"));
        assertEquals(1, ((Payload) next()).getGatewayStatus());
    }

    @Test
    public void gatewayClosingAfterWifiConfigReachesOnError() throws Exception {
        assertTrue(verify(GATEWAY_ID).getVerificationStatus());
        // The wifi_config request is built by hand as tag plus payload with ssid and pw.
        JSONObject request = new JSONObject();
        JSONObject payload = new JSONObject();
        request.put("tag", "wifi_config");
        payload.put("ssid", "HomeNet");
        payload.put("pw", "secret123");
        request.put("payload", payload);
        client.sendData(request.toString());
        // The config reply comes first with status 0, and then the server closes the socket, which
        // the client reports through onError(true).
        assertEquals(0, ((Payload) next()).getConfigStatus());
        assertEquals(Boolean.TRUE, next());
    }
}
