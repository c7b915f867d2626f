/*
 * Broadcast receiver that watches tunnel state reports. On a FAILED state that is not terminal,
 * and only while the tunnel is running, it starts a background reconnect for the foreground
 * service.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welverex.mcp.service.McpForegroundService;

public final class TunnelStateReceiver extends BroadcastReceiver {
    public final McpForegroundService service;
    public final Context4 tunnel;

    public TunnelStateReceiver(Context4 context4, McpForegroundService mcpForegroundService) {
        this.tunnel = context4;
        this.service = mcpForegroundService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive without an intent or without a state extra are ignored.
        if (intent == null) {
            return;
        }
        String stringExtra = intent.getStringExtra("state");
        if (stringExtra == null) {
            return;
        }
        // terminal defaults to false, so a FAILED report without the flag is treated as
        // recoverable.
        boolean booleanExtra = intent.getBooleanExtra("terminal", false);
        if (stringExtra.equals("FAILED")) {
            Context4 context4 = this.tunnel;
            if (context4.isRunning() && !booleanExtra) {
                Log2.log("W", "Tunnel reported FAILED \u2014 scheduling reconnect");
                Thread thread = new Thread(new TaskRunnable(6, context4, this.service));
                // The reconnect runs on its own named daemon thread, so onReceive returns at once.
                thread.setDaemon(true);
                thread.setName("tunnel-reconnect");
                thread.start();
            }
        }
    }
}
