package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.ui.BaseActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

/**
 * Main screen of the cloud half for roles other than inspector: hosts the gateway dashboard and
 * takes the gateway MAC the change-gateway dialog hands back.
 */
public class MainActivity extends BaseActivity implements GatewayMacDialogFragment.DialogListener {

    private FragmentDashboard fragmentDashboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_main);

        fragmentDashboard = FragmentDashboard.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flDashboard, fragmentDashboard)
                .commit();
    }

    /**
     * The entered MAC becomes the stored gateway ("ssid") and the dashboard loads for it.
     */
    @Override
    public void onFinishEditDialog(String inputText) {
        PreferenceConnector.writeString(this, PreferenceConnector.NETWORK_SSID, inputText);
        fragmentDashboard.gatewayMac = inputText;
        fragmentDashboard.getWidgetsData(inputText);
    }

    @Override
    public void onTokenRefreshSuccess(int code) {
        // 101: a dashboard request failed with 401; load it again with the new token.
        if (code == AppConstance.CODE_TOKEN_FAILURE) {
            fragmentDashboard.getWidgetsData(fragmentDashboard.gatewayMac);
        }
    }

    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }
}
