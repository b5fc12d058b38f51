/*
 * Launches the app as a launcher would and records what its first screen shows. The gateway server
 * starts first and its address goes into preferences before the activity exists, so the first
 * screen finds it. Once the main looper idles, the window is drawn to a bitmap and its visible
 * texts are collected. Both servers are stopped at the end.
 */
package com.lansatec.sunsights.commissioningapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CloudStandIn;
import standin.GatewayStandIn;

/**
 * The app's start, with Robolectric as the host (`mvn -B test -Pstart`; the normal test run leaves
 * it out): starts the cloud and gateway stand-ins on loopback ports, points the app at them,
 * launches the manifest's MAIN/LAUNCHER activity as a launcher does, and leaves the first
 * screen in target/start/first-screen.png and its visible texts in target/start/first-screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Its base URL and MQTT URI are only printed here.
        CloudStandIn cloud = CloudFixture.cloud();
        GatewayStandIn gateway = new GatewayStandIn("A0B1C2D3E4F50101");
        // The returned port, not 0, is what the app is given.
        int gatewayPort = gateway.start(0);
        Application application = RuntimeEnvironment.getApplication();
        // Written before launch so the first screen reads them; the port is stored as text.
        PreferenceConnector.writeString(application, PreferenceConnector.NETWORK_IP, "127.0.0.1");
        PreferenceConnector.writeString(application, PreferenceConnector.NETWORK_PORT, String.valueOf(gatewayPort));

        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The class comes from the launch intent's component, so no activity is hard-coded.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs queued main-thread work, such as fragment transactions, before the capture.
        shadowOf(Looper.getMainLooper()).idle();

        File out = new File("target/start");
        out.mkdirs();
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(new File(out, "first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // The first line names the launched activity.
        StringBuilder texts = new StringBuilder(launcher.getName() + "\n");
        collectTexts(root, texts);
        Files.write(new File(out, "first-screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("Cloud stand-in " + cloud.baseUrl() + " (MQTT " + cloud.mqttUri() + "), gateway stand-in 127.0.0.1:"
                + gatewayPort + "\nFirst screen: " + out.getAbsolutePath() + "/first-screen.png\n" + texts);
        gateway.stop();
        cloud.stop();
    }

    /**
     * Depth-first; a hidden view and all its children are skipped, and so is any empty text.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
