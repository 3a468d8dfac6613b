/*
 * A process-wide singleton that maps string keys to objects in two HashMaps. One map holds weak
 * references, which let the garbage collector drop their values; the other holds strong ones. The
 * holder class creates the instance when getInstance is first called.
 */
package com.renvivex.swstclient.model;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ObjectCache {

    private Map<String, WeakReference<Object>> weakRefs;
    private Map<String, Object> strongRefs;

    private ObjectCache() {
        weakRefs = new HashMap<>();
        strongRefs = new HashMap<>();
    }

    public void putWeak(String key, Object object) {
        weakRefs.put(key, new WeakReference<>(object));
    }

    public void putStrong(String key, Object object) {
        strongRefs.put(key, object);
    }

    public Object getWeak(String key) {
        // Returns null once the referent has been collected.
        return weakRefs.get(key).get();
    }

    public Object getStrong(String key) {
        return strongRefs.get(key);
    }

    public void removeWeak(String key) {
        if (weakRefs.containsKey(key)) {
            weakRefs.remove(key);
        }
    }

    public void removeStrong(String key) {
        if (strongRefs.containsKey(key)) {
            strongRefs.remove(key);
        }
    }

    public static ObjectCache getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * Initialized when SingletonHolder is first loaded, which happens on the first getInstance
         * call.
         */
        private static ObjectCache instance = new ObjectCache();
    }
}
