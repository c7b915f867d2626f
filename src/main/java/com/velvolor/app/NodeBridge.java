/*
 * Both calls pass straight to RuntimeBridge's node methods, so the readiness flag and result JSON
 * come unchanged from there.
 */
package com.velvolor.app;

import org.json.JSONObject;

/** App-private JavaScript execution backed by RuntimeBridge. */
public final class NodeBridge {
    private NodeBridge() {}

    public static boolean prepare() {
        return RuntimeBridge.prepareNode();
    }

    public static JSONObject run(String scriptOrPath, int timeoutSeconds) {
        return RuntimeBridge.runNode(scriptOrPath, timeoutSeconds);
    }
}
