/*
 * Runs a non-blocking TCP server with java.nio on a background thread and reports client events to
 * a listener. startServerSocketThread sets the listener from the Context and starts
 * ServerSocketThread. That thread opens the selector and server channel, binds the port, and loops
 * on select to accept and read clients. mClientHashMap maps each client's remote address string to
 * a generated name. mClientSocketChannel holds the latest accepted client, and each
 * sendDataToClient writer thread writes to it. stopServerSocketThread closes every channel and the
 * selector, and the loop then ends through ClosedSelectorException.
 */
package com.mivalia.ServerSocketConnectionManager;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Iterator;

public class ServerSocketConnection {

    private static final String TAG = ServerSocketConnection.class.getSimpleName();

    private Selector mServerSelector;
    private SocketChannel mClientSocketChannel;
    private ServerSocketChannel mServerSocketChannel;
    private ServerSocketThread mServerSocketThread = null;
    private ServerSocketWriterThread mServerSocketWriterThread;
    private HashMap<String, String> mClientHashMap = new HashMap<>();
    private ServerSocketConnectionListener mServerSocketConnectionListener;
    private SelectionKey acceptedClientKey;

    public interface ServerSocketConnectionListener {
        void onClientConnected(String clientName);
        void onDataSent(String clientName, int numberOfBytes);
        void onClientDisconnected(String clientName);
        void onServerSocketStarted();
        void onReceivedDataFromClient(String clientAddress);
    }

    /**
     * The Context must implement ServerSocketConnectionListener, or the cast throws
     * ClassCastException. The listener is set before start, so the server thread sees it from its
     * first callback. The thread object is kept in a field, so a second call on the same instance
     * starts an already started Thread, which throws IllegalThreadStateException.
     */
    public void startServerSocketThread(Context context) {
        if (mServerSocketThread == null) {
            mServerSocketThread = new ServerSocketThread();
        }
        setServerSocketListener((ServerSocketConnectionListener) context);
        mServerSocketThread.start();
    }

    private void setServerSocketListener(ServerSocketConnectionListener listener) {
        mServerSocketConnectionListener = listener;
    }

    /**
     * Valid only after the server thread has opened the selector and channel, because both fields
     * are null before that. Every registered channel, the accepted clients included, is closed;
     * closing the selector ends the select loop.
     */
    public void stopServerSocketThread() throws IOException {
        for (SelectionKey key : mServerSelector.keys()) {
            key.channel().close();
        }
        mServerSelector.close();
        mServerSocketChannel.close();
        mServerSocketThread.interrupt();
    }

    public class ServerSocketThread extends Thread {

        public ServerSocketThread() {

        }

        @Override
        public void run() {
            showLog("Initializing server socket");
            // Server socket has already been initialized
            if (mServerSelector != null){
                return;
            }
            if (mServerSocketChannel != null){
                return;
            }

            try {
                mServerSelector = Selector.open();
                mServerSocketChannel = ServerSocketChannel.open();

                // An address built from only a port binds the wildcard address, so clients can
                // reach the server on any interface of the device.
                InetSocketAddress inetSocketAddress = new InetSocketAddress(ServerSocketUtil.SERVER_SOCKET_PORT);
                // The channel must be non-blocking before register; otherwise register throws
                // IllegalBlockingModeException.
                mServerSocketChannel.configureBlocking(false);
                mServerSocketChannel.socket().bind(inetSocketAddress);
                mServerSocketChannel.register(mServerSelector, SelectionKey.OP_ACCEPT);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            showLog("Server ready to accept client connection");
            // This callback runs on the server thread, not on the thread that called
            // startServerSocketThread.
            mServerSocketConnectionListener.onServerSocketStarted();
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // select waits at most TIMEOUT milliseconds, so the interrupt check in the
                    // loop condition runs at least that often even when no client acts.
                    mServerSelector.select(ServerSocketUtil.TIMEOUT);
                    Iterator iterator = mServerSelector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        SelectionKey key = (SelectionKey) iterator.next();
                        // The key must be removed from the selected set here. The selector never
                        // clears that set, so without this the key would be handled again after
                        // the next select.
                        iterator.remove();
                        if (key.isAcceptable()) {
                            showLog("New client arrived");
                            accept(key);
                        } else if (key.isValid()) {
                            read(key);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClosedSelectorException e) {
                    // stopServerSocketThread closed the selector.
                    return;
                }

            }
        }

        /**
         * The accepted channel replaces mClientSocketChannel, so sendDataToClient writes to the
         * most recently accepted client. The key passed in belongs to the server channel.
         */
        private void accept(SelectionKey key) throws IOException {

            acceptedClientKey = key;
            mClientSocketChannel = ((ServerSocketChannel) key.channel()).accept();

            mClientSocketChannel.configureBlocking(false);
            mClientSocketChannel.register(mServerSelector, SelectionKey.OP_READ);
            mClientSocketChannel.register(mServerSelector, SelectionKey.OP_WRITE);
            // The name is built from the map size before the put, plus a trailing "1". With an
            // empty map the first client becomes Client_01; with one entry the next becomes
            // Client_11. The map key is the remote address string, which read later uses to look
            // the name up.
            mClientHashMap.put(mClientSocketChannel.socket().getRemoteSocketAddress().toString(),"Client_" + mClientHashMap.size()+""+"1");
            showLog("Client: "+mClientSocketChannel.socket().getRemoteSocketAddress().toString() + " registered for READ and Write");
            mServerSocketConnectionListener.onClientConnected(mClientHashMap.get(mClientSocketChannel.socket().getRemoteSocketAddress().toString()));
        }

        private void read(SelectionKey key) {
            SocketChannel clientSocketChannel = (SocketChannel) key.channel();
            // A fresh buffer of READ_BUFFER_SIZE bytes is used for each call. Bytes beyond that
            // stay in the socket and make the key ready again on the next select.
            ByteBuffer byteBuffer = ByteBuffer.allocate(ServerSocketUtil.READ_BUFFER_SIZE);
            byteBuffer.clear();
            try {
                int readResult = clientSocketChannel.read(byteBuffer);
                // -1 means the peer closed its side of the connection.
                if (readResult == -1) {
                    showLog("Nothing read from :" + clientSocketChannel.socket().getRemoteSocketAddress().toString());
                    // The name is fetched before the map entry is removed below, so the callback
                    // still receives it.
                    mServerSocketConnectionListener.onClientDisconnected(mClientHashMap.get(clientSocketChannel.socket().getRemoteSocketAddress().toString()));
                    showLog("Closed channel for :"+clientSocketChannel.socket().getRemoteSocketAddress().toString());
                    mClientHashMap.remove(clientSocketChannel.socket().getRemoteSocketAddress().toString());
                    clientSocketChannel.close();
                    // Cancelling drops the key from the selector on its next select, so the closed
                    // channel is not selected again.
                    key.cancel();

                    return;
                }
                if (readResult > 0) {
                    showLog("Message from client: "+ clientSocketChannel.socket().getRemoteSocketAddress().toString());
                    // This callback gets the raw remote address string, not the client name the
                    // other callbacks use, and the bytes read are not passed on.
                    mServerSocketConnectionListener.onReceivedDataFromClient(clientSocketChannel.socket().getRemoteSocketAddress().toString());

                }
                byteBuffer.flip();
            } catch (IOException e) {
                e.printStackTrace();
                // A reset connection ends the client as -1 does.
                mServerSocketConnectionListener.onClientDisconnected(mClientHashMap.remove(clientSocketChannel.socket().getRemoteSocketAddress().toString()));
                key.cancel();
                try {
                    clientSocketChannel.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * clientName is used only in the onDataSent callback. It does not choose the target channel.
     */
    public void sendDataToClient(String clientName, ByteBuffer byteBuffer) {
        // A thread can only be started once, so each send gets its own writer
        mServerSocketWriterThread = new ServerSocketWriterThread(clientName, byteBuffer);
        // The writer runs apart from the selector thread, so onDataSent arrives on that writer
        // thread.
        mServerSocketWriterThread.start();
    }

    /**
     * Each writer holds the name and buffer for exactly one send.
     */
    class ServerSocketWriterThread extends Thread{
        String clientName;
        ByteBuffer byteBuffer;

        public ServerSocketWriterThread(String clientName, ByteBuffer byteBuffer){
            this.byteBuffer = byteBuffer;
            this.clientName = clientName;
        }
        public void run(){
            try {
                // The whole backing array is wrapped, so the buffer's position and limit are
                // ignored and every byte of the array is offered. On the non-blocking channel one
                // write may take fewer bytes; dataSent is the count actually written.
                int dataSent = mClientSocketChannel.write(ByteBuffer.wrap(byteBuffer.array()));
                mServerSocketConnectionListener.onDataSent(clientName, dataSent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showLog(String msg) {
        // Every message, routine ones included, is logged at error level.
        Log.e(TAG, msg);
    }
}
