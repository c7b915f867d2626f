package com.velvolor.app;

import android.util.Log;

/**
 * Asks for root without a caller waiting on the answer: the su probe itself makes the root
 * manager show its grant prompt, and the outcome is only logged.
 */
public final class RootRequest implements Runnable {
    @Override
    public void run() {
        new RootCallbackRequest(granted -> {
            Log.i("RootBridge", Boolean.TRUE.equals(granted) ? "Root granted" : "Root not granted");
            return null;
        }).run();
    }
}
