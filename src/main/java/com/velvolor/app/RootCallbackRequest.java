/*
 * Checks root by running id -u through RootBridge.exec with a 120-second limit, resetting
 * RootBridge's check timestamp before and after. On uid 0 it calls RootUtil.flushPending, then
 * passes the boolean to the callback.
 */
package com.velvolor.app;

import unnamed.ExecResult2;
import unnamed.Invokable;
import unnamed.RootUtil;

public final class RootCallbackRequest implements Runnable {
    private final Invokable callback;

    public RootCallbackRequest(Invokable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        RootBridge.invalidate();
        ExecResult2 result = RootBridge.exec("id -u", 120, null);
        boolean granted = result.exitCode == 0 && "0".equals(result.stdout.trim());
        RootBridge.invalidate();
        if (granted) RootUtil.flushPending();
        callback.invoke(granted);
    }
}
