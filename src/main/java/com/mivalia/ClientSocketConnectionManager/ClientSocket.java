package com.mivalia.ClientSocketConnectionManager;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Wraps one SocketChannel. Connecting and reading each run on their own background thread, so
 * every listener callback arrives on that thread, not on the caller's.
 */
public class ClientSocket {
    ClientSocketListener clientCallback;
    private SocketChannel client;
    volatile ReadData readThread;

    public interface ClientSocketListener {
        void onClientSocketConnected(String ip);

        void onClientSocketClose();

        void onClientSocketConnectionError(String error);

        void onDataReceivedByClient(ByteBuffer bytes);
    }

    public ClientSocket(ClientSocketListener clientCallback) {
        this.clientCallback = clientCallback;
    }

    public void openSocket(final String serverIp, final int port) {
        /**
         * Creating a separate thread for connecting to the socket so that it does not block the application
         */
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(serverIp)) {
                    if (clientCallback != null) {
                        clientCallback.onClientSocketConnectionError("Server ip address is not valid");
                    }
                    return;
                }

                try {
                    InetSocketAddress serverAddress = new InetSocketAddress(serverIp, port);//Setup server address
                    client = null;
                    // SocketChannel.open(address) connects in blocking mode before returning, so
                    // the channel is already connected here. It is switched to non-blocking only
                    // afterwards.
                    client = SocketChannel.open(serverAddress);//Open socket to the server
                    // From here on a read with no pending data returns 0 at once, which is why
                    // ReadData polls with a sleep instead of waiting on the channel.
                    client.configureBlocking(false);//we are turning off blocking mode to avoid unnecessary waiting time

                    /**
                     * Checking if the socket is really connected to the server
                     */
                    if (clientCallback != null) {
                        if (client.isConnected() && client.socket() != null && client.socket().isConnected()) {
                            clientCallback.onClientSocketConnected(serverIp);
                        } else {
                            clientCallback.onClientSocketConnectionError("Problem in establish connection");
                        }

                    }
                } catch (Exception e) {
                    if (clientCallback != null) {
                        clientCallback.onClientSocketConnectionError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    public void closeSocket() {
        /**
         * Closing the client socket
         */
        try {
            client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (clientCallback != null) {
            clientCallback.onClientSocketClose();
        }
    }

    /**
     * Start reading data
     */
    public void startRead() {
        // A new reader starts only when none exists or the previous one has stopped, so repeated
        // calls leave a single read loop.
        if (readThread == null || readThread != null && !readThread.isRunning) {
            readThread = null;
            readThread = new ReadData();
            new Thread(readThread).start();
        }
    }

    /**
     * Stop reading data
     */

    public void stopRead() {
        if (readThread != null) {
            // The loop sees this flag only at its next pass, after up to READ_TIMEOUT of sleep.
            // Ending the loop also closes the socket and fires onClientSocketClose, unless
            // startRead has started a new reader by then.
            readThread.isRunning = false;
        }
    }

    /**
     * sending data to the socket server
     *
     * @param buffer : Data buffer
     * @return no. of bytes written to the socket
     * @throws Exception : Would throw error when the data buffer is null
     */
    public int writeData(ByteBuffer buffer) throws Exception {
        int lengthWritten = 0;
        if (buffer != null) {
            // Expects a buffer filled with put. Flip limits the send to the bytes put, e.g. 5
            // bytes put gives position 0 and limit 5. In non-blocking mode the return value may be
            // less than that.
            buffer.flip();
            lengthWritten = client.write(buffer);
            buffer.clear();
        } else {
            throw new Exception("Write data can not be null");
        }
        return lengthWritten;
    }

    public int writeData(byte[] data) throws Exception {
        int lengthWritten = 0;
        if (data != null) {
            // A wrapped array already has position 0 and limit data.length, so no flip is needed
            // here.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            lengthWritten = client.write(buffer);
            buffer.clear();
        } else {
            throw new Exception("Write data can not be null");
        }
        return lengthWritten;
    }

    /**
     * Handling reading operation with the socket server in a separate thread
     */
    private class ReadData implements Runnable {
        // Set from the start, so a second startRead before this loop runs sees it.
        private volatile boolean isRunning = true;

        @Override
        public void run() {
            while (isRunning) {
                int lengthRead = 0;
                ByteBuffer buffer = ByteBuffer.allocate((ClientSocketUtils.READ_BUFFER_SIZE));//Allocating buffer to read the data

                buffer.clear();
                try {
                    /**
                     * Reading data from the socket server
                     */
                    lengthRead = client.read(buffer);

                    // -1 means the server closed the stream. Throwing routes it to the catch,
                    // which ends the loop and closes the socket.
                    if (lengthRead == -1) {
                        throw new IOException("Read Length is -1");
                    }
                    if (lengthRead > 0) {
                        if (clientCallback != null) {
                            /**
                             * Allocating separate buffer to send ony required amount of data instead of total buffer
                             */
                            clientCallback.onDataReceivedByClient(ByteBuffer.allocate(buffer.position()).put(buffer.array(), buffer.arrayOffset(), buffer.position()));
                        }
                    }
                    // Limits polling to one read per READ_TIMEOUT, at most READ_BUFFER_SIZE bytes
                    // each.
                    Thread.sleep(ClientSocketUtils.READ_TIMEOUT);
                    buffer.flip();

                } catch (Exception e) {
                    /**
                     * Exception are stopping the reading op, once an exception is received, that means socket is disconnected
                     */
                    isRunning = false;
                    e.printStackTrace();
                }
            }

            // Runs whenever the loop ends, through stopRead or an error, so the socket never
            // outlives its reader. A reader that startRead has already replaced leaves the
            // socket to its successor.
            try {
                //Closing the socket constraints
                if (readThread == this) {
                    closeSocket();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
