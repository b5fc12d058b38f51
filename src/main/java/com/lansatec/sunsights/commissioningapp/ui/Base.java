/*
 * Abstract activity base that gathers UI helpers shared by the app's screens. It handles
 * screen-to-screen navigation with slide animations, a press-scale effect, and a bottom,
 * toast-like dialog used to display errors received through ErrorListener. It also requests at
 * runtime the dangerous permissions the manifest declares. Subclasses supply getCurrentActivity,
 * which serves as the context for the intents and dialogs built here. A single acknowledgement
 * dialog is shared: it is replaced on each new message and dismissed on navigation and in onStop.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.callbacks.ErrorListener;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Base extends AppCompatActivity implements ErrorListener {
    protected static Context mContext;
    /**
     * Acts as a filter in performPermissionCheck. A manifest permission is checked and requested
     * only if it also appears in this array.
     */
    public static String[] dangerPermissionsList = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.USE_SIP",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    /**
     * Set to true by requiredLogoff; nothing in this class resets it.
     */
    protected boolean isSessionExpire = false;


    /**
     * At most one popup exists at a time. showToastLikePopup replaces it, and dismissACK closes
     * it.
     */
    private Dialog infoAcknowledgmentDialog;
    private CommonUtils objCommonUtils = CommonUtils.getInstance();

    /**
     * The popup is dismissed first so it does not outlive the activity that is about to finish.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity on the stack and
     * drops everything above it. The animation pair depends on direction: forward slides in from
     * the right, backward from the left. finish() then removes the current screen.
     */
    public void startNewActivity(Class<?> classToStart, boolean directionForward) {

        dismissACK();
        objCommonUtils.initiateGC();

        Intent objIntent = new Intent(getCurrentActivity(), classToStart);
        objIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(objIntent);
        if (directionForward) {
            // overridePendingTransition has to follow startActivity directly to apply to this
            // transition.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    protected abstract AppCompatActivity getCurrentActivity();

    /**
     * The view shrinks to 90% on touch-down and returns to full size on up or cancel. Every branch
     * returns false, so the touch is not consumed and click listeners still fire.
     */
    public void setPressAnimationToView(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setScaleX(0.9f);
                        view.setScaleY(0.9f);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        return false;

                }
                return false;
            }
        });
    }


    /**
     * Any exception during dismissal is printed and swallowed, so callers such as onStop never
     * fail here.
     */
    protected void dismissACK() {
        try {
            if (infoAcknowledgmentDialog != null && infoAcknowledgmentDialog.isShowing()) {
                infoAcknowledgmentDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method show Toast like Popup
     *
     * @param msg     Message to be displayed to user
     * @param isError Whether the message is an error; selects the popup background colour.
     */
    protected void showToastLikePopup(final String msg, final boolean isError) {
        // Posting to the UI thread makes this safe to call from background callbacks, since
        // dialogs must be built on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The previous popup is closed and cleared before a new one is built, so two
                    // messages never stack.
                    if (infoAcknowledgmentDialog != null && infoAcknowledgmentDialog.isShowing()) {
                        infoAcknowledgmentDialog.dismiss();
                        infoAcknowledgmentDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                infoAcknowledgmentDialog = new Dialog(getCurrentActivity(), android.R.style.Theme_Material_Dialog_NoActionBar);
                infoAcknowledgmentDialog.setOwnerActivity(getCurrentActivity());
                infoAcknowledgmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                infoAcknowledgmentDialog.getWindow().setGravity(Gravity.BOTTOM);
                // The bottom entry animation is set on the window attributes before the dialog is
                // shown.
                infoAcknowledgmentDialog.getWindow().getAttributes().windowAnimations = R.style.openFromBottomAnimation;

                View viewPopUp = View.inflate(getCurrentActivity(), R.layout.dialog_acknowledgement_message, null);

                if (isError) {
                    viewPopUp.setBackgroundResource(R.color.colorSetupStateFailed);
                } else {
                    viewPopUp.setBackgroundResource(R.color.colorSetupStateSuccess);
                }

                ((AppCompatTextView) viewPopUp.findViewById(R.id.txtMessage)).setText(msg);


                // The content fills the dialog, but the window itself wraps its content, so the
                // popup is sized to the message text.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                infoAcknowledgmentDialog.setContentView(viewPopUp, layoutParams);
                infoAcknowledgmentDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);


                try {
                    infoAcknowledgmentDialog.setCancelable(true);
                    infoAcknowledgmentDialog.setCanceledOnTouchOutside(true);
                    WindowManager.LayoutParams wmlp = infoAcknowledgmentDialog.getWindow().getAttributes();
                    wmlp.gravity = Gravity.BOTTOM;
                    // With gravity BOTTOM, y is an offset of 100 pixels up from the bottom edge.
                    wmlp.y = 100;   //y position

                    // Showing a dialog for a destroyed activity fails with a window-token error,
                    // so the show step is skipped in that case.
                    if (!(isActivityDestroyed())) {
                        infoAcknowledgmentDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Attached after show(), but it still runs on every later dismissal, whether from
                // dismissACK, a touch outside, or a back press.
                infoAcknowledgmentDialog.setOnDismissListener((di) -> {
                    objCommonUtils.initiateGC();
                });

            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup whenever the screen stops being visible.
        dismissACK();
    }

    public boolean isActivityDestroyed() {
        // isDestroyed exists only from API 17. On older versions, isFinishing is the nearest check
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        }
        return isFinishing();
    }


    @Override
    public void onErrorReceived(String error) {
        showToastLikePopup(error, true);
    }

    @Override
    public void onErrorReceived(int error) {
        // The error is a string resource id, resolved to text before display.
        showToastLikePopup(getResources().getString(error), true);
    }

    @Override
    public void requiredLogoff() {
        isSessionExpire = true;
    }

    /**
     * Request permission if permission not granted.
     *
     * @param activity
     * @return permission list count
     */
    protected int performPermissionCheck(Context activity) {
        // Returns the number of permissions requested. It returns 0 below Android M, when nothing
        // is missing, when the manifest list is unavailable, or when any exception occurs. For
        // example: the manifest declares INTERNET, CAMERA and ACCESS_FINE_LOCATION, with CAMERA
        // granted and location not. INTERNET is filtered out because it is not in
        // dangerPermissionsList, only location is requested, and the method returns 1.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final List<String> permissionListFromManifest = permissionListFromManifest();
                if (permissionListFromManifest != null && permissionListFromManifest.size() > 0) {
                    final List<String> alPermissions = Arrays.asList(dangerPermissionsList);
                    final List<String> alPermissionNeeded = new ArrayList<String>();
                    for (String eachPermission : permissionListFromManifest) {
                        if (alPermissions.contains(eachPermission)) {
                            if (ActivityCompat.checkSelfPermission(activity, eachPermission) != PackageManager.PERMISSION_GRANTED) {
                                alPermissionNeeded.add(eachPermission);
                            }
                        }
                    }
                    if (alPermissionNeeded.size() > 0) {
                        // Results arrive in the activity's onRequestPermissionsResult with request
                        // code 1. If the context is not an Activity, the cast throws, the catch
                        // block handles it, and the method returns 0.
                        ActivityCompat.requestPermissions((Activity) activity, alPermissionNeeded.toArray(new String[0]), 1);
                        return alPermissionNeeded.size();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Get list of permission from manifest file
     *
     * @return permission list
     */
    private List<String> permissionListFromManifest() {
        // Returns null when the package lookup fails. If the app declares no permissions,
        // requestedPermissions is null; Arrays.asList then throws, and the outer catch also yields
        // null.
        try {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                return Arrays.asList(packageInfo.requestedPermissions);
            }
        } catch (Exception e) {
        }
        return null;
    }

}
