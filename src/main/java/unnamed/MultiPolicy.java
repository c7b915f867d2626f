/*
 * One class whose int kind selects which of many unrelated roles an instance plays: equality
 * policy, emitter factory, vertical and horizontal arranger, SSL socket matcher, window metrics
 * provider and others. Several interface methods switch on kind, and the constructor used fixes it
 * (23, 28, 29, 16, or any value through the byte-tagged one). Static helpers drive a watchdog
 * timeout queue held in WatchdogTimeout.heap: scheduleTimeout inserts and signals, awaitTimeout
 * waits and removes, both treating slot 1 as the next timeout. renderDrawable and renderIcon open
 * a composer restart scope and close it on every path.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

public final class MultiPolicy implements Policy, NullableResolver, MetricsProvider, EmitterFactory, SocketMatcher, KeyedStreamSource, IntMapper, VerticalArrange, ComposeKey {
    public static Context appContext;
    public static final MultiPolicy WINDOW_HEIGHT = new MultiPolicy((byte) 0, 0);
    public static final MultiPolicy ARRANGE_END = new MultiPolicy((byte) 0, 1);
    public static final MultiPolicy NATIVE_BRIDGE = new MultiPolicy((byte) 0, 3);
    public static final IndexedPolicy APP_SCOPE = new IndexedPolicy(10);
    public static final IndexedPolicy MULTI_QUEUE = new IndexedPolicy(11);
    public static final MultiPolicy CONTEXT_MANAGER = new MultiPolicy((byte) 0, 5);
    public static final MultiPolicy HASHER = new MultiPolicy((byte) 0, 6);
    public static final MultiPolicy DIALOGBOX_PATTERN = new MultiPolicy((byte) 0, 7);
    public static final IndexedPolicy LAYOUT_SPEC = new IndexedPolicy(24);
    public static final MultiPolicy ARRANGE_TOP = new MultiPolicy((byte) 0, 9);
    public static final PolicyRegistry REGISTRY = new PolicyRegistry();
    /**
     * Role selector fixed at construction and read by the switches below.
     */
    public final int kind;

    /**
     * Builds arc segment rows from keyframes: modes has one entry per interval, while times and
     * values have one entry per keyframe, so n keyframes give n - 1 rows.
     */
    public MultiPolicy(int[] modes, float[] times, float[][] values) {
        this.kind = 23;
        int length = times.length - 1;
        ArcSegment[][] segments = new ArcSegment[length][];
        // i is the mode handed to ArcSegment and i2 remembers the last arc direction so mode 3 can
        // flip it; both start at 1.
        int i = 1;
        int i2 = 1;
        for (int i3 = 0; i3 < length; i3++) {
            // A mode outside 0 to 5 keeps the mode from the previous interval; mode 0 sets 3
            // without touching the remembered direction.
            int i4 = modes[i3];
            if (i4 == 0) {
                i = 3;
            } else if (i4 == 1) {
                i2 = 1;
                i = i2;
            } else if (i4 == 2) {
                i2 = 2;
                i = i2;
            } else if (i4 == 3) {
                // Alternates between the two arc directions.
                i2 = i2 != 1 ? 1 : 2;
                i = i2;
            } else if (i4 == 4) {
                i = 4;
            } else if (i4 == 5) {
                i = 5;
            }
            float[] startValues = values[i3];
            int i5 = i3 + 1;
            float[] endValues = values[i5];
            float f = times[i3];
            float f2 = times[i5];
            int length2 = startValues.length;
            // Values are consumed in consecutive (x, y) pairs, each pair paired with the same
            // index in the next keyframe to form one segment between times f and f2.
            int i6 = length2 / 2;
            int i7 = length2 % 2;
            ArcSegment[] row = new ArcSegment[i6 + i7];
            for (int i8 = 0; i8 < i6 + i7; i8++) {
                int i9 = i8 * 2;
                row[i8] = new ArcSegment(i, f, f2, startValues[i9], startValues[i9 + 1], endValues[i9], endValues[i9 + 1]);
            }
            segments[i3] = row;
        }
    }

    /**
     * Queues a timeout for the watchdog, starting the daemon watchdog thread the first time, which
     * is detected by head still being null.
     */
    public static final void scheduleTimeout(WatchdogTimeout timeout) {
        if (WatchdogTimeout.head == null) {
            WatchdogTimeout.head = new WatchdogTimeout();
            WatchdogThread thread = new WatchdogThread("Okio Watchdog");
            // Daemon status keeps the watchdog from holding the JVM open.
            thread.setDaemon(true);
            thread.start();
        }
        long nanoTime = System.nanoTime();
        long timeoutNanos = timeout.timeoutNanos;
        boolean hasDeadline = timeout.hasDeadline;
        // With both a relative timeout and a deadline the earlier wins, e.g. a 5 s timeout and a
        // deadline 3 s away give timeoutAt of now plus 3 s.
        if (timeoutNanos != 0 && hasDeadline) {
            timeout.timeoutAt = Math.min(timeoutNanos, timeout.deadlineNanoTime() - nanoTime) + nanoTime;
        } else if (timeoutNanos != 0) {
            timeout.timeoutAt = timeoutNanos + nanoTime;
        } else {
            // Scheduling with neither a timeout nor a deadline throws AssertionError.
            if (!hasDeadline) {
                throw new AssertionError();
            }
            timeout.timeoutAt = timeout.deadlineNanoTime();
        }
        DecodeCursor decodeCursor = WatchdogTimeout.heap;
        // Slot 0 stays unused, so the first queued timeout lands at index 1.
        int i = decodeCursor.size + 1;
        decodeCursor.size = i;
        WatchdogTimeout[] queue = (WatchdogTimeout[]) decodeCursor.items;
        // The array doubles once size reaches its length, so the one-based index always fits.
        if (i == queue.length) {
            WatchdogTimeout[] grown = new WatchdogTimeout[queue.length * 2];
            ArrayUtils.copyInto(0, 0, 14, queue, grown);
            decodeCursor.items = grown;
        }
        decodeCursor.insertAt(i, timeout);
        // Slot 1 is what awaitTimeout waits on, so a timeout landing there wakes the watchdog to
        // recompute its wait.
        if (timeout.heapIndex == 1) {
            WatchdogTimeout.condition.signal();
        }
    }

    /**
     * Called by the watchdog loop; returns the expired timeout, null when it only waited and
     * should call again, or head once the queue has stayed empty for the idle period.
     */
    public static WatchdogTimeout awaitTimeout() throws InterruptedException {
        DecodeCursor decodeCursor = WatchdogTimeout.heap;
        WatchdogTimeout first = ((WatchdogTimeout[]) decodeCursor.items)[1];
        if (first == null) {
            long nanoTime = System.nanoTime();
            WatchdogTimeout.condition.await(WatchdogTimeout.idleTimeoutMillis, TimeUnit.MILLISECONDS);
            // Head is returned only if the queue is still empty and a full idle interval really
            // elapsed, so an early or spurious wakeup yields null.
            if (((WatchdogTimeout[]) decodeCursor.items)[1] == null && System.nanoTime() - nanoTime >= WatchdogTimeout.idleTimeoutNanos) {
                return WatchdogTimeout.head;
            }
            return null;
        }
        long nanoTime = System.nanoTime();
        long remaining = first.timeoutAt - nanoTime;
        // Not yet due: sleep for the remaining time and return null so the caller rereads slot 1,
        // which a later schedule may have replaced.
        if (remaining > 0) {
            WatchdogTimeout.condition.await(remaining, TimeUnit.NANOSECONDS);
            return null;
        }
        decodeCursor.remove(first);
        first.state = 2;
        return first;
    }

    /**
     * Rewrites a leading busybox command, optionally path-qualified and after leading whitespace,
     * to the toybox binary; busybox must be followed by whitespace or the end. E.g. "
     * /sbin/busybox ls" becomes "/system/bin/toybox ls", while "busyboxx" is left unchanged.
     */
    public static String replaceBusybox(String str) {
        return str.replaceFirst("^\\s*(?:\\S*/)?busybox(?=\\s|$)", "/system/bin/toybox");
    }

    /**
     * Consumes the bit count i3 in 32-bit chunks: each step multiplies the running value by i2,
     * keeps the low word, multiplies that by i, adds the running value and keeps the high word.
     * With i3 of 0 the result is 1.
     */
    public static int multiplyMod(int i, int i2, int i3) {
        int i4 = 1;
        while (i3 >= 32) {
            i4 = (int) ((((4294967295L & (i2 * i4)) * i) + i4) >>> 32);
            i3 -= 32;
        }
        // (-1) >>> -i3 masks the low i3 bits because Java takes shift counts modulo 32, e.g. i3 of
        // 8 gives 0xFF and the final shift is also 8.
        return i3 > 0 ? (int) ((((4294967295L & ((i2 * i4) & ((-1) >>> (-i3)))) * i) + i4) >>> i3) : i4;
    }

    /**
     * Kind 17 reuses a shared empty PlainEmitter array for size 0; every other kind allocates a
     * KindEmitter array.
     */
    @Override
    public Emitter2[] newArray(int i) {
        switch (this.kind) {
            case 17:
                if (i == 0) {
                    return PlainEmitter.EMPTY_ARRAY;
                }
                return new PlainEmitter[i];
            case 18:
                return new KindEmitter[i];
            case 19:
                return new KindEmitter[i];
            default:
                return new KindEmitter[i];
        }
    }

    @Override
    public boolean areEqual(Object a, Object b) {
        return Objects2.equal(a, b);
    }

    /**
     * Kinds 18 and 19 build emitters with ItemKind.PRIMARY, and any kind other than 17 with
     * ItemKind.FALLBACK.
     */
    @Override
    public Emitter2 newInstance() {
        int i = this.kind;
        KindSpec primary = ItemKind.PRIMARY;
        switch (i) {
            case 17:
                return new PlainEmitter();
            case 18:
                return new KindEmitter(primary);
            case 19:
                return new KindEmitter(primary);
            default:
                return new KindEmitter(ItemKind.FALLBACK);
        }
    }

    @Override
    public float zeroValue() {
        switch (this.kind) {
            case 24:
                return 0.0F;
            case 25:
                return 0.0F;
            default:
                return 0.0F;
        }
    }

    public MultiPolicy() {
        this.kind = 28;
        new SlotBuffer(16);
        long[] emptyLongs = EmptyArrays.LONGS;
        new HashedSet();
    }

    /**
     * Walks up the socket's class hierarchy by simple name until a class named OpenSSLSocketImpl
     * appears and wraps that class; if none does, it logs a warning naming the original class and
     * returns null.
     */
    @Override
    public SslSocketAdapter createAdapter(SSLSocket sslSocket) throws NoSuchMethodException {
        Class<?> cls = sslSocket.getClass();
        Class<?> cls2 = cls;
        while (!cls2.getSimpleName().equals("OpenSSLSocketImpl")) {
            cls2 = cls2.getSuperclass();
            if (cls2 == null) {
                Logger3.warn(StringHelper.withPrefix(cls, "No OpenSSLSocketImpl superclass of socket of type "));
                return null;
            }
        }
        return new PlatformSocketAdapter(cls2);
    }

    /**
     * Kind 24 centers, 25 spaces between and every other kind spaces evenly; the last argument is
     * always false here, whereas arrangeHorizontally passes true for non-Ltr directions.
     */
    @Override
    public void arrangeVertically(int i, Density2 density, int[] sizes, int[] positions) {
        switch (this.kind) {
            case 24:
                Objects2.arrangeCenter(i, sizes, positions, false);
                break;
            case 25:
                Objects2.arrangeSpaceBetween(i, sizes, positions, false);
                break;
            default:
                Objects2.arrangeSpaceEvenly(i, sizes, positions, false);
                break;
        }
    }

    @Override
    public boolean matchesSocket(SSLSocket sslSocket) {
        // Matches by class-name prefix, so any class in that package or its subpackages qualifies.
        return StartsWithKt.startsWith(sslSocket.getClass().getName(), "com.google.android.gms.org.conscrypt.", false);
    }

    @Override
    public final int mapInt(int i) {
        return 0;
    }

    @Override
    public ResolvedEntry lookup(LookupKey lookupKey) {
        // getClass throws NullPointerException for a null key.
        lookupKey.getClass();
        return null;
    }

    @Override
    public WindowBounds computeMetrics(ContextWrapper contextWrapper, DensityProvider densityProvider) {
        densityProvider.getClass();
        Context context = contextWrapper;
        // Unwrap to the nearest Activity or InputMethodService, else fall back to the given context.
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                // Reaching a plain Context resets to the original argument, so only wrappers met
                // along the chain can be chosen.
                context = contextWrapper;
                break;
            }
            if (context instanceof Activity || context instanceof InputMethodService) {
                break;
            }
            ContextWrapper contextWrapper2 = (ContextWrapper) context;
            if (contextWrapper2.getBaseContext() == null) {
                // A wrapper with a null base ends the walk on that wrapper itself.
                break;
            }
            context = contextWrapper2.getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int sdk = Build.VERSION.SDK_INT;
            // The bounds strategy is picked by API level: 30 and up, 29, 28, or a base version
            // below that.
            Rect rect = (sdk >= 30 ? BoundsCompat30.INSTANCE : sdk >= 29 ? LegacyBounds.API_29 : sdk >= 28 ? LegacyBounds.API_28 : LegacyBounds.BASE).currentBounds(activity);
            Bounds bounds = new Bounds(rect);
            return new WindowBounds(bounds, densityProvider.densityOf(activity));
        }
        // Any other context must be an input method service or an Application, else the call
        // fails.
        if (!(context instanceof InputMethodService) && !(context instanceof Application)) {
            Logger3.fail("Must provide a UiContext or Application Context");
            return null;
        }
        // Falls back to the full real size of the default display, read through the original
        // wrapper and not the unwrapped context.
        Object systemService = contextWrapper.getSystemService("window");
        if (systemService == null) {
            // Explicit check so a missing window service fails with a clear message instead of a
            // failed cast.
            throw new NullPointerException("null cannot be cast to non-null type android.view.WindowManager");
        }
        Display defaultDisplay = ((WindowManager) systemService).getDefaultDisplay();
        defaultDisplay.getClass();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        return new WindowBounds(new Rect(0, 0, point.x, point.y), densityProvider.densityOf(contextWrapper));
    }

    /**
     * Uses the same kind mapping as arrangeVertically; only the Ltr direction passes false as the
     * last argument.
     */
    @Override
    public void arrangeHorizontally(Density2 density, int i, int[] sizes, LayoutDirection2 direction, int[] positions) {
        int kind = this.kind;
        LayoutDirection2 ltr = LayoutDirection2.Ltr;
        switch (kind) {
            case 24:
                if (direction == ltr) {
                    Objects2.arrangeCenter(i, sizes, positions, false);
                } else {
                    Objects2.arrangeCenter(i, sizes, positions, true);
                }
                break;
            case 25:
                if (direction == ltr) {
                    Objects2.arrangeSpaceBetween(i, sizes, positions, false);
                } else {
                    Objects2.arrangeSpaceBetween(i, sizes, positions, true);
                }
                break;
            default:
                if (direction == ltr) {
                    Objects2.arrangeSpaceEvenly(i, sizes, positions, false);
                } else {
                    Objects2.arrangeSpaceEvenly(i, sizes, positions, true);
                }
                break;
        }
    }

    /**
     * Draws the drawable filling its parent inside a restart scope, or skips the group when
     * shouldRun declines.
     */
    public void renderDrawable(Drawable drawable, Composer2 composer2, int i) {
        composer2.startRestartScope(257732500);
        // ORs 4 for a changed drawable or 2 for an unchanged one into the caller flags, e.g.
        // caller flags 0 and an unchanged drawable give 2, so (i2 & 3) == 2 lets shouldRun skip.
        int i2 = (composer2.instanceChanged(drawable) ? 4 : 2) | i;
        if (composer2.shouldRun(i2 & 1, (i2 & 3) != 2)) {
            Modifier2 modifier = SizeModifiers.fillSize(ModifierRoot.EMPTY);
            boolean changed = composer2.instanceChanged(drawable);
            Object remembered = composer2.nextRemembered();
            // The draw lambda is rebuilt only when the drawable changed or the slot holds the
            // EMPTY marker; otherwise the remembered one is reused.
            if (changed || remembered == SlotMarker.EMPTY) {
                remembered = new TaggedLambda(14, drawable);
                composer2.updateRemembered(remembered);
            }
            BoxLayout.render(Arrays2.drawWith(modifier, (Invokable) remembered), composer2, 0);
        } else {
            composer2.skipGroup();
        }
        // The scope gets a lambda capturing this, the drawable and the original flags so it can
        // call back with the same arguments.
        Disposable2 scope = composer2.endRestartScope();
        if (scope != null) {
            scope.updater = new RestartLambda(i, 11, this, drawable);
        }
    }

    public void renderIcon(Icon icon, Composer2 composer2, int i) {
        composer2.startRestartScope(2116504409);
        int i2 = i | (composer2.instanceChanged(icon) ? 4 : 2);
        if (composer2.shouldRun(i2 & 1, (i2 & 19) != 18)) {
            Context context = (Context) composer2.consume(Locals.CONTEXT);
            // The drawable is reloaded when either the icon or the context read from Locals
            // changes.
            boolean changed = composer2.valueChanged(icon) | composer2.valueChanged(context);
            Object remembered = composer2.nextRemembered();
            if (changed || remembered == SlotMarker.EMPTY) {
                remembered = icon.loadDrawable(context);
                composer2.updateRemembered(remembered);
            }
            Drawable drawable = (Drawable) remembered;
            // A null drawable closes the scope here with variant 0 of the restart lambda and
            // returns, so nothing is drawn and the scope is not closed twice.
            if (drawable == null) {
                Disposable2 scope = composer2.endRestartScope();
                if (scope != null) {
                    scope.updater = new IconRestartLambda(this, icon, i, 0);
                    return;
                }
                return;
            }
            renderDrawable(drawable, composer2, 48);
        } else {
            composer2.skipGroup();
        }
        Disposable2 scope2 = composer2.endRestartScope();
        if (scope2 != null) {
            scope2.updater = new IconRestartLambda(this, icon, i, 1);
        }
    }

    /**
     * Kind 0 reports as the structural equality policy, 24 to 26 as the three arrangements, and
     * other kinds use Object's default text.
     */
    @Override
    public String toString() {
        int i = this.kind;
        if (i == 0) {
            return "StructuralEqualityPolicy";
        }
        String str = "Arrangement#Center";
        if (i != 24) {
            if (i == 25) {
                return "Arrangement#SpaceBetween";
            }
            if (i != 26) {
                return super.toString();
            }
            return "Arrangement#SpaceEvenly";
        }
        return str;
    }

    /**
     * Sets kind directly; the shared constants above are built this way.
     */
    public MultiPolicy(byte b, int i) {
        this.kind = i;
    }

    public MultiPolicy(int i) {
        this.kind = 29;
        HashMap map = new HashMap();
        int i2 = i - 2;
        // Bit length of i - 2, e.g. i of 10 gives 8 and a length of 4.
        int i3 = 32 - Integer.numberOfLeadingZeros(i2);
        int negated = -i;
        // Newton iterations for the multiplicative inverse modulo 2^32.
        int i4 = (2 - negated * negated) * negated;
        // Each step doubles the count of correct low bits, starting from three, so four steps
        // reach 32; this holds only for odd i, since an even value has no inverse modulo 2^32.
        int i5 = (2 - negated * i4) * i4;
        int i6 = (2 - negated * i5) * i5;
        int i7 = (2 - negated * i6) * i6;
        // For each bit below that length, computes values for the power 2^(i8-1) and, when bit i8
        // of i - 2 is set, for the lower bits of i - 2, skipping keys below 64 and keys already
        // present.
        for (int i8 = 1; i8 < i3; i8++) {
            int i9 = 1 << (i8 - 1);
            if (i9 >= 64 && !map.containsKey(Integer.valueOf(i9))) {
                map.put(Integer.valueOf(i9), Integer.valueOf(multiplyMod(i, i7, i9)));
            }
            int i10 = 1 << i8;
            if ((i2 & i10) != 0) {
                int i11 = (i10 - 1) & i2;
                if (i11 >= 64 && !map.containsKey(Integer.valueOf(i11))) {
                    map.put(Integer.valueOf(i11), Integer.valueOf(multiplyMod(i, i7, i11)));
                }
            }
        }
    }

    public MultiPolicy(Context context) {
        this.kind = 16;
    }
}
