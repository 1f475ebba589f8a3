// Stand-in for Firebase Remote Config (not served): the values are the in-app defaults; no server
// is reached, so a fetch changes nothing. getString gives "" for a key with no value.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
