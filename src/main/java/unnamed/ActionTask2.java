/*
 * Bundles ten small actions behind one Supplier2: the kind chosen at construction picks a switch
 * branch in run, and that branch casts the three captured values to the types it expects before
 * acting on them. Kinds 0 to 8 each have their own case and every other value reaches the default
 * branch. Branches with nothing to return hand back the shared UnitValue instance; the others
 * return a rect, a mutation result, a decoded entry or a list snapshot. Any throwable from a
 * branch leaves run unchanged through rethrow, so checked exceptions are not wrapped.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/* Runs one of several small actions, selected by kind, over three captured values. */
public final class ActionTask2 implements Supplier2 {
    /**
     * Selects the branch of run; 0 through 8 have their own case, and any other value, negatives
     * included, falls to the default photo-launch action.
     */
    public final int kind;
    /**
     * Captured operands, cast to a branch-specific type on every run; a value of the wrong type
     * for the kind fails with ClassCastException, which run passes on unchanged.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    @Override // unnamed.Supplier2
    public final Object run() {
        try {
            int taskKind = this.kind;
            // Shared unit result returned by the branches that produce no value.
            UnitValue coroutineSingletons = UnitValue.INSTANCE;
            // Stays null for kind 1 when no rect can be resolved, so that branch then returns
            // null.
            FloatRect invoke = null;
            Object third2 = this.third;
            Object obj = this.second;
            Object obj2 = this.first;
            switch (taskKind) {
                case 0:
                    StreamHandle indentingWriter = (StreamHandle) obj2;
                    KindState kindState = (KindState) obj;
                    IntBox ref = (IntBox) third2;
                    // The writer is released before the counter is touched, whatever state the
                    // counter holds afterwards.
                    indentingWriter.release();
                    // The retry loop below keeps the conditional decrement atomic even when other
                    // threads change the value between get and compareAndSet.
                    AtomicInteger lock = (LockCounter) kindState.lock;
                    int expected = ref.value;
                    int snapshot;
                    // Bits 27..30 hold the state; decrement only while it is still the expected one.
                    do {
                        snapshot = lock.get();
                    } while (!lock.compareAndSet(snapshot, (snapshot >>> 27 & 0xf) == expected ? snapshot - 1 : snapshot));
                    return coroutineSingletons;
                case 1:
                    CoroutineTransformer bringIntoViewRequesterNode = (CoroutineTransformer) obj2;
                    LayoutNode layoutCoordinates = (LayoutNode) obj;
                    RectProvider localRect = (RectProvider) third2;
                    // Resolves the rect of the coordinates within the node; a null result skips
                    // the offset step and the branch returns null.
                    FloatRect rect = CoroutineTransformer.resolveRect(bringIntoViewRequesterNode, layoutCoordinates, localRect);
                    if (rect != null) {
                        ResponderNode modifierNode = bringIntoViewRequesterNode.handler;
                        if (PopupSize.isEqual(modifierNode.size, -1)) {
                            // The problem is only reported; the offset below is still computed
                            // from the unplaced size.
                            StateErrors.report("Expected BringIntoViewRequester to not be used before parents are placed.");
                        }
                        invoke = rect.offsetPacked(modifierNode.computeOffset(rect, modifierNode.containerSize(), 0) ^ -9223372034707292160L);
                    }
                    return invoke;
                case 2:
                    MutatorScope mutatorScope = (MutatorScope) obj2;
                    Mutator mutator = (Mutator) obj;
                    MutatorState state = (MutatorState) third2;
                    ArraysKt2 target = mutatorScope.target;
                    List mutations = mutator.items();
                    // The scope's target applies the mutator's items to the state's current
                    // snapshot data, and that call's value is the result.
                    return target.apply(state.snapshot.data, mutations);
                case 3:
                    ResponderNode bringIntoViewResponderNode = (ResponderNode) obj2;
                    ResultHolder current = (ResultHolder) obj;
                    LocalRect localRect2 = (LocalRect) third2;
                    // Requests are taken from the end of the queue, one per pass, until one is
                    // found that is not yet visible or the queue is empty.
                    RequestQueue queue = bringIntoViewResponderNode.requestQueue;
                    while (true) {
                        Publisher requests = queue.requests;
                        int size = requests.size;
                        if (size == 0) {
                            break;
                        }
                        if (size == 0) {
                            ErrorReporter.fail("MutableVector is empty.");
                            return null;
                        }
                        size--;
                        // A request whose rect supplier returns null counts as visible and is
                        // completed like a visible one.
                        FloatRect rect2 = (FloatRect) ((Request) requests.content[size]).rectSupplier.run();
                        boolean visible;
                        if (rect2 == null) {
                            visible = true;
                        } else {
                            visible = ResponderNode.isVisible(bringIntoViewResponderNode, rect2, 0, 0, 3);
                        }
                        if (!visible) {
                            break;
                        }
                        Publisher remaining = queue.requests;
                        ((Request) remaining.removeAt(remaining.size - 1)).continuation.resume(coroutineSingletons);
                    }
                    // Focus tracking is switched off once the focused rect exists and is visible.
                    if (bringIntoViewResponderNode.trackFocus) {
                        FloatRect focused = (FloatRect) bringIntoViewResponderNode.focusedRect.run();
                        if (focused != null && ResponderNode.isVisible(bringIntoViewResponderNode, focused, 0, 0, 3)) {
                            bringIntoViewResponderNode.trackFocus = false;
                        }
                    }
                    // The delta for the local rect is stored in the holder so the caller can read
                    // it after run returns.
                    current.value = ResponderNode.computeDelta(bringIntoViewResponderNode, localRect2, 0);
                    return coroutineSingletons;
                case 4:
                    Composer2 composer2 = (Composer2) obj2;
                    LayoutDelegate layoutNode = (LayoutDelegate) obj;
                    ScopeMap scope = (ScopeMap) third2;
                    ChangeRecorder recorder = composer2.changeRecorder;
                    // Every field swapped below is put back in a finally block, so the recorder's
                    // changes and active flag and the composer's scope, offsets and pending state
                    // regain their earlier values however the block exits.
                    LayoutDelegate savedChanges = recorder.changes;
                    try {
                        recorder.changes = layoutNode;
                        ScopeMap savedScope = composer2.scope;
                        int[] savedOffsets = composer2.groupOffsets;
                        PendingState savedPending = composer2.pending;
                        composer2.groupOffsets = null;
                        composer2.pending = null;
                        try {
                            composer2.scope = scope;
                            boolean wasActive = recorder.active;
                            try {
                                recorder.active = false;
                                throw null;
                            } finally {
                                recorder.active = wasActive;
                            }
                        } finally {
                            composer2.scope = savedScope;
                            composer2.groupOffsets = savedOffsets;
                            composer2.pending = savedPending;
                        }
                    } finally {
                        recorder.changes = savedChanges;
                    }
                case 5:
                    LazyHolder iAnnotation = (LazyHolder) obj2;
                    DescriptorEntry symbolTableEntry = (DescriptorEntry) obj;
                    Symbol symbol = (Symbol) third2;
                    // Resolves the lazily held buffer, which the reader and the returned entry
                    // share.
                    BufferHolder aSMBuffer = (BufferHolder) iAnnotation.getValue();
                    InstructionReader instructionReader = new InstructionReader((IntRangeImpl) ((RangeProvider) symbolTableEntry.source.range).getValue(), aSMBuffer);
                    return new DecodedEntry(symbolTableEntry, aSMBuffer, symbol, instructionReader);
                case 6:
                    Context context = (Context) obj2;
                    List list = (List) obj;
                    LocaleStrings strings = (LocaleStrings) third2;
                    // Joins the items one per line, each formatted with the locale strings, and
                    // shares the text under the strings' title.
                    String shares = CollectionUtils.joinToString(list, "\n", null, null, new ItemFormatter(21, strings), 30);
                    String title = strings.title;
                    ShareUtils.share(context, shares, title);
                    return coroutineSingletons;
                case 7:
                    Owner3 owner = (Owner3) obj2;
                    Supplier2 closeAction = (Supplier2) obj;
                    ((MutableValue) third2).setValue(null);
                    owner.visible.setValue(false);
                    closeAction.run();
                    return coroutineSingletons;
                case 8:
                    AnchorItem anchor = (AnchorItem) obj2;
                    LayoutState layoutState = (LayoutState) obj;
                    ItemSource itemSource = (ItemSource) third2;
                    if (anchor != null) {
                        // With an anchor, scrolls to its position less the current offset before
                        // the visible items are collected.
                        layoutState.scrollTo(layoutState.positionOf(anchor) - layoutState.offset);
                    }
                    List visibleItems = LayoutItems.collect(layoutState, null, layoutState.offset, null);
                    ListEntry lastEntry = (ListEntry) CollectionUtils.lastOrNull(visibleItems);
                    // Index of the last visible entry, or null when nothing is visible; it tells
                    // the source where the fetched items should start.
                    Integer lastIndex = lastEntry != null ? lastEntry.index : null;
                    List items = itemSource.getItems(lastIndex);
                    // With a last index, the first fetched entry is replaced by a new entry of the
                    // same type carrying that index. Example: visible entries end at index 7 and
                    // the source returns [A, B], so the result is the visible entries plus
                    // [entry(A.type, 7), B].
                    if (lastIndex != null && !items.isEmpty()) {
                        ListEntry firstEntry = (ListEntry) CollectionUtils.first(items);
                        List rest = CollectionUtils.drop(1, items);
                        items = CollectionUtils.plus(ArraysKt2.listOf(new ListEntry(firstEntry.type, null, lastIndex)), rest);
                    }
                    return new ListSnapshot(CollectionUtils.plus(visibleItems, items), itemSource.isReady());
                default:
                    ResultProvider resultProvider = (ResultProvider) obj2;
                    Context context2 = (Context) obj;
                    MutableValue photoUri = (MutableValue) third2;
                    // Starts a PhotoTask with the context and URI holder on the result provider;
                    // run returns without waiting for it.
                    CoroutineLauncher.launch(resultProvider, null, null, new PhotoTask(context2, photoUri, null), 3);
                    return coroutineSingletons;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Type erasure makes the cast unchecked, so the original throwable, checked or not, is thrown
     * as is without wrapping; the return type lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Fixes the kind at 4, so run takes the branch that swaps the composer's scope and the
     * recorder's changes.
     */
    public ActionTask2(Composer2 composer2, LayoutDelegate layoutNode, ScopeMap node, ConstructorMarker marker) {
        this.kind = 4;
        this.first = composer2;
        this.second = layoutNode;
        this.third = node;
    }

    /**
     * General constructor; the int picks the run branch, and the three values must match the types
     * that branch casts them to.
     */
    public ActionTask2(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }
}
