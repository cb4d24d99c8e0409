// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker: no Google here;
// each hit it is sent (its set fields plus the hit's) is recorded to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> fields = new TreeMap<String, String>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        Log.i("Tracker", "hit " + hit);
    }
}
