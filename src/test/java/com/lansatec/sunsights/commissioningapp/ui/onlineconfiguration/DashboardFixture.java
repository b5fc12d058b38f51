package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.mqtt.MQTTResponse;
import com.lansatec.sunsights.commissioningapp.ui.BaseActivity;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The gateway dashboard against the cloud stand-in, logged in as the installer (not an inspector).
 */
public final class DashboardFixture {

    /**
     * Screens of earlier tests stay connected to the broker and subscribed: logIn silences them.
     */
    private static final List<BaseActivity> screens = new ArrayList<>();

    private DashboardFixture() {
    }

    /**
     * Stores mac as the gateway ("ssid"), starts the main screen and waits until the dashboard's
     * last figure (connected inverters) is shown.
     */
    public static MainActivity open(String mac) {
        MainActivity activity = start(mac);
        awaitLoaded(activity);
        return activity;
    }

    public static MainActivity start(String mac) {
        logIn(mac);
        return start();
    }

    /** Starts the main screen as the app does; its MQTT connect may still be in flight. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screens.add(activity);
        return activity;
    }

    public static <T extends BaseActivity> T screen(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(activity);
        return activity;
    }

    public static void logIn(String mac) {
        for (BaseActivity screen : screens) {
            screen.mqttHelper.setCallback(null);
        }
        screens.clear();
        CloudFixture.cloud().reset();
        Context context = RuntimeEnvironment.getApplication();
        CloudFixture.logIn(context, "installer", "install@123");
        PreferenceConnector.writeString(context, "ssid", mac);
    }

    public static void awaitLoaded(MainActivity activity) {
        TextView connectedInverters = activity.findViewById(R.id.tvConnectedInverters);
        CloudFixture.await(() -> connectedInverters.length() > 0);
    }

    /**
     * Picks an item of the dashboard's menu; returns the intent of the screen it started, if any.
     */
    public static Intent menu(MainActivity activity, int itemId) {
        activity.findViewById(R.id.ivMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Like CloudFixture.await, but checks after each task of the main looper: for a state that a
     * later reply (an MQTT message) may replace in the same pass.
     */
    public static void awaitBetweenTasks(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** A reply of the gateway as it comes over MQTT. */
    public static MQTTResponse mqttReply(String tag, boolean returnStatus, String data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("returnStatus", returnStatus);
        payload.addProperty("data", data);
        JsonObject message = new JsonObject();
        message.addProperty("tag", tag);
        message.add("payload", payload);
        return new Gson().fromJson(message, MQTTResponse.class);
    }

    public static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle);
        return title == null ? null : title.getText().toString();
    }

    public static void clickDialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
