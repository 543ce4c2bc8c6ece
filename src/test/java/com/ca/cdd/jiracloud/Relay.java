package com.ca.cdd.jiracloud;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A TCP relay to a loopback port, which the plug-in is pointed at as its HTTP proxy (the stand-in
 * answers proxy-style requests). It counts the connections it accepts and those the plug-in
 * closes, and can run an action before it relays a given connection.
 */
public final class Relay implements Closeable {

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final AtomicInteger accepted = new AtomicInteger();
    private final AtomicInteger closedByPlugin = new AtomicInteger();
    private final Map<Integer, Runnable> actions = new ConcurrentHashMap<>();

    /**
     * Starts relaying each accepted connection to the target port.
     */
    public Relay(int targetPort) throws IOException {
        start(() -> {
            try {
                while (true) {
                    Socket plugin = server.accept();
                    actions.getOrDefault(accepted.incrementAndGet(), () -> { }).run();
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), targetPort);
                    start(() -> copy(plugin, target, true));
                    start(() -> copy(target, plugin, false));
                }
            } catch (IOException e) {
                // the relay is closed
            }
        });
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "relay");
        thread.setDaemon(true);
        thread.start();
    }

    /** Copies until the reading side ends, then closes the other side. */
    private void copy(Socket from, Socket to, boolean fromPlugin) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            if (fromPlugin) {
                closedByPlugin.incrementAndGet();
            }
            to.close();
        } catch (IOException e) {
            // the other copy closed this side
        }
    }

    /**
     * The proxy URL to give the plug-in.
     */
    public String getUrl() {
        return "http://localhost:" + server.getLocalPort();
    }

    /**
     * Runs the action before relaying the connection with this number, counted from 1.
     */
    public void before(int connection, Runnable action) {
        actions.put(connection, action);
    }

    /**
     * Whether, within the time given, the plug-in has closed every connection it opened.
     */
    public boolean allClosedWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (accepted.get() == 0 || closedByPlugin.get() < accepted.get()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
