/*
 * Tests ServerSocketConnection over loopback sockets, alone and together with
 * ClientSocketConnection, and holds the Peer, freePort and newThread helpers that the client tests
 * use too. The server port is the static ServerSocketUtil.SERVER_SOCKET_PORT, so each test sets it
 * before starting a server. Events are recorded as text prefixed by side, and each test asserts
 * them in the order the server and client should report them.
 */
package com.mivalia.ServerSocketConnectionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;

import com.mivalia.ClientSocketConnectionManager.ClientSocketConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServerSocketConnectionTest {

    /** Both libraries take their listener from the Context they are given. */
    public static class Peer extends ContextWrapper implements ServerSocketConnection.ServerSocketConnectionListener,
            ClientSocketConnection.ClientSocketConnectionListener {
        /**
         * Filled from socket threads and drained by the test thread, hence a blocking queue.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        public Peer() {
            super(RuntimeEnvironment.getApplication());
        }

        /**
         * Returns a readable sentinel instead of null after 10 s, so a missing event fails with a
         * clear message.
         */
        public String next() throws InterruptedException {
            String event = events.poll(10, TimeUnit.SECONDS);
            return event == null ? "nothing within 10 s" : event;
        }

        @Override public void onClientConnected(String clientName) { events.add("server: connected " + clientName); }
        @Override public void onDataSent(String clientName, int numberOfBytes) { events.add("server: sent " + numberOfBytes); }
        @Override public void onClientDisconnected(String clientName) { events.add("server: disconnected"); }
        @Override public void onServerSocketStarted() { events.add("server: started"); }
        @Override public void onReceivedDataFromClient(String clientAddress) { events.add("server: received"); }
        @Override public void noServerDetailFoundException() { events.add("client: no server details"); }
        /**
         * Both Wi-Fi error callbacks record the same text, so the tests cannot tell them apart.
         */
        @Override public void wifiNotConnectedException() { events.add("client: no wifi"); }
        @Override public void noWifiFoundException() { events.add("client: no wifi"); }
        @Override public void serverCredentialStoredSuccessfully() { events.add("client: details stored"); }
        @Override public void onClientSocketConnected(String serverIpAddress) { events.add("client: connected " + serverIpAddress); }
        @Override public void stoppedConnectingToServer() { events.add("client: stopped"); }
        @Override public void onSocketConnectionError(String serverIpAddress) { events.add("client: error"); }
        @Override public void onDataSentToServer(int length) { events.add("client: sent " + length); }

        @Override
        public void onDataReceived(ByteBuffer buffer) {
            // Reads from a duplicate so the library's buffer keeps its position and limit; flip
            // takes all bytes written so far, e.g. position 8 after "hi there" gives 8 bytes.
            ByteBuffer copy = buffer.duplicate();
            copy.flip();
            byte[] bytes = new byte[copy.remaining()];
            copy.get(bytes);
            events.add("client: received " + new String(bytes, StandardCharsets.UTF_8));
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system choose a free port; the socket is closed on return, so the port
        // is only likely still free when used.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The live thread of this class that is not among the earlier ones, or null. */
    public static <T extends Thread> T newThread(Class<T> type, Set<Thread> earlier) {
        // Returns the first match in the set's iteration order, which is unspecified, so callers
        // look for a type with one new live thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(thread) && thread.isAlive() && !earlier.contains(thread)) {
                return type.cast(thread);
            }
        }
        return null;
    }

    @Test
    public void clientAndServerExchangeDataBothWays() throws Exception {
        // A fresh port per test, since the port field is static and shared.
        ServerSocketUtil.SERVER_SOCKET_PORT = freePort();
        Peer server = new Peer();
        Peer client = new Peer();
        ServerSocketConnection serverConnection = new ServerSocketConnection();
        serverConnection.startServerSocketThread(server);
        assertEquals("server: started", server.next());

        ClientSocketConnection clientConnection = new ClientSocketConnection(client);
        clientConnection.setServerDetails("127.0.0.1", ServerSocketUtil.SERVER_SOCKET_PORT);
        assertEquals("client: details stored", client.next());
        clientConnection.connectToServer(client);
        assertEquals("client: connected 127.0.0.1", client.next());
        // The first client to connect is named Client_01, the name sendDataToClient takes below.
        assertEquals("server: connected Client_01", server.next());

        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        clientConnection.sendDataToServer(ByteBuffer.allocate(hello.length).put(hello));
        assertEquals("client: sent 5", client.next());
        assertEquals("server: received", server.next());

        // wrap gives position 0 and limit 8, matching the 8 bytes the server reports sent.
        serverConnection.sendDataToClient("Client_01", ByteBuffer.wrap("hi there".getBytes(StandardCharsets.UTF_8)));
        assertEquals("server: sent 8", server.next());
        assertEquals("client: received hi there", client.next());
        serverConnection.stopServerSocketThread();
    }

    @Test
    public void aServerThatCannotBindIsNotReportedStarted() throws Exception {
        try (ServerSocket taken = new ServerSocket(0)) {
            ServerSocketUtil.SERVER_SOCKET_PORT = taken.getLocalPort();
            Peer server = new Peer();
            new ServerSocketConnection().startServerSocketThread(server);
            // Nothing arrives within 2 s, so a failed bind produces no started event.
            assertNull(server.events.poll(2, TimeUnit.SECONDS));
        }
    }

    @Test
    public void clientsAreDisconnectedOnAResetAndClosedOnStop() throws Exception {
        ServerSocketUtil.SERVER_SOCKET_PORT = freePort();
        Peer server = new Peer();
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        ServerSocketConnection serverConnection = new ServerSocketConnection();
        serverConnection.startServerSocketThread(server);
        assertEquals("server: started", server.next());

        Socket reset = new Socket(InetAddress.getLoopbackAddress(), ServerSocketUtil.SERVER_SOCKET_PORT);
        assertEquals("server: connected Client_01", server.next());
        // A reset from the client, via a zero linger, is reported as a disconnect.
        reset.setSoLinger(true, 0);
        reset.close();
        assertEquals("server: disconnected", server.next());

        try (Socket kept = new Socket(InetAddress.getLoopbackAddress(), ServerSocketUtil.SERVER_SOCKET_PORT)) {
            // The next client is named Client_01 again once the first has left.
            assertEquals("server: connected Client_01", server.next());
            // The snapshot predates the server start, so this is the server's own thread.
            ServerSocketConnection.ServerSocketThread thread = newThread(ServerSocketConnection.ServerSocketThread.class, earlier);
            AtomicReference<Throwable> uncaught = new AtomicReference<>();
            // Records any exception that escapes the thread while it stops.
            thread.setUncaughtExceptionHandler((t, e) -> uncaught.set(e));
            serverConnection.stopServerSocketThread();
            kept.setSoTimeout(5000);
            // A read of -1 means the server closed this client's connection on stop; the 5 s
            // timeout keeps a hang from blocking the test.
            assertEquals(-1, kept.getInputStream().read());
            thread.join(5000);
            // The server thread ended without an uncaught exception.
            assertNull(uncaught.get());
        }
    }
}
