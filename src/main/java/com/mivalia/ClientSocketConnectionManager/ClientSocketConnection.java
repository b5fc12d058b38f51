/*
 * Runs a non-blocking TCP client on background threads and reports each outcome to a listener,
 * which the host context must implement. setServerDetails must come first. connectToServer then
 * starts a connect thread that waits on a selector until the connection completes. That thread
 * hands the same selector and channel to a reader thread, which passes received bytes to the
 * listener. sendDataToServer writes on a new thread for each call, and stopConnectingToServer
 * closes the selector and channel, which ends the reader. getServerIpAddress takes the server
 * address from the DHCP data of the current Wi-Fi network.
 */
package com.mivalia.ClientSocketConnectionManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

public class ClientSocketConnection {

    /**
     * Holds the target address and port; it is null until setServerDetails runs and again after
     * stopConnectingToServer, and connectToServer treats null as having no server.
     */
    private ClientSocketUtils mClientSocketUtils;

    private ClientSocketThread mClientSocketThread;
    private ClientSocketReaderThread mSocketReadThread;
    private ClientWriterThread mClientWriterThread;

    private Selector mClientSelector;
    /**
     * Only the client channel is ever registered for OP_CONNECT, so once connected the server
     * field refers to that same channel object.
     */
    private SocketChannel mClientSocketChannel, mServerSocketChannel;

    private ClientSocketConnectionListener mClientSocketConnectionListener;

    /**
     * Set by stopConnectingToServer and checked at each pass of the connect loop; connectToServer
     * clears it before starting a new connect thread.
     */
    private boolean stopConnectingToServer;

    /**
     * True from finishConnect until a stop or a failed read; while it is true connectToServer does
     * nothing.
     */
    private boolean isConnectedToServer;

    /**
     * Callbacks fired from the connect, reader and writer threads arrive on those threads, not on
     * the thread that called into this class.
     */
    public interface ClientSocketConnectionListener {
        //Error conditions
        void noServerDetailFoundException();

        void wifiNotConnectedException();

        void noWifiFoundException();

        //Success conditions
        void serverCredentialStoredSuccessfully();

        //Server connection specific
        void onClientSocketConnected(String serverIpAddress);

        void stoppedConnectingToServer();

        void onSocketConnectionError(String serverIpAddress);

        //Write functions callback specific
        void onDataSentToServer(int length);

        //Read function callback specific
        void onDataReceived(ByteBuffer buffer);
    }

    public ClientSocketConnection(Context context) {
        // The cast throws ClassCastException unless the context implements
        // ClientSocketConnectionListener.
        setClientSocketListener((ClientSocketConnectionListener) context);
        isConnectedToServer = false;
    }

    public void setServerDetails(String serverIpAddress, int serverPort) {
        // A second call reuses the same holder and overwrites both values; the listener is told at
        // once on the calling thread.
        if (mClientSocketUtils == null) {
            mClientSocketUtils = new ClientSocketUtils();
        }
        mClientSocketUtils.serverIpAddress = serverIpAddress;
        mClientSocketUtils.serverPort = serverPort;
        mClientSocketConnectionListener.serverCredentialStoredSuccessfully();
    }

    public void connectToServer(Context context) {


        if (!isConnectedToServer) {
            if (mClientSocketUtils == null) {
                mClientSocketConnectionListener.noServerDetailFoundException();
            } else {
                // A thread runs only once, so an attempt that has ended gets a new one.
                if (mClientSocketThread == null || !mClientSocketThread.isAlive()) {
                    stopConnectingToServer = false;
                    mClientSocketThread = new ClientSocketThread();
                    mClientSocketThread.start();
                } else {
                    mClientSocketThread.start();
                }
            }
        }
    }

    /**
     * Expects an earlier connect attempt to have opened the selector and the channel. The flag
     * is set first so the connect loop exits. Closing the selector wakes any select blocked on it
     * and ends the reader. The listener stays, so the object can connect again after
     * setServerDetails.
     */
    public void stopConnectingToServer() throws IOException {
        stopConnectingToServer = true;
        isConnectedToServer = false;
        mClientSelector.close();
        // Set only once the connection completed; while it is pending only the client channel is.
        if (mServerSocketChannel != null) {
            mServerSocketChannel.close();
        }
        mClientSocketChannel.close();
        mClientSocketThread = null;
        // With the details cleared, a later connectToServer reports noServerDetailFoundException
        // until setServerDetails runs again.
        mClientSocketUtils = null;
        mClientSocketConnectionListener.stoppedConnectingToServer();
    }

    private void setClientSocketListener(ClientSocketConnectionListener clientSocketConnectionListener) {
        mClientSocketConnectionListener = clientSocketConnectionListener;
    }

    private void showLog(String message) {
        Log.e("ClientSocketManager", message);
    }

    public class ClientSocketReaderThread extends Thread {
        @Override
        public void run() {
            showLog("Started reader thread");
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // A timeout of 0 blocks until some key is ready, with no time limit.
                    mClientSelector.select(0);
                    Set<SelectionKey> keys = mClientSelector.selectedKeys();
                    Iterator<SelectionKey> iterator = keys.iterator();
                    while (iterator.hasNext()) {
                        try {
                            SelectionKey key = iterator.next();
                            // Removing the key from the selected set lets the selector report it
                            // again the next time the channel is ready.
                            iterator.remove();
                            if (key.isValid()) {
                                read(key);
                                // Throttles reads to one per half second; if read has just
                                // interrupted this thread, this sleep throws at once and the catch
                                // below ends the loop.
                                sleep(500);
                            }
                        } catch (ConcurrentModificationException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClosedSelectorException e) {
                    // stopConnectingToServer closed the selector: the reader ends with it.
                    break;
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the outer while condition false, so the
                    // thread exits.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
            }

        }

        private void read(SelectionKey key) throws IOException {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            // Each call reads at most READ_BUFFER_SIZE, 10240 bytes, so a larger arrival is
            // delivered over several selections.
            ByteBuffer buffer = ByteBuffer.allocateDirect((ClientSocketUtils.READ_BUFFER_SIZE));//Allocating buffer to read the data

            buffer.clear();
            try {
                /**
                 * Reading data from the socket server
                 */
                int length;
                length = socketChannel.read(buffer);

                // The server closed the stream. Cancelling the key stops the selector from
                // reporting this channel again; the listener is told and the reader ends.
                if (length == -1) {
                    mServerSocketChannel.close();
                    key.cancel();
                    isConnectedToServer = false;
                    mClientSocketConnectionListener.onSocketConnectionError(mClientSocketUtils.serverIpAddress);
                    Thread.currentThread().interrupt();
                    return;
                }

                if (length > 0) {
                    showLog("Data from server");
                    // The buffer is passed unflipped: after reading 300 bytes its position is 300
                    // and its limit 10240, so the listener must flip it to read the bytes from
                    // index 0.
                    mClientSocketConnectionListener.onDataReceived(buffer);
                }

                // This flip runs after the callback returns, so a listener that kept the buffer
                // sees its limit moved to the byte count.
                buffer.flip();
            } catch (IOException e) {
                showLog("Error occurred");
                e.printStackTrace();
                // A reset connection ends as a closed one does.
                key.cancel();
                isConnectedToServer = false;
                mClientSocketConnectionListener.onSocketConnectionError(mClientSocketUtils.serverIpAddress);
                Thread.currentThread().interrupt();
                socketChannel.close();
            }
        }
    }

    public class ClientWriterThread extends Thread {

        ByteBuffer byteBuffer;

        public ClientWriterThread(ByteBuffer data) {
            byteBuffer = data;
        }

        @Override
        public void run() {
            try {
                // The caller fills the buffer in write mode: after putting 5 bytes, flip sets
                // position 0 and limit 5, so only those bytes are sent.
                byteBuffer.flip();
                // Needs a completed connection, since only then is mServerSocketChannel set; on a
                // non-blocking channel the count can be lower than the bytes remaining.
                int bytesWritten = mServerSocketChannel.write(byteBuffer);
                // Clearing resets the caller's buffer so it can be filled again for the next send.
                byteBuffer.clear();
                showLog("Client sent data to server");
                mClientSocketConnectionListener.onDataSentToServer(bytesWritten);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    public class ClientSocketThread extends Thread {

        @Override
        public void run() {
            showLog("Client socket initiating");
            try {
                mClientSocketChannel = SocketChannel.open();//Open socket to the server
                mClientSelector = Selector.open();
                mClientSocketChannel.configureBlocking(false);
                // Registering before connect lets the selector report when the pending connection
                // completes.
                mClientSocketChannel.register(mClientSelector, SelectionKey.OP_CONNECT);
                showLog("Client socket initiating completed");
                // In non-blocking mode connect returns without waiting; completion is picked up by
                // the select loop below.
                mClientSocketChannel.connect(new InetSocketAddress(mClientSocketUtils.serverIpAddress, mClientSocketUtils.serverPort));
                showLog("connecting to server: (" + mClientSocketUtils.serverIpAddress + ", " + mClientSocketUtils.serverPort + ")");

                while (!Thread.currentThread().isInterrupted()) {
                    if (!stopConnectingToServer) {
                        /**
                         * channelReady will alert the selector when any channel is ready connecting
                         */
                        int channelReady = mClientSelector.select(ClientSocketUtils.SELECTOR_TIMEOUT);
                        if (channelReady != 0) {
                            Set<SelectionKey> keyList = mClientSelector.selectedKeys();
                            Iterator<SelectionKey> iterator = keyList.iterator();

                            while (iterator.hasNext()) {
                                SelectionKey selectionKey = iterator.next();
                                iterator.remove();

                                if (selectionKey.isValid() && selectionKey.isConnectable()) {
                                    mServerSocketChannel = (SocketChannel) selectionKey.channel();
                                    if (mServerSocketChannel.isConnectionPending()) {
                                        // A refused or failed connection makes finishConnect
                                        // throw, which lands in the IOException handler below.
                                        mServerSocketChannel.finishConnect();
                                        showLog("connected to server: (" + mClientSocketUtils.serverIpAddress + ", " + mClientSocketUtils.serverPort + ")");
                                        isConnectedToServer = true;
                                        mServerSocketChannel.configureBlocking(false);
                                        mServerSocketChannel.register(mClientSelector, SelectionKey.OP_READ);
                                        mServerSocketChannel.register(mClientSelector, SelectionKey.OP_WRITE);
                                        showLog("Registered for READ & WRITE");
                                        mSocketReadThread = new ClientSocketReaderThread();
                                        mSocketReadThread.start();
                                        mClientSocketConnectionListener.onClientSocketConnected(mClientSocketUtils.serverIpAddress);
                                        // The break leaves only the key loop; the interrupt flag
                                        // is what ends the outer loop, leaving further reads to
                                        // the reader thread.
                                        Thread.currentThread().interrupt();
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A requested stop ends the loop without connecting.
                        Thread.currentThread().interrupt();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Every failed attempt reaches the listener, a refused connection among them. The
                // attempt is over, so a connectToServer from the listener starts a new one.
                mClientSocketThread = null;
                mClientSocketConnectionListener.onSocketConnectionError(mClientSocketUtils.serverIpAddress);
            }
        }
    }

    /**
     * Get the IP address of the server from the wifi connection info
     *
     * @param context       : Application context
     * @param ssidToConnect : SSID of the wifi
     * @return : IP address of the server
     */
    String getServerIpAddress(Context context, String ssidToConnect) {
        // Stays empty when Wi-Fi is off or the device is not on the given SSID, after the listener
        // has been told which case applies.
        String serverIpAddress = "";
        if (ssidToConnect == "" && ssidToConnect == null) {
            throw new NullPointerException();
        }
        boolean connectedSuccess = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()) {
                    // The attempt goes ahead only when Wi-Fi is on, the active network is
                    // connected and the current SSID equals the one given.
                    if (wifiManager.getConnectionInfo().getSSID().equals(ssidToConnect)) {
                        connectedSuccess = true;
                    }
                }
            }

            if (connectedSuccess) {
                int intIpAddress = wifiManager.getDhcpInfo().serverAddress;
                serverIpAddress = String.format("%d.%d.%d.%d", (intIpAddress & 0xff), (intIpAddress >> 8 & 0xff), (intIpAddress >> 16 & 0xff), (intIpAddress >> 24 & 0xff));
                showLog("Server IP:" + serverIpAddress);
            } else {
                mClientSocketConnectionListener.wifiNotConnectedException();
            }
        } else {
            mClientSocketConnectionListener.noWifiFoundException();
        }

        return serverIpAddress;
    }

    public void sendDataToServer(ByteBuffer data) {

        // Each call starts its own writer thread, so two quick calls have no set order and the
        // threads may write the same buffer at once.
        mClientWriterThread = new ClientWriterThread(data);
        mClientWriterThread.start();
    }
}
