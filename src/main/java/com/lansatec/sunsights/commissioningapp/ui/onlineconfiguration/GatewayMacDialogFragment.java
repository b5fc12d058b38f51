/*
 * Shows a dialog with a text field for a gateway MAC, prefilled from the MAC argument when that
 * argument is present and non-empty. Pressing OK passes the trimmed text to the host activity
 * through DialogListener and closes the dialog. The host must implement DialogListener, or the
 * cast in the click handler throws ClassCastException.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;

public class GatewayMacDialogFragment extends DialogFragment {

    public GatewayMacDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Returns the default dialog; its content comes from onCreateView.
        return super.onCreateDialog(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_mac_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextInputEditText etMac = view.findViewById(R.id.etMac);


        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(AppConstance.MAC))) {
            etMac.setText(getArguments().getString(AppConstance.MAC));
        }


        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogListener listener = (DialogListener) getActivity();
                // Surrounding whitespace is trimmed, and an empty entry is still passed on.
                listener.onFinishEditDialog(etMac.getText().toString().trim());
                dismiss();


            }
        });


    }


    /**
     * Implemented by the host activity to receive the entered MAC.
     */
    public interface DialogListener {
        void onFinishEditDialog(String inputText);
    }
}
