/*
 * Ordered list of dex class members that builds fields or methods from smali models, keeps their
 * count in writer and keeps the owning class's annotation lists linked to them. The mode picks the
 * member kind. With 0, applyEntries builds fields and field annotations are tidied; with any other
 * value it builds methods and method and parameter annotations are tidied. When members change,
 * syncToOwner links them into the owner's AnnotationGroup, removeIfMatching reorders the members
 * and then the annotation lists, and clearDirtyFlags resets each member's offsetDirty.
 */
package unnamed;

import java.io.IOException;
import java.util.Comparator;
import java.util.Iterator;

public class SmaliMemberList extends BaseListAdapter implements Iterable, Printable {
    /**
     * Receives the member count through updateSize and supplies the count source used when
     * reading.
     */
    public final AbstractKey writer;
    /**
     * Owner set explicitly; when it is null, findOwner falls back to the first member's owner
     * class.
     */
    public ClassEntry owner;
    /**
     * 0 selects fields; it stays 0 when the KindDispatcher constructor is used.
     */
    public int mode;

    public SmaliMemberList(AbstractKey abstractKey, KindDispatcher abstractCreatorArray) {
        super(abstractCreatorArray);
        this.writer = abstractKey;
    }
    public SmaliMemberList(AbstractKey abstractKey, int mode) {
        // Mode 1 selects SINGLE_TABLE and any other mode selects SMALL_TABLE; mode is stored only
        // after the delegated constructor returns.
        this(abstractKey, mode == 1 ? SINGLE_TABLE : SMALL_TABLE);
        this.mode = mode;
    }

    @Override
    public final void finishMembers() {
        // Links are refreshed before reordering so the annotation lists see every member. On
        // either path offsetDirty ends false on each member, because the reorder path already
        // clears it in refreshAfterChange.
        syncToOwner();
        if(!removeIfMatching(Comparators.DEFAULT)) {
            clearDirtyFlags();
        }
    }
    @Override
    public void handleRemoved(Emitter2 node) {
        // Removed members are dropped from the owner's annotation lists as well.
        removeMember((IndexedNode) node);
    }
    @Override
    public final void updateSize() {
        // Called after each addNew, so the count matches the list before the new member is filled.
        writer.setValue(items.size());
    }
    @Override
    public final boolean removeIfMatching(Comparator pathPredicate) {
        // When no reorder is needed the members stay where they are, but the annotation lists
        // still get their own pass.
        if(!needsReorder(pathPredicate)) {
            notifyOwner();
            return false;
        }
        // Annotation links are synced before the reorder and the annotation lists are reordered
        // after it, so both follow the new member order.
        prepareChanges();
        boolean result = super.removeIfMatching(pathPredicate);
        refreshAfterChange();
        return result;
    }

    public void applyEntries(Iterator iterator) throws IOException {
        // Each model yields one new member, which is added and counted before its data is copied
        // in.
        switch (mode) {
            case SMALL:
                while (iterator.hasNext()) {
                    com.reandroid.dex.smali.model.b smaliField = (com.reandroid.dex.smali.model.b) iterator.next();
                    SmaliField field = (SmaliField) addNew();
                    updateSize();
                    TypeDescriptor definingType = smaliField.f();
                    TypeDescriptor valueType;
                    FieldKey fieldKey;
                    // A key is set only when both the defining type and the value type are
                    // present; otherwise the field gets a null key.
                    if (definingType != null && (valueType = smaliField.z) != null) {
                        fieldKey = new FieldKey(definingType.toTypeKey(), smaliField.w, valueType.toTypeKey());
                    } else {
                        fieldKey = null;
                    }
                    field.setKey(fieldKey);
                    field.accessFlags.setValue(smaliField.e());
                    // An annotation set is created in the annotation-set section only when the
                    // model reports annotations.
                    if (smaliField.g()) {
                        AnnotationSet annotationSet = (AnnotationSet) field.getSection(SectionTypes.ANNOTATION_SET).createItem();
                        annotationSet.load(smaliField.y);
                        field.setAnnotation(annotationSet);
                    }
                    InitialValueModel initialValue = smaliField.A;
                    if (initialValue != null) {
                        ValueType type = initialValue.getValueType();
                        StaticValue staticValue = field.staticValue;
                        // The existing static value is reused only when its type matches the
                        // model's; otherwise a new one is made in the class data at this field's
                        // index.
                        if (staticValue == null || type != staticValue.getType()) {
                            ClassEntry classEntry = field.getOwnerClass();
                            int fieldIndex = field.index;
                            staticValue = ((ClassData) classEntry.classDataRef.getOrCreate(classEntry)).createStaticValue(type, fieldIndex);
                            field.staticValue = staticValue;
                        }
                        staticValue.fromModel(initialValue);
                    }
                }
                break;
            default:
                // Method models are converted in order, and each one gets its key and access flags
                // before any code is added.
                while (iterator.hasNext()) {
                    MethodEntry methodVisitor = (MethodEntry) iterator.next();
                    SmaliMethod method = (SmaliMethod) addNew();
                    updateSize();
                    method.setKey(methodVisitor.getKey());
                    method.accessFlags.setValue(methodVisitor.getAccessFlags());
                    CodeModel codeModel = methodVisitor.code;
                    Iterator instructions = codeModel.instructions();
                    ElementList elements = codeModel.elements;
                    // Code is created only when the model has at least one instruction. A fresh
                    // iterator is taken below because this one was only probed.
                    if (instructions.hasNext()) {
                        MethodCode code = method.getOrCreateCode();
                        CodeHeader header = code.header;
                        header.registerCount.setValue(methodVisitor.getRegisterCount());
                        header.inputCount.setValue(methodVisitor.getInputRegisterCount());
                        InstructionList instructionList = code.instructionList;
                        InstructionArray array = instructionList.entries;
                        // Every insert below sits between beginUpdate and endUpdate, and endUpdate
                        // must get back the object that beginUpdate returned.
                        Object lock = array.beginUpdate();
                        Iterator smaliInstructions = codeModel.instructions();
                        int index = 0;
                        while (smaliInstructions.hasNext()) {
                            com.reandroid.dex.smali.model.c smaliInstruction = (com.reandroid.dex.smali.model.c) smaliInstructions.next();
                            Opcode opcode = smaliInstruction.f();
                            Instruction instruction;
                            // Both branches place the new instruction at position index; when
                            // index equals the current size it is appended, so the first
                            // instruction in an empty array goes to 0.
                            if (index == array.items.size()) {
                                instruction = opcode.newInstruction();
                                instructionList.insert(true, array.items.size(), instruction);
                            } else {
                                instruction = opcode.newInstruction();
                                instructionList.insert(true, index, instruction);
                            }
                            // The instruction reads its model only after it has its place in the
                            // list.
                            instruction.fromSmali(smaliInstruction);
                            index++;
                        }
                        array.endUpdate(lock, true);

                        Iterator tryModels = TypeIterators.ofType(elements.iterator(), TryBlockModel.class);
                        TryBlockSection tryBlocks;
                        // Try-block storage is created only when at least one try model exists, so
                        // tryBlocks is null only when the loop below never runs.
                        if (tryModels.hasNext()) {
                            code.ensureTryBlocks();
                            tryBlocks = code.tryBlocks;
                        } else {
                            tryBlocks = null;
                        }
                        while (tryModels.hasNext()) {
                            TryBlockModel tryModel = (TryBlockModel) tryModels.next();
                            // Each try item is added, and the stored count and the header count
                            // are refreshed, before its handlers are filled in.
                            tryBlocks.prepare();
                            TryItem tryItem = new TryItem(tryBlocks.getHeader());
                            BaseListAdapter tryItems = tryBlocks.tryItems;
                            if (tryItems != null) {
                                tryItems.addItem(tryItem);
                                tryBlocks.countRef.update(tryBlocks.tryItems.items.size());
                            }
                            tryBlocks.getHeader().setItemCount(tryBlocks.tryItems.items.size());
                            Iterator catches = tryModel.catches.iterator();
                            LabelModel label;
                            // The item's address comes from the first catch's label, else from the
                            // catch-all label, else -1, and is written at byte offset 0 of its
                            // offset data.
                            if (catches.hasNext()) {
                                label = ((CatchModel) catches.next()).label;
                            } else {
                                CatchAllModel catchAllModel = tryModel.catchAll;
                                if (catchAllModel != null) {
                                    label = catchAllModel.label;
                                } else {
                                    label = null;
                                }
                            }
                            int address = label != null ? label.getAddress() : -1;
                            Emitter2.putInteger(tryItem.getOffsetData().bytes, 0, address);
                            ModelList catchModels = tryModel.catches;
                            int count = catchModels.store.count;
                            // Handlers are added to the try item before they load their model, in
                            // the order of the catch models.
                            for (int i = 0; i < count; i++) {
                                CatchModel catchModel = (CatchModel) catchModels.get(i);
                                CatchHandler handler = new CatchHandler();
                                tryItem.handlers.addItem(handler);
                                handler.fromSmali(catchModel);
                            }
                            CatchClause catchAll = tryModel.catchAll;
                            if (catchAll != null) {
                                tryItem.getOrCreateCatchAll().fromSmali(catchAll);
                            }
                            // Offsets and the count are recomputed after every try item, not once
                            // at the end.
                            tryItem.finish();
                            tryBlocks.updateOffsets();
                            tryBlocks.updateCount();
                        }

                        // Debug info is created only when at least one debug model exists; a
                        // second filtered iterator then walks those models.
                        if (TypeIterators.ofType(elements.iterator(), DebugModel.class).hasNext()) {
                            DebugSequence sequence = ((DebugInfo) header.debugInfoRef.getOrCreate(code)).sequence;
                            Iterator debugModels = TypeIterators.ofType(elements.iterator(), DebugModel.class);
                            while (debugModels.hasNext()) {
                                DebugModel debugModel = (DebugModel) debugModels.next();
                                DebugType debugType = debugModel.getDebugType();
                                DebugElement element;
                                // END models reuse the shared end element and aren't added to the
                                // sequence. Other elements are added unless they are end elements,
                                // and then each one loads its model.
                                if (debugType == DebugType.END) {
                                    element = EndSequenceElement.INSTANCE;
                                } else {
                                    element = debugType.newElement();
                                    if (element != null && element.getClass() != EndSequenceElement.class) {
                                        sequence.getElements().addItem(element);
                                    }
                                }
                                element.fromSmali(debugModel);
                            }
                        }
                    }
                    if (methodVisitor.hasAnnotation()) {
                        AnnotationSet annotationSet = (AnnotationSet) method.getSection(SectionTypes.ANNOTATION_SET).createItem();
                        annotationSet.load(methodVisitor.annotation);
                        method.setAnnotation(annotationSet);
                    }
                    // Each parameter model is matched to a parameter index through its first
                    // register, and then gets its annotations and its debug name.
                    for (Iterator parameters = methodVisitor.parameters.iterator(); parameters.hasNext();) {
                        ParameterModel parameterModel = (ParameterModel) parameters.next();
                        MethodEntry parentMethod = (MethodEntry) parameterModel.getParentInstance(MethodEntry.class);
                        int parameterIndex;
                        search: {
                            if (parentMethod != null) {
                                ProtoModel proto = parentMethod.proto;
                                if (proto != null) {
                                    String[] parameterTypes = proto.parameterTypes;
                                    ModelList registers = parameterModel.registers;
                                    RegisterModel register;
                                    if (registers.isEmpty()) {
                                        register = null;
                                    } else {
                                        register = (RegisterModel) registers.get(0);
                                    }
                                    if (register != null) {
                                        int number = register.number;
                                        // In a non-static method the first parameter register
                                        // holds the receiver, so the number is shifted down by
                                        // one.
                                        if (!parentMethod.isStatic()) {
                                            number--;
                                        }
                                        int length = parameterTypes != null ? parameterTypes.length : 0;
                                        int registerIndex = 0;
                                        // Walks the parameter types, adding up register widths
                                        // until the running register index equals the target.
                                        // Example: a static method with parameters (J, I) and
                                        // register 2: index 0 starts at 0 and J adds 2, so index 1
                                        // matches. A register inside a wide pair, or one past the
                                        // last parameter, never matches.
                                        for (parameterIndex = 0; parameterIndex < length; parameterIndex++) {
                                            if (registerIndex == number) {
                                                break search;
                                            }
                                            // wide types occupy two registers
                                            if (TypeDescriptor.parse(parameterTypes[parameterIndex]).isWide()) {
                                                registerIndex += 2;
                                            } else {
                                                registerIndex++;
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached when there is no parent method, no proto or no register, or
                            // when the walk found no match.
                            parameterIndex = -1;
                        }
                        // An unmatched parameter stops the whole load, with the class, the method
                        // name, the proto and the parameter model in the message.
                        if (parameterIndex < 0) {
                            MethodKey key = methodVisitor.getKey();
                            throw new RuntimeException("Parameter out of range, class = " + key.getDeclaring() + ", method = "
                                    + key.name + new ProtoModel(key.parameterTypes, key.returnType) + "\n" + parameterModel);
                        }
                        MethodParameter parameter;
                        if (parameterIndex >= 0 && parameterIndex < method.getParameterCount()) {
                            parameter = new MethodParameter(method, parameterIndex);
                        } else {
                            parameter = null;
                        }
                        int position = parameter.index;
                        SmaliMethod owningMethod = parameter.method;
                        ModelList annotation = parameterModel.annotation;
                        // Parameter annotations are written only for a non-empty annotation list.
                        if (annotation != null && !annotation.isEmpty()) {
                            ClassEntry classEntry = owningMethod.getOwnerClass();
                            AnnotationGroup group;
                            if (classEntry != null) {
                                group = (AnnotationGroup) classEntry.annotationsRef.getOrCreate(classEntry);
                            } else {
                                group = null;
                            }
                            ParameterAnnotationList parameterAnnotations = group.parameterAnnotations;
                            // Looks for the set already stored for this method; a new one is
                            // created and registered only when none is found.
                            Iterator existing = TransformedIterator.of(
                                    FilteredIterator.of(parameterAnnotations.items.iterator(), new MemberPredicate(owningMethod, 1)),
                                    new IteratorFunction(23));
                            ParameterAnnotationSet annotationSet;
                            if (existing.hasNext()) {
                                annotationSet = (ParameterAnnotationSet) existing.next();
                            } else {
                                annotationSet = (ParameterAnnotationSet) group.getSection(SectionTypes.PARAMETER_ANNOTATIONS).createItem();
                                parameterAnnotations.put(owningMethod, annotationSet);
                            }
                            SectionEntry entry = annotationSet.getEntry(position);
                            // A missing entry is created after the set has grown to position + 1,
                            // so position 2 in a set of one entry grows it to three.
                            if (entry == null) {
                                int size = position + 1;
                                if (size > annotationSet.entries.size()) {
                                    annotationSet.ensureCapacity(size, false);
                                }
                                PooledEntry created = (PooledEntry) annotationSet.getSection(annotationSet.entryType).createItem();
                                annotationSet.setEntry(position, created.getReference());
                                annotationSet.refreshEntries();
                                entry = created;
                            }
                            ((AnnotationSet) entry).load(parameterModel.annotation);
                        }
                        StringModel nameModel = parameterModel.name;
                        String name;
                        if (nameModel != null) {
                            name = nameModel.value;
                        } else {
                            name = null;
                        }
                        // Names flagged by isNullName count as no name.
                        if (UtilsKt.isNullName(name)) {
                            name = null;
                        }
                        MethodCode parameterCode = (MethodCode) owningMethod.codeRef.value;
                        if (parameterCode != null) {
                            parameterCode.method = owningMethod;
                        }
                        DebugInfo debugInfo;
                        if (parameterCode != null) {
                            debugInfo = (DebugInfo) parameterCode.header.debugInfoRef.get();
                        } else {
                            debugInfo = null;
                        }
                        // Without debug info, a missing name needs nothing. A present name forces
                        // code and debug info to exist, even for a method with no instructions.
                        if (debugInfo == null) {
                            if (name == null) {
                                continue;
                            }
                            MethodCode createdCode = owningMethod.getOrCreateCode();
                            debugInfo = (DebugInfo) createdCode.header.debugInfoRef.getOrCreate(createdCode);
                        }
                        // With no name, any existing name at this position is cleared: the last
                        // slot is removed and earlier slots are set to 0, and then the list
                        // refreshes.
                        if (name == null) {
                            BaseListAdapter names = debugInfo.parameterNames;
                            if (names == null) {
                                continue;
                            }
                            IntValueRef nameRef = (ParameterNameItem) names.getItem(position);
                            if (nameRef == null) {
                                continue;
                            }
                            if (position == names.items.size() - 1) {
                                names.removeItem(nameRef);
                            } else {
                                nameRef.setValue(0);
                            }
                            names.refresh();
                            continue;
                        }
                        BaseListAdapter names = debugInfo.getOrCreateParameterNames();
                        // The list grows to at least position + 1 so getItem(position) returns a
                        // slot.
                        if (position + 1 > names.items.size()) {
                            names.setSize(position + 1);
                        }
                        NameReference nameItem = (ParameterNameItem) names.getItem(position);
                        // An empty name clears the slot's name item instead of storing an empty
                        // string.
                        if (name.length() == 0) {
                            nameItem.setNameItem(null);
                            continue;
                        }
                        nameItem.setName(new StringModel(name));
                    }
                    // Code is attached to its method last, whether it was made for instructions or
                    // for parameter names.
                    MethodCode methodCode = (MethodCode) method.codeRef.value;
                    if (methodCode != null) {
                        methodCode.attachTo(method);
                        methodCode.method = method;
                    }
                }
                break;
        }
    }

    public final void syncToOwner() {
        // Nothing is linked when the list is empty or the owner has no annotation group; get()
        // here doesn't create a group.
        if (items.size() == 0) {
            return;
        }
        ClassEntry pool = findOwner();
        AnnotationGroup group = pool == null ? null : (AnnotationGroup) pool.annotationsRef.get();
        if(group == null) {
            return;
        }
        for(IndexedNode node : (Iterable<IndexedNode>) items) {
            // Fields link to field annotations; methods link to both method annotations and
            // parameter annotations.
            if(node instanceof SmaliField) {
                group.fieldAnnotations.link((SmaliField)node);
            } else if(node instanceof SmaliMethod) {
                SmaliMethod smaliMethod = (SmaliMethod) node;
                group.methodAnnotations.link(smaliMethod);
                group.parameterAnnotations.link(smaliMethod);
            }
        }
    }
    public void refreshAfterChange() {
        clearDirtyFlags();
        notifyOwner();
    }
    public void removeMember(IndexedNode member) {
        ClassEntry pool = findOwner();
        // The group is looked up through find, and entries are removed by identity with the
        // removed member.
        AnnotationGroup group = pool == null ? null : (AnnotationGroup) pool.annotationsRef.find(pool);
        if(group != null) {
            if (member instanceof SmaliField) {
                SmaliField smaliField = (SmaliField) member;
                group.fieldAnnotations.removeIf(x -> x == smaliField);
            } else if (member instanceof SmaliMethod) {
                SmaliMethod smaliMethod = (SmaliMethod) member;
                group.methodAnnotations.removeIf(x -> x == smaliMethod);
                group.parameterAnnotations.removeIf(x -> x == smaliMethod);
            }
        }
        clearDirtyFlags();
    }

    public void prepareChanges() {
        ClassEntry pool = owner;
        if (pool != null) {
            AnnotationGroup group = (AnnotationGroup) pool.annotationsRef.find(pool);
        }
        // Links the annotation lists to the current members before a reorder.
        syncToOwner();
    }
    public final void clearDirtyFlags() {
        for(IndexedNode v : (Iterable<IndexedNode>) items) {
            // Resets offsetDirty on every member; both paths of finishMembers end with this.
            v.offsetDirty = false;
        }
    }
    public final ClassEntry findOwner() {
        // Uses the explicit owner first, then the first member's owner class, and returns null for
        // an empty list with no owner.
        ClassEntry pool = owner;
        if (pool != null) {
            return pool;
        }
        Iterator iterator = items.iterator();
        if (iterator.hasNext()) {
            return ((IndexedNode) iterator.next()).getOwnerClass();
        }
        return pool;
    }
    public void setOwner(ClassEntry pool) {
        // Re-linking happens only when the owner reference actually changes.
        if (this.owner == pool) {
            return;
        }
        this.owner = pool;
        syncToOwner();
    }
    public final void notifyOwner() {
        AnnotationGroup group;
        switch (mode) {
            // Mode 0 tidies field annotations; any other mode tidies method and parameter
            // annotations, each only when the owner has a group.
            case SMALL:
                ClassEntry pool = findOwner();
                group = pool != null ? (AnnotationGroup) pool.annotationsRef.get() : null;
                if (group != null) {
                    group.fieldAnnotations.removeIfMatching(Comparators.DEFAULT);
                }
                break;
            default:
                ClassEntry pool2 = findOwner();
                group = pool2 != null ? (AnnotationGroup) pool2.annotationsRef.get() : null;
                if (group != null) {
                    group.methodAnnotations.removeIfMatching(Comparators.DEFAULT);
                    group.parameterAnnotations.removeIfMatching(Comparators.DEFAULT);
                }
        }
    }

    @Override
    public final void visitNode(ReadContext c) {
        // The count source comes from writer before the children are read.
        setCountSource(writer.countSource);
        readChildren(c);
    }

    @Override
    public void writeTo(CodeWriter codeWriter) throws IOException {
        // Each member is followed by exactly one newline.
        for(IndexedNode item : (Iterable<IndexedNode>) items) {
            item.writeTo(codeWriter);
            codeWriter.newLines(1);
        }
    }

    /**
     * Creator used by every mode other than 1.
     */
    public static final NodeCreator SMALL_TABLE = new NodeCreator(16);
    /**
     * Creator used by mode 1.
     */
    public static final NodeFactory SINGLE_TABLE = new NodeFactory(1);
    /**
     * Mode value that selects the field branches.
     */
    private static final int SMALL = 0;
}
