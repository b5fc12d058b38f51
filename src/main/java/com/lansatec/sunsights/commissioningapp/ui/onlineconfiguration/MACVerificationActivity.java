package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

/**
 * Asks a logged-in user who is not an inspector for the gateway MAC. A MAC of the right length is
 * stored as the gateway MAC (pref "ssid", read by the first screen and the dashboard) and opens
 * MainActivity with it under "mac".
 */
public class MACVerificationActivity extends AppCompatActivity {

    private TextInputEditText etMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mac_verification);

        etMac = findViewById(R.id.etMac);
        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> verifyMac());
    }

    public void verifyMac() {
        String mac = etMac.getText().toString().trim();
        if (mac.isEmpty()) {
            etMac.setError(getString(R.string.strMacRequired));
        } else if (mac.length() != getResources().getInteger(R.integer.serialNumberLength)) {
            etMac.setError(getString(R.string.strMac16Characters));
        } else {
            PreferenceConnector.writeString(this, PreferenceConnector.NETWORK_SSID, mac);
            Intent intent = new Intent(MACVerificationActivity.this, MainActivity.class);
            intent.putExtra(AppConstance.MAC, mac);
            startActivity(intent);
            finish();
        }
    }
}
