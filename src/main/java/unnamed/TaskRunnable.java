package unnamed;

import android.util.LongSparseArray;

import com.welverex.mcp.service.McpForegroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Phaser;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * kind selects the behaviour, and first and second are cast to the types that case expects.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SparseArrayUtils.applyTo((SparseOwner) this.first, (LongSparseArray) this.second);
                return;
            case 1: {
                List<RootAccessApi> listeners = (List<RootAccessApi>) this.first;
                String message = (String) this.second;
                // Each listener's exception is swallowed, so one failing listener does not stop
                // delivery to the rest.
                for (RootAccessApi listener : listeners) {
                    try {
                        listener.accept(message);
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }
            case 2: {
                ExecutorWrapper executor = (ExecutorWrapper) this.first;
                TaskHandle handle = (TaskHandle) this.second;
                executor.delegate.execute(new CompletionTask(handle, executor));
                return;
            }
            case 3:
                EventDispatch.deliver((EventSink) this.first, (EventPayload) this.second);
                return;
            case 4:
                ((Receiver) this.first).handle((Message) this.second);
                return;
            case 5: {
                List<ClassEntry> entries = (List<ClassEntry>) this.first;
                File outputDir = (File) this.second;
                // A class that fails to save is logged and skipped. The remaining entries are
                // still written.
                for (ClassEntry classEntry : entries) {
                    try {
                        CoreList classInfo = classEntry.classNode;
                        ClassFiles.save(outputDir, classInfo, classInfo.fullName());
                    } catch (Exception e) {
                        Logs.EXPORT.error("Error saving class: {}", classEntry, e);
                    }
                }
                return;
            }
            case 6: {
                TunnelMode tunnelMode = TunnelMode.QUICK;
                PrefsStore prefsStore = (PrefsStore) this.first;
                McpForegroundService mcpForegroundService = (McpForegroundService) this.second;
                try {
                    // The retry delay is clamped to 1 to 60 seconds. For example, 0 gives 1000 ms
                    // and 120 gives 60000 ms.
                    Thread.sleep(FloatUtil.coerceInInt(prefsStore.tunnelRetrySeconds(), 1, 60) * 1000L);
                } catch (InterruptedException e) {
                    // run() cannot declare the interruption, so it is rethrown unchecked
                    throw TaskRunnable.<RuntimeException>sneakyThrow(e);
                }
                // Checked after the sleep, because the service may have stopped while this thread
                // was waiting.
                if (McpForegroundService.running) {
                    String tunnelProvider = prefsStore.tunnelProvider();
                    // Only the value "named" selects NAMED. Every other value keeps QUICK.
                    if (!tunnelProvider.equals("quick") && tunnelProvider.equals("named")) {
                        tunnelMode = TunnelMode.NAMED;
                    }
                    try {
                        TunnelHost tunnelHost = mcpForegroundService.tunnelHost;
                        if (tunnelHost != null) {
                            TunnelController controller = tunnelHost.tunnels();
                            int tunnelLocalPort = prefsStore.tunnelLocalPort();
                            int serverPort = prefsStore.serverPort();
                            // The tunnel targets the larger of the two ports. For example, local
                            // 8080 and server 9000 gives 9000.
                            controller.start(tunnelLocalPort < serverPort ? serverPort : tunnelLocalPort, tunnelMode, prefsStore.tunnelName(), true);
                        }
                        return;
                    } catch (Throwable t) {
                        Object logger = Logger2.INSTANCE;
                        Logger2.log("W", "Tunnel reconnect start failed: " + t.getMessage());
                        return;
                    }
                }
                Logger2.log("I", "Tunnel reconnect skipped: service no longer running");
                return;
            }
            case 7: {
                BatchTask batchTask = (BatchTask) this.first;
                Phaser phaser = (Phaser) this.second;
                new BatchRunner((TaskGroup) batchTask.group, (ArrayList) batchTask.items).run();
                // Deregisters after the batch so other parties waiting on the phaser can advance.
                phaser.arriveAndDeregister();
                return;
            }
            case 8: {
                BoundedExecutor boundedExecutor = (BoundedExecutor) this.first;
                Runnable runnable = (Runnable) this.second;
                // Cancellation is checked only before the task runs. A task that has started
                // always runs to completion.
                if (((AtomicBoolean) boundedExecutor.cancelled).get()) {
                    return;
                }
                runnable.run();
                AtomicInteger atomicInteger = (AtomicInteger) boundedExecutor.completed;
                int current;
                // A compare-and-set loop that adds one to the completed count even when several
                // threads finish at the same time.
                do {
                    current = atomicInteger.get();
                } while (!atomicInteger.compareAndSet(current, current + 1));
                return;
            }
            default: {
                Subscription subscription = (Subscription) this.first;
                Source source = (Source) this.second;
                // A disposed subscription never subscribes. The source is stored before subscribe
                // is called.
                if (subscription.disposed) {
                    return;
                }
                subscription.source = source;
                source.subscribe(subscription);
                return;
            }
        }
    }

    /**
     * T is inferred as RuntimeException, so a checked exception passes through unchanged without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
