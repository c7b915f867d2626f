package com.velvolor.app;

import org.json.JSONObject;

/** App-private Python execution backed by RuntimeBridge. */
public final class PythonBridge {
    private PythonBridge() {}

    public static boolean prepare() {
        return RuntimeBridge.preparePython();
    }

    public static JSONObject run(String scriptOrPath, int timeoutSeconds) {
        return RuntimeBridge.runPython(scriptOrPath, timeoutSeconds);
    }
}
