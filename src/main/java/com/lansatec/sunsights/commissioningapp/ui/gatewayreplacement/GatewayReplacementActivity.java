/*
 * Runs the replacement of a site's gateway with a new one whose identifier the user types in. Site
 * and old-gateway details arrive as intent extras; a valid new identifier is placed in a request
 * object and sent through RestApiManager. Depending on the server's answer and the site's
 * installation type, the screen then does one of three things. It may finish with the MAC as its
 * result, or write the returned inverter list to an .xls file. Otherwise it shows a progress view
 * that waits for an MQTT payload with the final outcome. Error bodies are mapped to dialogs whose
 * OK buttons may open the backup screen, resend the request as a forced replacement, or open
 * MainActivity.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewayreplacement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.mqtt.MQTTResponse;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ReplacementData;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.RequestGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.pojo.gatewayreplacement.ResponseGatewayReplacement;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.BaseActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MainActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class GatewayReplacementActivity extends BaseActivity {
    private String TAG = GatewayReplacementActivity.class.getSimpleName();
    private TextInputEditText etSiteName, etGatewayName, etGatewayMac, etNewGatewayMac;
    private TextInputLayout tilNewGatewayMac;
    private ImageView ivGateway, ivNewGateway, ivGatewayReplacementDone, ivBack;
    private Button btnGatewayReplacement;
    /**
     * Created once in initData and reused for every request; setRequestData overwrites all of its
     * fields before each send, so a forced retry carries the same MAC with only the force flag
     * changed.
     */
    private RequestGatewayReplacement requestData;
    private ResponseGatewayReplacement responseData;
    private SpinKitView spinKit;
    private TextView tvReplacementMessage;
    /**
     * gatewayMac starts as the old gateway's MAC from the intent, but each accepted response
     * replaces it with the espMac the server returns. newGatewayMac is written only by
     * checkValidation, so it holds the last input that passed validation.
     */
    private String siteName, gatewayName, gatewayMac, networkMac, cloudId, newGatewayMac;
    /**
     * siteInstallationType picks the success branch in initiateGatewayReplacement; both values
     * fall back to 0 when the extra is absent.
     */
    private int siteInstallationType, siteId;
    /**
     * Non-null only between startTimer and stopTimerTask; stopTimerTask uses the null check to
     * tell whether a timer is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Built when the activity is constructed on the main thread, so work posted here runs where
     * views may be touched; the Timer thread relies on this.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_replacement);
        // initData must run first because initUi copies siteName, gatewayName and gatewayMac into
        // the text fields.
        initData();
        initUi();
        performPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = true;
        // One denied entry marks the whole request as denied; an empty grantResults array leaves
        // permissionGranted true, so no dialog appears.
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                permissionGranted = false;
                break;
            }
        }
        if (!permissionGranted) {
            showPermissionDeniedDialog();
        }
    }

    public void showPermissionDeniedDialog() {
        // The dialog cannot be cancelled, so Retry is the only way out; recreate() runs onCreate
        // again, including the permission check.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
        builder.setMessage(getString(R.string.strAllowRequiredPermissions))
                .setTitle(getString(R.string.strNoPermission))
                .setCancelable(false)
                .setPositiveButton(R.string.strRetry, (dialog, id) ->
                        recreate());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onReceivedMQTTPayload(MQTTResponse response) {
        // Only payloads with this tag are handled; any other tag is ignored here.
        if (response.getTag().equals(AppConstance.SET_NCP_GATEWAY_EEPROM_BACKUP)) {
            tvReplacementMessage.setText(getString(R.string.strGatewayReplacementRunning));
            if (response.getPayload().getReturnStatus()) {
                // A true status whose data differs from the success string leaves the spinner and
                // timer running and waits for a later payload.
                if (response.getPayload().getData().equals(getString(R.string.strSuccess))) {
                    spinKit.setVisibility(View.GONE);
                    tvReplacementMessage.setText(getString(R.string.strGatewayReplacementSuccess));
                    ivGatewayReplacementDone.setVisibility(View.VISIBLE);
                    // An earlier failure may have left the static error image in the view.
                    ivGatewayReplacementDone.setImageResource(R.drawable.ic_done_animated);
                    // The cast relies on ic_done_animated inflating to an Animatable drawable;
                    // start() plays its animation once it is shown.
                    Animatable drawable = (Animatable) ivGatewayReplacementDone.getDrawable();
                    drawable.start();
                    stopTimerTask();
                    // Undoes the disabled, grey state the button got when the replacement began,
                    // so the user can send another request.
                    btnGatewayReplacement.setEnabled(true);
                    btnGatewayReplacement.setClickable(true);
                    btnGatewayReplacement.setBackground(getDrawable(R.drawable.button_background));
                    // SUCCESS_OK is the code the OK handler in showDialog maps to opening
                    // MainActivity with the new MAC.
                    showDialog(getString(R.string.strGatewayReplacementCompleted), R.color.colorSetupStateSuccess, getDrawable(R.drawable.ic_gateway_24dp), false, AppConstance.SUCCESS_OK);
                }
            } else {
                // The red colour stays on this view until viewVisible(true) resets it at the start
                // of the next run.
                tvReplacementMessage.setTextColor(ContextCompat.getColor(this, R.color.colorLightRed));
                tvReplacementMessage.setText(getString(R.string.strGatewayReplacementError));
                spinKit.setVisibility(View.GONE);
                ivGatewayReplacementDone.setVisibility(View.VISIBLE);
                ivGatewayReplacementDone.setImageResource(R.drawable.ic_cloud_off_red_72dp);
                btnGatewayReplacement.setEnabled(true);
                btnGatewayReplacement.setClickable(true);
                btnGatewayReplacement.setBackground(getDrawable(R.drawable.button_background));
                stopTimerTask();
                // Passes 0 as the code and no cancel button, so the OK handler in showDialog only
                // closes the dialog.
                showDialog(getString(R.string.strGatewayReplacementFail), R.color.colorLightRed, getDrawable(R.drawable.ic_cloud_off_black_24dp), false, 0);
            }
        }
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }

    @Override
    public void onTokenRefreshSuccess(int tag) {
    }

    public void initData() {
        requestData = new RequestGatewayReplacement();
        Intent intent = getIntent();
        siteName = intent.getStringExtra(AppConstance.SITE_NAME);
        gatewayName = intent.getStringExtra(AppConstance.GATEWAY_NAME);
        gatewayMac = intent.getStringExtra(AppConstance.MAC);
        // Missing string extras stay null, which checkValidation rejects for the site name,
        // gateway name and MAC; the int extras default to 0.
        networkMac = getIntent().getStringExtra(AppConstance.NETWORK_ID);
        cloudId = intent.getStringExtra(AppConstance.CLOUD_ID);
        siteId = getIntent().getIntExtra(AppConstance.SITE_ID, 0);
        siteInstallationType = getIntent().getIntExtra(AppConstance.INSTALLATION_TYPE, 0);
    }

    public void initUi() {
        etSiteName = findViewById(R.id.etSiteName);
        etGatewayName = findViewById(R.id.etGatewayName);
        etGatewayMac = findViewById(R.id.etGatewayMac);
        etNewGatewayMac = findViewById(R.id.etNewGatewayMac);
        tilNewGatewayMac = findViewById(R.id.tilNewGatewayMac);
        btnGatewayReplacement = findViewById(R.id.btnGatewayReplacement);
        ivGateway = findViewById(R.id.ivGateway);
        ivNewGateway = findViewById(R.id.ivNewGateway);
        spinKit = findViewById(R.id.spinKit);
        tvReplacementMessage = findViewById(R.id.tvReplacementMessage);
        ivGatewayReplacementDone = findViewById(R.id.ivGatewayReplacementDone);
        ivBack = findViewById(R.id.ivBack);
        // The progress views stay hidden until the server accepts a replacement that continues
        // over MQTT.
        viewVisible(false);
        setPressAnimationToView(btnGatewayReplacement);
        etSiteName.setText(siteName);
        etGatewayName.setText(gatewayName);
        etGatewayMac.setText(gatewayMac);
        btnGatewayReplacement.setOnClickListener(v -> {
            if (checkValidation()) {
                // newGatewayMac was just set by checkValidation; the first attempt always sends
                // force and reinitiation as false.
                setRequestData(newGatewayMac, cloudId, siteId, false, false);
            }
        });
        ivBack.setOnClickListener(view -> finish());
        etNewGatewayMac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Gives live feedback: the error shows while the field is non-empty with the wrong
                // length. For example, with a length of 16, 15 characters show the error and the
                // 16th clears it. An emptied field shows nothing until checkValidation reports it
                // as required.
                if (s.length() > 0 && s.length() != getResources().getInteger(R.integer.serialNumberLength))
                    tilNewGatewayMac.setError(getString(R.string.strMac16Characters));
                else
                    tilNewGatewayMac.setError(null);
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, and every caller passes those fields.
     * Each call sends a request at once, so it must not run while another replacement is in
     * progress.
     */
    public void setRequestData(String newGatewayMac, String cloudId, int siteId, boolean forceReplacement, boolean isReinitiation) {
        requestData.setEspMac(newGatewayMac);
        requestData.setReplacementId(cloudId);
        requestData.setSiteId(siteId);
        requestData.setForceReplacement(forceReplacement);
        requestData.setReinitiation(isReinitiation);
        initiateGatewayReplacement();
    }

    public boolean checkValidation() {
        // Stored in the field, not a local, because the force retry and the SUCCESS_OK navigation
        // read it later.
        newGatewayMac = etNewGatewayMac.getText().toString().trim();
        // Clears the previous error so only the current failure is shown.
        tilNewGatewayMac.setError(null);
        // Checks run in order: missing intent data gives a toast, then an empty field, then a
        // wrong length; the first failure returns false.
        if (siteName == null || gatewayName == null || gatewayMac == null) {
            Toast.makeText(this, getString(R.string.strNotSufficientInfoForReplacemet), Toast.LENGTH_SHORT).show();
            return false;
        } else if (newGatewayMac.isEmpty()) {
            tilNewGatewayMac.setError(getString(R.string.strMacRequired));
            return false;
        } else if (newGatewayMac.length() != getResources().getInteger(R.integer.serialNumberLength)) {
            tilNewGatewayMac.setError(getString(R.string.strMac16Characters));
            return false;
        }
        return true;
    }

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first update comes after 5000 ms and then every 10000 ms; each run sets the same
        // text, replacing the running message.
        timer.schedule(timerTask, 5000, 10000);
    }

    public void initializeTimerTask() {
        // TimerTask.run executes on the Timer's background thread, so the text change is posted to
        // the main-thread handler.
        timerTask = new TimerTask() {
            public void run() {
                handler.post(() -> tvReplacementMessage.setText(getString(R.string.strGatewayReplacementTakesTime)));
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a timer that may still be running so no further task is scheduled after the
        // activity is gone.
        stopTimerTask();
    }

    public void stopTimerTask() {
        // The null check lets this run before startTimer or more than once; it is called from the
        // MQTT result paths and from onDestroy.
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot schedule again, so clearing the field makes the next
            // startTimer build a fresh one.
            timer = null;
        }
    }

    public void viewVisible(boolean visible) {
        if (!visible) {
            ivNewGateway.setVisibility(View.GONE);
            ivGateway.setVisibility(View.GONE);
            spinKit.setVisibility(View.GONE);
            tvReplacementMessage.setVisibility(View.GONE);
            ivGatewayReplacementDone.setVisibility(View.GONE);
        } else {
            ivNewGateway.setVisibility(View.VISIBLE);
            ivGateway.setVisibility(View.VISIBLE);
            spinKit.setVisibility(View.VISIBLE);
            // The done icon stays hidden while running; onReceivedMQTTPayload reveals it with the
            // success or error image.
            ivGatewayReplacementDone.setVisibility(View.GONE);
            tvReplacementMessage.setVisibility(View.VISIBLE);
            // Resets the colour a failed run set to red, so a new run starts in the primary
            // colour.
            tvReplacementMessage.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    public void initiateGatewayReplacement() {
        // onError and onFailure dismiss this first; onSuccess dismisses it inside its
        // return-status branches.
        showProgressDialog(getString(R.string.strPleaseWait));
        new RestApiManager(this).gatewayReplacementApi(requestData, siteInstallationType, new ApiCallbacks() {
            @Override
            public void onSuccess(Object response) {
                // The cast assumes RestApiManager hands this callback a
                // ResponseGatewayReplacement.
                responseData = (ResponseGatewayReplacement) response;
                if (responseData != null) {
                    if (responseData.getReturnStatus()) {
                        dismissProgressDialog();
                        // From here gatewayMac holds the server's value; it is what the result
                        // intent and the force-completion navigation carry.
                        gatewayMac = responseData.getData().getEspMac();
                        // For example, forced gives export or finish. Not forced and windmill
                        // finishes at once. Not forced and string inverter exports or finishes.
                        // Any other type waits for MQTT.
                        if (responseData.getData().getForceReplacement()) {
                            if (responseData.getData().getInverterList() != null && responseData.getData().getInverterList().size() > 0) {
                                // saveToExcel ends in a completion dialog whose OK opens
                                // MainActivity, so this path does not finish the activity itself.
                                saveToExcel(responseData.getData().getInverterList());
                            } else {
                                Toast.makeText(GatewayReplacementActivity.this, getString(R.string.strInvertersNotFound), Toast.LENGTH_LONG).show();
                                // Returns the MAC to the launching activity with RESULT_OK before
                                // closing.
                                Intent intent = new Intent();
                                intent.putExtra(AppConstance.MAC, gatewayMac);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } else {
                            if (siteInstallationType == AppConstance.SITE_TYPE_WINDMILL) {
                                Toast.makeText(GatewayReplacementActivity.this, getString(R.string.strGatewayReplacementSuccess), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.putExtra(AppConstance.MAC, gatewayMac);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else if (siteInstallationType == AppConstance.SITE_TYPE_STRING_INVERTER) {
                                if (responseData.getData().getInverterList() != null && responseData.getData().getInverterList().size() > 0) {
                                    saveToExcel(responseData.getData().getInverterList());
                                } else {
                                    Toast.makeText(GatewayReplacementActivity.this, getString(R.string.strInvertersNotFound), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent();
                                    intent.putExtra(AppConstance.MAC, gatewayMac);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            } else {
                                // Replacement continues on the gateway; progress arrives via MQTT
                                viewVisible(true);
                                tvReplacementMessage.setText(getString(R.string.strGatewayReplacementRunning));
                                startTimer();
                                btnGatewayReplacement.setEnabled(false);
                                btnGatewayReplacement.setClickable(false);
                                btnGatewayReplacement.setBackgroundColor(ContextCompat.getColor(GatewayReplacementActivity.this, R.color.colorDarkGray));
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(GatewayReplacementActivity.this, getString(R.string.strGatewayReplacementError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onError(String errorResponse) {
                dismissProgressDialog();
                GsonBuilder builder = new GsonBuilder();
                builder.serializeNulls();
                // The error body is parsed as the normal response type. The code comes from data
                // and the message from the first error list entry. A text that is no such body (a
                // failed connection or another server fault) is shown as it is.
                ResponseGatewayReplacement parsedError;
                try {
                    parsedError = builder.create().fromJson(errorResponse, ResponseGatewayReplacement.class);
                } catch (JsonSyntaxException e) {
                    parsedError = null;
                }
                if (parsedError == null || parsedError.getData() == null) {
                    Toast.makeText(GatewayReplacementActivity.this, errorResponse, Toast.LENGTH_SHORT).show();
                    return;
                }
                ReplacementData data = parsedError.getData();
                int enumvalue = data.getErrorCodeEnumsValue();
                // Example: an error list of ["Gateway offline"] gives that text; a null or empty
                // list gives the generic replacement error string.
                String message = parsedError.getErrorList() == null || parsedError.getErrorList().isEmpty()
                        ? getString(R.string.strGatewayReplacementError) : parsedError.getErrorList().get(0);
                // Each known code maps to a red-headed dialog with its own icon, except
                // WHITE_LIST_DEVICE in grey and one NO_DATA_AVAILABLE case in green. Every one
                // passes enumvalue so the OK handler can react to it.
                switch (enumvalue) {
                    case AppConstance.DEVICE_OFFLINE:
                        showDialog(message, R.color.colorLightRed, getDrawable(R.drawable.ic_gateway_24dp), false, enumvalue);
                        break;
                    case AppConstance.NO_DEVICE_AVAILABLE:
                        showDialog(message, R.color.colorLightRed, getDrawable(R.drawable.ic_close_white), false, enumvalue);
                        break;
                    case AppConstance.DEPLOYMENT_RUNNING:
                        showDialog(message, R.color.colorLightRed, getDrawable(R.drawable.ic_warning_black_24dp), false, enumvalue);
                        break;
                    case AppConstance.NO_DATA_AVAILABLE:
                        // errorData true offers a backup: no cancel button, and OK opens
                        // GatewayBackupActivity. False offers a forced replacement with a cancel
                        // button, and OK leads to the force warning.
                        if (data.getErrorData())
                            showDialog(getString(R.string.strTakeBackup), R.color.colorSetupStateSuccess, getDrawable(R.drawable.ic_cloud_queue_black_24dp), false, enumvalue);
                        else
                            showDialog(getString(R.string.strForceReplacement), R.color.colorLightRed, getDrawable(R.drawable.ic_cloud_queue_black_24dp), true, enumvalue);
                        break;
                    case AppConstance.DEVICE_ALREADY_EXISTS:
                        showDialog(message, R.color.colorLightRed, getDrawable(R.drawable.ic_gateway_24dp), false, enumvalue);
                        break;
                    case AppConstance.NETWORK_NOT_FOUND:
                        showDialog(message, R.color.colorLightRed, getDrawable(R.drawable.ic_disable_wifi_24dp), false, enumvalue);
                        break;
                    case AppConstance.WHITE_LIST_DEVICE:
                        showDialog(message, R.color.colorDarkGray, getDrawable(R.drawable.ic_gateway_24dp), false, enumvalue);
                        break;
                    // Codes not listed here only produce a toast, with no dialog.
                    default:
                        Toast.makeText(GatewayReplacementActivity.this, "Message : " + message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // A failure status only closes the progress dialog; the user gets no message.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Writes one sheet with a header in row 0 and one inverter MAC per following row; a list of
     * two entries fills rows 0 to 2.
     */
    private void saveToExcel(List<String> invertersList) {
        if (invertersList != null) {
            Workbook workbook = new HSSFWorkbook();
            Sheet sheet = workbook.createSheet(getString(R.string.strInverterList));
            Row row = sheet.createRow(0);
            Cell cell = row.createCell(0);
            cell.setCellValue(getString(R.string.strInverterMacId));
            for (int i = 0; i < invertersList.size(); i++) {
                row = sheet.createRow(i + 1);
                cell = row.createCell(0);
                cell.setCellValue(invertersList.get(i));
            }
            // The folder sits under the app's external files directory, named after the app; mkdir
            // creates only this last level.
            File directory = new File(getCurrentActivity().getExternalFilesDir(null).toString() + "/" + getString(R.string.app_name));
            if (!directory.exists()) {
                directory.mkdir();
            }
            // The fixed name means every export overwrites the previous Inverters.xls, since
            // FileOutputStream truncates an existing file.
            File file = new File(directory, "Inverters.xls");
            try {
                // A failure here is only logged; the write below is still attempted.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                workbook.write(fos);
                fos.close();
                // The completion dialog appears only after the workbook is written; any exception
                // is logged and the screen stays as it is with no dialog.
                showForceWarningDialog(getString(R.string.strForceGatewayReplacementSuccess), R.color.colorSetupStateSuccess, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * errorCodeEnum decides what OK does. The dialog is cancellable and auto-dismisses, so closing
     * it any other way skips that action. btnCancel gets no listener in this method.
     */
    public void showDialog(String message, int color, Drawable drawable, boolean cancelVisible, int errorCodeEnum) {
        View customView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        tvTitle.setText(message);
        Button btnOk = (Button) customView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) customView.findViewById(R.id.btnCancel);
        if (!cancelVisible)
            btnCancel.setVisibility(View.GONE);
        btnCancel.setTextColor(ContextCompat.getColor(this, color));
        btnOk.setTextColor(ContextCompat.getColor(this, color));
        MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(GatewayReplacementActivity.this)
                .setHeaderColor(color)
                .setIcon(drawable)
                .setCustomView(customView)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();
        // The listener is attached after build() because it needs the dialog reference to dismiss
        // it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only NO_DATA_AVAILABLE and SUCCESS_OK trigger navigation. Any other code just
                // closes the dialog.
                switch (errorCodeEnum) {
                    case AppConstance.NO_DATA_AVAILABLE:
                        // cancelVisible is true only in the force-replacement offer for
                        // NO_DATA_AVAILABLE, so it tells that offer apart from the backup offer.
                        if (cancelVisible) {
                            showForceWarningDialog(getString(R.string.strForceBackupWarning), R.color.colorLightRed, false);
                        } else {
                            // Hands the same site and gateway details to the backup screen, with
                            // gatewayMac as last set, and closes this one.
                            Intent intent = new Intent(GatewayReplacementActivity.this, GatewayBackupActivity.class);
                            intent.putExtra(AppConstance.SITE_NAME, siteName);
                            intent.putExtra(AppConstance.INSTALLATION_TYPE, siteInstallationType);
                            intent.putExtra(AppConstance.GATEWAY_NAME, gatewayName);
                            intent.putExtra(AppConstance.MAC, gatewayMac);
                            intent.putExtra(AppConstance.NETWORK_ID, networkMac);
                            intent.putExtra(AppConstance.CLOUD_ID, cloudId);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    case AppConstance.SUCCESS_OK:
                        Intent intent = new Intent(GatewayReplacementActivity.this, MainActivity.class);
                        // Sends the typed new MAC, while the forced-completion path in
                        // showForceWarningDialog sends the server-returned gatewayMac.
                        intent.putExtra(AppConstance.MAC, newGatewayMac);
                        startActivity(intent);
                        finish();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Not cancellable and not auto-dismissed, so it closes only through the OK handler below,
     * which dismisses it after acting.
     */
    public void showForceWarningDialog(String message, int color, boolean isForceCompleted) {
        View customView = getLayoutInflater().inflate(R.layout.layout_dialog, null);
        TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        tvTitle.setText(message);
        Button btnOk = (Button) customView.findViewById(R.id.btnOk);
        Button btnCancel = (Button) customView.findViewById(R.id.btnCancel);
        btnCancel.setTextColor(ContextCompat.getColor(this, color));
        btnOk.setTextColor(ContextCompat.getColor(this, color));
        MaterialStyledDialog dialog = new MaterialStyledDialog.Builder(GatewayReplacementActivity.this)
                .setHeaderColor(color)
                .setIcon(R.drawable.ic_warning_black_24dp)
                .setCustomView(customView)
                .withIconAnimation(false)
                .setCancelable(false)
                .autoDismiss(false)
                .build();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True after a forced export completed, which opens MainActivity. False is the
                // confirmation before forcing, which resends the request with forceReplacement
                // true. An accepted forced request then comes back through saveToExcel or a finish
                // with the MAC.
                if (isForceCompleted) {
                    Intent intent = new Intent(GatewayReplacementActivity.this, MainActivity.class);
                    intent.putExtra(AppConstance.MAC, gatewayMac);
                    startActivity(intent);
                    finish();
                } else {
                    setRequestData(newGatewayMac, cloudId, siteId, true, false);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
