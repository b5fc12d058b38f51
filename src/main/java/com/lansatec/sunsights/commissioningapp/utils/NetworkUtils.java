package com.lansatec.sunsights.commissioningapp.utils;

import com.lansatec.sunsights.commissioningapp.rest.ApiWareHouse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Tells whether the cloud can be reached. It blocks, so call it off the main thread.
 */
public class NetworkUtils {

    private static final int TIMEOUT_MS = 3000;

    /**
     * @return true when the API host of {@link ApiWareHouse#BASE_URL} accepts a TCP connection
     * within a few seconds
     */
    public boolean isInternetAvailable() {
        try (Socket socket = new Socket()) {
            URL url = new URL(ApiWareHouse.BASE_URL);
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
