/*
 * Extends Base for screens that need the backend. In onCreate it creates the REST manager,
 * connects an MQTT client, and loads the stored user name and password. It registers a
 * connectivity receiver in onStart and unregisters it in onStop, warning the user when internet
 * access is lost. tokenRefresh re-authenticates on a worker thread. After a successful login and a
 * fixed delay, it stores the session details and calls onTokenRefreshSuccess with the caller's
 * code. A progress dialog, shown and dismissed through the UI thread, covers that wait.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.andrognito.flashbar.Flashbar;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.mqtt.MQTTHelper;
import com.lansatec.sunsights.commissioningapp.mqtt.MQTTResponse;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

public abstract class BaseActivity extends com.lansatec.sunsights.commissioningapp.ui.Base {

    private ProgressDialog progressDialog;

    public RestApiManager restApiManager;
    /**
     * Holds the caller's code until the delayed success callback runs. A second tokenRefresh call
     * before then overwrites it.
     */
    public int refreshTokenCode;
    /**
     * Loaded in onCreate and used as the credentials for tokenRefresh.
     */
    public String userName, password;
    public MQTTHelper mqttHelper;

    /*****
     * Get Token if Token has been expired....
     ****/
    public void tokenRefresh(int tokenCode) {
        refreshTokenCode = tokenCode;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connectivity check and the login request start on a new thread, so
                // tokenRefresh returns immediately.
                if (new NetworkUtils().isInternetAvailable()) {
            /*GET WITH CREDENTIALS ...*/
                    new RestApiManager(BaseActivity.this).authenticationApi(userName, password, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object object) {

                            // The progress dialog stays up for the 5000 ms delay before the
                            // session values are stored and the subclass is notified.
                            showProgressDialog(getString(R.string.strAuthenticating));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The success object is cast to TokenResponse, and its role id
                                    // is saved as the current user.
                                    PreferenceConnector.writeInteger(BaseActivity.this, AppConstance.CURRENT_USER, ((TokenResponse) object).getRoleId());
                                    PreferenceConnector.writeBoolean(BaseActivity.this, AppConstance.IS_LOGGED_IN, true);
                                    PreferenceConnector.writeString(BaseActivity.this, AppConstance.PRE_USER_NAME, userName);
                                    // LOGIN_PASSWORD is a static field, so activities created
                                    // later in the same process pick it up in onCreate.
                                    AppConstance.LOGIN_PASSWORD = password;
                                    dismissProgressDialog();

                                    if (AppConstance.IS_TOKEN_EXPIRE)
                                        AppConstance.IS_TOKEN_EXPIRE = false;

                                    // The subclass receives the code passed to tokenRefresh, so it
                                    // can tell which pending action to retry.
                                    onTokenRefreshSuccess(refreshTokenCode);
                                }
                            }, 5000);

                        }

                        @Override
                        public void onError(String error) {

                            Toast.makeText(BaseActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode) {

                        }
                    });

                } else {
                    // This branch runs on the worker thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show();

                        }
                    });

                }
            }
        }).start();


    }

    public abstract void onTokenRefreshSuccess(int code);

    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created on every call, and the field keeps only the latest one.
                // dismissProgressDialog therefore closes only the most recent dialog.
                progressDialog = new ProgressDialog(BaseActivity.this, R.style.TransparentProgressDialogTheme);
                progressDialog.setMessage(message);
                progressDialog.show();
                // Back can cancel the dialog, but touches outside it cannot.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Called after show() so the size applies to the window that show() created.
                progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); //Controlling width and height.

            }
        });


    }

    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

    }


    // Checks internet connectivity whenever the network state changes
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String intentAction = intent.getAction();
            // The platform broadcast for network state changes. All other actions are ignored.
            if (intentAction != null && intentAction.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                new Thread(new Runnable() {
                    public void run() {
                        // The availability check runs on a worker thread; onConnectivityChanged
                        // then hops back to the UI thread to show any message.
                        boolean isInternetAccess = new NetworkUtils().isInternetAvailable();
                        onConnectivityChanged(isInternetAccess);

                    }
                }).start();

            }

        }
    };

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);


    }

    public void onConnectivityChanged(boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only loss of access is reported. Regaining it shows nothing.
                if (!status) {
                    showMessage(getString(R.string.strCheckInternetConnection));
                }
            }
        });

    }

    public void showMessage(String message) {

        // Shows a Flashbar message at the bottom of the screen for 5 seconds.
        new Flashbar.Builder(this)
                .gravity(Flashbar.Gravity.BOTTOM)
                .duration(5 * 1000L)
                .message(message)
                .build()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregisterReceiver call in onStop, so each visible period has exactly
        // one registration.
        registerBroadcast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restApiManager = new RestApiManager(this);

        // Register the MQTT client and forward received payloads
        mqttHelper = new MQTTHelper(BaseActivity.this, mqttResponse -> onReceivedMQTTPayload(mqttResponse));
        // The connection opened here is closed in onDestroy, tying the MQTT session to the
        // activity's lifetime.
        mqttHelper.Connect();

        // Fixed default values are used when no user name has been saved or no password is held in
        // memory.
        userName = PreferenceConnector.readString(this, AppConstance.PRE_USER_NAME, "sampleUser");
        password = AppConstance.LOGIN_PASSWORD != null ? AppConstance.LOGIN_PASSWORD : "PASSWORD_PLACEHOLDER";

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mqttHelper.Disconnect();
    }

    /**
     * Does nothing by default. Subclasses override it to handle payloads forwarded from the MQTT
     * client.
     */
    public void onReceivedMQTTPayload(MQTTResponse mqttResponse) {

    }
}
