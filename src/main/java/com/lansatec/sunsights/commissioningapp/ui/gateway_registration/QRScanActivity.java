package com.lansatec.sunsights.commissioningapp.ui.gateway_registration;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScanActivity extends BaseUIActivity implements ZXingScannerView.ResultHandler {

    private String TAG = QRScanActivity.class.getSimpleName();

    private View containerView;
    private ZXingScannerView scannerView;
    private RelativeLayout relative_scanner_holder;
    private AppCompatButton btnManualEntry;

    private final int MY_PERMISSIONS_REQUEST_CAMERA = 0;
    private boolean isManualEntry = false;
    private final Handler cameraStartHandler = new Handler();

    @Override
    protected View getView() {
        // containerView is assigned here, inside the base onCreate, so it is non-null by the time
        // this class's onCreate body runs.
        containerView = getLayoutInflater().inflate(R.layout.activity_qrscan, null, true);
        return containerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Programmatically initialize the scanner view
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        contentFrame.addView(scannerView);
        // checkCameraPermission uses mContext. It is called from onStart, which always runs after
        // this assignment.
        mContext = this;
        relative_scanner_holder = containerView.findViewById(R.id.relative_scanner_holder);
        setToolbarTitle(false, getResources().getString(R.string.strGatewayQRScanning), R.color.colorSettingTitleText, false, R.drawable.ic_notify_me_when_title);
        btnManualEntry = containerView.findViewById(R.id.btnManualEntry);
        AppCompatImageView imgClose = containerView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(view -> leaveActivity());
        setPressAnimationToView(btnManualEntry);
        btnManualEntry.setOnClickListener(view -> {
            this.isManualEntry = true;
            Intent resultIntent = new Intent();
            resultIntent.putExtra(TAG_QR_MANUAL_ENTRY, this.isManualEntry);
            setResult(QR_SCAN_RESULT_CODE, resultIntent);
            leaveActivity();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkCameraPermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On a restart, onRestart runs before onStart. onStart then calls checkCameraPermission,
        // which keeps this scannerView, as it is already in the holder.
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();          // Start camera on restart
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A camera start still pending from onStart is dropped. onRestart starts the camera again.
        cameraStartHandler.removeCallbacksAndMessages(null);
        scannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result result) {
        // Only a code of exactly 12 characters is returned. Shorter or longer text keeps the
        // scanner open.
        if (result.getText().length() == 12) {
            // Return the scanned code to the caller
            Intent resultIntent = new Intent();
            resultIntent.putExtra(TAG_QR_RESULT, result.getText());
            setResult(QR_SCAN_RESULT_CODE, resultIntent);
            finish();
        } else {
            showToastLikePopup(getResources().getString(R.string.strInvalidQRCode), true);
            // Resume scanning for another code
            scannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The permission request is handled in checkCameraPermission.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Unlike the already-granted path, the camera starts here immediately, without
                    // the 500 ms delay.
                    scannerView = new ZXingScannerView(QRScanActivity.this.mContext);
                    this.relative_scanner_holder.addView(scannerView);
                    scannerView.setResultHandler(this);
                    scannerView.startCamera();
                } else {
                    displayDialog(getResources().getString(R.string.strMsgAllowCameraPermission), false);
                }
            }
        }
    }

    private void displayDialog(String message, boolean isCloseActivity) {
        // Shown when the camera permission is denied, to ask for it again
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext, R.style.MyAlertDialogTheme);
        builder.setMessage(message);
        // "Yes" runs the permission check again, which requests the permission if it is still not
        // granted.
        builder.setPositiveButton(getString(R.string.strYes), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            checkCameraPermission();
        });
        builder.setNegativeButton(getString(R.string.strCancel), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else if (scannerView.getParent() != relative_scanner_holder) {
            // Only the first start adds a scanner view. Later starts keep it, and onRestart has
            // started its camera.
            scannerView = new ZXingScannerView(QRScanActivity.this.mContext);
            this.relative_scanner_holder.addView(scannerView);
            scannerView.setResultHandler(this);
            // The Handler is created on the UI thread with the activity, so the delayed start also
            // runs on that thread. The camera starts and autofocus is enabled 500 ms after the view
            // is added, unless onPause came first.
            cameraStartHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scannerView.startCamera();
                    scannerView.setAutoFocus(true);
                }
            }, 500);
        }
    }

    private void leaveActivity() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return QRScanActivity.this;
    }
}
