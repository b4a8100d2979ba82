// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not served
// here, and there is no config server): it keeps the defaults it is given and serves them; fetch() always
// fails, so nothing new is ever activated. Only the members the app calls.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    /** What getString returns for a key that has no value, as in the real SDK. */
    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Unlike the real SDK, no FirebaseApp has to be initialized first.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> newDefaults) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : newDefaults.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings newSettings) {
        settings = newSettings;
        return Tasks.forResult(null);
    }

    /** The default given for the key, else {@link #DEFAULT_VALUE_FOR_STRING}. */
    public synchronized String getString(String key) {
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return DEFAULT_VALUE_FOR_STRING;
    }

    /** There is no config server here: the returned task has already failed. */
    public Task<Void> fetch() {
        // The real SDK fails with a FirebaseRemoteConfigException; here it is a plain Exception.
        return Tasks.forException(new Exception(
                "No Remote Config server is reachable (fetch timeout " + settings.getFetchTimeoutInSeconds() + " s)"));
    }

    /**
     * Makes the last fetched values active and tells whether anything changed. fetch() never succeeds
     * here, so there is nothing to activate: the values stay as they are and the result is false.
     */
    public synchronized Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
