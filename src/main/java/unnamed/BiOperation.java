/*
 * A two-argument function object whose apply runs one of five behaviours, chosen by the operation
 * code fixed at construction; each one uses the inherited receiver as its target. Code 0 reacts to
 * a change between two ToggleValue states. Code 1 attaches an indexed child element and closes a
 * gate. Code 2 begins one batch transaction per workspace and edit-session pair. Code 3 tests a
 * one-way relation between two value types, and every other code asks the receiver for equality.
 * Any throwable leaves apply unchanged through sneakyThrow, checked ones included.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public final class BiOperation extends FunctionReferenceBase implements Continuation3 {
    /**
     * Any value outside 0 to 3, negative values included, reaches the default equality branch.
     */
    public final int operation;

    public BiOperation(int arity, Object receiver, Class ownerClass, String name, String sig, int flags, int extra, int operation) {
        super(arity, receiver, ownerClass, name, sig, flags, extra);
        this.operation = operation;
    }

    @Override
    public final Object apply(Object p1, Object p2) {
        try {
            JSONObject jSONObject = null;
            switch (this.operation) {
                case 0: {
                    ToggleValue oldValue = (ToggleValue) p1;
                    ToggleValue newValue = (ToggleValue) p2;
                    ToggleTarget toggleTarget = (ToggleTarget) this.receiver;
                    // Nothing happens unless the target is attached and the on state really
                    // differs between the old and new values; the branch returns Unit either way.
                    if (toggleTarget.attached) {
                        boolean isOn = newValue.isOn();
                        if (isOn != oldValue.isOn()) {
                            // The callback hears the new state before any handle, action or entry
                            // work runs.
                            Invokable callback = toggleTarget.callback;
                            if (callback != null) {
                                callback.invoke(isOn);
                            }
                            KindDispatcher actionKind = ToggleFlags.ACTION;
                            if (isOn) {
                                // Switching on launches a ToggleJob in the target's scope, then
                                // runs navigation with a callback that may leave a handle in
                                // chosenState.value; a null handle is stored as is and is not
                                // started.
                                CoroutineLauncher.launch(toggleTarget.getScope(), null, null, new ToggleJob(toggleTarget, null, 6), 3);
                                Owner chosenState = new Owner();
                                Navigation.navigateWith(toggleTarget, new NavigationCallback(10, chosenState, toggleTarget));
                                ToggleHandle handle = (ToggleHandle) chosenState.value;
                                if (handle != null) {
                                    handle.start();
                                }
                                toggleTarget.handle = handle;
                                LayoutNode layoutNode = toggleTarget.layoutNode;
                                // On this path the action is applied only when the layout node
                                // exists and is attached and the target is still attached.
                                if (layoutNode != null && layoutNode.getState().attached && toggleTarget.attached) {
                                    RectFactory.applyAction(toggleTarget, actionKind);
                                }
                            } else {
                                // Switching off stops and forgets the current handle before the
                                // action, which here needs only the target to be attached.
                                ToggleHandle handleState = toggleTarget.handle;
                                if (handleState != null) {
                                    handleState.stop();
                                }
                                toggleTarget.handle = null;
                                if (toggleTarget.attached) {
                                    RectFactory.applyAction(toggleTarget, actionKind);
                                }
                            }
                            MiscUtils2.syncState(toggleTarget);
                            // Without a slot, entries are left untouched. With a slot, any current
                            // entry is first passed back wrapped in ToggleEntryWrapper and
                            // dropped; switching on then attaches a fresh ToggleEntry and keeps
                            // it, so at most one entry is held at a time.
                            ModelData modelData = toggleTarget.slot;
                            if (modelData != null) {
                                ToggleEntry entryState = toggleTarget.entry;
                                if (isOn) {
                                    if (entryState != null) {
                                        toggleTarget.attachEntry(modelData, new ToggleEntryWrapper(entryState));
                                        toggleTarget.entry = null;
                                    }
                                    ToggleEntry newState = new ToggleEntry();
                                    toggleTarget.attachEntry(modelData, newState);
                                    toggleTarget.entry = newState;
                                } else if (entryState != null) {
                                    toggleTarget.attachEntry(modelData, new ToggleEntryWrapper(entryState));
                                    toggleTarget.entry = null;
                                }
                            }
                        }
                    }
                    return UnitValue.INSTANCE;
                }
                case 1: {
                    // Attaches the element at index only when it is not yet attached, closes the
                    // gate in every case and always returns false.
                    ElementDescriptor children = (ElementDescriptor) p1;
                    int index = ((Number) p2).intValue();
                    // The getClass calls throw NullPointerException for a null argument or
                    // receiver and serve only as null checks.
                    children.getClass();
                    GateState gate = (GateState) this.receiver;
                    gate.getClass();
                    if (!children.isAttached(index)) {
                        children.getElement(index).attach();
                    }
                    gate.open = false;
                    return false;
                }
                case 2: {
                    // Returns null when the pair is skipped or the transaction begins, and returns
                    // the begin response when it reports failure.
                    JSONObject payload = (JSONObject) p1;
                    Map scopedSnapshots = (Map) p2;
                    payload.getClass();
                    scopedSnapshots.getClass();
                    McpServer server = (McpServer) this.receiver;
                    server.getClass();
                    // optString gives an empty string for a missing key, so a missing workspaceId
                    // or editSessionId is treated as blank and nothing is done.
                    String workspaceId = payload.optString("workspaceId");
                    String editSessionId = payload.optString("editSessionId");
                    workspaceId.getClass();
                    if (!StringUtils.isBlankString(workspaceId)) {
                        editSessionId.getClass();
                        if (!StringUtils.isBlankString(editSessionId)) {
                            String key = JsonResponses.formatKey(workspaceId, "::", editSessionId);
                            // A key already in the map means this pair's transaction was begun, so
                            // it is not begun again.
                            if (!scopedSnapshots.containsKey(key)) {
                                EditSessionService editSessionService = ValueKind.KIND_3.getHelper(server.coreContext);
                                String transactionName = HashUtil2.timestampName(System.currentTimeMillis(), "batch-transaction-");
                                SessionClient client = editSessionService.client;
                                client.getClass();
                                JSONObject beginResult = SessionClient.execute(new SessionRequest(client, workspaceId, editSessionId, transactionName, 5));
                                // A response without ok counts as a failure, and then no key is
                                // stored, so a later call for the same pair tries again. On
                                // success the snapshotId is recorded under the key, and getString
                                // throws JSONException if it is absent.
                                if (!beginResult.optBoolean("ok", false)) {
                                    jSONObject = beginResult;
                                } else {
                                    scopedSnapshots.put(key, beginResult.getString("snapshotId"));
                                }
                            }
                        }
                    }
                    return jSONObject;
                }
                case 3: {
                    // Gives true only when actual is same-or-equal to expected while expected is
                    // not same-or-equal to actual, a strictly one-way relation.
                    ValueType actual = (ValueType) p1;
                    ValueType expected = (ValueType) p2;
                    actual.getClass();
                    expected.getClass();
                    ((ApplyStage) this.receiver).getClass();
                    Defaults3.DEFAULT.getClass();
                    EqualityChecker checker = CheckerDefaults.DEFAULT;
                    return checker.isSameOrEqual(actual, expected) && !checker.isSameOrEqual(expected, actual);
                }
                default: {
                    ValueType actual2 = (ValueType) p1;
                    ValueType expected2 = (ValueType) p2;
                    actual2.getClass();
                    expected2.getClass();
                    return ((EqualityChecker) this.receiver).isEqual(actual2, expected2);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast checks nothing and the original throwable propagates
        // as it is; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
