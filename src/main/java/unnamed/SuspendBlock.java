/*
 * Packs many small unrelated callbacks into one Function1 class: a constructor captures an integer
 * kind and two values, and invoke switches on kind to cast the argument and both captured values
 * to the types that branch needs. Branches release or remove resources on completion, wire and
 * time startup transitions, draw images, particles and decorations, drain a buffer into a channel,
 * turn ELF segments and relocations into JSON, track regex match bounds and collect subscribers.
 * The captured fields are final, so mutable state lives only in the objects they point to, such as
 * IntRef and BooleanRef holders. A Throwable from any branch is rethrown unchanged.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

/**
 * The kind value picks the behaviour; a mismatch between kind and the captured types shows up as a
 * ClassCastException on the first invoke.
 */
public final class SuspendBlock extends Object implements Function1 {
    /**
     * Captured values whose meaning depends on kind; for example, kind 7 keeps the IntRef here and
     * the channel in second.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * Fixed to kind 7: first receives the IntRef that records each write count, and second
     * receives the channel.
     */
    public SuspendBlock(Scope scope, IntRef intRef, WritableByteChannel writableByteChannel) {
        this.kind = 7;
        this.first = intRef;
        this.second = writableByteChannel;
    }

    /**
     * Dispatches on kind. Most branches return Unit; kinds 8 and 9 return a Boolean, 12 and 13 a
     * JSONObject, 16 an empty string, 18, 19 and 25 a SuspendStep, and 20 a Registration.
     */
    @Override // unnamed.Function1
    public final Object invoke(Object obj) {
        try {
            int i = this.kind;
            boolean z = false;
            Object found = null;
            switch (i) {
                // Completion handler: the Throwable is ignored and the captured token is handed
                // back to its Releaser whatever the outcome.
                case 0:
                    Throwable th = (Throwable) obj;
                    Releaser releaser = (Releaser) this.first;
                    releaser.release((Token) this.second);
                    return Unit.INSTANCE;
                case 1:
                    Event event = (Event) obj;
                    Session session = (Session) this.first;
                    Holder holder = (Holder) this.second;
                    Unit unit = Unit.INSTANCE;
                    // Removes the render layer, then notifies the callback with Unit; both
                    // references are cleared afterwards, so a repeated call finds nulls and does
                    // nothing more.
                    RenderLayer renderLayer = session.layer;
                    if (renderLayer != null) {
                        renderLayer.remove();
                    }
                    session.layer = null;
                    Callback callback = holder.callback;
                    if (callback != null) {
                        callback.onFinished(unit);
                    }
                    holder.callback = null;
                    return unit;
                case 2:
                    Dispatcher2 dispatcher2 = (Dispatcher2) obj;
                    StartupState startupState = (StartupState) this.first;
                    TransitionConfig transitionConfig = (TransitionConfig) this.second;
                    dispatcher2.getClass();
                    TransitionSet transitionSet = dispatcher2.incoming;
                    TransitionSet transitionSet2 = dispatcher2.outgoing;
                    // The start time is stamped here only on reloads; on the first load, case 3
                    // measures from whatever startTime already holds.
                    if (!startupState.firstLoad) {
                        int i2 = Timings.value;
                        startupState.startTime = System.currentTimeMillis();
                    }
                    transitionSet.setTarget(transitionConfig.incoming);
                    transitionSet2.setTarget(transitionConfig.outgoing);
                    Logger4 logger = Loggers.defaultLogger;
                    Marker marker = Markers.transform;
                    // Each new marker is inserted after its anchor before an interceptor is
                    // attached to it, giving the incoming set an AfterTransform step and the
                    // outgoing set a post-render check step.
                    transitionSet.intercept(marker, new Clock(3, null));
                    Marker marker2 = new Marker("AfterTransform");
                    transitionSet.insertAfter(marker, marker2);
                    transitionSet.intercept(marker2, new TransitionOp(3, null, 3));
                    Marker marker3 = Markers.render;
                    transitionSet2.intercept(marker3, new TransitionOp(3, null, 2));
                    // The primary and secondary keys get ConfigOp variants 0 and 1 on the
                    // dispatcher itself rather than on either transition set.
                    dispatcher2.put(Keys.primary, new ConfigOp(3, null, 0));
                    dispatcher2.put(Keys.secondary, new ConfigOp(3, null, 1));
                    Marker marker4 = new Marker("BodyTransformationCheckPostRender");
                    transitionSet2.insertAfter(marker3, marker4);
                    transitionSet2.intercept(marker4, new TransitionOp(3, null, 0));
                    return Unit.INSTANCE;
                case 3:
                    Dispatcher2 dispatcher22 = (Dispatcher2) obj;
                    StartupState startupState2 = (StartupState) this.first;
                    ApkScanner apkScanner = (ApkScanner) this.second;
                    dispatcher22.getClass();
                    int i3 = Timings.value;
                    // Elapsed wall time in seconds: a start 2500 ms ago gives 2.5.
                    double currentTimeMillis = (System.currentTimeMillis() - startupState2.startTime) / 1000.0d;
                    boolean z2 = startupState2.firstLoad;
                    Logger4 logger4 = (Logger4) apkScanner.logger;
                    // The first report says started and clears firstLoad, so every later run is
                    // logged as an auto-reload and case 2 restamps its start time.
                    if (z2) {
                        logger4.info("Application started in " + currentTimeMillis + " seconds.");
                        startupState2.firstLoad = false;
                    } else {
                        logger4.info("Application auto-reloaded in " + currentTimeMillis + " seconds.");
                    }
                    return Unit.INSTANCE;
                case 4:
                    ContentDrawing contentDrawing = (ContentDrawing) obj;
                    Image image = (Image) this.first;
                    Painter painter = (Painter) this.second;
                    // Content is drawn first so that the image painted by the helper lands on top;
                    // kind 5 does the same with the image taken from an ImageSource.
                    contentDrawing.drawContent();
                    Drawing.drawImage(contentDrawing, image, painter, 0.0f, null, 60);
                    return Unit.INSTANCE;
                case 5:
                    ContentDrawing contentDrawing2 = (ContentDrawing) obj;
                    ImageSource imageSource = (ImageSource) this.first;
                    Painter painter2 = (Painter) this.second;
                    contentDrawing2.drawContent();
                    Drawing.drawImage(contentDrawing2, imageSource.image, painter2, 0.0f, null, 60);
                    return Unit.INSTANCE;
                case 6:
                    // Ignores the Throwable and detaches the captured handle from its disposer's
                    // owner.
                    Throwable th2 = (Throwable) obj;
                    Disposer disposer = (Disposer) this.first;
                    disposer.owner.remove((Handle) this.second);
                    return Unit.INSTANCE;
                case 7:
                    ByteBuffer byteBuffer = (ByteBuffer) obj;
                    IntRef intRef = (IntRef) this.first;
                    WritableByteChannel writableByteChannel = (WritableByteChannel) this.second;
                    // Writes until the buffer is empty; the inner loop also stops when a write
                    // reports 0 or fewer bytes, after which the outer loop tries again. The last
                    // count stays in the IntRef for the caller.
                    while (byteBuffer.hasRemaining()) {
                        do {
                            intRef.element = writableByteChannel.write(byteBuffer);
                        } while (byteBuffer.hasRemaining() && intRef.element > 0);
                    }
                    return Unit.INSTANCE;
                case 8:
                    // Sticky any-match test: the flag becomes true once any visitor accepts and
                    // then stays true, and the returned Boolean is its inverse. Visitors that
                    // reject, accept, then reject yield true, false, false.
                    Filter filter = (Filter) this.first;
                    BooleanRef booleanRef = (BooleanRef) this.second;
                    boolean accepted = ((Visitor) obj).accepts(filter);
                    if (booleanRef.element || accepted) {
                        z = true;
                    }
                    booleanRef.element = z;
                    return Boolean.valueOf(!z);
                case 9:
                    // Same sticky pattern as kind 8, using matches against a Rule.
                    Rule rule = (Rule) this.first;
                    BooleanRef booleanRef2 = (BooleanRef) this.second;
                    boolean matched = ((Visitor) obj).matches(rule);
                    if (booleanRef2.element || matched) {
                        z = true;
                    }
                    booleanRef2.element = z;
                    return Boolean.valueOf(!z);
                case 10:
                    List<StarParticle> list = (List) this.first;
                    ValueHolder valueHolder = (ValueHolder) this.second;
                    Drawing scope = (Drawing) obj;
                    scope.getClass();
                    // For each particle the animated value is read afresh, added to the particle's
                    // phase times 360, scaled by 0.01745 and fed to sin for x and cos for y. With
                    // phase x 0.25 and value 0, the sin argument is about 1.57, so offX is used
                    // almost in full.
                    for (StarParticle starParticle : list) {
                        float floatValue = ((Number) valueHolder.getValue()).floatValue();
                        float phaseX = starParticle.x;
                        float phaseY = starParticle.y;
                        float offX = ((float) Math.sin((phaseX * 360.0f + floatValue) * 0.01745f)) * starParticle.offX;
                        // The wave offset is shrunk by 0.02 times the scale factor of the center
                        // before use.
                        float scaledX = MathUtil.scaleFactor(scope.getCenter()) * offX * 0.02f;
                        float offY = ((float) Math.cos((360.0f * phaseY + ((Number) valueHolder.getValue()).floatValue()) * 0.01745f)) * starParticle.offY;
                        float scaledY = MathUtil.scaleFactor(scope.getCenter()) * offY * 0.02f;
                        // Packs the two offsets into one long, with the x bits in the high 32 and
                        // the y bits in the low 32, the same layout the center value uses.
                        long packed = ((long) Float.floatToRawIntBits(scaledX) << 32) | (Float.floatToRawIntBits(scaledY) & 4294967295L);
                        // The particle's own x and y scale the center coordinates and the offset
                        // is added, giving the final position; the radius is the extent times the
                        // particle size.
                        float centerX = Float.intBitsToFloat((int) (scope.getCenter() >> 32)) * starParticle.x;
                        float posX = Float.intBitsToFloat((int) (packed >> 32)) + centerX;
                        float centerY = Float.intBitsToFloat((int) (scope.getCenter() & 4294967295L)) * phaseY;
                        float posY = Float.intBitsToFloat((int) (packed & 4294967295L)) + centerY;
                        // The colour is the shared base colour with this particle's alpha.
                        long color = ColorUtil.withAlpha(ColorUtil.base, starParticle.alpha);
                        float radius = scope.extent() * starParticle.size;
                        long posBits = Float.floatToRawIntBits(posX);
                        Drawing.drawParticle(scope, color, radius, (Float.floatToRawIntBits(posY) & 4294967295L) | (posBits << 32), null, 120);
                    }
                    return Unit.INSTANCE;
                case 11:
                    ContentDrawing contentDrawing3 = (ContentDrawing) obj;
                    GestureState gestureState = (GestureState) this.first;
                    Painter painter3 = (Painter) this.second;
                    contentDrawing3.drawContent();
                    // After the content, the rectangle is painted only while the gesture sits at
                    // its start or its end.
                    if (((Boolean) gestureState.isAtStart.getValue()).booleanValue() || ((Boolean) gestureState.isAtEnd.getValue()).booleanValue()) {
                        Drawing.drawRect(contentDrawing3, painter3, 0L, 0L, 0.0f, null, 126);
                    }
                    return Unit.INSTANCE;
                case 12:
                    String str9 = (String) this.first;
                    ElfFile elfFile = (ElfFile) this.second;
                    BodyLevelWriter bodyLevelWriter = (BodyLevelWriter) obj;
                    bodyLevelWriter.getClass();
                    int index = bodyLevelWriter.index;
                    ElfSegment elfSegment = (ElfSegment) bodyLevelWriter.value;
                    // Serialises one indexed segment; the two addresses are formatted with
                    // ElfFile.formatHex, while alignment stays numeric.
                    JSONObject segmentJson = JsonUtil.segmentJson(str9, elfSegment, index);
                    long virtualAddr = elfSegment.virtualAddr;
                    elfFile.getClass();
                    return segmentJson.put("virtualAddr", ElfFile.formatHex(virtualAddr)).put("fileOffset", ElfFile.formatHex(elfSegment.fileOffset)).put("alignment", elfSegment.alignment);
                case 13:
                    String str10 = (String) this.first;
                    ParsedElf parsedElf = (ParsedElf) this.second;
                    RelocInfo relocInfo = (RelocInfo) obj;
                    relocInfo.getClass();
                    long j = relocInfo.type;
                    long j2 = relocInfo.offset;
                    String str11 = relocInfo.section;
                    String str12 = relocInfo.symbol;
                    // An empty symbol name counts as absent, so no symbol lookup happens and the
                    // symbol keys get null.
                    if (StringUtils.isNullOrEmpty(str12)) {
                        str12 = null;
                    }
                    if (str12 != null) {
                        // Finds the first symbol, across the concatenation of regular and dynamic
                        // symbols, whose name equals the relocation's; the Collection check skips
                        // iteration when the combined list is known to be empty.
                        Iterable concatenate = ListUtil.concatenate(parsedElf.symbols, parsedElf.dynamicSymbols);
                        if (!(concatenate instanceof Collection) || !((Collection) concatenate).isEmpty()) {
                            Iterator it = concatenate.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                Object next = it.next();
                                if (((ElfSymbol) next).name.equals(str12)) {
                                    found = next;
                                    break;
                                }
                            }
                        }
                    }
                    JSONObject jsonObject = new JSONObject();
                    Radix.check(16);
                    // The offset in base 16, without prefix or padding, forms the locator, so
                    // offset 4096 in section S of library L gives so_reloc:L!S!1000.
                    String offsetHex = Long.toString(j2, 16);
                    offsetHex.getClass();
                    // JSONObject.NULL keeps the symbol keys present with a null value instead of
                    // dropping them.
                    JSONObject put2 = jsonObject.put("locator", "so_reloc:" + str10 + "!" + str11 + "!" + offsetHex).put("section", str11).put("offset", JsonUtil.hexValue(j2)).put("type", j).put("typeName", JsonUtil.relocTypeName(j)).put("symbol", str12 != null ? str12 : JSONObject.NULL).put("symbolLocator", str12 != null ? TextUtil.concat("so_symbol:", str10, "!", str12) : JSONObject.NULL);
                    Object symbolValue;
                    if (found != null) {
                        long value = ((ElfSymbol) found).value;
                        Radix.check(16);
                        String valueHex = Long.toString(value, 16);
                        valueHex.getClass();
                        // The symbol value is written as 0x plus lowercase hex, such as 0x1f for
                        // 31; an unmatched or absent symbol gives null for both value and
                        // imported.
                        symbolValue = "0x".concat(valueHex);
                    } else {
                        symbolValue = JSONObject.NULL;
                    }
                    JSONObject put4 = put2.put("symbolValue", symbolValue).put("symbolImported", found != null ? Boolean.valueOf(((ElfSymbol) found).imported) : JSONObject.NULL).put("addend", relocInfo.addend);
                    put4.getClass();
                    return put4;
                case 14:
                    // Like kind 0, but releases a Request; the Throwable is ignored.
                    Throwable th3 = (Throwable) obj;
                    Releaser releaser2 = (Releaser) this.first;
                    releaser2.release((Request) this.second);
                    return Unit.INSTANCE;
                case 15:
                    // Cancels the captured task on the handler regardless of the Throwable.
                    Throwable th4 = (Throwable) obj;
                    HandlerHolder handlerHolder = (HandlerHolder) this.first;
                    handlerHolder.handler.removeCallbacks((TaskRunnable) this.second);
                    return Unit.INSTANCE;
                case 16:
                    RegexMatch regexMatch = (RegexMatch) obj;
                    IntRef intRef2 = (IntRef) this.first;
                    IntRef intRef3 = (IntRef) this.second;
                    // The start is recorded only while the first holder still reads -1, so only
                    // the earliest match's start is kept, while the end bound moves past every
                    // later match: matches at 2..4 and 7..9 leave 2 and 10. Each match is answered
                    // with an empty string.
                    if (intRef2.element == -1) {
                        intRef2.element = regexMatch.getRange().start;
                    }
                    intRef3.element = regexMatch.getRange().end + 1;
                    return "";
                case 17:
                    Throwable th5 = (Throwable) obj;
                    TerminalState terminalState = (TerminalState) this.first;
                    Completer completer = (Completer) this.second;
                    // The completer hears only failures; the terminal state is completed in every
                    // case, after the completer.
                    if (th5 != null) {
                        completer.complete(th5);
                    }
                    terminalState.complete();
                    return Unit.INSTANCE;
                case 18:
                    Result result = (Result) obj;
                    Effect effect = (Effect) this.first;
                    Target target = (Target) this.second;
                    // Registers the target and marks the effect active before returning step 0
                    // bound to both.
                    effect.registry.register(target);
                    effect.active.setValue(Boolean.TRUE);
                    return new SuspendStep(0, effect, target);
                case 19:
                    Result result2 = (Result) obj;
                    Registration registration = (Registration) this.first;
                    Object obj3 = this.second;
                    // Adds the captured item to the registration and returns step 1 bound to both.
                    registration.items.add(obj3);
                    return new SuspendStep(1, registration, obj3);
                case 20:
                    Map map = (Map) obj;
                    NamedObjectStore namedObjectStore = (NamedObjectStore) this.first;
                    // Builds a Registration from the incoming map with the captured store and
                    // factory.
                    return new Registration(namedObjectStore, map, (Factory) this.second);
                case 21:
                    StateFlowHolder stateFlowHolder = (StateFlowHolder) this.first;
                    // Queues the incoming value paired with the captured subscriber.
                    stateFlowHolder.pending.add(new Collector(obj, (Subscriber) this.second));
                    return Unit.INSTANCE;
                case 22:
                    Set set = (Set) this.first;
                    StateFlowHolder stateFlowHolder2 = (StateFlowHolder) this.second;
                    // Only values in the watched set are looked up; an index entry is either a
                    // single Subscriber or an ObjectSet of them, and each subscriber found is
                    // added to the changed set.
                    if (set.contains(obj)) {
                        HashedSet hashedSet = stateFlowHolder2.index;
                        ObjectSet objectSet = stateFlowHolder2.changed;
                        Object obj4 = hashedSet.get(obj);
                        if (obj4 != null) {
                            if (obj4 instanceof ObjectSet) {
                                // Walks the occupied slots of the set and collects each subscriber.
                                ObjectSet objectSet2 = (ObjectSet) obj4;
                                Object[] objArr = objectSet2.keys;
                                long[] jArr = objectSet2.control;
                                // Each control word covers eight slot bytes, so word w byte b is
                                // key slot w*8+b; for example, word 2 byte 3 is slot 19. A low
                                // byte under 128 selects a slot whose key is read.
                                int length = jArr.length - 2;
                                if (length >= 0) {
                                    int i6 = 0;
                                    while (true) {
                                        long j3 = jArr[i6];
                                        // Words whose masked value equals the constant are skipped
                                        // whole, without walking their bytes.
                                        if ((((~j3) << 7) & j3 & (-9187201950435737472L)) != (-9187201950435737472L)) {
                                            // Evaluates to 8 for every word before the last and 7
                                            // for the last one: at i6 == length the difference is
                                            // 0, its complement is negative and the shift yields
                                            // 1.
                                            int i7 = 8 - (((i6 - length) ^ (-1)) >>> 31);
                                            for (int i8 = 0; i8 < i7; i8++) {
                                                if ((255 & j3) < 128) {
                                                    objectSet.add((Subscriber) objArr[(i6 << 3) + i8]);
                                                }
                                                j3 >>= 8;
                                            }
                                            // A partial group means the last word was reached, so
                                            // the scan ends there.
                                            if (i7 != 8) {
                                                break;
                                            }
                                        }
                                        if (i6 == length) {
                                            break;
                                        }
                                        i6++;
                                    }
                                }
                            } else {
                                // A lone subscriber is stored directly instead of in a set.
                                objectSet.add((Subscriber) obj4);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 23:
                    DrawingSurface drawingSurface = (DrawingSurface) obj;
                    Decoration decoration = (Decoration) this.first;
                    Size size = (Size) this.second;
                    // Filled decorations are filled and others stroked; kind 23 passes 0 and the
                    // inset, and kind 24 passes the inset and the corner radius, each converted to
                    // pixels.
                    if (decoration.filled) {
                        DrawingSurface.fill(drawingSurface, size, drawingSurface.toPx(0.0f), drawingSurface.toPx(decoration.inset));
                    } else {
                        DrawingSurface.drawRectStroke(drawingSurface, size, drawingSurface.toPx(0.0f), drawingSurface.toPx(decoration.inset));
                    }
                    return Unit.INSTANCE;
                case 24:
                    DrawingSurface drawingSurface2 = (DrawingSurface) obj;
                    RoundRectDecoration roundRectDecoration = (RoundRectDecoration) this.first;
                    Size size2 = (Size) this.second;
                    boolean z3 = roundRectDecoration.filled;
                    float f = roundRectDecoration.inset;
                    if (z3) {
                        DrawingSurface.fill(drawingSurface2, size2, drawingSurface2.toPx(f), drawingSurface2.toPx(roundRectDecoration.roundedCornerRadius));
                    } else {
                        DrawingSurface.drawRectStroke(drawingSurface2, size2, drawingSurface2.toPx(f), drawingSurface2.toPx(roundRectDecoration.roundedCornerRadius));
                    }
                    return Unit.INSTANCE;
                case 25:
                    Result result3 = (Result) obj;
                    Wrapper wrapper = (Wrapper) this.first;
                    Holder2 holder2 = (Holder2) this.second;
                    // With a scanner present, the handler is attached directly. Otherwise a Sink
                    // and a Handler3 are built on the holder's dispatcher, recorded in its handler
                    // list and attached to the target's scanner. With neither present, it fails
                    // through Preconditions.fail and returns null.
                    ApkScanner apkScanner2 = wrapper.scanner;
                    if (apkScanner2 != null) {
                        ApkScanner.addHandler(apkScanner2, holder2.handler);
                    } else {
                        Target2 target2 = wrapper.target;
                        if (target2 == null) {
                            Preconditions.fail("Unreachable");
                            return found;
                        }
                        Dispatcher3 dispatcher3 = holder2.dispatcher;
                        dispatcher3.getClass();
                        Sink sink = new Sink(null, dispatcher3);
                        Handler3 handler3 = new Handler3(dispatcher3, sink);
                        dispatcher3.handlers.add(handler3);
                        ApkScanner.addHandler(target2.getTarget(), handler3);
                    }
                    return new SuspendStep(2, wrapper, holder2);
                case 26:
                    Object obj5 = obj;
                    // Emits to the observer first, then records the value in the optional set when
                    // one was captured.
                    Observer observer = (Observer) this.first;
                    observer.emit(obj5);
                    ObjectSet objectSet3 = (ObjectSet) this.second;
                    if (objectSet3 != null) {
                        objectSet3.add(obj5);
                    }
                    return Unit.INSTANCE;
                case 27:
                    Throwable th6 = (Throwable) obj;
                    ObservableState2 observableState2 = (ObservableState2) this.first;
                    Throwable th7 = (Throwable) this.second;
                    // Under the lock, the stored failure is the captured one, and a
                    // non-cancellation incoming Throwable is passed to Dialogs.suppress together
                    // with it; a null captured failure stores null. The state then moves to
                    // ShutDown.
                    synchronized (observableState2.lock) {
                        if (th7 != null) {
                            if (th6 != null) {
                                if (th6 instanceof CancellationException) {
                                    th6 = null;
                                }
                                if (th6 != null) {
                                    Dialogs.suppress(th7, th6);
                                }
                            }
                        } else {
                            th7 = null;
                        }
                        observableState2.failure = th7;
                        observableState2.state.setState(null, ObserverState.ShutDown);
                    }
                    return Unit.INSTANCE;
                case 28:
                    IntrinsicMeasurable2 intrinsicMeasurable2 = (IntrinsicMeasurable2) obj;
                    Cell cell = (Cell) this.first;
                    // Stores a MeasureResult pairing the captured measurable with the incoming one
                    // in the cell.
                    cell.value.setValue(new MeasureResult((IntrinsicMeasurable2) this.second, intrinsicMeasurable2));
                    return Unit.INSTANCE;
                default:
                    DragDelta dragDelta = (DragDelta) obj;
                    ScrollController scrollController = (ScrollController) this.first;
                    ScrollConfig scrollConfig = (ScrollConfig) this.second;
                    // Reverse drags flip the sign; the delta is clamped with argument 1 for
                    // horizontal and 2 for any other orientation, scaled by the sign and scrolled.
                    // Any kind outside 0 to 28 lands here.
                    float f3 = dragDelta.reversed ? -1.0f : 1.0f;
                    long j4 = dragDelta.delta;
                    scrollController.scrollBy(1, LongValue.scale(scrollConfig.orientation == Orientation.Horizontal ? LongValue.clamp(j4, 0.0f, 1) : LongValue.clamp(j4, 0.0f, 2), f3));
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Each branch's failure leaves unchanged, including runtime exceptions and errors.
            throw sneakyThrow(thrown);
        }
    }

    public SuspendBlock(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Rethrows checked exceptions (channel writes, JSON building) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
