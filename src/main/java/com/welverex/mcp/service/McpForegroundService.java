package com.welverex.mcp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanebex.bunservice.BunApp;
import com.quanebex.bunservice.core.config.AppSettings;
import com.quanebex.bunservice.core.config.SettingsManager;
import com.quanebex.bunservice.core.service.McpService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import unnamed.BooleanHolder;
import unnamed.DragTouchListener;
import unnamed.FloatHolder;
import unnamed.IntBox;

/**
 * Keep-alive foreground service of the MCP server. START (from the app, the boot receiver or the
 * server start) posts the notification, shows the floating bubble when overlays are allowed and
 * starts the server through McpService with the stored settings when it was running before; STOP
 * stops the server and the service.
 */
public final class McpForegroundService extends Service
{
	public static final String ACTION_START = "com.welverex.mcp.START";
	public static final String ACTION_STOP = "com.welverex.mcp.STOP";
	private static final String CHANNEL_ID = "mcp_service";
	private static final int NOTIFICATION_ID = 7835;
	// A tap expands the bubble; it folds back by itself after this delay.
	private static final long COLLAPSE_DELAY_MS = 4000L;
	private static final String BUBBLE_LABEL = "MCP";

	/** True from START until STOP or destruction; McpService reads it to avoid a second START. */
	public static volatile boolean running;
	/** True while the server this service started is answering. */
	public static volatile boolean isActive;

	/** Null while no bubble is shown, so the drag listener skips its layout updates. */
	public WindowManager windowManager;
	/** True: a tap toggles the bubble in place; false: the tap is a click that opens the app. */
	public boolean customTap = true;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final FloatingCollapseRunnable collapseRunnable = new FloatingCollapseRunnable(this);
	// One worker keeps START and STOP in the order they arrived; the server start blocks.
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private TextView bubble;
	private WindowManager.LayoutParams bubbleParams;
	private boolean expanded;
	private String statusText = "启动中…";

	@Override public final IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override public final int onStartCommand(Intent intent, int flags, int startId)
	{
		// A sticky restart by the system brings a null intent and is treated as START.
		final String action = intent != null ? intent.getAction() : ACTION_START;
		if (ACTION_STOP.equals(action))
		{
			// Cleared first so McpService.stop does not also ask the system to stop this service.
			running = false;
			worker.execute(() -> {
				McpService.INSTANCE.stop(this);
				isActive = false;
				handler.post(() -> {
					stopForeground(STOP_FOREGROUND_REMOVE);
					stopSelf();
				});
			});
			return START_NOT_STICKY;
		}
		running = true;
		statusText = "启动中…";
		goForeground();
		showBubble();
		worker.execute(this::startServer);
		return START_STICKY;
	}

	@Override public final void onDestroy()
	{
		running = false;
		isActive = false;
		handler.removeCallbacks(collapseRunnable);
		removeBubble();
		// Queued work still runs, so a pending STOP finishes stopping the server.
		worker.shutdown();
		super.onDestroy();
	}

	private void startServer()
	{
		try
		{
			final AppSettings settings = storedSettings();
			// Only a server the user left running comes back (after a boot or an app start); one
			// stopped on purpose stays stopped, and the service then has nothing to keep alive.
			if (!settings.getServerRunning() && !McpService.INSTANCE.isRunning())
			{
				isActive = false;
				handler.post(() -> {
					running = false;
					stopForeground(STOP_FOREGROUND_REMOVE);
					stopSelf();
				});
				return;
			}
			McpService.INSTANCE.start(this, settings);
			isActive = true;
			updateStatus("运行中 · 127.0.0.1:" + settings.getPort());
		}
		catch (final Exception exception)
		{
			isActive = false;
			updateStatus("启动失败：" + exception.getMessage());
		}
	}

	/** Reads the current store once; this runs on the worker, never on the main thread. */
	private AppSettings storedSettings() throws InterruptedException
	{
		final Context app = getApplicationContext();
		final SettingsManager manager = app instanceof BunApp ? ((BunApp) app).getSettingsManager() : new SettingsManager(app);
		return (AppSettings) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
				(scope, continuation) -> FlowKt.first(manager.getSettingsFlow(), continuation));
	}

	private void updateStatus(String text)
	{
		handler.post(() -> {
			statusText = text;
			// A STOP that came in meanwhile has removed the notification; it is not posted again.
			if (running) getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
			if (bubble != null)
			{
				bubble.setBackground(bubbleBackground());
				if (expanded) bubble.setText(expandedText());
			}
		});
	}

	private void goForeground()
	{
		final NotificationManager manager = getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MCP 服务", NotificationManager.IMPORTANCE_LOW));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		}
		else
		{
			startForeground(NOTIFICATION_ID, buildNotification());
		}
	}

	private Notification buildNotification()
	{
		final PendingIntent stop = PendingIntent.getService(this, 1,
				new Intent(this, McpForegroundService.class).setAction(ACTION_STOP), PendingIntent.FLAG_IMMUTABLE);
		final Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle("MCP 服务")
				.setContentText(statusText)
				.setOngoing(true)
				.addAction(new Notification.Action.Builder(null, "停止", stop).build());
		final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null)
		{
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	// ── Floating bubble ────────────────────────────────────────────────

	private void showBubble()
	{
		// Without the overlay permission the service runs with the notification only.
		if (bubble != null || !Settings.canDrawOverlays(this)) return;
		final WindowManager manager = getSystemService(WindowManager.class);
		final TextView view = new TextView(this);
		view.setText(BUBBLE_LABEL);
		view.setTextColor(Color.WHITE);
		view.setTextSize(12f);
		final int pad = dp(10);
		view.setPadding(pad, pad / 2, pad, pad / 2);
		view.setBackground(bubbleBackground());
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = 0;
		params.y = dp(160);
		view.setOnTouchListener(new DragTouchListener(view, new FloatHolder(), new FloatHolder(), new IntBox(), params,
				new IntBox(), new BooleanHolder(), ViewConfiguration.get(this).getScaledTouchSlop(), this));
		view.setOnClickListener(this::openApp);
		bubble = view;
		bubbleParams = params;
		windowManager = manager;
		manager.addView(view, params);
	}

	private void removeBubble()
	{
		if (bubble != null && windowManager != null)
		{
			windowManager.removeView(bubble);
		}
		bubble = null;
		bubbleParams = null;
		windowManager = null;
	}

	/** Folds the bubble back to its short label; FloatingCollapseRunnable runs this after a tap. */
	public void collapse()
	{
		handler.removeCallbacks(collapseRunnable);
		expanded = false;
		if (bubble == null) return;
		bubble.setText(BUBBLE_LABEL);
		relayout();
	}

	/** A tap (not a drag) on the bubble: expand to show the status, or fold when already open. */
	public void handleTap()
	{
		if (expanded)
		{
			collapse();
			return;
		}
		if (bubble == null) return;
		expanded = true;
		bubble.setText(expandedText());
		relayout();
		handler.postDelayed(collapseRunnable, COLLAPSE_DELAY_MS);
	}

	/**
	 * Keeps the bubble fully on screen: the drag listener moves the window freely and calls this
	 * before every layout update.
	 */
	public void adjustPosition()
	{
		if (bubble == null || bubbleParams == null) return;
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (bubble.getWidth() == 0) bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final int width = Math.max(bubble.getWidth(), bubble.getMeasuredWidth());
		final int height = Math.max(bubble.getHeight(), bubble.getMeasuredHeight());
		bubbleParams.x = Math.max(0, Math.min(bubbleParams.x, metrics.widthPixels - width));
		bubbleParams.y = Math.max(0, Math.min(bubbleParams.y, metrics.heightPixels - height));
	}

	private void relayout()
	{
		adjustPosition();
		if (windowManager != null) windowManager.updateViewLayout(bubble, bubbleParams);
	}

	private String expandedText()
	{
		return BUBBLE_LABEL + " · " + statusText;
	}

	private GradientDrawable bubbleBackground()
	{
		final GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dp(16));
		// Green while the server answers, grey while it starts or after a failure.
		background.setColor(isActive ? 0xE02E7D32 : 0xE0616161);
		return background;
	}

	private void openApp(View view)
	{
		final Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private int dp(int value)
	{
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
