/*
 * Shows a list of inverter identifiers fetched from the gateway over a socket connection. onCreate
 * reads an intent flag to choose between the whitelisted and the connected query, sets the toolbar
 * title and starts one of two AsyncTasks. Each task shows a wait dialog, points the shared socket
 * client's response callback at this activity and sends a status command built from a parser tag.
 * Replies arrive through mResponseGetInverterListCallback, which appends inverter strings to the
 * list the adapter shows and refreshes the view. A 7-second timer reports a timeout if no reply
 * has dismissed the dialog by then, and a socket error sends the user to gateway registration
 * after 2 seconds.
 */
package com.lansatec.sunsights.commissioningapp.ui.gatewaymetercommunication;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.sunsights.commissioningapp.R;
import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.parser.DataParser;
import com.lansatec.sunsights.commissioningapp.parser.DataWriter;
import com.lansatec.sunsights.commissioningapp.parser.Payload;
import com.lansatec.sunsights.commissioningapp.ui.BaseUIActivity;
import com.lansatec.sunsights.commissioningapp.ui.gateway_registration.RegisterUserGatewayActivity;
import com.lansatec.sunsights.commissioningapp.utils.AppConstance;
import com.lansatec.sunsights.commissioningapp.utils.CommonUtils;

import java.util.ArrayList;

public class InverterListActivity extends BaseUIActivity {
    //UI
    private View containerView;
    private RecyclerView rvInverterList;
    private TextView tvNoData;

    //Context
    private Context mContext;

    //Utils objects
    private String TAG = InverterListActivity.class.getSimpleName();
    private CommonUtils objCommonUtils;
    /**
     * Read from the intent. AppConstance.WHITE_LIST_INVERTERS selects the whitelisted query; any
     * other value, including -1 when the extra is absent, selects the connected query.
     */
    private int flagInverterList;
    /**
     * Shared by both tasks, the response callback and the timeout runnable. Each task start
     * replaces it with a new dialog, so the others act on whichever dialog was made last.
     */
    private ProgressDialog dialog;
    private DataWriter objDataWriter;
    private ConnectivityManager connectivityManager;

    //Adapter
    private InverterListAdapter adpInverterList;

    //Data
    private ArrayList<String> inverterList;


    @Override
    protected View getView() {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container; the root is also kept in containerView.
        containerView = getLayoutInflater().inflate(R.layout.activity_inverter_list, null, true);
        return containerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData comes first because the branch below reads flagInverterList. initUi must create
        // the list and adapter before any reply can reach the callback that fills them.
        initData();
        initUi();
        if (flagInverterList == AppConstance.WHITE_LIST_INVERTERS) {
            setToolbarTitle(false, getResources().getString(R.string.strWhiteListedInverters), R.color.colorSettingTitleText, false, R.drawable.ic_notify_me_when_title);
            new getWhiteListedInverterList(DataParser.getInstance().TAG_WHITELISTED_INVERTERS).execute();
        } else {
            setToolbarTitle(false, getResources().getString(R.string.strConnectedInverters), R.color.colorSettingTitleText, false, R.drawable.ic_notify_me_when_title);
            new getConnectedInverterList(DataParser.getInstance().TAG_CONNECTED_INVERTERS).execute();
        }

    }

    public void initData() {
        mContext = InverterListActivity.this;
        flagInverterList = getIntent().getIntExtra(AppConstance.INVERTERS_FLAG, -1);
        objCommonUtils = CommonUtils.getInstance();
        objDataWriter = new DataWriter();
        // Used by doInBackground to check for a network before sending.
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    }

    public void initUi() {
        inverterList = new ArrayList<>();
        rvInverterList = findViewById(R.id.rvInverterList);
        tvNoData = findViewById(R.id.tvNoData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvInverterList.setLayoutManager(linearLayoutManager);
        // The adapter holds this same list instance, so items later added to inverterList appear
        // after notifyDataSetChanged.
        adpInverterList = new InverterListAdapter(this, inverterList);
        rvInverterList.setAdapter(adpInverterList);
    }

    /**
     * Both task classes perform identical steps and differ only in the tag passed in, which is
     * handed to formGatewayCheckStatusCommand.
     */
    private class getConnectedInverterList extends AsyncTask<Void, Void, Boolean> {

        private String getInverterList;

        getConnectedInverterList(String getInverterList) {
            this.getInverterList = getInverterList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strPleaseWait));
            // The dialog is created either way but shown only while the activity is alive. When it
            // was never shown, the later isShowing checks skip both the dismiss and the timeout
            // popup.
            if (!isActivityDestroyed()) {
                dialog.show();
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The socket client is a single instance kept in CommonUtils. When none exists, it is
            // created for the current gateway MAC with this activity's callback; otherwise its
            // callback is redirected here. Doing this in onPreExecute puts the callback in place
            // before doInBackground sends the command.
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGetInverterListCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGetInverterListCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With no connection nothing is sent, and the dialog stays up until
            // closeDialogWithTimer dismisses it 7 seconds later with the timeout popup.
            if (objCommonUtils.checkConnection(connectivityManager)) {
                String command = objDataWriter.formGatewayCheckStatusCommand(getInverterList);
                objCommonUtils.getWebServiceClientForSocket().sendData(command);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The 7-second timeout starts once the send attempt has returned, not when a reply
            // arrives.
            closeDialogWithTimer();
            if (isActivityDestroyed()) {
                return;
            }
        }
    }

    private class getWhiteListedInverterList extends AsyncTask<Void, Void, Boolean> {

        private String getInverterList;

        getWhiteListedInverterList(String getInverterList) {
            this.getInverterList = getInverterList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext, R.style.TransparentProgressDialogTheme);
            dialog.setMessage(getResources().getString(R.string.strPleaseWait));
            if (!isActivityDestroyed()) {
                dialog.show();
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (objCommonUtils.getWebServiceClientForSocket() == null) {
                objCommonUtils.setWebServiceClientForSocket(new WebServiceClientForSocket(objCommonUtils.getCurrentUserGatewayMac(), mResponseGetInverterListCallback));
            } else {
                objCommonUtils.getWebServiceClientForSocket().setResponseCallback(mResponseGetInverterListCallback);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (objCommonUtils.checkConnection(connectivityManager)) {
                String command = objDataWriter.formGatewayCheckStatusCommand(getInverterList);
                objCommonUtils.getWebServiceClientForSocket().sendData(command);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            closeDialogWithTimer();
            if (isActivityDestroyed()) {
                return;
            }

        }
    }

    /**
     * Data listener for get inverter list data
     */
    private final WebServiceClientForSocket.ResponseCallback mResponseGetInverterListCallback = new WebServiceClientForSocket.ResponseCallback() {
        @Override
        public void onPayloadResponse(Payload payload) {
            // Appends rather than replaces, so every payload adds to the rows already listed.
            // The adapter reads this list on the UI thread, so it is changed there too.
            runOnUiThread(() -> inverterList.addAll(payload.getInverters()));
            // Dismissing here keeps the timeout runnable from showing its popup, because that
            // runnable only acts while the dialog is showing. Exceptions from the dismiss are
            // caught and printed.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If this runs off the UI thread, the addAll runnable was posted first, so the refresh
            // that updateUi posts already sees the new items. On the UI thread, addAll has already
            // run.
            updateUi();
        }

        @Override
        public void onError(Boolean disconnected) {
            // Posting through the main looper puts the popup and the navigation on the UI thread,
            // whichever thread reports the error. After 2000 ms it shows the connection-break
            // message and opens RegisterUserGatewayActivity.
            Handler mainHandler = new Handler(mContext.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastLikePopup(getString(R.string.strConnectionBreakError), true);
                    startNewActivity(RegisterUserGatewayActivity.class, false);
                }
            }, 2000);
        }
    };

    /**
     * <h1>Update User interface</h1>
     * Call this method to update the user interface
     */
    private void updateUi() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list shows tvNoData instead of the RecyclerView, for example when the
                // first reply carries no inverters.
                if (inverterList.size() > 0) {
                    rvInverterList.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);
                } else {
                    rvInverterList.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                }
                // Passes the same list the adapter was built with; notifyDataSetChanged then
                // rebinds every row.
                adpInverterList.setInverterList(inverterList);
                adpInverterList.notifyDataSetChanged();
            }
        });
    }

    public class InverterListAdapter extends RecyclerView.Adapter<InverterListAdapter.InverterHolder> {

        private ArrayList<String> inverters;
        private Context context;

        public InverterListAdapter(Context context, ArrayList<String> inverters) {
            this.context = context;
            this.inverters = inverters;
        }

        @Override
        public InverterListAdapter.InverterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inverter_list, parent, false);
            return new InverterListAdapter.InverterHolder(view);
        }

        @Override
        public void onBindViewHolder(final InverterListAdapter.InverterHolder holder, final int position) {
            // Each row shows one inverter string, in the order it was received.
            holder.tvInverterId.setText(inverters.get(position));
        }

        @Override
        public int getItemCount() {
            return inverters.size();
        }

        public class InverterHolder extends RecyclerView.ViewHolder {
            public TextView tvInverterId;

            public InverterHolder(View view) {
                super(view);
                tvInverterId = view.findViewById(R.id.tvInverterId);
            }
        }

        /**
         * Replaces the adapter's reference without notifying, so callers follow it with
         * notifyDataSetChanged, as updateUi does.
         */
        public void setInverterList(ArrayList<String> inverterList) {
            this.inverters = inverterList;
        }
    }

    /**
     * <h2>closeDialogWithTimer()</h2>
     * <p>
     * After a delay, closes the progress dialog if it is still showing and reports a request timeout
     */
    private void closeDialogWithTimer() {
        Runnable runnable = () -> {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    showToastLikePopup(getString(R.string.strRequestTimeout), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        // new Handler() binds to the calling thread's looper, and this is called from
        // onPostExecute, so the runnable runs on the UI thread. For example, a reply at 3 s
        // dismisses the dialog and nothing is shown at 7 s. With no reply by 7 s, the dialog is
        // dismissed and strRequestTimeout appears.
        new Handler().postDelayed(runnable, 7000);
    }

    /**
     * @return current activity context
     */
    @Override
    protected AppCompatActivity getCurrentActivity() {
        return this;
    }
}
