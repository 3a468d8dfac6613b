/*
 * A process-wide registry of MediaServer instances keyed by string, created lazily by getInstance
 * and discarded by destroy. Callers create a server under a key, start and stop it by key, and
 * finally remove it. Removal also ends a timed event when the key is "AVActivity/server". Lookups
 * on unknown keys return null, and start or stop on them do nothing.
 */
package com.renvivex.swstclient.server;

import com.renvivex.swstclient.util.EventReporter;

import java.io.IOException;
import java.util.HashMap;

public class CacheManager {
    private HashMap<String, MediaServer> servers = new HashMap<>();
    private static CacheManager instance;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Reports whether an instance exists without creating one, unlike getInstance.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public MediaServer getOrCreateServer(String key) {
        MediaServer server = getServer(key);
        if (server == null) {
            server = new MediaServer();
            servers.put(key, server);
        }
        return server;
    }

    public void startServer(String key) {
        MediaServer server = getServer(key);
        if (server != null) {
            try {
                // An IOException from start is only logged; callers can check isServerRunning
                // afterwards.
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopServer(String key) {
        MediaServer server = getServer(key);
        if (server != null) {
            // clear() empties the server's items, resets its range state and stops it, but the
            // entry stays in the map until removeServer.
            server.clear();
        }
    }

    public void removeServer(String key) {
        reportRunningTime(key);
        stopServer(key);
        servers.remove(key);
    }

    public boolean isServerRunning(String key) {
        MediaServer server = getServer(key);
        return server != null && server.isAlive();
    }

    /**
     * After this the map is null, so any reference to the old instance fails on use; getInstance
     * builds a fresh one.
     */
    public void destroy() {
        synchronized (CacheManager.class) {
            instance = null;
        }
        servers.clear();
        servers = null;
    }

    private void reportRunningTime(String key) {
        if ("AVActivity/server".equals(key)) {
            EventReporter.endTimedEvent("client_media_running_time");
        }
    }

    public MediaServer getServer(String key) {
        return servers.get(key);
    }
}
