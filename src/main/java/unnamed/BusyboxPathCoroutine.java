package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class BusyboxPathCoroutine extends RenderableArityLambda implements Continuation3 {
    /**
     * label fixes which body invoke, create and invokeSuspend run for this instance.
     */
    public final int label;
    public Object scope;
    public final Object arg;

    public BusyboxPathCoroutine(Object obj, Object obj2, Continuation2 continuation, int i) {
        super(2, continuation);
        this.label = i;
        this.scope = obj;
        this.arg = obj2;
    }

    @Override // unnamed.Continuation3
    public final Object invoke(Object receiver, Object continuation) {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.label) {
            case 0: {
                ResultProvider resultProvider = (ResultProvider) receiver;
                ((BusyboxPathCoroutine) create((Continuation2) continuation, resultProvider)).invokeSuspend(unit);
                return unit;
            }
            case 1: {
                ResultProvider resultProvider = (ResultProvider) receiver;
                return ((BusyboxPathCoroutine) create((Continuation2) continuation, resultProvider)).invokeSuspend(unit);
            }
            case 2: {
                ResultProvider resultProvider = (ResultProvider) receiver;
                ((BusyboxPathCoroutine) create((Continuation2) continuation, resultProvider)).invokeSuspend(unit);
                return unit;
            }
            case 3: {
                Dispatcher2 dispatcher = (Dispatcher2) receiver;
                ((BusyboxPathCoroutine) create((Continuation2) continuation, dispatcher)).invokeSuspend(unit);
                return unit;
            }
            default: {
                ResultProvider resultProvider = (ResultProvider) receiver;
                ((BusyboxPathCoroutine) create((Continuation2) continuation, resultProvider)).invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override // unnamed.RenderableArityLambda
    public final Continuation2 create(Continuation2 continuation, Object value) {
        switch (this.label) {
            case 0:
                return new BusyboxPathCoroutine((ToolConfig) this.scope, (ApkScanner) this.arg, continuation, 0);
            // The two-argument constructor leaves scope null, so labels 1 and 3 take the receiver
            // as their scope here.
            case 1: {
                BusyboxPathCoroutine coroutine = new BusyboxPathCoroutine((JobHolder) this.arg, continuation, 1);
                coroutine.scope = value;
                return coroutine;
            }
            case 2:
                return new BusyboxPathCoroutine((Owner3) this.scope, (MutableValue) this.arg, continuation, 2);
            case 3: {
                BusyboxPathCoroutine coroutine = new BusyboxPathCoroutine((McpServer) this.arg, continuation, 3);
                coroutine.scope = value;
                return coroutine;
            }
            // Labels 0, 2 and 4 copy both scope and arg into the new instance.
            default:
                return new BusyboxPathCoroutine((File) this.scope, (File) this.arg, continuation, 4);
        }
    }

    @Override // unnamed.RenderableArityLambda
    public final Object invokeSuspend(Object o) {
        boolean stored = false;
        switch (this.label) {
            case 0:
                ResultChecks.throwOnFailure(o);
                ((ToolConfig) this.scope).registry.register(Keys.SCANNER, (ApkScanner) this.arg);
                return UnitValue.INSTANCE;
            case 1: {
                ResultChecks.throwOnFailure(o);
                ResultProvider resultProvider = (ResultProvider) this.scope;
                JobHolder holder = (JobHolder) this.arg;
                // The previous job is taken out before launch so the new block receives it.
                JobHandle previous = (JobHandle) holder.jobRef.getAndSet(null);
                AtomicReference jobRef = holder.jobRef;
                CoroutineTask task = CoroutineLauncher.launch(resultProvider, null, null,
                        new SuspendBlock(previous, holder, null, 13), 3);
                // Store the new job only if no other job was registered meanwhile.
                while (true) {
                    if (jobRef.compareAndSet(null, task)) {
                        stored = true;
                    } else if (jobRef.get() == null) {
                        continue;
                    }
                    // The loop's outcome is returned as a boxed Boolean.
                    return stored;
                }
            }
            case 2: {
                Owner3 owner = (Owner3) this.scope;
                ResultChecks.throwOnFailure(o);
                // Only acts in Analyze mode while pending is true, moving pending to false and
                // started to true.
                if ((ScreenMode) ((MutableValue) this.arg).getValue() == ScreenMode.Analyze
                        && (Boolean) owner.pending.getValue()) {
                    owner.pending.setValue(Boolean.FALSE);
                    owner.started.setValue(Boolean.TRUE);
                }
                return UnitValue.INSTANCE;
            }
            case 3: {
                Dispatcher2 dispatcher = (Dispatcher2) this.scope;
                ResultChecks.throwOnFailure(o);
                McpServer server = (McpServer) this.arg;
                ServerAction action = new ServerAction(server, 7);
                ContextTag tag = ContextTags.DEFAULT;
                ElementKey key = ScopedElement.KEY;
                ScopedElement element = (ScopedElement) ContextAccess.contextOf(dispatcher).get(key.getKey());
                // Reuses the ScopedElement already in the dispatcher's context; otherwise the
                // action is installed under its key.
                if (element != null) {
                    action.accept(element);
                } else {
                    ScopedElement installed = (ScopedElement) ContextAccess.install(dispatcher, key, action);
                }
                return UnitValue.INSTANCE;
            }
            default: {
                // When the terminal is disabled the path is cleared before the result is checked,
                // so a failure result is not thrown here.
                if (!TerminalSupport.isEnabled()) {
                    TerminalManager.busyboxPath = null;
                    return UnitValue.INSTANCE;
                }
                UnitValue unit = UnitValue.INSTANCE;
                ResultChecks.throwOnFailure(o);
                File file = new File("/data/local/tmp/bb");
                file.exists();
                if (0 != 0) {
                    try {
                        String[] command = {"/system/bin/sh", "-c", file.getAbsolutePath() + " --list 2>&1 | head -3"};
                        Process process = new ProcessBuilder(command).start();
                        process.waitFor();
                        if (process.exitValue() == 0) {
                            TerminalManager manager = TerminalManager.INSTANCE;
                            TerminalManager.busyboxPath = file.getAbsolutePath();
                            LogSink.write("I", "TerminalManager: refreshed busybox path -> /data/local/tmp/bb");
                            return unit;
                        }
                    } catch (Exception e) {
                    }
                }
                // Tries the scope file first, then the wrapper under arg; the first run with exit
                // status 0 sets busyboxPath.
                try {
                    String[] command = new String[3];
                    command[0] = "/system/bin/sh";
                    command[1] = "-c";
                    File original = (File) this.scope;
                    // Executable bit is set for all users, not only the owner.
                    original.setExecutable(true, false);
                    command[2] = original.getAbsolutePath() + " --list 2>&1 | head -3";
                    Process process = new ProcessBuilder(command).start();
                    // waitFor blocks the calling thread until the shell exits.
                    process.waitFor();
                    if (process.exitValue() == 0) {
                        TerminalManager manager = TerminalManager.INSTANCE;
                        TerminalManager.busyboxPath = ((File) this.scope).getAbsolutePath();
                        LogSink.write("I", "TerminalManager: refreshed busybox path -> original busybox");
                        return unit;
                    }
                } catch (Exception e) {
                }
                // Reached when the previous run failed, exited non-zero or threw; exceptions are
                // swallowed.
                File homeDir = (File) this.arg;
                File wrapper = new File(homeDir, ".wrappers/busybox");
                if (wrapper.exists()) {
                    try {
                        String[] command = {"/system/bin/sh", "-c", wrapper.getAbsolutePath() + " --list 2>&1 | head -3"};
                        Process process = new ProcessBuilder(command).start();
                        process.waitFor();
                        if (process.exitValue() == 0) {
                            TerminalManager manager = TerminalManager.INSTANCE;
                            TerminalManager.busyboxPath = wrapper.getAbsolutePath();
                            LogSink.write("I", "TerminalManager: refreshed busybox path -> .wrappers/busybox");
                        }
                    } catch (Exception e) {
                    }
                }
                // If no candidate succeeds, busyboxPath keeps its previous value.
                return unit;
            }
        }
    }

    /**
     * Leaves scope null; create fills it for labels 1 and 3.
     */
    public BusyboxPathCoroutine(Object obj, Continuation2 continuation, int i) {
        super(2, continuation);
        this.label = i;
        this.arg = obj;
    }
}
