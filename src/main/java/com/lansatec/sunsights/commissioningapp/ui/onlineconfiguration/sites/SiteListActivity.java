/*
 * Lists the sites open for inspection in a two-column grid, lets the user search and refresh them,
 * and opens SiteInspectionActivity for a tapped site. onCreate runs initData, then initUi, then
 * the base permission check, then getSiteData. getSiteData checks connectivity on a new thread and
 * calls the site-list API. On success it keeps only sites with inspection enabled in
 * inspectedSites and posts them to the grid through updateUi. Search text is filtered locally
 * against inspectedSites, and an empty query fetches again from the server. The activity also
 * handles logout, location permission results and the GPS prompt.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.sites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.ResponseSiteList;
import com.lansatec.sunsights.commissioningapp.pojo.sitelist.SiteItem;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.BaseActivity;
import com.lansatec.sunsights.commissioningapp.ui.CommunicationChoiceActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.adapter.SiteListAdapter;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.siteinspection.SiteInspectionActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SiteListActivity extends BaseActivity {

    private String TAG = SiteListActivity.class.getSimpleName();

    private RecyclerView rvSiteList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * siteList holds every site from the last successful response, and inspectedSites holds only
     * those with inspection enabled. Both are replaced on each fetch, and the grid and the search
     * filter work only from inspectedSites.
     */
    private List<SiteItem> siteList, inspectedSites;
    private SiteListAdapter adpSiteList;
    private SearchView searchSite;
    private TextView tvNoData;
    private ImageView btnLogout, btnBack;
    /**
     * Set to this in initData and handed to performPermissionCheck, so initData must run before
     * that check.
     */
    public Context mContext;
    private LocationManager locationManager;
    /**
     * Current search text. An empty string means no filter, and updateAdapter then fetches again
     * instead of filtering.
     */
    private String searchString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitelist);

        // initData comes first because initUi builds the adapter around siteList and onCreate then
        // passes mContext to the permission check.
        initData();
        initUi();

        // Any permission result reaches onRequestPermissionsResult below, which goes on to the GPS
        // or the denied dialog.
        performPermissionCheck(mContext);

        getSiteData();
    }

    public void initData() {
        mContext = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        siteList = new ArrayList<>();
        inspectedSites = new ArrayList<>();
        searchString = "";
    }

    public void initUi() {
        rvSiteList = findViewById(R.id.rvSiteList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        searchSite = findViewById(R.id.searchSite);
        tvNoData = findViewById(R.id.tvNoData);
        btnLogout = findViewById(R.id.btnLogout);
        btnBack = findViewById(R.id.btnBack);

        GridLayoutManager layoutManager = new GridLayoutManager(SiteListActivity.this, 2, RecyclerView.VERTICAL, false);
        rvSiteList.setLayoutManager(layoutManager);
        // The adapter starts with the empty siteList, and later data reaches it through
        // setSiteData. A tap clears the search box and its focus, then opens
        // SiteInspectionActivity with the tapped SiteItem under AppConstance.SITE_DATA.
        adpSiteList = new SiteListAdapter(this, siteList, siteObject -> {
            searchSite.setQuery("", false);
            searchSite.clearFocus();
            Intent intSiteInspection = new Intent(SiteListActivity.this, SiteInspectionActivity.class);
            intSiteInspection.putExtra(AppConstance.SITE_DATA, siteObject);
            startActivity(intSiteInspection);
        });
        rvSiteList.setAdapter(adpSiteList);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logOutDialog(getString(R.string.strAskForLogout), R.color.colorLightRed);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both submitting and every keystroke store the text and filter again. Returning true
        // marks the event as handled. Clearing the box to empty triggers a full network fetch.
        searchSite.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                searchString = text;
                updateAdapter();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchString = newText;
                updateAdapter();
                return true;
            }
        });
        // Pull-to-refresh fetches the list again. The spinner is stopped in updateUi on success,
        // or in the failure, error and offline branches of getSiteData.
        swipeRefresh.setOnRefreshListener(() -> {
            getSiteData();
        });
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. It stops and returns false at the first child it cannot delete, which
     * leaves the rest in place. Null, or a path that is neither file nor directory, returns false.
     * Example: for cache/a/b.txt it deletes b.txt, then a, then cache.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Removes the cache directory itself along with its contents. The result of deleteDir is
     * ignored and exceptions are only printed, so a partial deletion fails silently.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the cache and stored preferences, then starts CommunicationChoiceActivity. CLEAR_TASK
     * with NEW_TASK discards the existing back stack, so Back cannot return to this screen after
     * logout.
     */
    public void getUserLogout() {
        deleteCache(this);
        PreferenceConnector.clearAtLogout(this);
        Intent connectionIntent = new Intent(SiteListActivity.this, CommunicationChoiceActivity.class);
        connectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        connectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        connectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(connectionIntent);
        finish();
    }

    /**
     * color is a color resource id, used both for the dialog header and for the text of both
     * buttons.
     */
    public void logOutDialog(String title, int color) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setTextColor(ContextCompat.getColor(this, color));
        btnOk.setTextColor(ContextCompat.getColor(this, color));

        MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(SiteListActivity.this)
                .setHeaderColor(color)
                .setIcon(R.drawable.ic_logout)
                .setCustomView(view)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestApiManager api = new RestApiManager(SiteListActivity.this);
                // The user is logged out locally whatever the server answers, since success,
                // failure and error all call getUserLogout.
                api.logOutApi(new ApiCallbacks() {
                    @Override
                    public void onSuccess(Object object) {
                        getUserLogout();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        dialog.dismiss();
                        getUserLogout();
                    }

                    @Override
                    public void onError(String error) {
                        getUserLogout();
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Matches case-insensitively on a substring of site name, owner, city or address, searching
     * only inspectedSites. Example: the query "Pune" becomes "pune" and matches a site whose city
     * is "Pune". With no matches the grid is hidden and the no-data text shown, and the adapter
     * keeps its previous data.
     */
    private void updateAdapter() {
        ArrayList<SiteItem> filterlist = new ArrayList<>();
        String searchString = this.searchString.toLowerCase(Locale.getDefault());

        if (!this.searchString.isEmpty()) {
            for (SiteItem siteObject : inspectedSites) {
                if (siteObject.getSiteName().toLowerCase().contains(searchString)
                        || siteObject.getOwnerName().toLowerCase().contains(searchString)
                        || siteObject.getCity().toLowerCase().contains(searchString)
                        || siteObject.getAddress().toLowerCase().contains(searchString)
                ) {
                    filterlist.add(siteObject);
                }
            }
            if (filterlist.size() > 0) {
                rvSiteList.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                adpSiteList.setSiteData(filterlist);
            } else {
                rvSiteList.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        } else
            getSiteData();
    }

    /**
     * Starts a new thread for each call. Only the offline branch and updateUi switch back to the
     * main thread themselves, through runOnUiThread.
     */
    public void getSiteData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean connected = new NetworkUtils().isInternetAvailable();
                if (connected) {
                    RestApiManager api = new RestApiManager(SiteListActivity.this);
                    api.siteListApi(new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object object) {
                            // Rebuilds inspectedSites from the new response. Example: five sites
                            // returned with two flagged for inspection leaves two cards in the
                            // grid.
                            siteList = ((ResponseSiteList) object).getData().getSites();
                            inspectedSites = new ArrayList<>();
                            for (int i = 0; i < siteList.size(); i++) {
                                if (siteList.get(i).getSiteInspectionEnable()) {
                                    inspectedSites.add(siteList.get(i));
                                }
                            }
                            updateUi(inspectedSites);
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            dismissProgressDialog();
                            swipeRefresh.setRefreshing(false);
                            // A 401 starts a token refresh tagged 101, and onTokenRefreshSuccess
                            // repeats getSiteData for that code. Any other status only dismisses
                            // the progress dialog and the pull-to-refresh spinner.
                            if (statusCode == AppConstance.CODE_UNAUTHORIZED) {
                                tokenRefresh(AppConstance.CODE_TOKEN_FAILURE);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            dismissProgressDialog();
                            swipeRefresh.setRefreshing(false);
                            Toast.makeText(SiteListActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            swipeRefresh.setRefreshing(false);
                            showMessage(getString(R.string.strCheckInternetConnection));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The parameter shadows the field of the same name. Runs on the main thread, stops the refresh
     * spinner, switches between the grid and the no-data text by list size, then hands the list to
     * the adapter and notifies it.
     */
    private void updateUi(List<SiteItem> siteList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                if (siteList.size() > 0) {
                    rvSiteList.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                } else {
                    rvSiteList.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
                adpSiteList.setSiteData(siteList);
                adpSiteList.notifyDataSetChanged();
            }
        });
    }

    /**
     * Any denied entry shows the denied dialog. When all are granted, the GPS dialog appears only
     * if GPS is off. An empty grantResults array leaves allowed true and so counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allowed = true;
        for (int results : grantResults) {
            if (results == PackageManager.PERMISSION_DENIED) {
                allowed = false;
                break;
            }
        }
        if (allowed == true) {
            if (isGPSEnable() == false) {
                showGPSEnableDailog();
            }
        } else {
            showPermissionDeniedDialog();
        }
    }

    /**
     * Cannot be dismissed by Back or an outside touch. OK opens the system location settings, and
     * Cancel just closes the dialog.
     */
    public void showGPSEnableDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this, R.style.MyAlertDialogTheme);
        builder.setMessage(getString(R.string.strTurnOnGps))
                .setTitle(getString(R.string.strGpsRequired))
                .setCancelable(false)
                .setPositiveButton(R.string.strOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intentGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intentGPS);
                    }
                })
                .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks only the GPS provider, so other enabled location providers do not count.
     */
    public boolean isGPSEnable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Retry calls recreate, which runs onCreate again and therefore repeats the permission check
     * and the site fetch.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this, R.style.MyAlertDialogTheme);
        builder.setMessage(getString(R.string.strAllowRequiredPermissions))
                .setTitle(getString(R.string.strNoPermission))
                .setCancelable(false)
                .setPositiveButton(R.string.strRetry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        recreate();
                    }
                })
                .setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return SiteListActivity.this;
    }

    /**
     * Only the request code used for the site-list 401 leads to a new fetch. Any other code is
     * ignored here.
     */
    @Override
    public void onTokenRefreshSuccess(int reqCode) {
        if (reqCode == AppConstance.CODE_TOKEN_FAILURE) {
            getSiteData();
        }
    }
}
