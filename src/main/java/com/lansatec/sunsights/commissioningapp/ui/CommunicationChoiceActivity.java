/*
 * Start screen that offers an online path and an offline path. It reads the login flag, the stored
 * SSID and the user role once in onCreate. The online button uses those values to open the site
 * list, the main screen or the login screen. The offline button always opens gateway registration.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MainActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.login.LoginActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.sites.SiteListActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

public class CommunicationChoiceActivity extends BaseUIActivity {

    private boolean isLogin;
    private String gatewayMac;
    /**
     * Holds -1 when no role is stored; see initData.
     */
    private int role;

    @Override
    protected View getView() {
        // With a null root the attach flag has no effect; the returned view is the layout's root,
        // and the base class then adds it to its container.
        return getLayoutInflater().inflate(R.layout.layout_choice_online_offline, null, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate installs the content view, so findViewById in initUi can only work
        // after this call.
        super.onCreate(savedInstanceState);
        setToolbarTitle(false,
                getResources().getString(R.string.strMainScreenTitle),
                R.color.colorSettingTitleText,
                false,
                R.drawable.ic_gateway_24dp);
        // The values are read once, here. A login or role change made on another screen is not
        // seen until this activity is created again.
        initData();
        initUi();
    }

    public void initData() {
        isLogin = PreferenceConnector.readBoolean(this, AppConstance.IS_LOGGED_IN, false);
        // Reads the same preference key that the base SSID dialog writes, so saving an SSID there
        // makes gatewayMac non-null.
        gatewayMac = PreferenceConnector.readString(this, PreferenceConnector.NETWORK_SSID, null);
        role = PreferenceConnector.readInteger(this, AppConstance.CURRENT_USER, -1);
    }

    public void initUi() {
        Button btnOnline = findViewById(R.id.btnOnline);
        Button btnOffline = findViewById(R.id.btnOffline);

        setPressAnimationToView(btnOnline);
        setPressAnimationToView(btnOffline);

        // The inspector role goes to the site list. Any other known role needs a stored "ssid" to
        // reach MainActivity. A logged-in user with role -1 or no stored "ssid" stays on this
        // screen.
        btnOnline.setOnClickListener(view -> {
            if (isLogin) {
                if (role == AppConstance.ROLE_INSPECTOR) {
                    startActivity(new Intent(CommunicationChoiceActivity.this, SiteListActivity.class));
                } else if (role != -1 && gatewayMac != null) {
                    startActivity(new Intent(CommunicationChoiceActivity.this, MainActivity.class));
                }
            } else {
                startActivity(new Intent(CommunicationChoiceActivity.this, LoginActivity.class));
            }
        });

        // Gateway registration is the screen on which the base class shows the SSID and IP/port
        // menu items.
        btnOffline.setOnClickListener(view -> startActivity(new Intent(CommunicationChoiceActivity.this, RegisterUserGatewayActivity.class)));
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        // The base menu check sees this activity, so the SSID and IP/port items are hidden on this
        // screen.
        return CommunicationChoiceActivity.this;
    }
}
