/*
 * Checks the site list screen under Robolectric against the cloud fixture: the sites shown with
 * their type and status icons, search filtering, pull to refresh with the cloud up and down, the
 * gateway info tooltip, opening a site's inspection and logging out. Each test logs in, builds the
 * screen and waits for three listed sites, so every test starts from that list. Row helpers read
 * the RecyclerView's bound view holders, which exist only for rows that have been laid out.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansatec.sunsights.commissioningapp.CloudFixture;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.CommunicationChoiceActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.SiteInspectionActivity;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SiteListActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private SiteListActivity activity;
    private RecyclerView rvSiteList;

    @Before
    public void setUp() {
        // Logs in before the screen is built, since the list starts loading with no further action
        // from the test.
        CloudFixture.logIn(application, "inspector", "inspect@123");
        activity = Robolectric.buildActivity(SiteListActivity.class).setup().get();
        rvSiteList = activity.findViewById(R.id.rvSiteList);
        awaitSites(3);
    }

    /**
     * Waits for the adapter count, then gives the main looper 100 ms so the rows are laid out and
     * bound before row reads them.
     */
    private void awaitSites(int count) {
        CloudFixture.await(() -> rvSiteList.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which would
     * make this throw.
     */
    private View row(int position) {
        return rvSiteList.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shownSiteNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rvSiteList.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.tvSiteName)).getText().toString());
        }
        return names;
    }

    /**
     * Uses the resource id Robolectric's shadow records for the drawable, so icons are compared by
     * id rather than by pixels.
     */
    private int drawableOf(View row, int imageViewId) {
        return shadowOf(((ImageView) row.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSitesOpenForInspectionWithTypeAndStatus() {
        // The names must appear in this order, so the test also checks the list's ordering.
        assertEquals(List.of("Green Meadows", "Windy Ridge", "Sunfield Works"), shownSiteNames());
        assertEquals("Pune", ((TextView) row(0).findViewById(R.id.tvCity)).getText().toString());
        assertEquals(R.drawable.icon_rooftop_2, drawableOf(row(0), R.id.ivType));
        assertEquals(R.drawable.square_orange, drawableOf(row(0), R.id.ivStatus));
        assertEquals(R.drawable.icon_windmill_energy, drawableOf(row(1), R.id.ivType));
        assertEquals(R.drawable.square_online, drawableOf(row(1), R.id.ivStatus));
    }

    @Test
    public void searchFiltersTheSites() {
        ((SearchView) activity.findViewById(R.id.searchSite)).setQuery("kiran", false);
        // setQuery with submit false only changes the text; the 100 ms of looper time lets the
        // filter narrow the list to one site.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("Windy Ridge"), shownSiteNames());
    }

    /**
     * Narrows the list to one site, then a refresh must bring all three back.
     */
    @Test
    public void pullToRefreshReloadsTheSites() throws Exception {
        ((SearchView) activity.findViewById(R.id.searchSite)).setQuery("pune", false);
        awaitSites(1);
        pull();
        awaitSites(3);
    }

    @Test
    public void pullToRefreshWithTheCloudDownStopsTheSpinner() throws Exception {
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        CloudFixture.down();
        try {
            swipeRefresh.setRefreshing(true);
            pull();
            CloudFixture.await(() -> !swipeRefresh.isRefreshing());
        } finally {
            CloudFixture.up();
        }
    }

    private void pull() throws Exception {
        // A pull ends in the spinner's settle animation, whose end calls the screen's refresh
        // listener; Robolectric draws no frames to run it, so the test calls that listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
    }

    @Test
    public void infoOfASiteWithOnlineAndOfflineGatewaysShowsTheCounts() {
        assertEquals(View.GONE, row(1).findViewById(R.id.ivInfo).getVisibility());
        row(0).findViewById(R.id.ivInfo).performClick();
        TextView tooltip = (TextView) shadowOf(application).getLatestPopupWindow().getContentView();
        assertEquals("2 gateways: 1 online, 1 offline", tooltip.getText().toString());
    }

    @Test
    public void tappingASiteOpensItsInspection() {
        row(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteInspectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Windy Ridge", intent.<SiteItem>getParcelableExtra("siteData").getSiteName());
    }

    @Test
    public void logoutAsksLogsOutAtTheServerAndReturnsToTheFirstScreen() {
        activity.findViewById(R.id.btnLogout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.strAskForLogout), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // onCreate's permission request is already among the started screens: wait for the
        // logout's finish, which follows its start
        CloudFixture.await(activity::isFinishing);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunicationChoiceActivity.class.getName(), intent.getComponent().getClassName());
        // The mask keeps the check true whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertFalse(PreferenceConnector.readBoolean(activity, "is_logged", false));
        // the token the app still keeps is no longer good at the server
        AtomicInteger status = new AtomicInteger();
        // onSuccess sets 200 and onFailure sets the status, so the wait ends on either; onError
        // leaves 0, so the wait goes on.
        new RestApiManager(application).siteListApi(new ApiCallbacks() {
            @Override
            public void onSuccess(Object result) {
                status.set(200);
            }

            @Override
            public void onFailure(int statusCode) {
                status.set(statusCode);
            }

            @Override
            public void onError(String message) {
            }
        });
        CloudFixture.await(() -> status.get() != 0);
        assertEquals(401, status.get());
    }
}
