/*
 * A multipurpose adapter whose role is chosen by the integer kind, with one untyped state field
 * holding a different object for each role: a file, an instruction offset table, a listener
 * registry, a digest array, a byte writer, a rope stack and others. Constructors fill state, and
 * each method casts state to the type it expects. A method is therefore only usable on an instance
 * built with the matching state; otherwise the cast or a later call fails. The static
 * schedulePrefetch works on the state of the sink passed to it rather than on this instance.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillManager;

import androidx.profileinstaller.ProfileInstallReceiver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class FileSink implements
        KeyedStreamSource,
        ItemFactory,
        NestedSource,
        LinkDefaults,
        ReadyListener,
        DigestSink,
        IndexedSource,
        EventListener2 {
    /**
     * Selects the role this instance plays; toString reads it and uses kind 13 to print a
     * class-map description.
     */
    public final int kind;
    /**
     * Role-specific payload that every method casts; the (int, boolean) constructor leaves it
     * null.
     */
    public Object state;

    public FileSink(File file) throws IOException {
        this.kind = 1;
        // Mode "rw" opens the file for reading and writing and creates it if absent. Truncating it
        // to zero length means a sink built this way always starts empty.
        RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
        this.state = randomFile;
        randomFile.setLength(0);
    }

    public FileSink(ImmutableAsList list) {
        this.kind = 4;
        this.state = new int[list.size()];
        // Builds a prefix sum in which entry i is the code-unit offset where instruction i starts.
        // For example, sizes 2, 3 and 1 give offsets 0, 2 and 5. With non-negative sizes the table
        // is ascending, which the binary search in findInstructionIndex depends on.
        int offset = 0;
        for (int index = 0; index < list.size(); index++) {
            ((int[]) this.state)[index] = offset;
            offset += ((Instruction3) list.get(index)).sizeInCodeUnits();
        }
    }

    public FileSink(ProfileOptions options) {
        this.kind = 17;
        this.state = new CopyOnWriteArrayList<>();
        new HashMap<>();
    }

    public FileSink(int kind) {
        this.kind = kind;
        // Kinds without a case here, 1, 4 and 17 among them, fall to the default and get a
        // ListenerRegistry, which addListener and dispatchEvent use.
        switch (kind) {
            case 5: {
                state = new IdentityHashMap<>();
                Executors.newSingleThreadExecutor(new WorkerThreadFactory(1));
                break;
            }
            case 8: {
                state = new X509CertificateFactoryProvider();
                break;
            }
            case 16: {
                ManagedValuesStore store = new ManagedValuesStore();
                state = store;
                // A store is entered only when it is not sealed. A second entry is reported
                // through ErrorUtils.fail before enter runs, and the entered flag is set only
                // afterwards.
                if (!store.sealed) {
                    if (store.entered) {
                        ErrorUtils.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                    }
                    store.enter();
                    store.entered = true;
                }
                break;
            }
            case 21: {
                state = Build.VERSION.SDK_INT >= 28 ? new ObjectPool(19) : new ObjectPool(20);
                break;
            }
            case 22: {
                // This map outlives single calls; rebuildEntries reads and updates it on each
                // call.
                state = new SparseItemArray();
                break;
            }
            case 25: {
                // Byte output used by writeTaggedLine and writeKeyValue.
                state = new ByteWriter();
                break;
            }
            case 27: {
                // Stack of rope pieces maintained by addRopeNode.
                state = new Stack<>();
                break;
            }
            case 28: {
                state = new LinkedHashSet<>();
                break;
            }
            case 29: {
                state = JsonUtil.wrap(Boolean.FALSE);
                break;
            }
            default: {
                state = new ListenerRegistry();
                break;
            }
        }
    }

    /**
     * The caller supplies a state that must match the methods later called, for example a
     * MessageDigest array for the digest methods or a StringBuilder for the append methods.
     */
    public FileSink(int kind, Object state) {
        this.kind = kind;
        this.state = state;
    }

    public FileSink(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Reads the host's current layout info, builds a prefetch request for the item index using the
     * layout's child constraints, and hands it to the prefetch executor. When the prefetch state
     * has no context, it returns a shared empty handle and schedules nothing.
     */
    public static PrefetchHandle schedulePrefetch(FileSink sink, int index) {
        PrefetchHost host = (PrefetchHost) sink.state;
        StateSnapshot snapshot = MiscUtils.currentSnapshot();
        RootAccessApi observer;
        if (snapshot != null) {
            observer = snapshot.readObserver();
        } else {
            observer = null;
        }
        // The snapshot is made current only around the state read and is restored in finally with
        // the saved read observer, so the previous current snapshot returns even if getValue
        // throws.
        StateSnapshot previous = MiscUtils.makeCurrent(snapshot);
        PrefetchLayoutInfo layoutInfo;
        try {
            layoutInfo = (PrefetchLayoutInfo) host.layoutInfoState.getValue();
        } finally {
            MiscUtils.restoreSnapshot(snapshot, previous, observer);
        }
        PrefetchState prefetchState = host.prefetchState;
        long constraints = layoutInfo.childConstraints;
        boolean urgent = host.urgent;
        PrefetchMeasure measure = new PrefetchMeasure(index, layoutInfo);
        PrefetchContext context = prefetchState.context;
        if (context != null) {
            ItemContentFactory contentFactory = prefetchState.contentFactory;
            PrefetchExecutor executor = (PrefetchExecutor) context.executor;
            // A posting executor queues a task tagged 1 when the host is urgent and 0 otherwise.
            // It posts itself to its handler only when its posted flag is clear, setting the flag
            // first, so further requests join the pending post. Any other executor receives the
            // request through schedule.
            boolean posting = executor instanceof PostingPrefetchExecutor;
            PrefetchRequest request = new PrefetchRequest(context, index, contentFactory, measure);
            request.constraints = new PackedConstraints(constraints);
            if (posting) {
                if (urgent) {
                    PostingPrefetchExecutor postingExecutor = (PostingPrefetchExecutor) executor;
                    postingExecutor.tasks.add(new PrefetchTask(1, request));
                    if (!postingExecutor.posted) {
                        postingExecutor.posted = true;
                        postingExecutor.handler.post(postingExecutor);
                    }
                } else {
                    PostingPrefetchExecutor postingExecutor = (PostingPrefetchExecutor) executor;
                    postingExecutor.tasks.add(new PrefetchTask(0, request));
                    if (!postingExecutor.posted) {
                        postingExecutor.posted = true;
                        postingExecutor.handler.post(postingExecutor);
                    }
                }
            } else {
                executor.schedule(request);
            }
            // The index is recorded as a trace counter, and the request itself is returned as the
            // handle.
            TraceUtils.counter(index, "compose:lazy:schedule_prefetch:index");
            return request;
        }
        return SharedConstants.EMPTY_PREFETCH;
    }

    @Override
    public int getCount() {
        return ((ListingNode) this.state).countItems();
    }

    @Override
    public Object get(int index) {
        ListingNode node = (ListingNode) this.state;
        // Out-of-range indexes, negatives included, return null instead of throwing. Each valid
        // call returns a new ListingItem view over the node.
        if (index >= 0 && index < node.countItems()) {
            return new ListingItem(node, index);
        }
        return null;
    }

    public void appendIndexed(int dp, String suffix) {
        // A zero value appends nothing, so an absent value leaves no segment. For example, (3,
        // "w") appends "-w3".
        if (dp == 0) return;
        StringBuilder sb = (StringBuilder) state;
        sb.append('-').append(suffix).append(dp);
    }

    public void appendDpSuffix(int dp, String label) {
        // A zero value is skipped. For example, (16, "p") appends "-p16dp".
        if (dp == 0) return;
        StringBuilder sb = (StringBuilder) state;
        sb.append('-').append(label).append(dp).append("dp");
    }

    public void appendKey(EnumBase key) {
        // A null key adds nothing; otherwise the key's name is appended after a hyphen.
        if (key == null) return;
        StringBuilder sb = (StringBuilder) state;
        sb.append('-').append(key.name);
    }

    @Override
    public Buffer2 newInstanceAt2() {
        throw new RuntimeException("Must call newInstanceAt(index)");
    }

    @Override
    public Buffer2[] newArray(int count) {
        // The returned array's runtime type is SortableSlot[], so storing any other Buffer2
        // subtype in it throws ArrayStoreException.
        return new SortableSlot[count];
    }

    @Override
    public Iterable collectNested(Object holder) {
        // For each member of the holder's context, the type result is unwrapped and kept only if
        // it is a MethodContext. The method prefers what diagnostics.resolve maps it to and falls
        // back to the unwrapped value when resolve returns null. Members without a MethodContext
        // type are dropped, so the result can be shorter than the member list.
        Diagnostics diagnostics = (Diagnostics) this.state;
        Collection<ValueType> terms = ((MethodContext) holder).getContext().getMembers();
        java.util.List<MethodContext> result = new ArrayList<>();
        for (ValueType term : terms) {
            Result3 typeRef = term.getTypeInfo().getResult();
            Result3 inner = typeRef != null
                    ? typeRef.unwrap()
                    : null;
            MethodContext ref = inner instanceof MethodContext
                    ? (MethodContext) inner
                    : null;

            MethodContext target = ref != null ? diagnostics.resolve(ref) : null;
            if (target == null) {
                target = ref;
            }

            if (target != null) {
                result.add(target);
            }
        }
        return result;
    }

    @Override
    public Object getChildAt(int index) {
        // Finds the NodeTree service, takes its root child and wraps the root's typed-key child at
        // the index in a new SortableSlot on every call.
        NodeTree tree = (NodeTree) ((DocumentListAdapter) state).findService(NodeTree.class);
        SlotNode rootRef = tree != null ? tree.findChild(TypeKind.ROOT) : null;
        return new SortableSlot((SearchNode) (TypedValue) rootRef.typedKey().getChildAt(index));
    }

    @Override
    public Path getTempDir() {
        // Uses a fixed subdirectory name under the directory held in state. The result of mkdirs
        // is not checked, so an existing directory is reused and the path is returned either way.
        File dir = new File((File) state, "jadx-tmp");
        dir.mkdirs();
        Path path = dir.toPath();
        return path;
    }

    public X509Certificate parseCertificate(CertificateHolder holder) {
        try {
            // Re-encodes the holder's certificate to bytes and parses them with a factory taken
            // from the source in state, then casts the result to X509Certificate.
            CertificateFactorySource factory = (CertificateFactorySource) state;
            try {
                // createCertificateFactory may throw NoSuchProviderException without declaring it
                if (false) {
                    throw (NoSuchProviderException) null;
                }
                CertificateFactory certFactory = factory.createCertificateFactory();
                byte[] encodedCert = holder.certificate.getEncoded();
                InputStream inputStream = new ByteArrayInputStream(encodedCert);
                return (X509Certificate) certFactory.generateCertificate(inputStream);
            } catch (IOException e) {
                CertParseException ex = new CertParseException("exception parsing certificate: " + e.getMessage());
                ex.cause = e;
                throw ex;
            } catch (NoSuchProviderException e) {
                ProviderNotFoundException ex = new ProviderNotFoundException("cannot find required provider:" + e.getMessage());
                ex.cause = e;
                throw ex;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void updateDigests(byte[] buf, int offset, int length) {
        // Feeds the same byte range to every digest in the array, so all digests see identical
        // input.
        MessageDigest[] digests = (MessageDigest[]) state;
        for (MessageDigest digest : digests) {
            digest.update(buf, offset, length);
        }
    }

    @Override
    public void notifyReady() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void dispatch(int i, Object th) {
        // Codes without a case, such as 9, leave the message empty and are still logged and
        // stored.
        String message = "";
        switch (i) {
            case 1:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                message = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                message = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with th as the throwable, so th must be a
        // Throwable or null for them. All other codes go to the debug log. The code is then stored
        // as the receiver's result code.
        if (i != 6 && i != 7 && i != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) th);
        }
        ProfileInstallReceiver receiver = (ProfileInstallReceiver) state;
        receiver.setResultCode(i);
    }

    public int findInstructionIndex(int offset, boolean strict) {
        int[] offsets = (int[]) state;
        // An exact match returns that instruction. A miss throws in strict mode; otherwise it
        // returns the last instruction starting before the offset. For example, with offsets 0, 2,
        // 5 and offset 3, binarySearch gives -3, ~(-3) is 2, and 2 minus 1 is 1. An offset before
        // the first entry yields -1.
        int index = Arrays.binarySearch(offsets, offset);
        if (index >= 0) {
            return index;
        } else if (strict) {
            throw new InstructionOffsetException(null, "No instruction at offset %d", new Object[]{Integer.valueOf(offset)});
        } else {
            return ~index - 1;
        }
    }

    public int getInstructionOffset(int index) {
        // The explicit bounds check turns a bad index into an InstructionIndexException that
        // carries the index, instead of an array index error.
        if (index >= 0 && index < ((int[]) state).length) {
            return ((int[]) state)[index];
        }
        throw new InstructionIndexException(null, "Instruction index out of bounds: %d", new Object[]{Integer.valueOf(index)});
    }

    /**
     * Builds a fresh snapshot map for the incoming events. Each event is paired with the previous
     * state stored under its id in the long-lived map held in this.state. The parameter named
     * state shadows that field.
     */
    public TypeContext rebuildEntries(Holder2 state, Module module) {
        SparseItemArray eventMap = (SparseItemArray) this.state;
        java.util.List<PointerInputEventData> inputEvents = (java.util.List<PointerInputEventData>) state.first;
        SparseItemArray newEventMap = new SparseItemArray(inputEvents.size());
        int inputEventsSize = inputEvents.size();

        for (int eventIndex = 0; eventIndex < inputEventsSize; eventIndex++) {
            PointerInputEventData inputEvent = inputEvents.get(eventIndex);
            long eventId = inputEvent.eventId;
            // A missing id and a slot marked NO_VALUE both count as no previous state.
            int index = Closeables.binarySearch(eventMap.keys, eventMap.count, eventId);
            Object existing;
            if (index >= 0) {
                existing = eventMap.values[index];
                if (existing == JsonUtil.NO_VALUE) {
                    existing = null;
                }
            } else {
                existing = null;
            }
            TimedState previousTimerState = (TimedState) existing;
            long previousUptime;
            long previousPressure;
            boolean shouldFlush;
            // With no previous state, the previous uptime and position fall back to the event's
            // own values and the flag is false, so a first event has no change against itself.
            if (previousTimerState == null) {
                previousUptime = inputEvent.uptime;
                previousPressure = inputEvent.position;
                shouldFlush = false;
            } else {
                previousUptime = previousTimerState.time;
                // A stored offset is converted through module.convertUnit before use, and the flag
                // comes from the stored pinned value.
                previousPressure = module.convertUnit(previousTimerState.offset);
                shouldFlush = previousTimerState.pinned;
            }

            newEventMap.put(
                    new EventSnapshot(
                            inputEvent.eventId,
                            inputEvent.uptime,
                            inputEvent.position,
                            inputEvent.down,
                            inputEvent.pressure,
                            previousUptime,
                            previousPressure,
                            shouldFlush,
                            inputEvent.type,
                            inputEvent.historical,
                            inputEvent.scrollDelta,
                            inputEvent.scaleGestureFactor,
                            inputEvent.panGestureOffset,
                            inputEvent.originalEventPosition
                    ),
                    inputEvent.eventId);

            // Only ids that are still down are remembered for the next call. A released id is
            // removed, so a later event with that id starts fresh.
            if (inputEvent.down) {
                eventMap.put(
                        new TimedState(inputEvent.uptime, inputEvent.positionOnScreen, inputEvent.down),
                        eventId);
            } else {
                eventMap.remove(eventId);
            }
        }

        // Returns a TypeContext tagged 9 that carries the new snapshot map together with the input
        // holder.
        return new TypeContext(9, newEventMap, state);
    }

    public void addListener(ListenerKey event, RootAccessApi action) {
        // Each call wraps the action in a new entry, so adding the same action twice links two
        // entries and dispatchEvent invokes it twice.
        ListenerEntry entry = new ListenerEntry(action);
        ListenerRegistry map = (ListenerRegistry) state;

        // The key's list head is created on first use and reused afterwards.
        ListenerHead listenerHead = (ListenerHead) map.getOrCreate(event, new LineFilter(29));

        while (true) {
            ListenerNode prevListener = (ListenerNode) listenerHead._prev;

            // The loop repeats until tryAdd succeeds. When the node before the head is a marker or
            // still links back to the head, the entry is offered there. Otherwise that node is
            // unlinked first and the loop tries again.
            if (prevListener instanceof ListenerMarker || prevListener._next == listenerHead) {
                // Добавление
                if (prevListener.tryAdd(entry, listenerHead))
                    return;
            } else {
                listenerHead.unlink(prevListener);
            }
        }
    }

    /**
     * Calls each entry's callback with e, walking the list from the head in link order and
     * skipping nodes that are not entries. An unknown key returns at once.
     */
    public void dispatchEvent(ListenerKey key, Object e) {
        try {
            ListenerRegistry map = (ListenerRegistry) state;

            ListenerNode head = (ListenerHead) map.get(key);
            if (head == null) {
                return;
            }

            Throwable exception = null;

            Object _node = head._next;
            ListenerNode current = (ListenerNode) _node;

            while (!current.equals(head)) {
                if (current instanceof ListenerEntry) {
                    try {
                        ListenerEntry entry = (ListenerEntry) current;

                        RootAccessApi fn = entry.callback;
                        Coroutines.enter(1, fn);
                        fn.invoke(e);
                    } catch (Throwable t) {
                        if (exception != null) {
                            Dialogs.addSuppressed(exception, t);
                        } else {
                            exception = t;
                        }
                    }
                }

                current = ResultPublisher.toNode(current._next);
            }

            if (exception != null) {
                throw exception;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public MethodContext resolveClassDescriptor(MemberRef field) {
        // A member with a declaring class is resolved by name in the scope of its outer class's
        // descriptor, found recursively. Only a member without a declaring class falls back to a
        // class lookup by the node's class name. Both paths return null when they find no
        // MethodContext.
        Node2 node = field.getNode();
        Class<?> cls = field.member.getDeclaringClass();
        MemberRef outerRef = cls != null ? new MemberRef(cls) : null;

        if (outerRef != null) {
            MethodContext outerDescriptor = resolveClassDescriptor(outerRef);

            TypeMemberScope outerScope =
                    outerDescriptor != null ? outerDescriptor.getScope() : null;

            Result3 typeRef =
                    outerScope != null
                            ? outerScope.resolve(
                            field.getName(),
                            Options.FROM_JAVA_LOADER)
                            : null;

            return typeRef instanceof MethodContext
                    ? (MethodContext) typeRef
                    : null;
        }

        if (node != null) {
            Loggers classResult = ((ClassLookup) state).findClasses(node.getClassName());

            // When several classes match the name, only the first one's resolver is consulted.
            ClassInfo firstClass =
                    (ClassInfo) ListUtil.firstOrNull(BooleanBoxes.toList(classResult));

            if (firstClass != null) {
                ClassResolver classRef =
                        firstClass.metadata.resolver;

                return classRef.resolveMember(
                        field.getName(),
                        field);
            }
        }

        return null;
    }

    public void writeTaggedLine(int i, CharSequence charSequence, String str) {
        ByteWriter dest = (ByteWriter) state;
        // Writes str, a space, the decimal i, a space and the char sequence, then CR and LF. For
        // example, ("x", 42, "tag") gives the line "tag 42 x\r\n".
        JsonUtil.writeChars(dest, str, 0, 14);
        dest.writeByte((byte) 32);
        JsonUtil.writeChars(dest, String.valueOf(i), 0, 14);
        dest.writeByte((byte) 32);
        JsonUtil.writeChars(dest, charSequence, 0, 14);
        dest.writeByte((byte) 13);
        dest.writeByte((byte) 10);
    }

    @Override
    public void updateDigestsBuffer(ByteBuffer byteBuffer) {
        // Each digest consumes the buffer and advances its position, so the saved start position
        // is restored before each update. After the loop the position sits wherever the last
        // digest stopped. The cast to Buffer selects Buffer.position(int), which exists on all
        // Java runtimes.
        int position = byteBuffer.position();
        for (MessageDigest messageDigest : (MessageDigest[]) state) {
            ((Buffer) byteBuffer).position(position);
            messageDigest.update(byteBuffer);
        }
    }

    /**
     * Adds a piece to the rope stack while keeping piece sizes within Fibonacci bounds. A leaf is
     * placed according to the Fibonacci bucket of its size, a composite rope is split into its
     * left and right parts recursively, and any other node type fails.
     */
    public void addRopeNode(UnknownFieldSet node) {
        if (node.isLeafNode()) {
            int newLeafCount = node.size();
            int[] fibs = ByteStringRope.FIBONACCI;
            int scaleStep;
            // scaleStep is the index of the largest table value not above the leaf size. For
            // example, with a table of 1, 2, 3, 5, 8 and a size of 6, binarySearch gives insertion
            // point 4, so scaleStep is 3 and points to the value 5.
            int index = Arrays.binarySearch(fibs, newLeafCount);
            if (index < 0) {
                int insertionPoint = -(index + 1);
                scaleStep = insertionPoint - 1;
            } else {
                scaleStep = index;
            }
            int minLengthForNewLeaf = ByteStringRope.FIBONACCI[scaleStep + 1];
            Stack<UnknownFieldSet> ropeStack = (Stack<UnknownFieldSet>) state;
            // When the top piece is below the next bound, small pieces are merged before the leaf
            // is added. The top is popped, lower pieces under FIBONACCI[scaleStep] are joined on
            // its left, and the leaf is attached on the right.
            if (!ropeStack.isEmpty() && ropeStack.peek().size() < minLengthForNewLeaf) {
                int binaryTreeDepth = ByteStringRope.FIBONACCI[scaleStep];
                UnknownFieldSet newTop = ropeStack.pop();
                while (!ropeStack.isEmpty() && ropeStack.peek().size() < binaryTreeDepth) {
                    UnknownFieldSet left = ropeStack.pop();
                    newTop = new ByteStringRope(left, newTop);
                }
                ByteStringRope rope = new ByteStringRope(newTop, node);
                while (!ropeStack.isEmpty()) {
                    int[] fibs2 = ByteStringRope.FIBONACCI;
                    int rootDepth = rope.length;
                    int indexIndex = Arrays.binarySearch(fibs2, rootDepth);
                    if (indexIndex < 0) {
                        int insertionPoint = -(indexIndex + 1);
                        indexIndex = insertionPoint - 1;
                    }
                    // Folding stops once the piece below is at least the bound just above the
                    // growing rope's length; smaller pieces are joined onto its left.
                    if (ropeStack.peek().size() >= ByteStringRope.FIBONACCI[indexIndex + 1]) {
                        break;
                    }
                    UnknownFieldSet left2 = ropeStack.pop();
                    rope = new ByteStringRope(left2, rope);
                }
                ropeStack.push(rope);
                return;
            }
            // Otherwise the top is large enough, so the leaf becomes its own piece on the stack.
            ropeStack.push(node);
            return;
        }
        if (node instanceof ByteStringRope) {
            ByteStringRope rope2 = (ByteStringRope) node;
            addRopeNode(rope2.left);
            addRopeNode(rope2.right);
            return;
        }
        String valueOf = String.valueOf(node.getClass());
        Preconditions.fail(MessageFormatter.format(new StringBuilder(valueOf.length() + 49), "Has a new type of ByteString been created? Found ", valueOf));
    }

    public void writeKeyValue(String str, String str2) {
        // Calling getClass on str2 makes a null value throw NullPointerException before anything
        // is written.
        str2.getClass();
        ByteWriter sb = (ByteWriter) state;
        // Writes "key: value" followed by CR and LF.
        MiscUtils.appendChars(sb, str);
        MiscUtils.appendChars(sb, ": ");
        MiscUtils.appendChars(sb, str2);
        sb.writeByte((byte) 13);
        sb.writeByte((byte) 10);
    }

    public void notifyVisibility(View view, int virtualId, boolean visible) {
        // Below API 27 the call does nothing. From API 27 on, the autofill manager in state is
        // told about the visibility change of the view's virtual child.
        if (Build.VERSION.SDK_INT >= 27) {
            AutofillManager manager = (AutofillManager) state;
            manager.notifyViewVisibilityChanged(view, virtualId, visible);
        }
    }

    @Override
    public String toString() {
        // Kind 13 prints the class info followed by the key set of its class map. Every other kind
        // uses the default Object string.
        switch (kind) {
            case 13: {
                ClassInfo box = (ClassInfo) state;
                return box + ": " + box.getClassMap().keySet();
            }
        }
        return super.toString();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)", although the
        // method never returns.
        throw (T) thrown;
    }
}
