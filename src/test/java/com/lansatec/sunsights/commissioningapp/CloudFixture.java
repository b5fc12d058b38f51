package com.lansatec.sunsights.commissioningapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;

/**
 * Points the app at the cloud stand-in (stubs/servers/standin/CloudStandIn.java) and logs users in
 * through the app's own RestApiManager.
 */
public final class CloudFixture {

    private static CloudStandIn cloud;
    private static int[] downPorts;

    private CloudFixture() {
    }

    /**
     * Starts the stand-in once (statics live as long as Robolectric's sandbox, that is the JVM) on
     * free ports and points the app at it. ApiWareHouse.BASE_URL reads "api.base.url" once, when
     * the class is first used: call this before any app code touches it (in @Before or earlier).
     */
    public static synchronized CloudStandIn cloud() {
        if (cloud == null) {
            try {
                cloud = CloudStandIn.start(0, 0);
            } catch (IOException e) {
                throw new IllegalStateException("cloud stand-in did not start", e);
            }
            System.setProperty("api.base.url", cloud.baseUrl());
            System.setProperty("mqtt.server.uri", cloud.mqttUri());
        }
        return cloud;
    }

    /**
     * Takes the stand-in down: nothing listens on its ports until {@link #up()}.
     */
    public static synchronized void down() {
        downPorts = new int[]{java.net.URI.create(cloud().baseUrl()).getPort(),
                java.net.URI.create(cloud.mqttUri()).getPort()};
        cloud.stop();
    }

    /**
     * Brings the stand-in back on the same ports, from the seed (earlier tokens are gone: log in
     * again).
     */
    public static synchronized void up() {
        try {
            cloud = CloudStandIn.start(downPorts[0], downPorts[1]);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in did not start again", e);
        }
    }

    /**
     * The password grant through RestApiManager, then the preferences LoginActivity writes
     * (RestApiManager itself saves "token_data").
     */
    public static void logIn(Context context, String userName, String password) {
        cloud();
        AtomicReference<Object> result = new AtomicReference<>();
        new RestApiManager(context).authenticationApi(userName, password, new ApiCallbacks() {
            @Override
            public void onSuccess(Object responseData) {
                result.set(responseData);
            }

            @Override
            public void onError(String message) {
                result.set("onError: " + message);
            }

            @Override
            public void onFailure(int responseCode) {
                result.set("onFailure: " + responseCode);
            }
        });
        await(() -> result.get() != null);
        if (!(result.get() instanceof TokenResponse)) {
            throw new AssertionError("log in as " + userName + " failed: " + result.get());
        }
        TokenResponse tokenResponse = (TokenResponse) result.get();
        PreferenceConnector.writeInteger(context, AppConstance.CURRENT_USER, tokenResponse.getRoleId());
        PreferenceConnector.writeBoolean(context, AppConstance.IS_LOGGED_IN, true);
        PreferenceConnector.writeString(context, AppConstance.PRE_USER_NAME, userName);
        AppConstance.LOGIN_PASSWORD = password;
    }

    /**
     * Lets background threads work and runs what they post to the main looper (Retrofit's and the
     * MQTT client's callbacks) until done holds; fails after 10 s.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the cloud stand-in");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
