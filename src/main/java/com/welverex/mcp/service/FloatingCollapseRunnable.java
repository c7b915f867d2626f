/*
 * Runnable that, when run, calls collapse on the McpForegroundService given at construction.
 */
package com.welverex.mcp.service;

public final class FloatingCollapseRunnable implements Runnable
{
	public FloatingCollapseRunnable(McpForegroundService service)
	{
		this.service = service;
	}

	public final McpForegroundService service;

	@Override public final void run()
	{
		service.collapse();
	}
}
