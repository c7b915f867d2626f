/*
 * Packs many small callbacks into one Consumer. The integer kind chosen at construction selects a
 * branch of accept, target is the object captured for that branch, and x is the element being
 * consumed. Each branch casts target and x to the types it needs, so a kind paired with the wrong
 * target fails with ClassCastException only when accept runs. Several branches pass consumers
 * onward: 10 hands target to a graph walk, 14 feeds target to x, and 16 builds fresh kind-16
 * instances for nested visitors. Kind 22 gathers type candidates for a method node, and any kind
 * outside 0 to 23 appends a string to a StringBuilder.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public final class DispatchConsumer implements Consumer {
    /**
     * Branch selector read on every accept. Values 0 to 23 have their own cases, and every other
     * value, negative ones included, reaches the StringBuilder default.
     */
    public final int kind;
    /**
     * Object captured for the branch, whose expected type depends on kind. In kinds 2, 3, 10, 14
     * and 21 it is the value handed to x, not the receiver that acts on x.
     */
    public final Object target;

    public DispatchConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object x) {
        switch (kind) {
            case 0: {
                EvalContext router = (EvalContext) target;

                router.shouldVisit((ClassContext) x);
                break;
            }
            // Registers the incoming transform in the captured map under its own key. A later
            // transform with an equal key replaces the earlier one.
            case 1: {
                Map map = (Map) target;

                Transform t = (Transform) x;

                map.put(t.getKey(), t);
                break;
            }
            // Mirror of kinds 1 and 3: the map arrives as x and the captured key is removed from
            // it. A key that is not present leaves the map unchanged.
            case 2: {
                EntryKey key = (EntryKey) target;

                Map map = (Map) x;

                map.remove(key);
                break;
            }
            // Same put as kind 1 with the roles swapped: the captured transform is added to each
            // map passed in.
            case 3: {
                Map map = (Map) x;

                Transform t = (Transform) target;

                map.put(t.getKey(), t);
                break;
            }
            case 4: {
                InstructionFactory factory = (InstructionFactory) target;

                // Marks the block's index in the factory's secondary bit set. Setting a bit that
                // is already set leaves it as it is, so a block seen twice changes nothing.
                BlockNode block = (BlockNode) x;

                ((BitSet) factory.secondary).set(block.index);
                break;
            }

            case 5: {
                BlockNode blockNode = (BlockNode) x;

                FlowState state = (FlowState) target;

                state.blocks.add(blockNode);

                break;
            }

            case 6: {
                ClassProcessor processor = (ClassProcessor) target;

                processor.visit((ClassContext) x);

                break;
            }
            case 7: {

                InvokeNode invokeNode = (InvokeNode) target;

                ResourceItem ref = (ResourceItem) x;

                invokeNode.attachTo(ref);

                break;
            }
            // Copies each Boolean received onto the options' vector widening field, so the last
            // value consumed wins.
            case 8: {
                DexOptions options = (DexOptions) target;

                Boolean isEnabled = (Boolean) x;

                options.vectorWideningAllowed = isEnabled;
                break;
            }

            // Treats the first element of each incoming list as the anchor. Every later element is
            // linked to it and added to the captured list, but the first element is never added.
            // For [a, b, c], b and c are linked to a and added in that order. A one-element list
            // adds nothing, and an empty list fails at get(0) with IndexOutOfBoundsException.
            case 9: {
                ResultList list = (ResultList) target;

                List results = (List) x;

                ResultDescriptor firstResult = (ResultDescriptor) results.get(0);

                for (int i = 1; i < results.size(); i++) {
                    ResultDescriptor result = (ResultDescriptor) results.get(i);

                    result.linkTo(firstResult);

                    list.add(result);
                }
                break;
            }
            // Hands the captured consumer to the incoming graph's forEachBlock, so one consumer
            // can be applied across several graphs.
            case 10: {
                BlockGraph graph = (BlockGraph) x;

                Consumer consumer = (Consumer) target;

                graph.forEachBlock(consumer);
                break;
            }
            // Collects blocks into the captured set. A block that is already present is not added
            // a second time.
            case 11: {
                Set set = (Set) target;

                BlockNode blockNode = (BlockNode) x;

                set.add(blockNode);
                break;
            }
            // Merges the node's existing local flags into the captured local before attaching the
            // captured local to the node. Each flag is only raised to true and never cleared, so
            // after several nodes the captured local holds the OR of their flags and its own.
            // Nodes with a null local add no flags but are still attached.
            case 12: {
                CodeLocal codeLocal = (CodeLocal) target;

                MethodNode methodNode = (MethodNode) x;

                if (methodNode.local != null) {
                    CodeLocal local = methodNode.getCodeLocal();
                    if (local.thirdFlag) codeLocal.thirdFlag = true;
                    if (local.secondFlag) codeLocal.secondFlag = true;
                    if (local.firstFlag) codeLocal.firstFlag = true;
                }
                methodNode.attach(codeLocal);
                break;
            }

            // Adds the element's method to the captured ordered set. Its children are walked only
            // when add returns true, so a method already in the set is not expanded again, and the
            // insertion order records first discovery.
            case 13: {
                LinkedHashSet set = (LinkedHashSet) target;

                SetElement element = (SetElement) x;

                MethodNode p = element.method;
                if (set.add(p)) {
                    ElementUtils.collect(p.getChildren(), set);
                }
                break;
            }

            // Inverts the usual roles: the incoming value is the consumer, and the captured
            // subject is what it receives.
            case 14: {
                Subject subject = (Subject) target;

                Consumer consumer = (Consumer) x;

                consumer.accept(subject);

                break;
            }
            case 15: {
                // Keys the captured identity map by the node object itself. Two distinct nodes
                // that compare equal still get separate entries, each mapped to its name, while
                // the same node seen again overwrites its name.
                Modifiers modifiers = (Modifiers) target;

                NodeVisitor node = (NodeVisitor) x;

                ((IdentityHashMap) modifiers.nodeMap).put(node, node.getName());
                break;
            }
            // Visits the incoming class through the static AnonymousVisitor.visit. Any Throwable
            // is reported against that class instead of ending the walk. The walk then recurses
            // depth-first into ctx.visitors with new kind-16 consumers that carry the same
            // visitor. Because the error is caught before the recursion, a failure in one class
            // still lets its nested entries be visited.
            case 16: {
                AnonymousVisitor visitor = (AnonymousVisitor) target;

                ClassContext ctx = (ClassContext) x;

                try {
                    AnonymousVisitor.visit(ctx);
                } catch (Throwable e) {
                    ErrorLog.report(ctx, "Anonymous visitor error", e);
                }
                ctx.visitors.forEach(new DispatchConsumer(16, visitor));
                break;
            }

            case 17: {

                List list = (List) target;

                ClassContext ctx = (ClassContext) x;

                String name = ctx.getName();

                // Lists, one per line, the captured names that pass a NameFilter built from this
                // class's name and 5, sorted. For matches "b" and "a", the text after the header
                // is two spaces and a, a newline, two spaces and b, then a newline. With no
                // matches, only two spaces and a newline follow the header.
                String message = "Classes with same name are omitted:\n" + list.stream()
                        .filter(new NameFilter(name, 5))
                        .sorted()
                        .collect(Collectors.joining("\n  ", "  ", "\n"));

                ctx.addWarning(message);

                break;
            }

            case 18: {
                ResourceProcessor source = (ResourceProcessor) target;

                DexClassReader reader = (DexClassReader) x;

                try {
                    // Builds a context from the reader and registers it in three places: the class
                    // list, the by-name map keyed by its ClassInfo, and the key map under its
                    // type's key. An exception raised here moves to the fallback below.
                    ClassContext ctx = new ClassContext(source, reader);
                    source.classList.add(ctx);
                    ClassInfo info = ctx.info;
                    source.classesByName.put(info, ctx);
                    source.fieldsByKey.put(info.type.toKey(), ctx);
                } catch (Exception e) {
                    Logger4 logger = ResourceProcessor.LOG;
                    // The fallback still records the failed class. It recovers the type string,
                    // settles on a name, and creates a placeholder context to carry the load
                    // error. Any exception raised inside, including the duplicate check below, is
                    // added as suppressed to the original error, which is then logged with the
                    // input file's name.
                    try {
                        String typeString = reader.readClassName();
                        String className = null;
                        try {
                            className = ClassInfo.lookup(source, Operand.of(typeString)).name;
                        } catch (Exception e2) {
                            logger.warn("Failed to get name for class with type {}", typeString, e2);
                        }
                        // A name that could not be resolved, or that came back null or empty,
                        // becomes "CLASS_" followed by the raw type string.
                        if (className == null || className.isEmpty()) {
                            className = "CLASS_".concat(typeString);
                        }
                        ByteReader byteReader = reader.reader;
                        // Skips four bytes from the buffer's current position and reads the next
                        // int as the placeholder's access flags, so the result depends on where
                        // the reader's position stands at this point.
                        byteReader.skip(4);
                        int accessFlags = ((ByteBuffer) byteReader.buffer).getInt();
                        int defaultFlags = ClassContext.DEFAULT_FLAGS;
                        ClassInfo info = ClassInfo.lookup(source, Operand.of(className));
                        // Refuses to create a placeholder when a class with that name is already
                        // registered. The thrown ResourceException is caught just below and does
                        // not escape accept.
                        if (source.findClassByName(info) != null) {
                            throw new ResourceException("Class already exist: ".concat(className));
                        }
                        ErrorLog.report(ClassContext.create(source, info, accessFlags), "Load error", e);
                    } catch (Exception e2) {
                        e.addSuppressed(e2);
                        logger.warn("Failed to load class from file: {}", ((InputFile) reader.reader.source).name, e);
                    }
                }
                String text = Texts.value;
                // Only logs when the thread's interrupt flag is set. isInterrupted does not clear
                // the flag, so code further up can still see it.
                if (Thread.currentThread().isInterrupted()) {
                    Logger3.warn("Thread interrupted");
                }
            }
            break;

            case 19: {
                IfBranchInfo branchInfo = (IfBranchInfo) target;

                ExceptionRegion region = (ExceptionRegion) x;

                ((ArrayList) branchInfo.thenBlocks).add(region);
                break;
            }
            case 20: {
                ItemCollector collector = (ItemCollector) target;

                ItemEntry candidate = (ItemEntry) x;

                collector.addItem(candidate);
                break;
            }
            case 21: {
                TryBlock tryBlock = (TryBlock) target;

                FlowState flowState = (FlowState) x;

                flowState.tryBlock = tryBlock;
                break;
            }
            case 22: {
                TypeInferenceVisitor visitor = (TypeInferenceVisitor) target;

                MethodNode node = (MethodNode) x;

                // Rebuilds the candidate types for one method node. The set in typeCtx.second is
                // cleared first. One change is then derived from the node's defining element,
                // using first argument 1, and one from each use in children, using first argument
                // 2. Each change goes through addTypeIfNeeded.
                TypeContext typeCtx = node.typeContext;
                ((LinkedHashSet) typeCtx.second).clear();

                // The defining element's type source is chosen in order: its own method's type if
                // it has a method, otherwise its stored type but only when marked IMMUTABLE_TYPE,
                // otherwise null so the producing instruction decides.
                SetElement element = node.secondary;
                MethodNode p = element.method;

                Operand opType;
                if (p != null) {
                    opType = p.getType();
                } else {
                    Change propertyKey = Change.IMMUTABLE_TYPE;

                    if (element.modifiers.has(propertyKey)) {
                        opType = element.type;
                    } else {
                        opType = null;
                    }
                }
                Change softCast = Change.SOFT_CAST;

                if (opType != null) {
                    TypeChange change = new SimpleTypeChange(1, 0, opType);
                    TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                } else {
                    // With no fixed type, the instruction that produced the element is inspected.
                    // An element with no item, or whose item has no target, falls back to the
                    // element's stored type.
                    ItemEntry arg = element.item;
                    if (arg != null && arg.target != null) {
                        // dispatch on the opcode's ordinal
                        switch (arg.opcode.ordinal()) {
                            case 0: {
                                // Uses the type of the instruction's first argument.
                                ResourceItem source = (ListItem) arg.getArg(0);
                                TypeChange change = new SimpleTypeChange(1, 0, source.type);
                                TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                                break;
                            }

                            case 12: {
                                Annotations annotationKey = Annotations.CLASS_LIST;
                                // When the instruction carries a CLASS_LIST annotation, each
                                // listed class type becomes a separate candidate. Otherwise only
                                // the target's type is added.
                                ClassList classList = (ClassList) arg.modifiers.get(annotationKey);

                                if (classList != null) {
                                    for (ClassInfo classInfo : (ArrayList<ClassInfo>) classList.items.list) {
                                        TypeChange tc = new SimpleTypeChange(1, 0, classInfo.type);
                                        TypeInferenceVisitor.addTypeIfNeeded(typeCtx, tc);
                                    }
                                } else {
                                    TypeChange change = new SimpleTypeChange(1, 0, arg.target.type);
                                    TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                                }
                                break;
                            }

                            case 20: {
                                // A FieldTypeChange built from the visitor context is added unless
                                // the instruction is marked SOFT_CAST. In that case this branch
                                // adds nothing.
                                if (!arg.modifiers.has(softCast)) {
                                    FieldTypeChange fieldTypeChange = new FieldTypeChange(visitor.context, (ConstInsn) arg);
                                    TypeInferenceVisitor.addTypeIfNeeded(typeCtx, fieldTypeChange);
                                }
                                break;
                            }

                            case 29: {
                                ConstInsn constInsn = (ConstInsn) arg;

                                // The instruction's constant is itself an Operand and is used
                                // directly as the type.
                                Operand constType = (Operand) constInsn.constant;
                                TypeChange change = new SimpleTypeChange(1, 0, constType);
                                TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                                break;
                            }

                            case 30: {
                                ConstInsn insn = (ConstInsn) arg;

                                Operand inferredType = insn.target.type;
                                TypeChange change;
                                // A target type that still needs resolution becomes an
                                // ArgTypeChange tied to this instruction. A resolved type is added
                                // directly.
                                if (inferredType.needsResolution()) {
                                    change = new ArgTypeChange(visitor.context, insn, inferredType);
                                } else {
                                    change = new SimpleTypeChange(1, 0, inferredType);
                                }
                                TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                                break;
                            }

                            case 34: {
                                InvokeNode invokeNode = (InvokeNode) arg;

                                // Starts from the call's declared return type and looks up the
                                // called method. The method's return type counts only if the
                                // method is found and its type is non-null and usable.
                                Operand resultType = invokeNode.callInfo.returnType;
                                MethodContext method = visitor.context.lookup.findMethod(invokeNode);
                                Operand returnType;
                                if (method == null || (returnType = method.getReturnType()) == null
                                        || !returnType.isUsable()) {
                                    returnType = null;
                                }
                                TypeChange change;
                                // The labeled block lets the ReturnTypeChange path skip the plain
                                // fallback. A resolved method return type replaces the declared
                                // one. An unresolved one becomes a ReturnTypeChange only for calls
                                // that have arguments and whose kind is neither 1 nor 5. Every
                                // other case falls back to the declared return type.
                                resolved: {
                                    if (returnType != null) {
                                        if (returnType.needsResolution()) {
                                            int invokeKind = invokeNode.kind;
                                            if (invokeNode.args.size() != 0 && invokeKind != 1 && invokeKind != 5) {
                                                change = new ReturnTypeChange(visitor.context, invokeNode, returnType);
                                                break resolved;
                                            }
                                        } else {
                                            resultType = returnType;
                                        }
                                    }
                                    change = new SimpleTypeChange(1, 0, resultType);
                                }
                                TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                                break;
                            }

                            case 38: {
                                MemberInsn memberInsn = (MemberInsn) arg;

                                MemberRef member = memberInsn.member;
                                Operand memberType;
                                // Normally the member's owner type is used. Only in mode 1, for a
                                // resolved owner class marked DONT_GENERATE whose TYPE_OVERRIDE
                                // has kind 1, is the override's type used instead.
                                if (memberInsn.mode == 1) {
                                    ClassDef classDef = visitor.context.resolveClass(member.owner);
                                    if (classDef != null) {
                                        Change generateKey = Change.DONT_GENERATE;
                                        if (classDef.modifiers.has(generateKey)) {
                                            Annotations overrideKey = Annotations.TYPE_OVERRIDE;
                                            TypeOverride override = (TypeOverride) classDef.modifiers.get(overrideKey);
                                            if (override != null && override.kind == 1) {
                                                memberType = override.type;
                                            } else {
                                                memberType = member.owner.type;
                                            }
                                        } else {
                                            memberType = member.owner.type;
                                        }
                                    } else {
                                        memberType = member.owner.type;
                                    }
                                } else {
                                    memberType = member.owner.type;
                                }
                                TypeInferenceVisitor.addTypeIfNeeded(typeCtx, new SimpleTypeChange(1, 0, memberType));
                                break;
                            }

                            default: {
                                Operand inferredType = arg.target.type;
                                TypeChange change = new SimpleTypeChange(1, 0, inferredType);
                                TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                                break;
                            }
                        }
                    } else {
                        Operand inferredType = element.type;
                        TypeChange change = new SimpleTypeChange(1, 0, inferredType);
                        TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                    }
                }
                // Each use of the node contributes one change. For call sites, the expected
                // parameter type is tried before the general rule.
                for (SetElement child : (ArrayList<SetElement>) node.children) {
                    ItemEntry item = child.item;
                    TypeChange change;

                    label140:
                    {
                        if (item != null) {
                            if (item instanceof CallSite) {
                                CallSite callSite = (CallSite) item;

                                ResourceItem owner = callSite.getSlotOwner();
                                if (owner != null) {
                                    MethodContext method = visitor.context.lookup.findMethod(callSite);

                                    if (method != null) {
                                        if (owner != child) {
                                            // When the use is an argument rather than the slot
                                            // owner, its parameter position is its index in the
                                            // call minus the first argument index. Index 3 with a
                                            // first argument index of 1 reads parameter 2. Only a
                                            // parameter type that needs resolution yields an
                                            // InvokeAssignOp.
                                            int idx = callSite.indexOf(child) - callSite.getFirstArgIndex();

                                            Operand expectedType = (Operand) method.getParams().get(idx);
                                            if (expectedType.needsResolution()) {
                                                change = new InvokeAssignOp(visitor.context, callSite, child, expectedType);
                                            } else {
                                                change = null;
                                            }
                                        } else if (method instanceof MethodContext2) {
                                            // When the use is the slot owner and the method is a
                                            // MethodContext2, the class derived from the method's
                                            // descriptor supplies the type.
                                            ClassInfo classInfo = DescriptorUtils.toClassInfo((MethodContext2) method);
                                            change = new SimpleTypeChange(2, 0, classInfo.type);
                                        } else {
                                            change = null;
                                        }
                                    } else {
                                        change = null;
                                    }
                                } else {
                                    change = null;
                                }

                                // Only a non-null call-site change leaves the block early. A null
                                // one drops through to the general rule below.
                                if (change != null) break label140;
                            }

                            // The general rule uses the child's own type, except for a CHECK_CAST
                            // marked SOFT_CAST, which yields null. A use with no item also yields
                            // null, and addTypeIfNeeded receives whatever change results.
                            if (item.opcode != Opcode.CHECK_CAST || !item.modifiers.has(softCast)) {
                                change = new SimpleTypeChange(2, 0, child.type);
                            } else {
                                change = null;
                            }
                        } else {
                            change = null;
                        }
                    }
                    TypeInferenceVisitor.addTypeIfNeeded(typeCtx, change);
                }
                break;
            }
            case 23: {
                OpcodeTable table = (OpcodeTable) target;

                SetElement element = (SetElement) x;

                table.register(element);
                break;
            }
            // Reached by every kind not listed above: appends the incoming string to the captured
            // builder.
            default: {
                StringBuilder sb = (StringBuilder) target;

                String line = (String) x;

                sb.append(line);
                break;
            }
        }
    }
}
