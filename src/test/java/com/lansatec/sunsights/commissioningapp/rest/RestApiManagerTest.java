/*
 * Drives each RestApiManager call against the local cloud server as the installer, logged in again
 * before every test and with the server reset after every test. The call helper makes a new
 * RestApiManager, passes it a Result as its callbacks and waits on the main looper until one of
 * onSuccess, onError or onFailure has run; each test then reads the outcome from the matching
 * field. Some tests also read the server's state (sites, inspection flags, the last Authorization
 * header). Two tests take the server down: one leaves its port empty, the other puts a plain
 * HttpServer on the same port. Both bring it back in finally blocks so later tests find it.
 */
package com.lansatec.sunsights.commissioningapp.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.gateway.ResponseGatewayProperty;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.RequestGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayBackup;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.pojo.inspectionimage.ResponseInspectionImage;
import com.lansatec.sunsights.commissioningapp.pojo.sitedata.ResponseSiteData;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.ResponseSiteInspection;
import com.lansatec.sunsights.commissioningapp.pojo.siteinspection.SiteInspectionData;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.ResponseSiteList;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.pojo.user.ResponseUserDetails;
import com.lansatec.sunsights.commissioningapp.pojo.widgetsdata.ResponseWidgetsData;
import com.lansatec.sunsights.commissioningapp.pojo.widgetsdata.WidgetsData;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudStandIn;

/**
 * Each call of RestApiManager against the cloud stand-in, logged in as the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class RestApiManagerTest {

    /**
     * The application context Robolectric sets up, used both for each RestApiManager and for the
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;

    /**
     * cloud() starts the server and sets the base URL before any app code reads it; the login then
     * saves a token for the calls that need one.
     */
    @Before
    public void logIn() {
        cloud = CloudFixture.cloud();
        CloudFixture.logIn(context, "installer", "install@123");
    }

    @After
    public void resetCloud() {
        // Tests change the server's state (replacements, backups, inspection data, logout), so it
        // is reset after each test to keep them independent.
        cloud.reset();
    }

    @Test
    public void authenticationGivesTheUsersTokenAndRole() {
        // Logging in as the inspector replaces the installer's token, and the saved preference is
        // expected to be exactly Gson's JSON for the returned token.
        TokenResponse token = (TokenResponse) call((api, c) -> api.authenticationApi("inspector", "inspect@123", c)).success;
        assertEquals(AppConstance.ROLE_INSPECTOR, token.getRoleId());
        assertEquals(new Gson().toJson(token), PreferenceConnector.readString(context, AppConstance.TOKEN_DATA, ""));
    }

    @Test
    public void authenticationWithAWrongPasswordReportsTheServersMessage() {
        // A rejected login comes back through onError carrying the server's own message, not a
        // generic one.
        assertEquals("Bad credentials", call((api, c) -> api.authenticationApi("installer", "wrong", c)).error);
    }

    @Test
    public void siteListHoldsEverySite() {
        ResponseSiteList list = (ResponseSiteList) call((api, c) -> api.siteListApi(c)).success;
        // The list size is compared with the server's seed, so the test follows changes to the
        // seed; site 101 is expected first, with its first gateway active and its second not.
        assertEquals(cloud.seed().getAsJsonArray("sites").size(), list.getData().getSites().size());
        SiteItem site = list.getData().getSites().get(0);
        assertEquals(101, site.getSiteId());
        assertEquals(Arrays.asList(true, false), Arrays.asList(
                site.getGateways().get(0).getActive(), site.getGateways().get(1).getActive()));
    }

    @Test
    public void siteDataIsTheSiteAsked() {
        ResponseSiteData data = (ResponseSiteData) call((api, c) -> api.siteDataApi(103, c)).success;
        assertEquals("Sunfield Works", data.getData().getSites().get(0).getSiteName());
        assertEquals(5, data.getData().getSites().get(0).getSiteInstallationType());
    }

    @Test
    public void widgetsAreTheGatewaysFigures() {
        ResponseWidgetsData widgets = (ResponseWidgetsData) call((api, c) -> api.widgetsDataApi("A0B1C2D3E4F50101", c)).success;
        WidgetsData figures = widgets.getData().get(0);
        assertEquals(101, figures.getSiteId());
        assertEquals(1843200, figures.getTotalEnergy());
        assertEquals(52800, figures.getPowerNow());
    }

    @Test
    public void gatewayPropertyIsTheNetworks() {
        ResponseGatewayProperty property = (ResponseGatewayProperty) call((api, c) -> api.gatewayPropertyApi("00124B0001030101", c)).success;
        assertEquals(3, property.getData().getWhitelistedDevices());
        assertEquals(2, property.getData().getRegisteredDevices());
    }

    @Test
    public void forcedReplacementMovesTheGatewayAndListsItsInverters() {
        // A forced replacement returns the new MAC and the site's inverters, and the server's site
        // 103 then lists the new MAC as its first gateway.
        ResponseGatewayReplacement reply = (ResponseGatewayReplacement) call((api, c) -> api.gatewayReplacementApi(
                replacement("A0B1C2D3E4F5F001", "CLD-103-1", 103, true), 5, c)).success;
        assertEquals("A0B1C2D3E4F5F001", reply.getData().getEspMac());
        assertEquals(Arrays.asList("00124B00030A0001", "00124B00030A0002"), reply.getData().getInverterList());
        assertEquals("A0B1C2D3E4F5F001", cloud.site(103).getAsJsonArray("gateways").get(0)
                .getAsJsonObject().get("macId").getAsString());
    }

    @Test
    public void replacementByAMacOfAnotherSitesGatewayGivesCode46() {
        // Without force, the error reaches onError as the raw JSON body, which the test parses
        // itself to read the error code.
        String error = call((api, c) -> api.gatewayReplacementApi(
                replacement("A0B1C2D3E4F50201", "CLD-101-1", 101, false), 1, c)).error;
        assertEquals(AppConstance.DEVICE_ALREADY_EXISTS, new Gson().fromJson(error, ResponseGatewayReplacement.class)
                .getData().getErrorCodeEnumsValue());
    }

    @Test
    public void backupIsAccepted() {
        ResponseGatewayBackup backup = (ResponseGatewayBackup) call((api, c) -> api.gatewayBackupApi("CLD-101-1", "00124B0001010101", c)).success;
        assertTrue(backup.getReturnStatus());
    }

    @Test
    public void aSecondBackupWhileOneRunsReachesOnErrorWithTheErrorListsMessage() {
        // The first backup is left running on the server, so the second request for the same cloud
        // id gets the deployment-running message through onError.
        call((api, c) -> api.gatewayBackupApi("CLD-102-1", "00124B0001020101", c));
        assertEquals(context.getString(R.string.strDeploymentRunning),
                call((api, c) -> api.gatewayBackupApi("CLD-102-1", "00124B0001020101", c)).error);
    }

    @Test
    public void savedInspectionDataComesBack() {
        SiteInspectionData earthing = new SiteInspectionData();
        earthing.setSiteId(101);
        earthing.setNumberOfEarthingPits(3);
        earthing.setEarthingProtectionComments("pits covered");
        // The save is awaited before the read, so the data read back is the data just saved.
        call((api, c) -> api.siteInspectionApi(earthing, AppConstance.INSPECTION_EARTHING, c));
        SiteInspectionData data = ((ResponseSiteInspection) call((api, c) -> api.getSiteInspectionDataApi(
                AppConstance.INSPECTION_EARTHING, 101, c)).success).getData();
        assertEquals(3, data.getNumberOfEarthingPits());
        assertEquals("pits covered", data.getEarthingProtectionComments());
    }

    @Test
    public void uploadedImageComesBackAsBase64() {
        // Arbitrary bytes go up as a multipart file and must come back unchanged after the base64
        // decode.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x00, 0x0D, 0x0A, 0x2D, 0x2D, (byte) 0xD9};
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "pv.jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), jpeg));
        call((api, c) -> api.uploadInspectionImageApi(file, AppConstance.INSPECTION_PV_MODULE, 102, c));
        String base64 = ((ResponseInspectionImage) call((api, c) -> api.downloadSiteInspectionImageApi(
                AppConstance.INSPECTION_PV_MODULE, 102, c)).success).getData();
        assertArrayEquals(jpeg, Base64.decode(base64, Base64.DEFAULT));
    }

    @Test
    public void completeMarksTheSite() {
        call((api, c) -> api.saveInspectionDataApi(102, c));
        // The result is read from the server's state, because the call's reply is not checked.
        assertTrue(cloud.isInspectionComplete(102));
    }

    @Test
    public void logoutDropsTheToken() {
        assertTrue(call((api, c) -> api.logOutApi(c)).success != null);
        // After logout the old token is rejected, and a 401 reaches onFailure instead of onError.
        assertEquals(401, call((api, c) -> api.siteListApi(c)).failure);
    }

    @Test
    public void userDetailsAreServed() {
        assertTrue(call((api, c) -> api.getUserDetailsApi(c)).success instanceof ResponseUserDetails);
    }

    @Test
    public void aTokenTheServerDidNotIssueReachesOnFailure401AndMarksItExpired() {
        // The saved token is replaced by one the server never issued, so the next call is refused.
        PreferenceConnector.writeString(context, AppConstance.TOKEN_DATA,
                "{\"access_token\":\"not-issued\",\"token_type\":\"Bearer\"}");
        // Cleared first, so the assertion below shows that the failed call set it.
        AppConstance.IS_TOKEN_EXPIRE = false;
        assertEquals(401, call((api, c) -> api.siteListApi(c)).failure);
        assertTrue(AppConstance.IS_TOKEN_EXPIRE);
    }

    @Test
    public void laterCallsSendTheTokenAuthenticationSaved() {
        TokenResponse saved = new Gson().fromJson(
                PreferenceConnector.readString(context, AppConstance.TOKEN_DATA, ""), TokenResponse.class);
        call((api, c) -> api.siteListApi(c));
        // The server keeps the last Authorization header it got, which should be the saved token
        // type and access token, joined by a space.
        assertEquals("Bearer " + saved.getAccessToken(), cloud.lastAuthorization());
    }

    @Test
    public void anUnreachableCloudReachesOnError() {
        // Every call below has nothing to connect to and is expected to end in onError with a
        // message, never in onSuccess or onFailure.
        CloudFixture.down();
        try {
            assertNotNull(call((api, c) -> api.authenticationApi("installer", "install@123", c)).error);
            assertNotNull(call((api, c) -> api.gatewayReplacementApi(
                    replacement("A0B1C2D3E4F5F001", "CLD-103-1", 103, true), 5, c)).error);
            assertNotNull(call((api, c) -> api.widgetsDataApi("A0B1C2D3E4F50101", c)).error);
            assertNotNull(call((api, c) -> api.logOutApi(c)).error);
            assertNotNull(call((api, c) -> api.gatewayPropertyApi("00124B0001030101", c)).error);
            assertNotNull(call((api, c) -> api.siteInspectionApi(
                    new SiteInspectionData(), AppConstance.INSPECTION_EARTHING, c)).error);
        } finally {
            // Restarting in finally keeps the port served for later tests even when an assertion
            // fails; its old tokens are gone, but @Before logs in again.
            CloudFixture.up();
        }
    }

    @Test
    public void anAnswerOtherThan400Or401AndA400ThatIsNotJsonReachOnError() throws IOException {
        // The port is read while the server still runs, because the app's base URL, read once,
        // points there, and the replacement HttpServer must take the same port.
        int port = URI.create(cloud.baseUrl()).getPort();
        CloudFixture.down();
        // Set by the loop and read by the server's handler thread for each request, hence an
        // AtomicInteger.
        AtomicInteger status = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "Internal Server Error".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status.get(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String serverDown = context.getString(R.string.strServerDown);
            // First a 500 and then a 400 whose body is not JSON: for both, login and site list are
            // expected to give the server-down string through onError.
            for (int code : new int[]{500, 400}) {
                status.set(code);
                assertEquals(serverDown, call((api, c) -> api.authenticationApi("installer", "install@123", c)).error);
                assertEquals(serverDown, call((api, c) -> api.siteListApi(c)).error);
            }
        } finally {
            // The HttpServer is stopped at once to free the port before the cloud server starts on
            // it again.
            server.stop(0);
            CloudFixture.up();
        }
    }

    /**
     * Builds the replacement request from the new MAC, the cloud id of the gateway being replaced,
     * the site and the force flag.
     */
    private static RequestGatewayReplacement replacement(String newMac, String oldCloudId, int siteId, boolean force) {
        RequestGatewayReplacement request = new RequestGatewayReplacement();
        request.setEspMac(newMac);
        request.setReplacementId(oldCloudId);
        request.setSiteId(siteId);
        request.setForceReplacement(force);
        return request;
    }

    /**
     * One call through a new RestApiManager, waited for until it reported.
     */
    private Result call(BiConsumer<RestApiManager, ApiCallbacks> request) {
        Result result = new Result();
        request.accept(new RestApiManager(context), result);
        CloudFixture.await(() -> result.done);
        return result;
    }

    private static final class Result implements ApiCallbacks {
        /**
         * done is set last in every callback and is volatile, so once the waiting thread sees it
         * true the field set just before it can be read as well.
         */
        volatile boolean done;
        Object success;
        String error;
        /**
         * Stays 0 unless onFailure ran, so a test reading it must only follow a call expected to
         * fail with an HTTP code.
         */
        int failure;

        @Override
        public void onSuccess(Object responseData) {
            success = responseData;
            done = true;
        }

        @Override
        public void onError(String message) {
            error = message;
            done = true;
        }

        @Override
        public void onFailure(int responseCode) {
            failure = responseCode;
            done = true;
        }
    }
}
