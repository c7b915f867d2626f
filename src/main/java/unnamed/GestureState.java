/*
 * Holds the state of a gesture as a set of observable values plus a few plain fields. The
 * constructor stores the three collaborators it is given, gives every observable its starting
 * value, and creates three GestureAction objects that each keep a reference back to this instance.
 * Readers use typed getters that cast an observable's current value, and the two size setters
 * replace the stored SizeValue with a new one on each call.
 */
package unnamed;

public final class GestureState {
    public DragController pendingTask;
    public final ObservableState isAtEnd;
    public final ObservableState isAtStart;
    public DataHolder attachedNode;
    public SpringSpec flingState;
    public final Disposable2 frameClock;
    public final ObservableState dragPhase;
    public final ObservableState isDragging;
    public final ObservableState isFlinging;
    public final ObservableState isSettling;
    public final ObservableState isRunning;
    public final ObservableState isDisabled;
    public final Modifiers gestureDetector;
    public final ObservableState offset;
    public final Holder2 holder2;
    public ChannelSession scrollOwner;
    public final ObservableState anchorState;
    public final KeyboardOwner keyboardOwner;
    public final PaintWrapper scrollScope;
    public boolean isEnabled;
    public Invokable decayAnimation;
    public final ObservableState isVisible;
    public final GestureAction updateAction;
    public final GestureAction settleAction;
    public final GestureAction resetAction;
    public long lastUpdateTime;
    public final ObservableState sizeState;
    public final ObservableState maxSizeState;

    public GestureState(ChannelSession scrollOwner, Disposable2 frameClock, KeyboardOwner keyboardOwner) {
        this.scrollOwner = scrollOwner;
        this.frameClock = frameClock;
        this.keyboardOwner = keyboardOwner;

        // The DecayState is given the ScrollState's value, so both halves of the pair start from
        // the same value.
        Holder2 holder2 = new Holder2(6, false);
        ScrollState scrollState = new ScrollState(Motion.DEFAULT, SizeValue.DEFAULT, null);
        holder2.first = scrollState;
        holder2.second = new DecayState(Motion.DEFAULT, scrollState.value);
        this.holder2 = holder2;

        this.isRunning = JsonUtil.observable(Boolean.FALSE);
        this.offset = JsonUtil.observable(new Offset(0.0F));
        this.anchorState = JsonUtil.observable(null);
        this.dragPhase = JsonUtil.observable(DragPhase.None);
        this.isDragging = JsonUtil.observable(Boolean.FALSE);
        this.isFlinging = JsonUtil.observable(Boolean.FALSE);
        this.isSettling = JsonUtil.observable(Boolean.FALSE);
        this.isDisabled = JsonUtil.observable(Boolean.FALSE);
        // A plain field, unlike the other flags, which are all wrapped by JsonUtil.observable.
        this.isEnabled = true;
        this.isVisible = JsonUtil.observable(Boolean.TRUE);
        this.gestureDetector = new Modifiers(15, keyboardOwner);
        this.isAtStart = JsonUtil.observable(Boolean.FALSE);
        this.isAtEnd = JsonUtil.observable(Boolean.FALSE);
        this.decayAnimation = new ResourceDispatcher(16);
        // All three actions share this instance and differ only in their integer code (1, 2, 3).
        this.updateAction = new GestureAction(this, 1);
        this.settleAction = new GestureAction(this, 2);
        this.resetAction = new GestureAction(this, 3);
        this.scrollScope = Hasher.createPaint();
        this.lastUpdateTime = LongEquality.DEFAULT_VALUE;
        this.sizeState = JsonUtil.observable(new SizeValue(SizeValue.DEFAULT));
        this.maxSizeState = JsonUtil.observable(new SizeValue(SizeValue.DEFAULT));
    }

    /**
     * Starts as DragPhase.None; storing any other type in dragPhase makes this cast throw.
     */
    public final DragPhase getDragPhase() {
        return (DragPhase) this.dragPhase.getValue();
    }

    /**
     * Unboxes the stored Boolean, so a null stored in isRunning throws NullPointerException here.
     */
    public final boolean isRunning() {
        return (Boolean) this.isRunning.getValue();
    }

    /**
     * Returns null both when no node is set and when the set node reports it is not attached; the
     * field itself is left as it is.
     */
    public final DataHolder getAttachedNode() {
        DataHolder dataHolder = this.attachedNode;
        return (dataHolder == null || !dataHolder.isAttached()) ? (DataHolder) null : dataHolder;
    }

    /**
     * anchorState starts as null, so this returns null until a value is stored.
     */
    public final AnchorState getAnchorState() {
        return (AnchorState) this.anchorState.getValue();
    }

    /**
     * Each call wraps the long in a new SizeValue rather than changing the old one.
     */
    public final void setMaxSize(long j) {
        this.maxSizeState.setValue(new SizeValue(j));
    }

    public final void setSize(long j) {
        this.sizeState.setValue(new SizeValue(j));
    }
}
