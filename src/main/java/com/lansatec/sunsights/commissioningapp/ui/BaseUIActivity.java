/*
 * Base screen that puts each subclass's content view under a shared toolbar and offers dialogs for
 * editing stored network settings. In onCreate it reads the saved network SSID, password, IP and
 * port from preferences, wires the custom toolbar views, and then puts the subclass's getView()
 * result into the container. Subclasses call setToolbarTitle to switch the toolbar between a plain
 * title and a consumption value. The options menu shows the SSID and IP/port edit items only when
 * getCurrentActivity() is a RegisterUserGatewayActivity. Each dialog writes the trimmed input both
 * to its fields and to preferences, so the next time a dialog opens it shows the last saved
 * values.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

public abstract class BaseUIActivity extends Base {

    private Toolbar toolbar;
    private AppCompatTextView txtAppTitle, txtTotalConsumptionValue;
    private LinearLayout containerForConsumedValues;

    /**
     * Subclasses pass this as the result code to setResult; TAG_QR_MANUAL_ENTRY and TAG_QR_RESULT
     * are the extra keys used on that result.
     */
    protected final int QR_SCAN_RESULT_CODE = 999;

    protected final String TAG_QR_MANUAL_ENTRY = "is_manual";

    protected final String TAG_QR_RESULT = "qr_result";

    private AppCompatImageView imgOfTitle;

    private String userName, password;
    private String networkSSID, networkPass;
    private String ip, port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // These two values are read here but never used by the code below.
        userName = PreferenceConnector.readString(this, AppConstance.PRE_USER_NAME, "exampleUser");
        password = PreferenceConnector.readString(this, AppConstance.PRE_PASSWORD, "<device-password>");

        // A null default leaves networkSSID null when nothing is stored; the SSID dialog then
        // shows an empty field, because setText(null) sets empty text.
        networkSSID = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_SSID, null);
        networkPass = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_PASSWORD, "<network-password>");
        ip = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_IP, AppConstance.DEFAULT_IP);
        port = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_PORT, AppConstance.DEFAULT_PORT);

        toolbar = findViewById(R.id.toolbarOfApplication);
        setSupportActionBar(toolbar);
        txtAppTitle = toolbar.findViewById(R.id.txtAppTitle);
        containerForConsumedValues = toolbar.findViewById(R.id.containerForConsumedValues);
        txtTotalConsumptionValue = toolbar.findViewById(R.id.txtTotalConsumptionValue);
        imgOfTitle = toolbar.findViewById(R.id.imgOfTitle);
        imgOfTitle.setVisibility(View.GONE);
        // getSupportActionBar() is non-null here because setSupportActionBar ran above. The
        // built-in title is hidden because txtAppTitle shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        FrameLayout frameLayout = findViewById(R.id.container);
        frameLayout.setClickable(true);
        // Clearing the container first leaves exactly one child, the subclass view. getView() runs
        // inside super.onCreate, so views a subclass inflates there can be used once its own
        // super.onCreate call returns.
        frameLayout.removeAllViews();
        frameLayout.addView(getView());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called once from onCreate, before the subclass's onCreate body runs. It must return a view
     * that has no parent.
     */
    protected abstract View getView();

    /**
     * titleColor only applies in consumption mode. The image is never hidden here: once a call
     * makes it visible, later calls with isImageToBeDisplayedIsVisible false leave it visible.
     */
    public void setToolbarTitle(boolean isShowingConsumedValue, String title, int titleColor, boolean isImageToBeDisplayedIsVisible, int resId) {
        if (isShowingConsumedValue) {
            containerForConsumedValues.setVisibility(View.VISIBLE);
            txtAppTitle.setVisibility(View.GONE);
            txtTotalConsumptionValue.setText(title);
            txtTotalConsumptionValue.setTextColor(titleColor);
        } else {
            if (isImageToBeDisplayedIsVisible) {
                imgOfTitle.setVisibility(View.VISIBLE);
                imgOfTitle.setImageResource(resId);
            }
            containerForConsumedValues.setVisibility(View.GONE);
            txtAppTitle.setVisibility(View.VISIBLE);
            txtAppTitle.setText(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        // instanceof also matches subclasses of RegisterUserGatewayActivity. On any other screen
        // both edit items stay in the menu but are hidden.
        if (!(getCurrentActivity() instanceof RegisterUserGatewayActivity)) {
            MenuItem itemIpPort = menu.findItem(R.id.mnEditIpPort);
            MenuItem itemSSIDPassword = menu.findItem(R.id.mnEditSsidpass);
            itemSSIDPassword.setVisible(false);
            itemIpPort.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnEditSsidpass:
                // Passing the fields rather than re-reading preferences works because the OK
                // handlers update the fields and preferences together.
                dialogSSIDPassword(networkSSID, networkPass);
                return true;
            case R.id.mnEditIpPort:
                dialogIpPort(ip, port);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the socket-connection layout: its IP field holds the SSID and its port field holds
     * the password. Unlike dialogIpPort, this method does not change the hints.
     */
    public void dialogSSIDPassword(String network, String networkPassword) {
        MaterialStyledDialog dialog = null;

        View dialogLayout = getLayoutInflater().inflate(R.layout.activity_socket_connection, null);
        EditText userInputSSID = dialogLayout.findViewById(R.id.etIp);
        EditText userInputPassword = dialogLayout.findViewById(R.id.etPort);

        userInputSSID.setText(network);
        userInputPassword.setText(networkPassword);

        // Moving the cursor to the end of the prefilled text lets the user append to it or delete
        // from the end.
        userInputSSID.setSelection(userInputSSID.getText().length());
        userInputPassword.setSelection(userInputPassword.getText().length());

        Button btnOk = dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);

        dialog = new MaterialStyledDialog.Builder(BaseUIActivity.this)
                .setHeaderColor(R.color.colorPrimaryVeryDark)
                .setIcon(R.drawable.ic_edit_white_24dp)
                .setCustomView(dialogLayout)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();

        // The lambdas below need an effectively final reference, and dialog is assigned twice, so
        // it is copied here.
        final MaterialStyledDialog mDialog = dialog;

        btnOk.setOnClickListener(view -> {
            // Empty input is still saved, as an empty string. Cancel or dismissing the dialog
            // leaves the fields and preferences as they were.
            networkSSID = userInputSSID.getText().toString().trim();
            networkPass = userInputPassword.getText().toString().trim();
            PreferenceConnector.writeString(BaseUIActivity.this, PreferenceConnector.NETWORK_SSID, networkSSID);
            PreferenceConnector.writeString(BaseUIActivity.this, PreferenceConnector.NETWORK_PASSWORD, networkPass);
            mDialog.dismiss();
        });

        btnCancel.setOnClickListener(view -> mDialog.dismiss());
        // Keeps the soft keyboard closed when the dialog first opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
    }

    /**
     * This dialog edits the IP and port, and sets the hints to match.
     */
    public void dialogIpPort(String currentIp, String currentPort) {
        MaterialStyledDialog dialog = null;

        View dialogLayout = getLayoutInflater().inflate(R.layout.activity_socket_connection, null);

        TextInputLayout tilIp = dialogLayout.findViewById(R.id.tilIp);
        TextInputLayout tilPort = dialogLayout.findViewById(R.id.tilPort);

        TextInputEditText userInputIp = dialogLayout.findViewById(R.id.etIp);
        TextInputEditText userInputPort = dialogLayout.findViewById(R.id.etPort);

        tilIp.setHint(getString(R.string.strIpAddress));
        tilPort.setHint(getString(R.string.strPort));

        userInputIp.setText(currentIp);
        userInputPort.setText(currentPort);

        userInputIp.setSelection(userInputIp.getText().length());
        userInputPort.setSelection(userInputPort.getText().length());

        Button btnOk = dialogLayout.findViewById(R.id.btnOk);
        Button btnCancel = dialogLayout.findViewById(R.id.btnCancel);

        dialog = new MaterialStyledDialog.Builder(BaseUIActivity.this)
                .setHeaderColor(R.color.colorPrimaryVeryDark)
                .setIcon(R.drawable.ic_edit_white_24dp)
                .setCustomView(dialogLayout)
                .withIconAnimation(false)
                .setCancelable(true)
                .autoDismiss(true)
                .build();

        final MaterialStyledDialog mDialog = dialog;

        btnOk.setOnClickListener(view -> {
            ip = userInputIp.getText().toString().trim();
            port = userInputPort.getText().toString().trim();
            PreferenceConnector.writeString(BaseUIActivity.this, PreferenceConnector.NETWORK_IP, ip);
            PreferenceConnector.writeString(BaseUIActivity.this, PreferenceConnector.NETWORK_PORT, port);
            mDialog.dismiss();
        });

        btnCancel.setOnClickListener(view -> mDialog.dismiss());
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
    }


}
