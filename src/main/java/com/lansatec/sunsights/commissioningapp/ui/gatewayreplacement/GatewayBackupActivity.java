/*
 * Requests a cloud-side backup of a gateway and shows its progress until a result arrives over
 * MQTT. The site, gateway, network and cloud identifiers come from the intent. The backup button
 * validates them and skips the request for string-inverter, windmill or unset installation types;
 * otherwise it calls gatewayBackupApi. Once the request is accepted, or reported as already
 * running, the progress views appear, the button is disabled and a timer starts posting a
 * long-running notice. onReceivedMQTTPayload ends the wait on a success or error result, and an
 * unauthorized reply triggers a token refresh whose success retries the request.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewayreplacement;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.textfield.TextInputEditText;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.mqtt.MQTTResponse;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.BaseActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;

import java.util.Timer;
import java.util.TimerTask;

public class GatewayBackupActivity extends BaseActivity {

    private String TAG = GatewayBackupActivity.class.getSimpleName();

    // UI
    private TextInputEditText etSiteName, etGatewayName, etNetworkId;
    private SpinKitView spinKit;
    private TextView tvBackupMessage;
    private Button btnBackup;
    private ImageView ivCloud, ivGateway, ivGatewayBackupDone, ivBack;

    // Recieve from intent
    private String gatewayName, siteName, cloudId, gatewayMac, networkMac;
    /**
     * Defaults to 0 when the extra is absent, and the button handler treats 0 like the
     * string-inverter and windmill types.
     */
    private int siteInstallationType;

    // Timer variables
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created with the constructing thread's looper, which lets the timer thread hand its text
     * change over to that thread.
     */
    final Handler handler = new Handler();

    @Override
    public void onTokenRefreshSuccess(int route) {
        // Only the route that initiateGatewayBackup passes to tokenRefresh on an unauthorized
        // reply retries the backup; other routes are ignored here.
        if (route == AppConstance.CODE_TOKEN_FAILURE) {
            initiateGatewayBackup();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_backup);
        initData();
        initUi();
    }

    @Override
    public void onReceivedMQTTPayload(MQTTResponse response) {
        // Payloads with other tags are ignored. For this tag, a true return status whose data is
        // not strSuccess only sets the running text and leaves the spinner and timer going.
        if (response.getTag().equals(AppConstance.GET_NCP_GATEWAY_EEPROM_BACKUP)) {
            tvBackupMessage.setText(getString(R.string.strGatewayBackupRunning));
            if(response.getPayload().getReturnStatus()) {
                if (response.getPayload().getData().equals(getString(R.string.strSuccess))) {
                    spinKit.setVisibility(View.GONE);
                    tvBackupMessage.setText(getString(R.string.strGatewayBackupSuccess));
                    ivGatewayBackupDone.setVisibility(View.VISIBLE);
                    // An earlier failure may have left the static error image in the view.
                    ivGatewayBackupDone.setImageResource(R.drawable.ic_done_animated);
                    ((Animatable) ivGatewayBackupDone.getDrawable()).start();
                    // Stopping the timer here keeps it from overwriting the success text with the
                    // long-running notice.
                    stopTimerTask();
                    btnBackup.setEnabled(true);
                    btnBackup.setClickable(true);
                    btnBackup.setBackground(getDrawable(R.drawable.button_background));
                    backupDialog(getString(R.string.strGatewayBackupSuccess), R.color.colorSetupStateSuccess, getDrawable(R.drawable.ic_cloud_done_black_24dp));
                }
            } else {
                // The red text color stays until viewVisible(true) resets it to the primary color
                // on the next attempt.
                tvBackupMessage.setTextColor(ContextCompat.getColor(this, R.color.colorLightRed));
                tvBackupMessage.setText(getString(R.string.strGatewayBackupError));
                spinKit.setVisibility(View.GONE);
                ivGatewayBackupDone.setVisibility(View.VISIBLE);
                ivGatewayBackupDone.setImageResource(R.drawable.ic_cloud_off_red_72dp);
                btnBackup.setEnabled(true);
                btnBackup.setClickable(true);
                btnBackup.setBackground(getDrawable(R.drawable.button_background));
                stopTimerTask();
                backupDialog(getString(R.string.strGatewayBackupError), R.color.colorLightRed, getDrawable(R.drawable.ic_cloud_off_black_24dp));
            }
        }
    }

    /**
     * Builds a one-button dialog: the cancel button is hidden, the OK button takes the given color
     * and dismisses the dialog, and textColorId also sets the header color. The dialog is marked
     * cancelable, so it can also close without OK being pressed.
     */
    public void backupDialog(String message, int textColorId, Drawable icon) {
        View customView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        TextView tvTitle = customView.findViewById(R.id.tvTitle);
        tvTitle.setText(message);
        Button btnOk = customView.findViewById(R.id.btnOk);
        Button btnCancel = customView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnCancel.setTextColor(ContextCompat.getColor(this, textColorId));
        btnOk.setTextColor(ContextCompat.getColor(this, textColorId));
        final MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(this)
                .setHeaderColor(textColorId)
                .setIcon(icon)
                .setCustomView(customView)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

        /**
         * initialize data
         */
    public void initData() {
        // An extra the caller could not fill (the dashboard before its site data loaded) is null;
        // checkValidation then blocks the backup with its message.
        siteName = getIntent().getStringExtra(AppConstance.SITE_NAME);
        gatewayName = getIntent().getStringExtra(AppConstance.GATEWAY_NAME);
        gatewayMac = getIntent().getStringExtra(AppConstance.MAC);
        networkMac = getIntent().getStringExtra(AppConstance.NETWORK_ID);
        cloudId = getIntent().getStringExtra(AppConstance.CLOUD_ID);
        siteInstallationType = getIntent().getIntExtra(AppConstance.INSTALLATION_TYPE,0);
    }

    /**
     * initialize ui
     */
    public void initUi() {
        etSiteName = findViewById(R.id.etSiteName);
        etGatewayName = findViewById(R.id.etGatewayName);
        etNetworkId = findViewById(R.id.etNetworkId);
        btnBackup = findViewById(R.id.btnBackup);
        spinKit = findViewById(R.id.spinKit);
        tvBackupMessage = findViewById(R.id.tvBackupMessage);
        ivCloud = findViewById(R.id.ivCloud);
        ivGateway = findViewById(R.id.ivGateway);
        ivGatewayBackupDone = findViewById(R.id.ivGatewayBackupDone);
        ivBack = findViewById(R.id.ivBack);

        // Progress views stay hidden until the backup request is accepted or reported as already
        // running.
        viewVisible(false);

        etSiteName.setText(siteName);
        etGatewayName.setText(gatewayName);
        etNetworkId.setText(networkMac);

        setPressAnimationToView(btnBackup);
        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidation()) {
                    // Runs only after checkValidation passes. For example, installation type 0
                    // (extra missing) gets only the strProceedReplacement toast and sends no
                    // request; any other type goes on to initiateGatewayBackup.
                    if((siteInstallationType == AppConstance.SITE_TYPE_STRING_INVERTER)||(siteInstallationType == AppConstance.SITE_TYPE_WINDMILL)||(siteInstallationType == 0)) {
                        Toast.makeText(GatewayBackupActivity.this, R.string.strProceedReplacement, Toast.LENGTH_LONG).show();
                    } else {
                        initiateGatewayBackup();
                    }
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * change the visibility of views after initiating gateway backup
     * @param visible
     */
    public void viewVisible(boolean visible) {
        // false hides every progress view. true shows all of them except the done image and resets
        // the message color, which undoes the red set by a failed result.
        if(!visible) {
            ivCloud.setVisibility(View.GONE);
            ivGateway.setVisibility(View.GONE);
            spinKit.setVisibility(View.GONE);
            tvBackupMessage.setVisibility(View.GONE);
            ivGatewayBackupDone.setVisibility(View.GONE);
        } else {
            ivCloud.setVisibility(View.VISIBLE);
            ivGateway.setVisibility(View.VISIBLE);
            spinKit.setVisibility(View.VISIBLE);
            ivGatewayBackupDone.setVisibility(View.GONE);
            tvBackupMessage.setVisibility(View.VISIBLE);
            tvBackupMessage.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its task stops posting to this activity's views after destruction.
        stopTimerTask();
    }

    /**
     * start 10 seconds periodic timer after a 5 seconds delay
     */
    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first run comes after 5000 ms and then every 10000 ms, giving notices at 5 s, 15 s,
        // 25 s and so on until stopTimerTask. Each call makes a new Timer and task.
        timer.schedule(timerTask, 5000, 10000);
    }

    /**
     * set timer task information
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            // Runs on the Timer's own thread, so the text change is posted through handler instead
            // of touching the view here.
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        tvBackupMessage.setText(getString(R.string.strGatewayBackupTakesTime));
                    }
                });
            }
        };
    }

    /**
     * stop timer task
     */
    public void stopTimerTask() {
        // Nulling the field means repeated calls do nothing, such as onDestroy after a result has
        // already stopped the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * check validation
     * @return true or false
     */
    public boolean checkValidation() {
        // Checks run in order and stop at the first gap, so only one message shows. With both
        // cloudId and networkMac empty, the user sees only the cloud ID message.
        if (TextUtils.isEmpty(cloudId)) {
            Toast.makeText(this, getString(R.string.strCloudIdNotFound), Toast.LENGTH_SHORT).show();
            return false;
        } else if(TextUtils.isEmpty(networkMac)) {
            Toast.makeText(this, getString(R.string.strNetworkIdNotFound), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(siteName) || TextUtils.isEmpty(gatewayName)) {
            Toast.makeText(this, getString(R.string.strNotSufficientInfo), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * initiate gateway backup
     */
    public void initiateGatewayBackup() {
        // The request carries only cloudId and networkMac; the site and gateway names are checked
        // by checkValidation but only shown on screen.
        RestApiManager restApiManager = new RestApiManager(this);
        restApiManager.gatewayBackupApi(cloudId, networkMac, new ApiCallbacks() {
            @Override
            public void onSuccess(Object response) {
                // Acceptance only starts the wait. The outcome arrives later through
                // onReceivedMQTTPayload, which re-enables the button.
                viewVisible(true);
                startTimer();
                btnBackup.setEnabled(false);
                btnBackup.setClickable(false);
                btnBackup.setBackgroundColor(ContextCompat.getColor(GatewayBackupActivity.this, R.color.colorDarkGray));
            }

            @Override
            public void onFailure(int status_code) {
                Log.d(TAG, "onFailure: "+ status_code);
                // Other status codes are only logged, and the button stays enabled for another
                // try. An unauthorized code refreshes the token, and onTokenRefreshSuccess then
                // calls this method again.
                if(status_code == AppConstance.CODE_UNAUTHORIZED) {
                    tokenRefresh(AppConstance.CODE_TOKEN_FAILURE);
                }
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "onError: "+ message);
                // A deployment-running message is treated as a backup already in progress, so the
                // same waiting state appears with different text. Any other message is only
                // logged.
                if(message.equals(getString(R.string.strDeploymentRunning))) {
                    viewVisible(true);
                    tvBackupMessage.setText(getString(R.string.strGatewayBackupAlreadyRunning));
                    startTimer();
                    btnBackup.setEnabled(false);
                    btnBackup.setClickable(false);
                    btnBackup.setBackgroundColor(ContextCompat.getColor(GatewayBackupActivity.this, R.color.colorDarkGray));
                }
            }
        });
    }

    /**
     * @return current activity context
     */
    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }

}
