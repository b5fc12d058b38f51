/*
 * Holds session state for the whole process through an eagerly created singleton: the socket web
 * service client, one Gateway object and the current user's gateway MAC. It also offers a Wi-Fi
 * connectivity check and a garbage-collection request. None of the accessors synchronize, so
 * callers on different threads share these fields without ordering guarantees.
 */
package com.lansatec.sunsights.commissioningapp.utils;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lansatec.sunsights.commissioningapp.network.WebServiceClientForSocket;
import com.lansatec.sunsights.commissioningapp.pojo.Gateway;

public class CommonUtils {
    /**
     * Stays null until setWebServiceClientForSocket is called.
     */
    private WebServiceClientForSocket mWebServiceClientForSocket;
    private Gateway gatewayInfo;
    /**
     * Created in the static initializer, so getInstance never returns null.
     */
    private static CommonUtils objCommonUtils = new CommonUtils();

    /**
     * Starts as an empty string rather than null.
     */
    private String mCurrentUserGatewayMac = "";

    private CommonUtils() {
        setGatewayInfo(new Gateway());
    }

    public static CommonUtils getInstance() {
        return objCommonUtils;
    }


    public WebServiceClientForSocket getWebServiceClientForSocket() {
        return mWebServiceClientForSocket;
    }

    public void setWebServiceClientForSocket(final WebServiceClientForSocket mWebServiceClientForSocket) {
        this.mWebServiceClientForSocket = mWebServiceClientForSocket;
    }

    /**
     * On API 21 and above it returns the first network whose type matches, otherwise the legacy
     * per-type lookup. It returns null when nothing matches, and any exception, including one from
     * a network whose info is null, is printed and also gives null.
     */
    private NetworkInfo getNetworkInfo(ConnectivityManager cm, int networkType) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (Network network : cm.getAllNetworks()) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo.getType() == networkType)
                        return networkInfo;
                }
            } else
                return cm.getNetworkInfo(networkType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True only for a connected Wi-Fi network; a device on mobile data alone returns false.
     */
    public boolean checkConnection(ConnectivityManager cm) {

        NetworkInfo wifiInfo = getNetworkInfo(cm, ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected())
            return true;

        return false;
    }

    /**
     * Only asks the runtime to run finalizers and collect; the JVM may ignore the request.
     */
    public void initiateGC() {
        System.runFinalization();
        System.gc();
    }

    public Gateway getGatewayInfo() {
        return gatewayInfo;
    }

    /**
     * Private and called only from the constructor, so the Gateway reference never changes and
     * callers change its contents in place.
     */
    private void setGatewayInfo(Gateway gatewayInfo) {
        this.gatewayInfo = gatewayInfo;
    }

    public String getCurrentUserGatewayMac() {
        return mCurrentUserGatewayMac;
    }

    public void setCurrentUserGatewayMac(String mCurrentUserGatewayMac) {
        this.mCurrentUserGatewayMac = mCurrentUserGatewayMac;
    }


}
