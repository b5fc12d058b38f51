/*
 * Tests ClientSocket's read loop against a loopback server: starting reading twice, or again right
 * after stopping, must leave one reader that still gets data on the same socket. Listener
 * callbacks land as text in a queue; next() waits up to 10 s and returns a sentinel text instead
 * of null.
 */
package com.mivalia.ClientSocketConnectionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientSocketTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final ClientSocket clientSocket = new ClientSocket(new ClientSocket.ClientSocketListener() {
        @Override public void onClientSocketConnected(String ip) { events.add("connected"); }
        @Override public void onClientSocketClose() { events.add("closed"); }
        @Override public void onClientSocketConnectionError(String error) { events.add("error"); }

        @Override
        public void onDataReceivedByClient(ByteBuffer bytes) {
            // Decodes the buffer's whole backing array, so "received ping" assumes the array holds
            // just the received bytes.
            events.add("received " + new String(bytes.array(), StandardCharsets.UTF_8));
        }
    });

    private String next() throws InterruptedException {
        String event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "nothing within 10 s" : event;
    }

    /** Threads now in a read loop. */
    private static long readers() {
        // Counts threads whose stack has a frame of the ReadData class nested in ClientSocket,
        // that is, threads running a read loop now.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("ClientSocket$ReadData"))).count();
    }

    @Test
    public void readingRestartedBeforeTheOldLoopEndsKeepsOneReaderAndTheSocket() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            clientSocket.openSocket("127.0.0.1", server.getLocalPort());
            assertEquals("connected", next());
            try (Socket accepted = server.accept()) {
                long before = readers();
                clientSocket.startRead();
                clientSocket.startRead();
                Thread.sleep(200);
                // Two startRead calls in a row add only one reader.
                assertEquals(before + 1, readers());
                clientSocket.stopRead();
                clientSocket.startRead();
                // Past the stopped loop's sleep, so it has ended by now.
                Thread.sleep(1500);
                OutputStream out = accepted.getOutputStream();
                out.write("ping".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // Data still arrives through the restarted reader, so the socket stayed open.
                assertEquals("received ping", next());
                clientSocket.stopRead();
                assertEquals("closed", next());
                // Nothing follows the one closed event within 1.5 s, so the old loop reports no
                // second close.
                assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
            }
        }
    }
}
