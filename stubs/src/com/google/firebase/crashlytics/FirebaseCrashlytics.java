/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, a cloud crash
 * reporting service, not served by the registry): one instance per process that keeps the custom
 * keys the app sets, in memory, for a crash report that is never sent anywhere.
 */
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        if (key != null) customKeys.put(key, value);
    }

    /** The keys set so far (read-only), for whoever looks at the report. */
    public Map<String, String> getCustomKeys() {
        return Collections.unmodifiableMap(customKeys);
    }
}
