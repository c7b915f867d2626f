/*
 * Listens for boot broadcasts and, on a matching action, runs a one-time preference migration,
 * then asks the system to start McpForegroundService with its start action; a failed start is only
 * logged.
 */
package com.welverex.mcp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.HashCombiner;
import unnamed.Log2;
import unnamed.Objects2;

/**
 * Boot autostart receiver. Starts McpForegroundService when a system boot broadcast arrives.
 * startForegroundService is wrapped in try/catch; a failure is only logged.
 */

public final class BootReceiver extends BroadcastReceiver
{
	@Override public final void onReceive(Context context, Intent intent)
	{
		// Any of three boot actions lets it continue; a null intent gives a null action, which
		// matches none, so it returns early.
		if (!Objects2.equal(intent != null ? intent.getAction() : null, Intent.ACTION_BOOT_COMPLETED)
				&& !Objects2.equal(intent != null ? intent.getAction() : null, "android.intent.action.QUICKBOOT_POWERON")
				&& !Objects2.equal(intent != null ? intent.getAction() : null, "com.htc.intent.action.QUICKBOOT_POWERON")) return;
		final SharedPreferences prefs = context.getSharedPreferences("so_reverse_mcp", Context.MODE_PRIVATE);
		// One-time migration: APK auto-probe defaults to off
		if (!prefs.getBoolean("apkAutoProbeDefaultMigrated", false))
		{
			// The migrated flag is written with the auto-probe value, so later boots leave
			// auto-probe as it then stands.
			HashCombiner.putBooleans(prefs, "apkMcpAutoProbe", false, "apkAutoProbeDefaultMigrated", true);
		}
		try
		{
			final Intent serviceIntent = new Intent(context, McpForegroundService.class).setAction(McpForegroundService.ACTION_START);
			context.startForegroundService(serviceIntent);
			Log2.log("I", "Boot completed: started keep-alive foreground service");
		}
		catch (final Exception exception)
		{
			// Catching here keeps a refused start from crashing the receiver.
			Log2.logError("Boot autostart failed", exception);
		}
	}
}
