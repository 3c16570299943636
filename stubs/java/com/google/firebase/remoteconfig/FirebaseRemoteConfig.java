// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config). "The server" is a local Java
// properties file (key=value) named by the system property ronda.remoteconfig; without it the fetch fails
// as when offline. Defaults and activated values persist in the app's SharedPreferences, as on a device.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.FirebaseDatabase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/** Values in three layers: activated (from a fetch), then defaults (from XML), then ""/0/false. */
public class FirebaseRemoteConfig {
    /** System property naming the properties file that plays the server. */
    public static final String SERVER_FILE_PROPERTY = "ronda.remoteconfig";
    private static final String ACTIVATED_PREFS = "frc_activated";
    private static final String DEFAULTS_PREFS = "frc_defaults";
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Application app;
    private final Map<String, String> defaults;
    private final Map<String, String> activated;
    private Map<String, String> fetched;
    private long fetchedAt;
    private long minimumFetchIntervalInSeconds =
            FirebaseRemoteConfigSettings.DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS;

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
        defaults = load(DEFAULTS_PREFS);
        activated = load(ACTIVATED_PREFS);
    }

    /** The instance of the running app (a new app run reads what the last one stored). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = FirebaseDatabase.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** Replaces the defaults with the defaultsMap/entry/key,value pairs of an XML resource. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        if (app == null) {
            return finish(null, new IllegalStateException("No application to read resources from"));
        }
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null && value != null) {
                        map.put(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return finish(null, e);
        }
        defaults.clear();
        defaults.putAll(map);
        save(DEFAULTS_PREFS, defaults);
        return finish(null, null);
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalInSeconds = settings.minimumFetchIntervalInSeconds;
        return finish(null, null);
    }

    /** Reads the server file into the fetched values, unless a fetch younger than the interval exists. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        try {
            fetchNow(minimumFetchIntervalInSeconds);
            return finish(null, null);
        } catch (IOException e) {
            return finish(null, e);
        }
    }

    /**
     * fetch with the settings' interval, then activate, both later on the main looper, so reads
     * until then get the default or last activated values; true when the active values changed.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                try {
                    fetchNow(minimumFetchIntervalInSeconds);
                    source.setResult(activateNow());
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    /** Makes the fetched values the active ones; true when that changed them. */
    public synchronized Task<Boolean> activate() {
        return finish(activateNow(), null);
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /** The first of activated and default that parses as a long, else 0. */
    public synchronized long getLong(String key) {
        Long value = parseLong(activated.get(key));
        if (value == null) {
            value = parseLong(defaults.get(key));
        }
        return value != null ? value : 0L;
    }

    /** The first of activated and default that reads as a boolean (1/true/t/yes/y/on, 0/false/f/no/n/off). */
    public synchronized boolean getBoolean(String key) {
        for (String value : new String[] {activated.get(key), defaults.get(key)}) {
            if (value != null && TRUE.matcher(value).matches()) {
                return true;
            }
            if (value != null && FALSE.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }

    private void fetchNow(long intervalSeconds) throws IOException {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchedAt < intervalSeconds * 1000) {
            return;
        }
        String file = System.getProperty(SERVER_FILE_PROPERTY);
        if (file == null) {
            throw new IOException("The client is offline (system property " + SERVER_FILE_PROPERTY + " not set)");
        }
        Properties properties = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (IOException e) {
            throw new IOException("The client is offline: " + e.getMessage(), e);
        }
        fetched = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            fetched.put(name, properties.getProperty(name));
        }
        fetchedAt = now;
    }

    private boolean activateNow() {
        if (fetched == null || fetched.equals(activated)) {
            return false;
        }
        activated.clear();
        activated.putAll(fetched);
        save(ACTIVATED_PREFS, activated);
        return true;
    }

    private static Long parseLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A task that completes on the main looper, as Firebase's do. */
    private static <T> Task<T> finish(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    private Map<String, String> load(String file) {
        Map<String, String> map = new HashMap<>();
        if (app != null) {
            for (Map.Entry<String, ?> e : app.getSharedPreferences(file, 0).getAll().entrySet()) {
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return map;
    }

    private void save(String file, Map<String, String> map) {
        if (app != null) {
            SharedPreferences.Editor editor = app.getSharedPreferences(file, 0).edit().clear();
            for (Map.Entry<String, String> e : map.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
            editor.apply();
        }
    }
}
