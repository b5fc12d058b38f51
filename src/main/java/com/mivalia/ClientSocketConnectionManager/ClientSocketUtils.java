package com.mivalia.ClientSocketConnectionManager;

/**
 * Holds the server address and port for one connection, plus timing and buffer-size constants.
 */
public class ClientSocketUtils {

    /**
     * Read data timeout in milliseconds
     */
    static final long READ_TIMEOUT = 1000L;

    /**
     * Socket connection timeout in milliseconds
     */
    static final long SELECTOR_TIMEOUT = 15 * 1000; // 15 seconds

    /**
     * Size of the read data buffer in Bytes
     */
    static final int READ_BUFFER_SIZE = 1024 * 10; // 10 KB

    int serverPort = 0;

    String serverIpAddress = "";
}
