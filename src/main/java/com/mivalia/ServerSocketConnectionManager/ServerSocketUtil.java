/*
 * Holds constants for the server's listening port, the selector wait in milliseconds and the size
 * of the per-read buffer.
 */
package com.mivalia.ServerSocketConnectionManager;

class ServerSocketUtil {
    static int SERVER_SOCKET_PORT = 8764;

    static final long TIMEOUT = 10000;
    static final int READ_BUFFER_SIZE = 10240;
}
