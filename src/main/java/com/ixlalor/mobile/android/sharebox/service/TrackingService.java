package com.ixlalor.mobile.android.sharebox.service;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

/**
 * Stand-in of the analytics service: events are only logged.
 */
public class TrackingService {

    public void trackEvent(String category, String action, String label) {
        ShareBoxLogger.i(this, "event " + category + "/" + action + "/" + label);
    }
}
