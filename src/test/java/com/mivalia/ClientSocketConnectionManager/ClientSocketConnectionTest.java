/*
 * Tests ClientSocketConnection against real loopback server sockets, with one Peer recording each
 * listener callback as a text event that next() waits up to 10 s for. Each test stores the server
 * address first, then checks the connect, error and stop events in order, and that connecting
 * works again after a failure, a close, a reset or a stop. Library threads are found through
 * Thread.getAllStackTraces so the tests can wait for them to end.
 */
package com.mivalia.ClientSocketConnectionManager;

import static com.mivalia.ServerSocketConnectionManager.ServerSocketConnectionTest.freePort;
import static com.mivalia.ServerSocketConnectionManager.ServerSocketConnectionTest.newThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mivalia.ServerSocketConnectionManager.ServerSocketConnectionTest.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClientSocketConnectionTest {

    private final Peer client = new Peer();
    /**
     * The connection takes the Peer as its Context, and connectToServer is handed the same Peer
     * below.
     */
    private final ClientSocketConnection connection = new ClientSocketConnection(client);

    private void setServer(int port) throws Exception {
        connection.setServerDetails("127.0.0.1", port);
        // The stored event must come back before any connect is tried.
        assertEquals("client: details stored", client.next());
    }

    /** The connect thread reports a connection just before it ends; the next attempt waits for its end. */
    private static void connectThreadEnded() throws InterruptedException {
        // Joins every live ClientSocketThread for up to 2 s each, since the connected event
        // arrives before that thread has finished.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ClientSocketConnection.ClientSocketThread) {
                thread.join(2000);
            }
        }
    }

    @Test
    public void aFailedConnectIsReportedAndCanBeTriedAgain() throws Exception {
        // freePort closes its socket before returning, so nothing listens there and each connect
        // fails.
        setServer(freePort());
        connection.connectToServer(client);
        assertEquals("client: error", client.next());
        connection.connectToServer(client);
        assertEquals("client: error", client.next());
    }

    @Test
    public void stoppingAPendingConnectIsReported() throws Exception {
        // With its accept queue full, the server lets later connections wait unanswered.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The backlog is 1; four non-blocking connects fill the accept queue, and the sleep
            // gives them time to settle.
            List<SocketChannel> fillers = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                SocketChannel filler = SocketChannel.open();
                filler.configureBlocking(false);
                filler.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()));
                fillers.add(filler);
            }
            Thread.sleep(300);
            setServer(server.getLocalPort());
            connection.connectToServer(client);
            // The pause lets the connect start and hang before it is stopped.
            Thread.sleep(500);
            connection.stopConnectingToServer();
            assertEquals("client: stopped", client.next());
            for (SocketChannel filler : fillers) {
                filler.close();
            }
        }
    }

    @Test
    public void aClosedOrResetConnectionIsReportedAndCanBeMadeAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            setServer(server.getLocalPort());
            connection.connectToServer(client);
            assertEquals("client: connected 127.0.0.1", client.next());
            // An orderly close by the server is reported as an error, the same as the reset below.
            server.accept().close();
            assertEquals("client: error", client.next());

            connectThreadEnded();
            connection.connectToServer(client);
            assertEquals("client: connected 127.0.0.1", client.next());
            Socket accepted = server.accept();
            // A linger of zero makes close send a reset instead of an orderly close.
            accepted.setSoLinger(true, 0);
            accepted.close();
            assertEquals("client: error", client.next());
        }
    }

    @Test
    public void stoppingEndsTheReaderAndTheConnectionCanBeMadeAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Snapshot of live threads, so newThread finds only the reader this connect starts.
            Set<Thread> earlier = Thread.getAllStackTraces().keySet();
            setServer(server.getLocalPort());
            connection.connectToServer(client);
            assertEquals("client: connected 127.0.0.1", client.next());
            Thread reader = newThread(ClientSocketConnection.ClientSocketReaderThread.class, earlier);
            connection.stopConnectingToServer();
            assertEquals("client: stopped", client.next());
            reader.join(2000);
            assertFalse(reader.isAlive());

            // The address is stored again, and its event checked, before reconnecting.
            setServer(server.getLocalPort());
            connectThreadEnded();
            connection.connectToServer(client);
            assertEquals("client: connected 127.0.0.1", client.next());
        }
    }
}
