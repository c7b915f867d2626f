/*
 * Starts McpForegroundService with ACTION_START as a foreground service; any failure to start is
 * logged under the KeepAlive tag instead of reaching the caller.
 */
package com.velvolor.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welverex.mcp.service.McpForegroundService;

public final class KeepAliveBootstrap {
    private KeepAliveBootstrap() {}

    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, McpForegroundService.class);
            intent.setAction(McpForegroundService.ACTION_START);
            context.startForegroundService(intent);
        } catch (Throwable e) {
            Log.e("KeepAlive", "Unable to start foreground service", e);
        }
    }
}
