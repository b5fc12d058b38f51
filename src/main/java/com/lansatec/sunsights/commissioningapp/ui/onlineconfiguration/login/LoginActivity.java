/*
 * Login screen that prefills stored credentials, checks the entered user name and password, and
 * calls the authentication API on a separate thread. On success it keeps a progress dialog up for
 * five seconds. It then saves the role, logged-in flag, user name and token through
 * PreferenceConnector and keeps the password in AppConstance.LOGIN_PASSWORD. Finally it opens the
 * site list for inspectors or MAC verification for any other role. onCreate must run initData
 * before initUi, because initUi writes the loaded values into the fields.
 */
package com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.pojo.token.TokenResponse;
import com.lansatec.sunsights.commissioningapp.rest.ApiCallbacks;
import com.lansatec.sunsights.commissioningapp.rest.RestApiManager;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.MACVerificationActivity;
import com.lansatec.sunsights.commissioningapp.ui.onlineconfiguration.sites.SiteListActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.NetworkUtils;
import com.lansatec.sunsights.commissioningapp.utils.PreferenceConnector;

public class LoginActivity extends AppCompatActivity {

    /**
     * userName and password hold the preference values loaded by initData; they are null when
     * nothing is stored.
     */
    private String TAG = LoginActivity.class.getSimpleName(),
            userName, password;
    private TextInputLayout tilUserName, tilPassword;
    private TextInputEditText etUserName, etPassword;
    private Button btnLogin;
    /**
     * Role id from the latest successful login. checkRoleAndGoToNext routes by it, so it must be
     * set before that call.
     */
    int currentUserRole; 
    private ProgressDialog progressDialog;
    private RestApiManager restApiManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initData();
        initUi();
    }

    //method to initialise data
    public void initData() {

        restApiManager = new RestApiManager(this);

        // The null default means a field starts empty when no value is stored.
        userName = PreferenceConnector.readString(this, AppConstance.PRE_USER_NAME, null);
        password = PreferenceConnector.readString(this, AppConstance.PRE_PASSWORD, null);
    }

    //method for set pressAnimationToView on views
    public void setPressAnimationToView(final View view) {

        // Scales the view to 90% while it is pressed and back to full size on release or cancel.
        // Returning false leaves the event unconsumed, so the normal click still fires.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setScaleX((float) 0.90);
                        view.setScaleY((float) 0.90);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setScaleX(1);
                        view.setScaleY(1);
                        break;
                }
                return false;
            }
        });
    }

    //method to show progress dialog with message
    public void showProgressDialog(final String message) {

        // Runs through runOnUiThread so callers on any thread can use it. Each call creates a new
        // dialog and overwrites the field, so dismissProgressDialog closes only the latest one.
        runOnUiThread(() -> {
            progressDialog = new ProgressDialog(LoginActivity.this, R.style.TransparentProgressDialogTheme);
            progressDialog.setMessage(message);
            progressDialog.show();
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Shrinks the dialog window to wrap its content.
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        });
    }

    //method to dismiss progress dialog
    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            // The null check covers a failure or error that arrives before any dialog was created.
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    //method to initialize the ui
    public void initUi() {

        tilUserName = findViewById(R.id.tilUserName);
        tilPassword = findViewById(R.id.tilPassword);

        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());

        etUserName.setText(userName);
        etPassword.setText(password);

        btnLogin = findViewById(R.id.btnLogin);
        setPressAnimationToView(btnLogin);
        btnLogin.setOnClickListener(v -> {
            getLogin();
        });
    }

    //method to call login api
    public void getLogin() {

        if (isValidInfo()) {
            // The network check and the API call run on a new thread rather than on the main
            // thread.
            new Thread(() -> {
                if (new NetworkUtils().isInternetAvailable()) {
                    // The fields are read again and trimmed, as isValidInfo checked them, so
                    // leading and trailing spaces never reach the authentication call.
                    String enteredUserName = etUserName.getText().toString().trim();
                    String enteredPassword = etPassword.getText().toString().trim();
                    restApiManager.authenticationApi(enteredUserName, enteredPassword, new ApiCallbacks() {
                        @Override
                        public void onSuccess(Object result) {

                            showProgressDialog(getString(R.string.strPleaseWait));

                            Handler handler = new Handler();
                            // Saving and navigation happen 5000 ms after success, with the
                            // please-wait dialog shown in the meantime.
                            handler.postDelayed(() -> {

                                TokenResponse tokenResponse = (TokenResponse) result;
                                PreferenceConnector.writeInteger(LoginActivity.this, AppConstance.CURRENT_USER, tokenResponse.getRoleId());
                                // Set before checkRoleAndGoToNext, which routes by this field.
                                currentUserRole = tokenResponse.getRoleId();
                                PreferenceConnector.writeBoolean(LoginActivity.this, AppConstance.IS_LOGGED_IN, true);
                                PreferenceConnector.writeString(LoginActivity.this, AppConstance.PRE_USER_NAME, enteredUserName);
                                // The password is kept only in this static field; the preferences
                                // receive the user name but not the password.
                                AppConstance.LOGIN_PASSWORD = enteredPassword;
                                PreferenceConnector.saveTokenData(LoginActivity.this, AppConstance.TOKEN_DATA, tokenResponse);
                                dismissProgressDialog();
                                checkRoleAndGoToNext();

                            }, 5000);
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(String message) {
                            dismissProgressDialog();
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                   

                } else {
                    // Toasts need the UI thread, and this branch runs on the worker thread.
                    runOnUiThread(() -> Toast.makeText(LoginActivity.this, getString(R.string.strCheckInternetConnection), Toast.LENGTH_SHORT).show());
                }
            }).start();
        }
    }

    final void checkRoleAndGoToNext() {

        // Only ROLE_INSPECTOR goes to the site list; every other role id goes to MAC verification.
        // In both cases finish removes the login screen from the back stack.
        if (currentUserRole == AppConstance.ROLE_INSPECTOR) {
            startActivity(new Intent(LoginActivity.this, SiteListActivity.class));
            finish();
        } else {
            startActivity(new Intent(LoginActivity.this, MACVerificationActivity.class));
            finish();
        }
    }

    public boolean isValidInfo() {

        // Trimming means input made only of spaces counts as empty. The user name is checked
        // first, so when both are empty only the user name message appears.
        String enteredUserName = etUserName.getText().toString().trim();
        String enteredPassword = etPassword.getText().toString().trim();

        if (enteredUserName.isEmpty()) {
            Toast.makeText(this, getString(R.string.strUsernameRequired), Toast.LENGTH_SHORT).show();
            return false;
        } else if (enteredPassword.isEmpty()) {
            Toast.makeText(this, getString(R.string.strPasswordRequired), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
