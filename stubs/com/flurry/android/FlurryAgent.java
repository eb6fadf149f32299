package com.flurry.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Flurry Analytics SDK's FlurryAgent, which no registry here serves: it keeps the
 * contexts whose sessions are open and sends nothing anywhere.
 */
public final class FlurryAgent {

    private static final Set<Context> sessions = new HashSet<>();

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        // Nothing to set up: the stand-in sends nothing.
    }

    public static synchronized void onStartSession(Context context, String key) {
        sessions.add(context);
    }

    public static synchronized void onEndSession(Context context) {
        sessions.remove(context);
    }

    public static synchronized boolean isSessionActive(Context context) {
        return sessions.contains(context);
    }
}
