/*
 * Packs many unrelated deferred jobs into one Runnable: the constructor stores an integer kind and
 * a target object, and run casts the target to the type that kind expects and performs that job.
 * The jobs cover layout and semantics checks, content-capture disappear and appear events,
 * finishing an action mode, a periodic health poll of an MCP client, one-shot runnables, emoji
 * font loading, lifecycle pause and stop dispatch, showing the soft keyboard, staged task
 * execution, and applying queued input commands. Each branch reads and writes only fields of its
 * own target. Kinds 0 to 12 have their own branches, and any other value falls to the
 * input-session branch.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.github.unidbg.AbstractEmulator;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run; the target must be of the type that branch casts to, or run fails
     * with a ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        // Any kind outside 0 to 12 reaches the default branch, which treats the target as an
        // InputSessionController.
        switch (this.kind) {
            case 0:
                ((PendingTask) target).execute();
                return;
            case 1:
                AbstractEmulator.c((AbstractEmulator) target);
                return;
            case 2: {
                SemanticsDelegate delegate = (SemanticsDelegate) target;
                Trace.beginSection("measureAndLayout");
                try {
                    // Layout is measured first so that the semantics check that follows sees the
                    // measured tree.
                    delegate.view.measure(true);
                } finally {
                    Trace.endSection();
                }
                Trace.beginSection("checkForSemanticsChanges");
                try {
                    delegate.checkForSemanticsChanges();
                } finally {
                    Trace.endSection();
                }
                // The flag is cleared only after both steps return; if either throws, it stays
                // set.
                delegate.checkingForSemanticsChanges = false;
                return;
            }
            case 3: {
                ContentCaptureSession session = (ContentCaptureSession) target;
                // Nothing is measured or sent unless the session reports changes.
                boolean hasChanges = session.hasChanges();
                OwnerView owner = session.owner;
                if (hasChanges) {
                    Trace.beginSection("ContentCapture:changeChecker");
                    try {
                        owner.measure(true);
                        // Every id held in the set is checked against the current tracker; an id
                        // the tracker no longer contains produces a VIEW_DISAPPEAR event stamped
                        // with the session timestamp plus a Unit2 signal on the channel.
                        IntHashSet idTable = session.idTable;
                        int[] elements = idTable.elements;
                        long[] metadata = idTable.metadata;
                        // The metadata is scanned in 8-slot groups, one long per group; if the
                        // array is shorter than two entries, lastIndex is negative and no group is
                        // scanned.
                        int lastIndex = metadata.length - 2;
                        // Walk every occupied slot of the set's metadata groups
                        if (lastIndex >= 0) {
                            int index = 0;
                            while (true) {
                                long word = metadata[index];
                                if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                                    // A group before the last one scans all 8 slots; at index
                                    // equal to lastIndex the shifted sign bit is 1, giving 7, so
                                    // with lastIndex 3 groups 0 to 2 scan 8 slots and group 3
                                    // scans 7.
                                    int count = 8 - (~(index - lastIndex) >>> 31);
                                    for (int slot = 0; slot < count; slot++) {
                                        // Only the low byte of the current word is tested, and a
                                        // value below 128 marks a slot whose element is read.
                                        if ((0xffL & word) < 128L) {
                                            // The element position is group times 8 plus slot, so
                                            // slot 5 of group 2 reads elements[21].
                                            int id = elements[(index << 3) + slot];
                                            if (!session.getTracker().contains(id)) {
                                                session.events.add(new ContentCaptureEvent(id, session.timestamp, EventType.VIEW_DISAPPEAR, null));
                                                session.channel.trySend(Unit2.INSTANCE);
                                            }
                                        }
                                        // Shifting by one byte brings the next slot's metadata
                                        // into the low byte for the next test.
                                        word >>= 8;
                                    }
                                    // A short count only happens on the last group, so the scan
                                    // stops there.
                                    if (count != 8) {
                                        break;
                                    }
                                }
                                if (index == lastIndex) {
                                    break;
                                }
                                index++;
                            }
                        }
                        // Appear events are sent only after all disappear events have been queued,
                        // starting from the semantics root with the session snapshot.
                        Trace.beginSection("ContentCapture:sendAppearEvents");
                        try {
                            session.sendAppearEvents(owner.getSemanticsOwner().getRoot(), session.snapshot);
                        } finally {
                            Trace.endSection();
                        }
                        // After this call the cache is cleared and sending is reset; the outer
                        // trace section closes even if a step throws.
                        session.trackChanges(session.getTracker());
                        session.clearCache();
                        session.sending = false;
                    } finally {
                        Trace.endSection();
                    }
                }
                return;
            }
            case 4: {
                ActionMode actionMode = ((ActionModeHolder) target).actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                return;
            }
            case 5: {
                McpClient client = (McpClient) target;
                // The loop checks the stopped flag and the thread's interrupt status before each
                // 30-second sleep, and an interrupt during the sleep ends the task at once.
                while (!client.stopped && !Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(30000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Checked again after the sleep so a client stopped while sleeping is not
                    // probed.
                    if (client.stopped) {
                        break;
                    }
                    String endpoint = client.transport.getSessionId();
                    // With a null or blank session id the probe is skipped and the loop sleeps
                    // again.
                    if (!Strings2.isNullOrBlank(endpoint)) {
                        try {
                            // Each probe is one tools/list request with an empty JSON parameter
                            // object; any exception from requesting, decoding or parsing goes to
                            // the catch below.
                            List tools = McpClient.parseTools(client.decodeResponse(client.request(endpoint, "tools/list", new JSONObject(), 1)));
                            // An empty tool list leaves the state unchanged.
                            if (tools.isEmpty()) {
                                continue;
                            }
                            Iterator iterator = tools.iterator();
                            while (iterator.hasNext()) {
                                // The state is switched to online only when some tool name starts
                                // with mt_apk_; a non-empty list with no such tool also leaves the
                                // state unchanged.
                                if (StartsWithKt.startsWith(((ToolDef) iterator.next()).name, "mt_apk_", false)) {
                                    ProbeState previous = (ProbeState) client.state.get();
                                    // The new state records the endpoint, the full tool list and
                                    // the current time, replacing the previous state object.
                                    client.state.set(new ProbeState(endpoint, true, "", tools, System.currentTimeMillis(), 0L, 0L, 0L, 0L,
                                            992));
                                    // Logging happens only on the transition from offline to
                                    // online, so repeated healthy probes stay quiet.
                                    if (!previous.online) {
                                        Object logger = Log2.instance;
                                        Log2.log("I", "apk-mcp health: back online (" + tools.size() + " tools)");
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            // A failure changes state and logs only while the client is marked
                            // online, so consecutive failures log once.
                            if (((ProbeState) client.state.get()).online) {
                                String message = e.getMessage();
                                // The reason is the exception message, or the exception's simple
                                // class name when the message is null, and the tool list is reset
                                // to empty.
                                client.state.set(new ProbeState(endpoint, false,
                                        message == null ? e.getClass().getSimpleName() : message,
                                        EmptyListImpl.INSTANCE, System.currentTimeMillis(), 0L, 0L, 0L, 0L, 992));
                                Object logger = Log2.instance;
                                Log2.log("W", "apk-mcp health: marked offline (" + e.getMessage() + ")");
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                RunnableHolder holder = (RunnableHolder) target;
                Runnable pending = holder.pending;
                if (pending != null) {
                    // The field is cleared only after run returns, so a runnable that throws stays
                    // pending.
                    pending.run();
                    holder.pending = null;
                }
                return;
            }
            case 7:
                EffectHandler.dispose((EffectHandler) target);
                return;
            case 8: {
                EmojiLoader loader = (EmojiLoader) target;
                // With no callback registered, the loader returns before fetching fonts and
                // without calling cleanUp.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fontInfo = loader.fetchFonts();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any result code other than 0, including 2, ends in a RuntimeException that
                    // is routed to onError.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    ApkScanner metadataRepo;
                    try {
                        int traceId = TraceIds.ID;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = loader.context;
                        FontInfo[] fontInfos = new FontInfo[]{fontInfo};
                        TypefaceCompatApiImpl impl = TypefaceCompat.IMPL;
                        AnalysisUtils.beginTraceSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            // The typeface is built from a one-element FontInfo array holding just
                            // the fetched font.
                            typeface = impl.createFromFontInfo(context, fontInfos);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = FileBuffers.mapFile(loader.context, fontInfo.uri);
                        // Both the mapped font file and the typeface are needed to build the
                        // metadata repository; either one missing is reported as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // The ApkScanner is built from the typeface together with metadata
                            // read from the mapped buffer.
                            metadataRepo = new ApkScanner(typeface, ArraysKt2.readMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have changed while
                    // fonts were fetched outside it.
                    synchronized (loader.lock) {
                        EmojiLoadCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp runs once on both the success and the failure path.
                    loader.cleanUp();
                    return;
                } catch (Throwable e) {
                    synchronized (loader.lock) {
                        EmojiLoadCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
            }
            case 9: {
                LifecycleTask task = (LifecycleTask) target;
                LifecycleDispatcher registry = task.registry;
                // ON_PAUSE is dispatched when no resumed count remains.
                if (task.resumedCount == 0) {
                    task.pauseSent = true;
                    registry.dispatch(LifecycleEvent.ON_PAUSE);
                }
                // ON_STOP requires a pause sent in this run or an earlier one, so a stop is never
                // dispatched before a pause.
                if (task.startedCount == 0 && task.pauseSent) {
                    registry.dispatch(LifecycleEvent.ON_STOP);
                    task.stopSent = true;
                }
                return;
            }
            case 10:
                Cleaner.clean((Cleaner) target);
                return;
            case 11: {
                // Asks the input method service for the view's context to show the soft keyboard
                // for this view with flags 0.
                View view = (View) target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            }
            case 12: {
                TaskQueue queue = (TaskQueue) target;
                AtomicBoolean cancelled = (AtomicBoolean) queue.cancelled;
                AtomicBoolean running = (AtomicBoolean) queue.running;
                try {
                    Iterator iterator = ((ArrayList) queue.stages).iterator();
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }
                        TaskStage stage = (TaskStage) iterator.next();
                        List tasks = stage.tasks;
                        // The pool size is capped by both the stage's task count and the current
                        // maximum parallelism; 5 tasks with a maximum of 3 give a pool of 3
                        // threads.
                        int threads = Math.min(tasks.size(), ((AtomicInteger) queue.maxParallelism).get());
                        // Mode 2 or at most one thread runs the stage inline on this thread.
                        if (stage.mode != 2 && threads > 1) {
                            // A new pool is created per stage, each task is wrapped in an
                            // IndexedRunnable tied to the queue, and shutdown plus
                            // awaitTermination make the next stage start only after this one
                            // finishes.
                            ExecutorService service = Executors.newFixedThreadPool(threads);
                            for (Runnable runnable : (List<Runnable>) tasks) {
                                service.execute(new IndexedRunnable(8, queue, runnable));
                            }
                            service.shutdown();
                            TaskQueue.awaitTermination(service);
                        } else {
                            for (Runnable runnable : (List<Runnable>) tasks) {
                                // Once cancellation is seen, the remaining inline tasks are
                                // skipped rather than run; each task that does run increments the
                                // completed count afterwards.
                                if (cancelled.get()) {
                                    continue;
                                }
                                runnable.run();
                                ((AtomicInteger) queue.completed).incrementAndGet();
                            }
                        }
                    } while (!cancelled.get());
                } finally {
                    // Whether the stages finish, are cancelled or throw, the queue is marked not
                    // running and its worker reference is cleared.
                    running.set(false);
                    queue.worker = null;
                }
                return;
            }
            default: {
                InputSessionController controller = (InputSessionController) target;
                InputMethodHost host = controller.host;
                // The pending reference is cleared first, so this controller can schedule a new
                // dispatch while the queued commands are applied.
                controller.pendingRunnable = null;
                CommandBuffer commands = controller.commands;
                View view = controller.view;
                // When this view lacks focus and another focused view is a text editor, the queued
                // commands are dropped without being applied.
                if (!view.isFocused()) {
                    View focused = view.getRootView().findFocus();
                    if (focused != null && focused.onCheckIsTextEditor()) {
                        commands.clear();
                        return;
                    }
                }
                // The commands are folded into two nullable results: whether to restart input as
                // started or stopped, and whether to show or hide the keyboard.
                Object[] content = commands.content;
                int size = commands.size;
                Boolean startInput = null;
                Boolean showKeyboard = null;
                int i = 0;
                while (true) {
                    if (i < size) {
                        InputCommand command = (InputCommand) content[i];
                        int ordinal = command.ordinal();
                        // Ordinal 0 sets both results to TRUE, and ordinal 1 sets both to FALSE.
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2 && ordinal != 3) {
                                    Exceptions2.throwNoWhenBranch();
                                    break;
                                }
                                // Ordinals 2 and 3 change the keyboard result only while input is
                                // not marked stopped, and the last such command wins; for ordinals
                                // 1, 0, then ShowKeyboard the fold ends with start TRUE and show
                                // TRUE.
                                if (!Intrinsics1.areEqual(startInput, Boolean.FALSE)) {
                                    showKeyboard = command == InputCommand.ShowKeyboard;
                                }
                            } else {
                                startInput = Boolean.FALSE;
                                showKeyboard = startInput;
                            }
                        } else {
                            startInput = Boolean.TRUE;
                            showKeyboard = startInput;
                        }
                        i++;
                        continue;
                    }
                    // The buffer is cleared before the input method calls, so commands queued
                    // during them are kept for the next run.
                    commands.clear();
                    // Restarting input comes before any keyboard change when input was started,
                    // and after it when input was stopped.
                    if (Intrinsics1.areEqual(startInput, Boolean.TRUE)) {
                        ((InputMethodManager) ((LazyValue) host.imm).getValue()).restartInput((View) host.view);
                    }
                    if (showKeyboard != null) {
                        if (showKeyboard) {
                            ((KeyboardHandle) ((KeyboardHandle) host.keyboard).delegate).show();
                        } else {
                            ((KeyboardHandle) ((KeyboardHandle) host.keyboard).delegate).hide();
                        }
                    }
                    if (Intrinsics1.areEqual(startInput, Boolean.FALSE)) {
                        ((InputMethodManager) ((LazyValue) host.imm).getValue()).restartInput((View) host.view);
                    }
                    break;
                }
                return;
            }
        }
    }
}
