// Stand-in for Google Analytics' Tracker (play-services-analytics, not available here): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
