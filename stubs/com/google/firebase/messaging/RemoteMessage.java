// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging): a
// delivered message, its sender and its data pairs, read from the delivering intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        from = extras == null ? null : extras.getString("from");
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Keeps reserved keys such as collapse_key or google.* ones as data, unlike
                // Firebase, which leaves them out.
                if (!"from".equals(key) && value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
