/*
 * Shows a gateway's online state, active power, today's energy and three inverter counts. Each
 * value comes from a request sent over one socket client kept in CommonUtils. Each AsyncTask first
 * points that client's single response callback at its own handler, then sends a command formed by
 * DataWriter if the connection check passes. The handler fills the views on the main looper. While
 * refreshAll is set, the handlers chain gateway status, then current generation, then inverter
 * status; a single refresh button clears it so only its own request runs. Visible progress bars
 * mark a reply as due and block further taps, and every onError sends the user to the gateway
 * registration screen.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.parser.BaseParser;
import com.lansatec.sunsights.commissioningapp.parser.DataParser;
import com.lansatec.sunsights.commissioningapp.parser.DataWriter;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.wificonnectivity.SettingWifiListOfGEnergyActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Activity show gateway and meter communication activity.
 */
public class CommunicationActivity extends BaseUIActivity {
    @SuppressWarnings("unused")
    private String TAG = CommunicationActivity.class.getSimpleName();
    /**
     * Used to perform network related operations.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Used to perform wifi related operations.
     */
    private WifiManager wifiManager;


    /**
     * Used to form commands sent to the gateway.
     */
    private DataWriter objDataWriter;


    /**
     * Animation used to animate refresh.
     */
    private Animation rotation;

    /**
     * ImageView used to show refresh image.
     */
    private ImageView ivRefreshGatewayStatus, ivRefreshActivePower, ivRefreshTodayEnergy, ivRefreshConnectedInverters, ivRefreshWhiteListedInverters, ivRefreshRegisteredInverters;

    /**
     * TextView used to show gateway status, current active generation and active status of inverter.
     */
    private TextView tvStatus, tvWhiteListedInverters, tvRegisteredInverters, tvConnectedInverters, tvActivePower, tvTodayEnergy;

    /**
     * View that contains all views of this {@link Activity}.
     */
    private View containerView;
    /**
     * Context of this activity.
     */
    private Context mContext;
    /**
     * Progress dialog shown while a request is running.
     */
    private ProgressDialog dialog;
    /**
     * Used to perform common functionalities.
     */
    private CommonUtils objCommonUtils;
    /**
     * Gateway ip & gateway port in string format.
     */
    private String ip, port;
    /**
     * Identifier of gateway status as Offline.
     */
    private final int CODE_IS_OFFLINE = 0;
    /**
     * Identifier of gateway status as Online.
     */
    private final int CODE_IS_ONLINE = 1;

    /**
     * The dialog type codes are constant variables, so they can label the switch cases in
     * showDialog. Making them non-final or non-constant would stop those switches from compiling;
     * the same holds for the two status codes above.
     */
    private final int CODE_DISCOVERY_STATUS_SUCCESS = 1;

    private final int CODE_DISCOVERY_STATUS_FAIL = 2;

    private final int CODE_DISABLE_OFFLINE_PERMISSION = 3;

    private final int CODE_DISABLE_OFFLINE_SUCCESS = 4;

    private final int CODE_CONNECTION_ESTABLISH_SUCCESS = 5;

    /**
     * Format used to round values to two decimals, with the point Double.parseDouble reads in
     * any locale.
     */
    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Only this parser's TAG_ fields are read here; they are the command names handed to each task
     * and compared against in the tasks' message updates.
     */
    private BaseParser mBaseParser = DataParser.getInstance();
    /**
     * Used to start progress of this activity.
     */
    private ProgressBar progressGatewayStatus, progressActivePower, progressTodayEnergy, progressWhitelistedInverters, progressRegisteredInverters, progressConnectedInverters;

    /**
     *Used to keep track of current state is for all refresh events of this activity.
     */
    private boolean refreshAll;


    /**
     * {@inheritDoc}.
     */
    @Override
    protected View getView() {
        // Stored so initUi can look up each child through it; with a null root the inflated view
        // is returned without being attached anywhere.
        containerView = getLayoutInflater().inflate(R.layout.activity_communication, null, true);
        return containerView;
    }

    /**
     * {@inheritDoc}.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first and may already start the MAC verify request. Its reply comes later
        // and reads progress bars that initUi has bound by then. initUi reads containerView, which
        // getView fills.
        initData();
        initUi();

        /**
         * Perform check gateway status by default when this activity is created.
         */
        refreshAll=true;
        // initUi ends by hiding every bar, so they are shown again here. Each path below starts a
        // request whose chain of handlers hides them, and until then isReplyPending ignores
        // refresh taps.
        progressVisibility(true);
        // After a configuration without Wi-Fi set up, the verify request runs first and its
        // callback starts this check once the gateway is verified.
        if (!getIntent().getBooleanExtra(AppConstance.AFTER_CONFIG, false) || getIntent().getBooleanExtra(AppConstance.IS_WIFI_CONFIGURE, false))
            new checkGatewayStatus(mBaseParser.TAG_GATEWAY_STATUS).execute();
    }


    /**
     * Init all ui components.
     */
    public void initUi() {
        ivRefreshGatewayStatus = containerView.findViewById(R.id.ivRefreshGatewayStatus);
        ivRefreshActivePower = containerView.findViewById(R.id.ivRefreshActivePower);
        ivRefreshTodayEnergy = containerView.findViewById(R.id.ivRefreshTodayEnergy);
        ivRefreshWhiteListedInverters = containerView.findViewById(R.id.ivRefreshWhiteListedInverters);
        ivRefreshRegisteredInverters = containerView.findViewById(R.id.ivRefreshRegisteredInverters);
        ivRefreshConnectedInverters = containerView.findViewById(R.id.ivRefreshConnectedInverters);

        tvStatus = containerView.findViewById(R.id.tvStatus);
        tvActivePower = containerView.findViewById(R.id.tvActivePower);
        tvTodayEnergy = containerView.findViewById(R.id.tvTodayEnergy);
        tvWhiteListedInverters = containerView.findViewById(R.id.tvWhiteListedInverters);
        tvRegisteredInverters = containerView.findViewById(R.id.tvRegisteredInverters);
        tvConnectedInverters = containerView.findViewById(R.id.tvConnectedInverters);

        progressGatewayStatus = containerView.findViewById(R.id.progressGatewayStatus);
        progressActivePower = containerView.findViewById(R.id.progressActivePower);
        progressTodayEnergy = containerView.findViewById(R.id.progressTotalEnergy);
        progressWhitelistedInverters = containerView.findViewById(R.id.progressWhitelistedInverters);
        progressRegisteredInverters = containerView.findViewById(R.id.progressRegisteredInverters);
        progressConnectedInverters = containerView.findViewById(R.id.progressConnectedInverters);

        setPressAnimationToView(ivRefreshGatewayStatus);
        setPressAnimationToView(ivRefreshActivePower);
        setPressAnimationToView(ivRefreshTodayEnergy);
        setPressAnimationToView(ivRefreshWhiteListedInverters);
        setPressAnimationToView(ivRefreshRegisteredInverters);
        setPressAnimationToView(ivRefreshConnectedInverters);


        // One rotation instance is attached to all six refresh icons, and each click handler
        // starts it on its own icon.
        rotation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);

        ivRefreshGatewayStatus.setAnimation(rotation);
        ivRefreshActivePower.setAnimation(rotation);
        ivRefreshTodayEnergy.setAnimation(rotation);
        ivRefreshRegisteredInverters.setAnimation(rotation);
        ivRefreshConnectedInverters.setAnimation(rotation);
        ivRefreshWhiteListedInverters.setAnimation(rotation);
        ivRefreshGatewayStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReplyPending()) return;
                ivRefreshGatewayStatus.startAnimation(rotation);
                // Clearing refreshAll makes the status handler stop after the status instead of
                // chaining into the generation and inverter requests.
                refreshAll=false;
                // Showing this bar marks the reply as due for isReplyPending; the gateway status
                // handler sets it back to GONE.
                progressGatewayStatus.setVisibility(View.VISIBLE);
                new checkGatewayStatus(mBaseParser.TAG_GATEWAY_STATUS).execute();
            }
        });

        // Active power and today's energy come from the same reply, so this button and the next
        // one send the same request and show both bars.
        ivRefreshActivePower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReplyPending()) return;
                ivRefreshActivePower.startAnimation(rotation);
                refreshAll=false;
                progressActivePower.setVisibility(View.VISIBLE);
                progressTodayEnergy.setVisibility(View.VISIBLE);
                new getCurrentGeneration(mBaseParser.TAG_CURRENT_GENERATION).execute();
            }
        });

        ivRefreshTodayEnergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReplyPending()) return;
                ivRefreshTodayEnergy.startAnimation(rotation);
                refreshAll=false;
                progressActivePower.setVisibility(View.VISIBLE);
                progressTodayEnergy.setVisibility(View.VISIBLE);
                new getCurrentGeneration(mBaseParser.TAG_CURRENT_GENERATION).execute();
            }
        });

        // The three inverter counts also come from one reply, so all three inverter buttons go
        // through refreshInverterData.
        ivRefreshWhiteListedInverters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivRefreshWhiteListedInverters.startAnimation(rotation);
                refreshInverterData();
            }
        });
        ivRefreshRegisteredInverters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivRefreshRegisteredInverters.startAnimation(rotation);
                refreshInverterData();
            }
        });
        ivRefreshConnectedInverters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivRefreshConnectedInverters.startAnimation(rotation);
                refreshInverterData();
            }
        });
        // Leaves every bar hidden after setup; onCreate shows them again right before its first
        // request.
        progressVisibility(false);

    }


    /**
     * Used to refresh inverter data using refresh button of each data.
     */
    public void refreshInverterData() {
        // All three inverter bars are shown because the single inverter-status reply fills all
        // three counts and then hides all three bars.
        if (isReplyPending()) return;
        refreshAll=false;
        progressWhitelistedInverters.setVisibility(View.VISIBLE);
        progressRegisteredInverters.setVisibility(View.VISIBLE);
        progressConnectedInverters.setVisibility(View.VISIBLE);
        new getInverterStatus(mBaseParser.TAG_INVERTER_STATUS).execute();
    }

    /**
     * Initializing data for gateway communication activity.
     */
    @SuppressWarnings("ConstantConditions")
    public void initData() {
        // Kept for building the progress dialogs and for the main-looper Handlers that the
        // response callbacks post to.
        mContext = this;
        // CommonUtils is fetched through getInstance and holds the socket client and the current
        // gateway MAC that every task reads and sets.
        objCommonUtils = CommonUtils.getInstance();
        /**
         * Object to form gateway commands.
         */
        objDataWriter = new DataWriter();
        setToolbarTitle(false, getResources().getString(R.string.strSetup), R.color.colorSettingTitleText, false, R.drawable.ic_notify_me_when_title);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        /**
         * Ip & port address stored in preferences.
         */
        ip = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_IP, AppConstance.DEFAULT_IP);
        // Only verifyMacRequest uses ip and port, to connect the socket client; the other tasks
        // pass neither to the client.
        port = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_PORT, AppConstance.DEFAULT_PORT);

        // Read here and in onCreate; together with AFTER_CONFIG it decides whether the MAC is
        // verified before the status check.
        boolean isWifiConfigure = getIntent().getBooleanExtra(AppConstance.IS_WIFI_CONFIGURE, false);
        /**
         * Verify gateway MAC after configuration.
         */
        if (getIntent().getBooleanExtra(AppConstance.AFTER_CONFIG, false)) {
            // With Wi-Fi configured, the reconnection dialog appears at once and onCreate starts
            // the status check directly. Without it, the MAC is verified first.
            if (isWifiConfigure){
                showDialog(getString(R.string.strConnectionEstablishAgain), R.color.colorPrimaryVeryDark, getDrawable(R.drawable.ic_communicate_arrows_white_32dp), CODE_CONNECTION_ESTABLISH_SUCCESS);
            }else{
                // execute runs onPreExecute at once on this thread, so the callback and progress
                // dialog are set up during onCreate. The gateway status check waits for the reply.
                new verifyMacRequest(objCommonUtils.getCurrentUserGatewayMac()).execute();
            }
        }
    }


    /**
     * Used to hide or show progress view with animation
     *
     * @param status
     */
    public void progressVisibility(boolean status) {

        // Covers all six bars. Because isReplyPending reads these same bars, passing false also
        // frees every refresh button.
        if (status) {
            progressGatewayStatus.setVisibility(View.VISIBLE);
            progressActivePower.setVisibility(View.VISIBLE);
            progressTodayEnergy.setVisibility(View.VISIBLE);
            progressWhitelistedInverters.setVisibility(View.VISIBLE);
            progressRegisteredInverters.setVisibility(View.VISIBLE);
            progressConnectedInverters.setVisibility(View.VISIBLE);

        } else {
            progressGatewayStatus.setVisibility(View.GONE);
            progressActivePower.setVisibility(View.GONE);
            progressTodayEnergy.setVisibility(View.GONE);
            progressWhitelistedInverters.setVisibility(View.GONE);
            progressRegisteredInverters.setVisibility(View.GONE);
            progressConnectedInverters.setVisibility(View.GONE);

        }
    }

    /**
     * The socket client holds one callback, which each request replaces, so a request sent while
     * another reply is due would take that reply. A progress bar is shown while a reply is due.
     */
    private boolean isReplyPending() {
        // Example: after a gateway-status tap only progressGatewayStatus is visible, so any other
        // refresh tap returns early until the status handler sets it to GONE.
        return progressGatewayStatus.getVisibility() == View.VISIBLE || progressActivePower.getVisibility() == View.VISIBLE
                || progressTodayEnergy.getVisibility() == View.VISIBLE || progressWhitelistedInverters.getVisibility() == View.VISIBLE
                || progressRegisteredInverters.getVisibility() == View.VISIBLE || progressConnectedInverters.getVisibility() == View.VISIBLE;
    }

    /**
     * Used when a task sent nothing because Wi-Fi is not connected, so no reply will come to close
     * the progress dialog or hide the progress bars.
     */
    private void showNotConnected() {
        // dialog must already hold a ProgressDialog. Only checkGatewayStatus, disableOfflineMode
        // and verifyMacRequest create one, and each path out of onCreate starts one of these
        // first. getInverterStatus and getCurrentGeneration therefore dismiss whichever dialog was
        // created last.
        dialog.dismiss();
        progressVisibility(false);
        showToastLikePopup(getString(R.string.strPleaseConnectToWifi), true);
    }

    /**
     * Callback response received after {@link verifyMacRequest} task is executed.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseVerifyMacCallback = new WebServiceClientForSocket.ResponseCallback() {

        @Override
        public void onPayloadResponse(Payload objPayload) {
            // Read before the dismissal so the branch below depends only on the payload. A failed
            // dismissal is only logged and the status handling still runs.
            final boolean status = objPayload.getVerificationStatus();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A false verification status closes the progress dialog and the progress bars without
            // showing any message, and requests nothing more.
            if (status) {
                // On success the reconnection dialog opens and the status check starts. refreshAll
                // is still true from onCreate, so that check chains into the generation and
                // inverter requests.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(getString(R.string.strConnectionEstablishAgain), R.color.colorPrimaryVeryDark, getDrawable(R.drawable.ic_communicate_arrows_white_32dp), CODE_CONNECTION_ESTABLISH_SUCCESS);
                        new checkGatewayStatus(mBaseParser.TAG_GATEWAY_STATUS).execute();
                    }
                });
            } else {
                runOnUiThread(() -> progressVisibility(false));
            }
        }

        @Override
        public void onError(Boolean error) {
            // The error message is shown at once and the registration screen opens 2000
            // milliseconds later.
            dialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startNewActivity(RegisterUserGatewayActivity.class, false);
                        }
                    }, 2000);

                }
            });
        }
    };


    /**
     * Callback response received after {@link checkGatewayStatus} task is executed.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseGatewayStatusCallback = new WebServiceClientForSocket.ResponseCallback() {

        @Override
        public void onPayloadResponse(Payload objPayload) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only CODE_IS_ONLINE and CODE_IS_OFFLINE are handled. With any other value nothing is
            // posted, so the status text keeps its old value and the status bar stays visible.
            int gatewayStatus = objPayload.getGatewayStatus();
            // Views are updated on the main looper, each 2000 milliseconds after the reply.
            Handler handler = new Handler(mContext.getMainLooper());

            switch (gatewayStatus) {
                case CODE_IS_ONLINE:
                    handler.postDelayed(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            tvStatus.setText(getString(R.string.strOnline));
                            progressGatewayStatus.setVisibility(View.GONE);
                            // In a full refresh the other bars stay visible for the next request
                            // in the chain to hide. After a single status tap only this bar was
                            // shown, and the line above has hidden it.
                            if (refreshAll) {
                                new getCurrentGeneration(mBaseParser.TAG_CURRENT_GENERATION).execute();
                            }
                        }
                    }, 2000);

                    break;
                case CODE_IS_OFFLINE:
                    handler.postDelayed(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            tvStatus.setText(getString(R.string.strOffline));
                            progressGatewayStatus.setVisibility(View.GONE);
                            // An offline gateway still leads to the generation request during a
                            // full refresh; otherwise every bar is hidden.
                            if (refreshAll) {
                                new getCurrentGeneration(mBaseParser.TAG_CURRENT_GENERATION).execute();
                            }else{
                                progressVisibility(false);
                            }
                        }
                    }, 2000);
                    break;
            }
        }

        @Override
        public void onError(Boolean error) {
            // Same error path as the other callbacks, but here the message and the registration
            // screen both wait 2000 milliseconds.
            dialog.dismiss();
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };


    /**
     * Response callback while disable offline mode.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseDisableOfflineModeCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {
            // Only a true return status closes the progress dialog and, 2000 milliseconds later,
            // shows the confirmation dialog. A false status changes nothing here.
            boolean result = objPayload.getReturnStatus();
            if (result){
                dialog.dismiss();
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // CODE_DISABLE_OFFLINE_SUCCESS hides the cancel button, and OK only closes
                        // the dialog.
                        showDialog(getString(R.string.strOfflineModeDisable), R.color.colorLightRed, getDrawable(R.drawable.ic_cloud_off_black_24dp), CODE_DISABLE_OFFLINE_SUCCESS);
                    }
                }, 2000);
            }

        }

        @Override
        public void onError(Boolean error) {
            dialog.dismiss();
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };

    /**
     * Response callback while get current generation of inverter.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseGetCurrentGenerationCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {
            int activePower = objPayload.getActivePower();
            int todayEnergy = objPayload.getEtoday();
            // getCurrentGeneration creates no dialog of its own, so this closes the one made by
            // the last dialog-creating task.
            dialog.dismiss();
            // The scaled value is rounded to at most two decimals by formatting, then parsed back.
            // Example: a quotient of 1.23456 formats as "1.23" and is shown as 1.23. A quotient of
            // 3 formats as "3" and is shown as 3.0.
            final double finalActivePower = Double.parseDouble(df.format(activePower / AppConstance.UNIT_HIGHEST));
            final double finalTodayEnergy = Double.parseDouble(df.format(todayEnergy / AppConstance.UNIT_HIGHEST));
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvActivePower.setText(String.valueOf(finalActivePower));
                    tvTodayEnergy.setText(String.valueOf(finalTodayEnergy));
                    progressActivePower.setVisibility(View.GONE);
                    progressTodayEnergy.setVisibility(View.GONE);
                    // During a full refresh the inverter request comes next; after a single tap
                    // every bar is hidden, which also frees the refresh buttons.
                    if (refreshAll) {
                        new getInverterStatus(mBaseParser.TAG_INVERTER_STATUS).execute();
                    }else{
                        progressVisibility(false);
                    }
                }
            }, 2000);
        }

        @Override
        public void onError(Boolean error) {
            dialog.dismiss();
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };

    /**
     * Response callback while get connected, white listed & registered inverter.
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseGetInverterStatusCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload objPayload) {

            // Last step of the chain, so refreshAll is not read. It hides only the three inverter
            // bars, which by then are the only ones still visible in a full refresh.
            final int whitelisted = objPayload.getWhitelisted();
            final int registeredInverters = objPayload.getRegistered();
            final int connectedInverters = objPayload.getConnected();
            dialog.dismiss();
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWhiteListedInverters.setText(String.valueOf(whitelisted));
                    tvRegisteredInverters.setText(String.valueOf(registeredInverters));
                    tvConnectedInverters.setText(String.valueOf(connectedInverters));
                    progressRegisteredInverters.setVisibility(View.GONE);
                    progressConnectedInverters.setVisibility(View.GONE);
                    progressWhitelistedInverters.setVisibility(View.GONE);
                }
            }, 2000);
        }

        @Override
        public void onError(Boolean error) {
            dialog.dismiss();
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };



    /**
     * Asynchronous task which runs in background to get connected, white listed & registered inverter.
     */
    private class getInverterStatus extends AsyncTask<Void, Void, Boolean> {

        private String command;

        getInverterStatus(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /**
             * Reuse the existing socket client and reset its callback, or create a new one.
             */
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                // A new client is built with the current gateway MAC and this callback. connect is
                // called only by verifyMacRequest, not here.
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGetInverterStatusCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGetInverterStatusCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // When checkConnection fails, nothing is sent and onPostExecute closes the dialog and
            // the progress bars.
            boolean isConnected = objCommonUtils.checkConnection(connectivityManager);
            if (isConnected) {
                /**
                 * Get only status request is passed in this command.
                 */
                String gatewayConfigureCommand = objDataWriter.formGatewayCheckStatusCommand(command);
                // sendData runs on the background thread. The counts arrive later through
                // mResponseGetInverterStatusCallback, not as this method's result.
                objCommonUtils.getWebServiceClientForSocket().sendData(gatewayConfigureCommand);
            }

            // The result only says whether a send was tried; onPostExecute uses it to clean up
            // when none was.
            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Once the activity is destroyed, no dialog or view is touched.
            if (isActivityDestroyed()) {
                return;
            }
            if (!status) showNotConnected();

        }
    }

    /**
     * Asynchronous task which runs in background to get current instantaneous active power for connected inverter.
     */
    private class getCurrentGeneration extends AsyncTask<Void, Void, Boolean> {

        private String command;

        getCurrentGeneration(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /**
             * Reuse the existing socket client and reset its callback, or create a new one.
             */
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                // onPreExecute runs on the calling thread before doInBackground, so this callback
                // is in place before the command below is sent.
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGetCurrentGenerationCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGetCurrentGenerationCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // When no connection is found, no command is sent and onPostExecute calls
            // showNotConnected.
            boolean isConnected = objCommonUtils.checkConnection(connectivityManager);
            if (isConnected) {
                /**
                 * Get only status request is passed in this command.
                 */
                String gatewayConfigureCommand = objDataWriter.formGatewayCheckStatusCommand(command);
                // The same status command builder is used for every request; only the command tag
                // differs, here TAG_CURRENT_GENERATION.
                objCommonUtils.getWebServiceClientForSocket().sendData(gatewayConfigureCommand);
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (isActivityDestroyed()) {
                return;
            }
            if (!status) showNotConnected();

        }
    }

    /**
     * Asynchronous task which runs in background to disable offline mode.
     */
    private class disableOfflineMode extends AsyncTask<Void, Void, Boolean> {

        private String command;

        disableOfflineMode(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                // Only the first task to run creates the client; later tasks swap its callback,
                // which is why isReplyPending keeps requests from overlapping.
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseDisableOfflineModeCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseDisableOfflineModeCallback);
            }
            // A new progress dialog replaces the field each time, so showNotConnected and the
            // handlers dismiss this latest one.
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strPleaseWait));
            // The dialog is shown only while the activity is alive, but it is made non-cancelable
            // either way.
            if (!isActivityDestroyed()) {
                dialog.show();
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean isConnected = objCommonUtils.checkConnection(connectivityManager);
            if (isConnected) {
                // The message change is posted to the UI thread because doInBackground runs off
                // it. It applies only to TAG_DISABLE_OFFLINE, the command sent from the OK button
                // in showDialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (command.equals(mBaseParser.TAG_DISABLE_OFFLINE)) {
                            dialog.setMessage(mContext.getResources().getString(R.string.strDisableOfflineMode));
                        }
                    }
                });
                String gatewayConfigureCommand = objDataWriter.formGatewayCheckStatusCommand(command);
                // The reply reaches mResponseDisableOfflineModeCallback.
                objCommonUtils.getWebServiceClientForSocket().sendData(gatewayConfigureCommand);
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (isActivityDestroyed()) {
                return;
            }
            // A failed connection check closes this dialog and all progress bars and asks the user
            // to connect to Wi-Fi.
            if (!status) showNotConnected();
        }
    }

    /**
     * Asynchronous task which runs in background to check status of gateway.
     */
    private class checkGatewayStatus extends AsyncTask<Void, Void, Boolean> {

        private String command;

        checkGatewayStatus(String command) {
            this.command = command;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                // If no client exists yet, this task creates it with the gateway status callback.
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGatewayStatusCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGatewayStatusCallback);
            }
            // The dialog starts with a generic message, and the background step below replaces it
            // once a send is about to happen.
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strPleaseWait));
            if (!isActivityDestroyed()) {
                dialog.show();
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean isConnected = objCommonUtils.checkConnection(connectivityManager);
            if (isConnected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every caller passes TAG_GATEWAY_STATUS, so the connection-check message
                        // is shown whenever a command is sent.
                        if (command.equals(mBaseParser.TAG_GATEWAY_STATUS)) {
                            dialog.setMessage(mContext.getResources().getString(R.string.strCheckGatewayConnection));
                        }
                    }
                });
                String gatewayConfigureCommand = objDataWriter.formGatewayCheckStatusCommand(command);
                // The reply reaches mResponseGatewayStatusCallback, which may chain into the
                // generation request.
                objCommonUtils.getWebServiceClientForSocket().sendData(gatewayConfigureCommand);
            }

            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (isActivityDestroyed()) {
                return;
            }
            if (!status) showNotConnected();
        }
    }

    /**
     * Used to perform network connect request.
     */
    private class verifyMacRequest extends AsyncTask<Void, Void, Boolean> {

        verifyMacRequest(String currentMac) {
            // The MAC is stored in CommonUtils from the constructor, before onPreExecute, so a
            // client created there and every later task use this MAC.
            objCommonUtils.setCurrentUserGatewayMac(currentMac);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                // This callback receives the verification reply that follows the connect below.
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseVerifyMacCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseVerifyMacCallback);
            }

            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            // Unlike the other tasks, this dialog opens with the gateway-state message and keeps
            // it.
            dialog.setMessage(getResources().getString(R.string.strDeterminingGatewayState));
            if (!isActivityDestroyed()) {
                dialog.show();
            }

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean isConnected = objCommonUtils.checkConnection(connectivityManager);
            if (isConnected) {

                // The socket is connected to the stored ip and port only when Wi-Fi is up and the
                // DHCP server address equals AppConstance.DEFAULT_IP.
                boolean isGatewayIPValidate = validateServerIP(wifiManager, connectivityManager);
                if (isGatewayIPValidate) {
                    // The verification status then comes back through mResponseVerifyMacCallback.
                    objCommonUtils.getWebServiceClientForSocket().connect(ip, port);

                } else {
                    dialog.dismiss();
                    // When not on the gateway's network, the Wi-Fi list screen opens with
                    // IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY set, and this activity finishes.
                    Intent registerGatewayIntent = new Intent(CommunicationActivity.this, SettingWifiListOfGEnergyActivity.class);
                    registerGatewayIntent.putExtra(AppConstance.IS_FROM_REGISTER_USER_GATEWAY_ACTIVITY, true);
                    startActivity(registerGatewayIntent);
                    finish();
                }
            }

            // Returns true even when the IP check failed, so showNotConnected runs only when
            // checkConnection itself failed.
            return isConnected;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (isActivityDestroyed()) {
                return;
            }
            if (!status) showNotConnected();
        }
    }


    /**
     * Used to validate against proper connection and gateway ip address.
     *
     * @param wifiManager        Used to perform wifi related operations.
     * @param connectivityManager Used to look up network information.
     * @return true if wifi & gateway ip validation is true else false.
     */
    private boolean validateServerIP(WifiManager wifiManager, ConnectivityManager connectivityManager) {
        // A null result, for example when no Wi-Fi network is found, takes the not-connected
        // branch below.
        NetworkInfo wifiInfo = getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && wifiInfo.isConnected()) {
            DhcpInfo d = wifiManager.getDhcpInfo();

            int serverAddress = d.serverAddress;
            String ipAddress = String.format(Locale.UK, "%d.%d.%d.%d", (serverAddress & 0xff),
                    (serverAddress >> 8 & 0xff),
                    (serverAddress >> 16 & 0xff),
                    (serverAddress >> 24 & 0xff));

            // The text is compared as a whole string with the default gateway IP, not by address
            // range.
            if (ipAddress.equals(AppConstance.DEFAULT_IP)) {
                return true;
            } else {
                showToastLikePopup(getResources().getString(R.string.strPleaseConnectToGateway), true);
                return false;
            }
        } else {
            // Reached when Wi-Fi is off, not connected, or has no network info; the method then
            // returns false below.
            showToastLikePopup(getResources().getString(R.string.strPleaseConnectToWifi), true);
        }

        return false;

    }

    /**
     * Used to get network information of the given connection type.
     *
     * @param connectivityManager Used to look up network information.
     * @param connectionType      As per connection request type received in this method.
     * @return Object of {@link NetworkInfo} associated with this connection operation.
     */
    private NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager, int connectionType) {
        NetworkInfo networkInfo = null;
        try {
            // From Lollipop on, the first network of the requested type is returned. If none
            // matches, the loop ends and networkInfo is still null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                for (Network net : connectivityManager.getAllNetworks()) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(net);

                    if (info.getType() == connectionType) {
                        return info;
                    }
                }
            } else {
                // Before Lollipop the lookup is made by connection type directly.
                networkInfo = connectivityManager.getNetworkInfo(connectionType);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the lookup is only logged and yields null, which callers treat
            // as no network of that type.
            return null;
        }

        return networkInfo;
    }

    /**
     * Used to show dialog as per different instance of communication activity.
     *
     * @param strMessage Message to be shown in dialog.
     * @param headerColor Header color as per message.
     * @param icon Icon to be displayed on header of dialog.
     */
    public void showDialog(final String strMessage, int headerColor, Drawable icon, final int type) {
        // The message, the OK and cancel buttons and their text color come from this custom
        // layout, which is set as the dialog's view below.
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(strMessage);
        final Button btnOk = dialogView.findViewById(R.id.btnOk);
        final Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setTextColor(ContextCompat.getColor(this, headerColor));
        btnOk.setTextColor(ContextCompat.getColor(this, headerColor));

        // type decides the buttons. CODE_DISABLE_OFFLINE_PERMISSION shows cancel; the listed
        // success and discovery codes hide it.
        switch (type) {
            case CODE_DISABLE_OFFLINE_PERMISSION:
                btnCancel.setVisibility(View.VISIBLE);
                break;

            case CODE_DISCOVERY_STATUS_SUCCESS:
            case CODE_DISCOVERY_STATUS_FAIL:
                btnCancel.setVisibility(View.GONE);
                break;
            case CODE_DISABLE_OFFLINE_SUCCESS:
            case CODE_CONNECTION_ESTABLISH_SUCCESS:
                btnCancel.setVisibility(View.GONE);
                break;
        }

        // This local dialog hides the ProgressDialog field, so inside the listeners below dialog
        // means this styled dialog, not the progress one.
        final MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(CommunicationActivity.this)
                .setHeaderColor(headerColor)
                .setIcon(icon)
                .setCustomView(dialogView)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case CODE_DISABLE_OFFLINE_PERMISSION:
                        // Only the permission type makes OK send a request; disableOfflineMode
                        // opens its own progress dialog.
                        new disableOfflineMode(mBaseParser.TAG_DISABLE_OFFLINE).execute();
                        break;
                    case CODE_DISCOVERY_STATUS_SUCCESS:
                    case CODE_DISCOVERY_STATUS_FAIL:
                        dialog.dismiss();
                        break;
                    case CODE_DISABLE_OFFLINE_SUCCESS:
                    case CODE_CONNECTION_ESTABLISH_SUCCESS:
                        dialog.dismiss();
                        break;
                }

                // Runs after the switch for every type, so the styled dialog always closes on OK,
                // including once the disable request has started.
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected AppCompatActivity getCurrentActivity() {
        // Hands BaseUIActivity this activity as its current one.
        return this;
    }
}
