/*
 * Drives the site inspection screen under Robolectric against a cloud fixture that each test
 * resets and logs into. The tests check that pages load saved data, fill from search dialogs,
 * validate and post entries with photos, complete a site, repeat a call after a rejected token and
 * survive a cloud that hangs. Data is seeded through RestApiManager by call, which turns its
 * callbacks into a blocking return or a thrown AssertionError. open stores controller, activity
 * and pager in fields that every page helper reads, so open or openOnPage must run first. Pages
 * are found by the ViewPager's switcher tag or by class, and takePhoto plays the camera and crop
 * screens by hand.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.SiteInspectionData;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.ResponseSiteList;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class SiteInspectionActivityTest {

    /**
     * Cloud fixture reset in logIn, so each test sees only the inspection data and photos it seeds
     * itself.
     */
    private CloudStandIn cloud;
    private Context app;
    /**
     * Set by open and read by the page helpers; null until a test opens a site.
     */
    private ActivityController<SiteInspectionActivity> controller;
    private SiteInspectionActivity activity;
    private ViewPager pager;

    /**
     * The FileProvider map is static, so it outlives each Robolectric application; clearing it
     * before the activity builds any content URI makes the roots resolve afresh for this test.
     */
    @Before
    public void logIn() throws Exception {
        // FileProvider keeps the roots it found in a static map: the last test's data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        cloud = CloudFixture.cloud();
        cloud.reset();
        app = RuntimeEnvironment.getApplication();
        CloudFixture.logIn(app, "inspector", "inspect@123");
    }

    @Test
    public void opensOnTheSiteAndShowsItsDetails() {
        open(101);
        Fragment page = page(FragmentSystemComponents.class);
        assertEquals("Meera Iyer", text(page, R.id.etCustomerName));
        assertEquals("APP-1001", text(page, R.id.etAppNumber));
        assertEquals("9800000101", text(page, R.id.etContactNumber));
        assertEquals("10.5", text(page, R.id.etInstallCapacity));
        assertEquals("System components", ((TextView) activity.findViewById(R.id.tvPageTitle)).getText().toString());
    }

    @Test
    public void eachPageShowsTheDataAndPhotoSavedForItsType() throws Exception {
        // Indexed by module type, which equals the page index; slot 0 is unused because page 0 is
        // the system components page.
        int[] fields = {0, R.id.etTotalCapacity, R.id.etTotalCapacity, R.id.etPhysicalStructureHeight, R.id.etPits,
                R.id.etLALength, R.id.etPhaseWire};
        // Values as the fields print them: doubles keep a decimal, so 1200 shows as 1200.0 and 14
        // as 14.0, while the pit count 3 shows without one.
        String[] shown = {null, "7.5", "6.5", "1200.0", "3", "2.5", "14.0"};
        File photo = jpeg(new File(app.getCacheDir(), "seed.jpg"), 40, 30);
        for (int type = 1; type <= 6; type++) {
            SiteInspectionData data = new SiteInspectionData();
            data.setSiteId(101);
            data.setTotalPVCapacity(7.5);
            data.setTotalInverterCapacity(6.5);
            data.setStructureHeightInMM(1200);
            data.setNumberOfEarthingPits(3);
            data.setLaLengthInMeter(2.5);
            data.setPhaseWireLengthInMeter(14);
            // Copied into an effectively final local so the lambdas can capture it.
            int moduleType = type;
            call(callbacks -> new RestApiManager(app).siteInspectionApi(data, moduleType, callbacks));
            call(callbacks -> new RestApiManager(app).uploadInspectionImageApi(MultipartBody.Part.createFormData("file",
                    "seed.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)), moduleType, 101, callbacks));
        }
        open(101);
        for (int type = 1; type <= 6; type++) {
            pager.setCurrentItem(type);
            int field = fields[type];
            String expected = shown[type];
            Fragment page = currentPage();
            // Waits for both the field and the image to leave their defaults, as each page fills
            // from the cloud after it is shown.
            CloudFixture.await(() -> expected.equals(text(page, field)) && !isPlaceholder(page));
            // Width 40 is the seeded photo's, so the image shown is the uploaded one.
            assertEquals(40, ((BitmapDrawable) image(page).getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void choosingAPanelThroughTheSearchDialogFillsThePage() {
        Fragment page = openOnPage(103, 1);
        // tvPanels shows the panel count; waiting for 4 makes sure the list is loaded, since
        // choose needs more than one item before it filters.
        CloudFixture.await(() -> "4".equals(text(page, R.id.tvPanels)));
        choose(page, R.id.tvSelectPanel, "-03", "PV-103-03");
        assertEquals("Helio", text(page, R.id.etMake));
        assertEquals("0.54", text(page, R.id.etCapacity));

        // Site 101: two gateways, one network each; a panel of the first network
        Fragment first = openOnPage(101, 1);
        CloudFixture.await(() -> "4".equals(text(first, R.id.tvPanels)));
        choose(first, R.id.tvSelectPanel, "-02", "PV-101-02");
        assertEquals("Helio", text(first, R.id.etMake));
        assertEquals("0.33", text(first, R.id.etCapacity));
    }

    @Test
    public void choosingAnInverterThroughTheSearchDialogFillsThePage() {
        Fragment page = openOnPage(103, 2);
        // The inverter count of 2 marks the list as loaded before the dialog opens.
        CloudFixture.await(() -> "2".equals(text(page, R.id.tvNoOfInverters)));
        choose(page, R.id.tvSelectInverter, "a0001", "00124B00030A0001");
        assertEquals("Stringa", text(page, R.id.etMake));
        assertEquals("3.1.0", text(page, R.id.etInverterFirmwareVersion));
        assertEquals("String inverter", text(page, R.id.etInverterHardwareType));

        // Site 101: three inverters over two networks; one of the first network
        Fragment first = openOnPage(101, 2);
        CloudFixture.await(() -> "3".equals(text(first, R.id.tvNoOfInverters)));
        choose(first, R.id.tvSelectInverter, "a0002", "00124B00010A0002");
        assertEquals("Voltaire", text(first, R.id.etMake));
        assertEquals("1.2.0", text(first, R.id.etInverterFirmwareVersion));
    }

    @Test
    public void choosingAGatewayThroughTheSearchDialogFillsThePage() {
        open(101);
        for (int i = 1; i <= 7; i++) {
            pager.setCurrentItem(i);
        }
        // Found by class rather than by position tag, because the page may be kept among the
        // fragments.
        Fragment page = page(FragmentGatewaySpecification.class);
        assertEquals("2.4.1", text(page, R.id.etGwFirmwareVersion));
        choose(page, R.id.tvSelectGateway, "0102", "A0B1C2D3E4F50102");
        assertEquals("2.3.9", text(page, R.id.etGwFirmwareVersion));
        assertEquals("WIFI", text(page, R.id.etGatewayType));
    }

    @Test
    public void aPhotoGoesThroughCroppingToThePage() throws Exception {
        Fragment page = openOnPage(101, 4);
        CloudFixture.await(() -> "0".equals(text(page, R.id.etPits)));
        type(page, R.id.etPits, "2");
        takePhoto(page);
        // Twenty passes of an always-true await, each followed by a 50 ms sleep, leave about a
        // second for the cropped image to reach the page.
        for (int i = 0; i < 20; i++) {
            CloudFixture.await(() -> true);
            sleep(50);
        }
        assertEquals("2", text(page, R.id.etPits));
        assertFalse(isPlaceholder(page));
        // 800, not the camera file's 1200, shows that the image went through the crop step.
        assertEquals(800, ((BitmapDrawable) image(page).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void savingAPagePostsItsDataAndPhoto() throws Exception {
        Fragment page = openOnPage(101, 1);
        CloudFixture.await(() -> "0.0".equals(text(page, R.id.etTotalCapacity)));
        type(page, R.id.etTotalCapacity, "9.9");
        type(page, R.id.etTileAngle, "18");
        page.requireView().findViewById(R.id.rdBtnMC4ConnectedYes).performClick();
        page.requireView().findViewById(R.id.rdBtnPanelMountedNo).performClick();
        takePhoto(page);
        activity.findViewById(R.id.btnNext).performClick();
        // Waiting for the pager to reach page 2 lets the save complete before the cloud is read.
        CloudFixture.await(() -> pager.getCurrentItem() == 2);
        assertEquals(9.9, cloud.inspection(101, 1).get("totalPVCapacity").getAsDouble(), 0);
        // The value typed into etTileAngle is stored under tiltAngle.
        assertEquals(18, cloud.inspection(101, 1).get("tiltAngle").getAsDouble(), 0);
        assertNotNull(cloud.image(101, 1));
    }

    @Test
    public void aMissingFieldAnswerOrPhotoStopsTheSave() {
        Fragment page = openOnPage(101, 1);
        CloudFixture.await(() -> "0.0".equals(text(page, R.id.etTotalCapacity)));
        type(page, R.id.etTotalCapacity, "");
        View save = activity.findViewById(R.id.btnNext);
        save.performClick();
        assertEquals(app.getString(R.string.strErrorTotalCapacity),
                ((TextInputLayout) page.requireView().findViewById(R.id.inputTotalCapacity)).getError().toString());
        type(page, R.id.etTotalCapacity, "5");
        save.performClick();
        assertEquals(app.getString(R.string.strErrorQuestions), ShadowToast.getTextOfLatestToast());
        page.requireView().findViewById(R.id.rdBtnMC4ConnectedNo).performClick();
        page.requireView().findViewById(R.id.rdBtnPanelMountedNo).performClick();
        save.performClick();
        assertEquals(app.getString(R.string.strErrorAddImage), ShadowToast.getTextOfLatestToast());
        // A second of main-looper time lets any delayed step run before the checks that the pager
        // stayed on page 1 and nothing reached the cloud.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertNull(cloud.inspection(101, 1));
    }

    @Test
    public void completingMarksTheSiteDoneAndCloses() {
        open(102);
        for (int i = 1; i <= 7; i++) {
            pager.setCurrentItem(i);
        }
        activity.findViewById(R.id.btnNext).performClick();
        CloudFixture.await(activity::isFinishing);
        assertTrue(cloud.isInspectionComplete(102));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRepeated() {
        open(102);
        for (int i = 1; i <= 7; i++) {
            pager.setCurrentItem(i);
        }
        // The header is token_type, a space and access_token, so the cloud's first request carries
        // "Bearer expired".
        PreferenceConnector.writeString(app, "token_data", "{\"access_token\":\"expired\",\"token_type\":\"Bearer\"}");
        activity.findViewById(R.id.btnNext).performClick();
        CloudFixture.await(() -> "Bearer expired".equals(cloud.lastAuthorization()));
        // Each round advances the main looper a second, runs the fixture's wait and sleeps 50 ms,
        // so delayed retries get time; up to 100 rounds, stopping once the activity is finishing.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CloudFixture.await(() -> true);
            sleep(50);
        }
        assertTrue(cloud.isInspectionComplete(102));
    }

    @Test
    public void aNetworkChangeWithTheCloudDownShowsTheCheckInternetBar() {
        open(101);
        CloudFixture.down();
        try {
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            String message = app.getString(R.string.strCheckInternetConnection);
            CloudFixture.await(() -> find(activity.findViewById(android.R.id.content), message) != null);
        } finally {
            CloudFixture.up();
        }
    }

    @Test
    public void savedNoAnswersLoadAsNoAndALonePointIsNoLength() throws Exception {
        for (int type = 2; type <= 6; type++) {
            SiteInspectionData data = new SiteInspectionData();
            data.setSiteId(101);
            int moduleType = type;
            call(callbacks -> new RestApiManager(app).siteInspectionApi(data, moduleType, callbacks));
        }
        File photo = jpeg(new File(app.getCacheDir(), "seed.jpg"), 40, 30);
        call(callbacks -> new RestApiManager(app).uploadInspectionImageApi(MultipartBody.Part.createFormData("file",
                "seed.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)), 6, 101, callbacks));
        // No-answer radio ids indexed by module type; slots 0 and 1 are unused because the loop
        // starts at 2.
        int[] no = {0, 0, R.id.isUnsafeConnectionObservedNo, R.id.isStructureEarthingProvidedNo,
                R.id.isEarthWireProperlyConnectedWithElectrodesNo, R.id.isLaProperlyMountedOnGroundNo,
                R.id.isOpenWiresRoutedInsideFlexiblePipeNearACDBNo};
        Fragment page = openOnPage(101, 1);
        for (int type = 2; type <= 6; type++) {
            pager.setCurrentItem(type);
            // page keeps the last page shown, which after the loop is the type 6 wiring page.
            Fragment shown = page = currentPage();
            int answer = no[type];
            CloudFixture.await(() -> ((RadioButton) shown.requireView().findViewById(answer)).isChecked());
            // An empty saved record must leave the nuts material field empty on page 3.
            if (type == 3) {
                assertEquals("", text(shown, R.id.etNutsMaterial));
            }
        }
        Fragment wiring = page;
        // The seeded type 6 photo replacing the placeholder marks the wiring page as loaded before
        // its field is edited.
        CloudFixture.await(() -> !isPlaceholder(wiring));
        // A lone "." holds no digits, so the save must report the phase wire length as missing.
        type(wiring, R.id.etPhaseWire, ".");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.strErrorPhaseWire),
                ((TextInputLayout) wiring.requireView().findViewById(R.id.inputPhaseWire)).getError().toString());
    }

    @Test
    public void theInverterPageOpensWithoutASiteAndPastANetworkWithNoInverters() {
        assertTrue(openOnPage(0, 2) instanceof FragmentInverterSpecification);

        // Site 105: its first network lists no inverters, its second one
        Fragment page = openOnPage(105, 2);
        CloudFixture.await(() -> "1".equals(text(page, R.id.tvNoOfInverters)));
        assertEquals("00124B00050A0001", text(page, R.id.tvSelectInverter));
    }

    @Test
    public void leavingAPageWhileItsCloudCheckHangsCrashesNoWorker() throws Exception {
        open(101);
        Intent intent = activity.getIntent();
        // The hanging listener takes the cloud's own port, so the app's requests reach it.
        int port = URI.create(cloud.baseUrl()).getPort();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects worker crashes instead of letting them end the run; the old handler is restored
        // in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CloudFixture.down();
        // A listener that never accepts, its queue full: each cloud check waits out its timeout
        InetAddress host = InetAddress.getLoopbackAddress();
        List<Socket> queued = new ArrayList<>();
        // A backlog of 1 with no accept calls lets the queue fill after a few connects.
        try (ServerSocket hanging = new ServerSocket(port, 1, host)) {
            try {
                // Connects with a 200 ms timeout until one times out; every socket is kept,
                // including the one that timed out, so finally can close it.
                while (true) {
                    queued.add(new Socket());
                    queued.get(queued.size() - 1).connect(new InetSocketAddress(host, port), 200);
                }
            } catch (SocketTimeoutException full) {
                // the next connect hangs as well
            }
            // Each round sets up a new screen with the same intent, steps onto the page and tears
            // the screen down while its cloud work is still blocked.
            for (int page = 1; page <= 6; page++) {
                ActivityController<SiteInspectionActivity> screen =
                        Robolectric.buildActivity(SiteInspectionActivity.class, intent).setup();
                ViewPager pages = screen.get().findViewById(R.id.viewPager);
                pages.setCurrentItem(page - 1);
                pages.setCurrentItem(page);
                screen.pause().stop().destroy();
            }
            // Four seconds lets the hanging requests time out and call back into the destroyed
            // screens before the crashes are checked.
            sleep(4000);
        } finally {
            for (Socket socket : queued) {
                socket.close();
            }
            Thread.setDefaultUncaughtExceptionHandler(before);
            CloudFixture.up();
        }
        // Comparing the text with "[]" prints any collected exceptions in the failure message.
        assertEquals("[]", crashes.toString());
    }

    /**
     * Fetches the site list, picks the site with the given id (null if none) and launches the
     * activity with it as the siteData extra. The 100 ms of main-looper time lets start-up work
     * run before the pager is looked up.
     */
    private void open(int siteId) {
        ResponseSiteList sites = (ResponseSiteList) call(callbacks -> new RestApiManager(app).siteListApi(callbacks));
        SiteItem site = null;
        // There is no break, so with duplicate ids the last match wins.
        for (SiteItem item : sites.getData().getSites()) {
            if (item.getSiteId() == siteId) {
                site = item;
            }
        }
        Intent intent = new Intent(app, SiteInspectionActivity.class).putExtra("siteData", site);
        controller = Robolectric.buildActivity(SiteInspectionActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pager = activity.findViewById(R.id.viewPager);
    }

    /** Opens the site's inspection and pages forward, one page at a time, to index. */
    private Fragment openOnPage(int siteId, int index) {
        open(siteId);
        for (int i = 1; i <= index; i++) {
            pager.setCurrentItem(i);
        }
        return currentPage();
    }

    private Fragment currentPage() {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the lookup
        // returns null for a page not yet created.
        String tag = "android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the first fragment of that class the manager holds, which can be a page next to the
     * current one; throws AssertionError if there is none.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * Works for any TextView, EditText included; requireView throws if the page has no view yet.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment page, int id, String text) {
        EditText field = page.requireView().findViewById(id);
        field.setText(text);
    }

    /**
     * Pages use one of two image ids; the PV module id is used when ivModuleImage is absent.
     */
    private static ImageView image(Fragment page) {
        ImageView image = page.requireView().findViewById(R.id.ivModuleImage);
        return image != null ? image : page.requireView().findViewById(R.id.ivPvModuleImage);
    }

    /**
     * Compares constant states, because each getDrawable call returns a new drawable, while
     * drawables from the same resource share one constant state.
     */
    private static boolean isPlaceholder(Fragment page) {
        return image(page).getDrawable().getConstantState()
                == page.getResources().getDrawable(R.drawable.ic_image_default_24dp).getConstantState();
    }

    /** Opens the page's search dialog, types a filter that leaves one item, and taps it. */
    private static void choose(Fragment page, int trigger, String typed, String title) {
        page.requireView().findViewById(trigger).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        EditText search = first(root, EditText.class);
        ListView list = first(root, ListView.class);
        // More than one item before filtering shows that the typed text does the narrowing.
        assertTrue(list.getAdapter().getCount() > 1);
        search.setText(typed);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(title, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        assertEquals(title, text(page, trigger));
    }

    /** Taps the page's image, plays the camera app (a JPEG into the offered file), then Done. */
    private void takePhoto(Fragment page) throws Exception {
        image(page).performClick();
        // The camera intent is taken first; pause and stop then mimic the activity going into the
        // background while the camera runs.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is the content URI the activity offered; its last path segment is the file
        // name under the inspection cache folder.
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the file res/xml/inspection_file_paths.xml offers under that name
        jpeg(new File(new File(app.getCacheDir(), "inspection"), uri.getLastPathSegment()), 1200, 900);
        // RESULT_OK with no data means the activity has to read the photo from the file it
        // offered.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop intent runs in its own CropImageActivity; Done sets its result, which is handed
        // back once the inspection screen has restarted.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropScreen.findViewById(R.id.tvDone).performClick();
        controller.restart();
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        controller.resume();
    }

    /**
     * Writes a width by height JPEG, left half one colour and right half another; for width 40,
     * columns 0 to 19 get the first colour.
     */
    static File jpeg(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x < width / 2 ? 0x2E7D32 : 0xF9A825);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /**
     * Runs a RestApiManager request and waits for its callback. It returns the success object, or
     * throws an AssertionError built from onError or onFailure on the test thread.
     */
    private static Object call(Consumer<ApiCallbacks> request) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new ApiCallbacks() {
            @Override
            public void onSuccess(Object object) {
                result.set(object);
            }

            @Override
            public void onError(String error) {
                // Errors are stored instead of thrown, since a callback may run off the test
                // thread; they are thrown after the wait.
                result.set(new AssertionError(error));
            }

            @Override
            public void onFailure(int code) {
                result.set(new AssertionError("failure " + code));
            }
        });
        CloudFixture.await(() -> result.get() != null);
        if (result.get() instanceof AssertionError) {
            throw (AssertionError) result.get();
        }
        return result.get();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, the start view
     * included, or null.
     */
    private static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; null if none
     * matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Restores the interrupt flag instead of throwing, so callers need no throws clause.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
