/*
 * Runs a family of type-inference repair passes over a MethodContext2, chosen by passKind when
 * apply is called. Each pass walks the method's SSA variables, blocks or phi lists, edits bounds
 * or instructions, and returns a Boolean saying whether it changed anything. Passes that edit
 * instructions then call MethodShrinker.shrink and rerun the visitor's inference passes one and
 * two, in that order, so later passes see refreshed types. All passes share the TypeInferenceFixer
 * context for type updates, type comparison, best-type selection and type search.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Used as a Function whose argument must be a MethodContext2 and whose result is a Boolean; the
 * cast inside each branch throws ClassCastException for any other argument.
 */
public final class CompilerPass implements Function
{
    /**
     * Values 0 to 6 select their own branch in apply; any other value runs the phi-type repair in
     * the default branch.
     */
    public final int passKind;
    /**
     * Supplies typeUpdate, visitor, selectBestType and runTypeSearch to the branches.
     */
    public final TypeInferenceFixer context;

    public CompilerPass(final TypeInferenceFixer context, final int passKind) {
        this.passKind = passKind;
        this.context = context;
    }

    @Override
    public final Object apply(final Object obj) {
        final int passKind = this.passKind;
        // IF instructions are treated specially below: pass 2 skips IF uses whose second argument
        // is a literal, and pass 5 skips IF uses entirely.
        final InstructionType synthetic = InstructionType.IF;
        // Flag added to the casts, NOT instructions and phi-route constant copies created below.
        final Change inline = Change.SYNTHETIC;
        // Result for pass 6 and the default branch; it stays false unless they set it.
        boolean b = false;
        final TypeInferenceFixer context = this.context;
        switch (passKind) {
            case 0: {
                // Fall back to raw types for unresolved generic variables.
                boolean allResolved = true;
                final MethodContext2 method = (MethodContext2)obj;
                nextVar:
                for (final SsaVariable var : (List<SsaVariable>)method.ssaVars) {
                    // Only variables with no known type, and whose type may still change, are
                    // considered.
                    if (!((ValueType)var.typeInfo.first).isTypeKnown() && !var.isTypeImmutable()) {
                        // LinkedHashSet keeps bound order and drops duplicates, so candidates are
                        // tried, and listed in the warning, in bound order and once each.
                        final Set candidates = new LinkedHashSet<>();
                        final Iterator iterator = ((LinkedHashSet)var.typeInfo.second).iterator();
                        while (iterator.hasNext()) {
                            final ValueType type = ((TypeBound)iterator.next()).getType();
                            // Only known object types become candidates; primitive or unresolved
                            // bounds are ignored.
                            if (type.isTypeKnown() && type.isObject()) {
                                candidates.add(type);
                            }
                        }
                        if (!candidates.isEmpty()) {
                            for (final ValueType candidate : (Set<ValueType>)candidates) {
                                if (candidate.isObject() && candidate.isGeneric()) {
                                    // A GenericValueType candidate is replaced by OBJECT; any
                                    // other generic object type is rebuilt through
                                    // ValueType.object from its getObject() value.
                                    final ValueType rawType = candidate instanceof GenericValueType ? ValueType.OBJECT : ValueType.object(candidate.getObject());
                                    // Only an update result of 3 counts as success: the warning is
                                    // recorded and the variable is done. Any other result moves on
                                    // to the next generic candidate. If none succeeds, the
                                    // variable sets allResolved to false.
                                    if (context.typeUpdate.apply(method, var, rawType, TypeUpdateFlags.PASS_FLAGS) == 3) {
                                        method.addWarning("Type inference failed for " + var.toShortString()
                                                + ". Raw type applied. Possible types: " + JoinUtils.join(candidates, ", "));
                                        continue nextVar;
                                    }
                                }
                            }
                        }
                        allResolved = false;
                    }
                }
                // True when no unresolved, mutable variable was left without a raw type, including
                // when there were none at all.
                return allResolved;
            }
            case 1: {
                // Apply the single generic parameter of the best bound type to narrower bounds.
                final MethodContext2 method = (MethodContext2)obj;
                final InferenceVisitor visitor = context.visitor;
                int fixed = 0;
                for (final SsaVariable var : (List<SsaVariable>)method.ssaVars) {
                    final LinkedHashSet bounds = (LinkedHashSet)var.typeInfo.second;
                    int count;
                    // A variable is touched only if some bound matches BoundPredicate(6) and at
                    // least one matches BoundPredicate(7). The matching list must hold
                    // ArgTypeBound instances, since each one is cast below.
                    if (CollectionFilters.anyMatch(bounds, new BoundPredicate(6))) {
                        final List matching = CollectionFilters.filterList(bounds, new BoundPredicate(7));
                        if (!matching.isEmpty()) {
                            final ValueType bestType = (ValueType)context.selectBestType(bounds).orElse(ValueType.UNKNOWN);
                            if (bestType instanceof GenericValueType) {
                                final List genericTypes = ((GenericValueType)bestType).genericTypes;
                                // Only a best type with exactly one generic parameter qualifies;
                                // for G<A, B> or a non-generic best type, the variable contributes
                                // 0.
                                if (genericTypes.size() == 1) {
                                    final ValueType genericType = (ValueType)genericTypes.get(0);
                                    count = 0;
                                    for (final TypeBound bound : (List<TypeBound>)matching) {
                                        final ArgTypeBound argBound = (ArgTypeBound)bound;
                                        final ValueType type = argBound.getType();
                                        // Each matching bound whose type compares as narrow, or
                                        // NARROW_BY_GENERIC, against the single parameter has its
                                        // argument retyped to the whole best type. For example,
                                        // with best type G<X>, a qualifying bound's arg.type
                                        // becomes G<X>, not X.
                                        final TypeCompareResult compareResult = context.typeUpdate.typeCompare.compareTypes(genericType, type);
                                        if (!compareResult.isNarrow() && compareResult != TypeCompareResult.NARROW_BY_GENERIC) {
                                            continue;
                                        }
                                        argBound.arg.type = bestType;
                                        count++;
                                    }
                                }
                                else {
                                    count = 0;
                                }
                            }
                            else {
                                count = 0;
                            }
                        }
                        else {
                            count = 0;
                        }
                    }
                    else {
                        count = 0;
                    }
                    // Sums the per-variable counts; only whether the total is non-zero matters.
                    fixed += count;
                }
                boolean changed;
                // Inference is rerun, pass one before pass two, only when at least one argument
                // was retyped; otherwise the method is left as it was and false is returned.
                if (fixed == 0) {
                    changed = false;
                }
                else {
                    visitor.runInferencePassOne(method);
                    visitor.runInferencePassTwo(method);
                    changed = true;
                }
                return changed;
            }
            case 2: {
                // Insert soft casts for variables bound to types with unknown type variables.
                final MethodContext2 method = (MethodContext2)obj;
                final InferenceVisitor visitor = context.visitor;
                final List ssaVars = method.ssaVars;
                final int size = ssaVars.size();
                int inserted = 0;
                // The bound is read before the loop, so the walk covers only the variables present
                // at its start, even if ssaVars grows as casts are inserted.
                for (int index = 0; index < size; index++) {
                    final SsaVariable var = (SsaVariable)ssaVars.get(index);
                    final ValuePair typeInfo = var.typeInfo;
                    if (!((ValueType)typeInfo.first).isTypeKnown() && !var.isTypeImmutable()) {
                        final Iterator iterator = ((LinkedHashSet)typeInfo.second).iterator();
                        int count;
                        // Scans bounds in order and acts on the first one that passes all checks:
                        // it must be known, differ from the variable's current type, contain a
                        // type variable and pass the TypeSearch check. After acting on it, or if
                        // none qualifies, the loop ends.
                        while (true) {
                            if (!iterator.hasNext()) {
                                count = 0;
                                break;
                            }
                            final ValueType type = ((TypeBound)iterator.next()).getType();
                            if (type.isTypeKnown() && !type.equals((ValueType)typeInfo.first) && type.containsTypeVariable()) {
                                method.parentClass.root.typeUtils.getClass();
                                // The set of type variables known in the method feeds TypeSearch;
                                // only a null visit result lets a cast be inserted.
                                final Set knownTypeVars = TypeVarCollector.collectKnownTypeVars(method);
                                if ((ValueType)type.visitTypes(new TypeSearch(knownTypeVars, 1)) == null) {
                                    final SetElement assign = var.assign;
                                    final ItemEntry assignInsn = assign.parentInsn;
                                    final Change softCast = Change.SOFT_CAST;
                                    final InstructionType checkCast = InstructionType.CHECK_CAST;
                                    final InstructionType phi = InstructionType.PHI;
                                    // The preferred placement is a cast at the definition. A PHI
                                    // definition, a definition outside any block, or one not found
                                    // in its block falls through to casts at each use.
                                    if (assignInsn != null && assignInsn.insnType != phi) {
                                        final CodeBlock block = NodeUtil.getBlockByInsn(method, assignInsn, method.blocks);
                                        if (block != null) {
                                            // The defining instruction now writes a fresh
                                            // variable, and the cast reads that fresh variable and
                                            // writes the original one. Every existing use
                                            // therefore keeps its variable but receives the cast
                                            // value. The order matters: castArg must be duplicated
                                            // after setResult to pick up the fresh variable.
                                            assignInsn.setResult(assign.duplicateWithNewVar(method));
                                            final SetElement castResult = assign.duplicate();
                                            final SetElement castArg = assignInsn.result.duplicate();
                                            final IndexInsn cast = new IndexInsn(checkCast, type, 1);
                                            cast.setResult(castResult);
                                            cast.addArg(castArg);
                                            cast.addFlag(softCast);
                                            cast.addFlag(inline);
                                            int insnIndex = NodeUtil.getInsnIndex(block, assignInsn);
                                            if (insnIndex != -1) {
                                                final ArrayList instructions = block.instructions;
                                                // Inserted right after the definition, so the cast
                                                // runs before any later use in the same block.
                                                insnIndex++;
                                                instructions.add(insnIndex, cast);
                                                count = 1;
                                                break;
                                            }
                                        }
                                    }
                                    // Fallback: a cast before each use, typed by that use's own
                                    // type rather than by the bound.
                                    final ArrayList useList = var.useList;
                                    // A variable with no uses gets no casts and counts as
                                    // unchanged.
                                    if (useList.isEmpty()) {
                                        count = 0;
                                        break;
                                    }
                                    count = 0;
                                    // Iterates a snapshot so the loop is not disturbed when
                                    // replaceArg redirects uses during it.
                                    for (final Iterator useIterator = new ArrayList<>(useList).iterator(); useIterator.hasNext();) {
                                        final SetElement use = (SetElement)useIterator.next();
                                        final ItemEntry useInsn = use.parentInsn;
                                        if (useInsn != null) {
                                            final InstructionType useType = useInsn.insnType;
                                            // Uses in PHI instructions, and in IF instructions
                                            // with a literal second argument, keep their original
                                            // variable.
                                            if (useType != phi && (useType != synthetic || !useInsn.getArg(1).isLiteral())) {
                                                final CodeBlock block = NodeUtil.getBlockByInsn(method, useInsn, method.blocks);
                                                if (block != null) {
                                                    final SetElement castResult = use.duplicateWithNewVar(method);
                                                    final SetElement castArg = use.duplicate();
                                                    final ValueType useArgType = use.type;
                                                    final IndexInsn cast = new IndexInsn(checkCast, useArgType, 1);
                                                    cast.setResult(castResult);
                                                    cast.addArg(castArg);
                                                    cast.addFlag(softCast);
                                                    cast.addFlag(inline);
                                                    // The use now reads the cast's fresh result, and the
                                                    // cast is placed at the use's index, just before the
                                                    // using instruction.
                                                    useInsn.replaceArg(use, cast.result.duplicate());
                                                    final int insnIndex = NodeUtil.getInsnIndex(block, useInsn);
                                                    if (insnIndex != -1) {
                                                        block.instructions.add(insnIndex, cast);
                                                        count++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Only the first qualifying bound is acted on, whether or not
                                    // any cast was inserted for it.
                                    break;
                                }
                            }
                        }
                        inserted += count;
                    }
                }
                boolean changed;
                if (inserted != 0) {
                    // Any inserted cast triggers a shrink followed by inference passes one and
                    // two; the result reports that change.
                    MethodShrinker.shrink(method);
                    visitor.runInferencePassOne(method);
                    visitor.runInferencePassTwo(method);
                    changed = true;
                }
                else {
                    changed = false;
                }
                return changed;
            }
            case 3:
                // Delegates wholly to the fixer's type search and returns its result.
                return context.runTypeSearch((MethodContext2)obj);
            case 4: {
                // Split shared constants so each user gets its own copy.
                final MethodContext2 method = (MethodContext2)obj;
                final InferenceVisitor visitor = context.visitor;
                int changedAny = 0;
                // Walks a snapshot of ssaVars, so the walk is unaffected if constant copies add
                // variables to the method.
                for (final Iterator varIterator = new ArrayList<>(method.ssaVars).iterator(); varIterator.hasNext();) {
                    final SsaVariable var = (SsaVariable)varIterator.next();
                    if (!((ValueType)var.typeInfo.first).isTypeKnown() && !var.isTypeImmutable()) {
                        List phiList = var.usedInPhi;
                        if (phiList == null) {
                            // A null usedInPhi is treated as no phis.
                            phiList = Collections.EMPTY_LIST;
                        }
                        final int size = phiList.size();
                        final InstructionType constType = InstructionType.CONST;
                        ItemEntry constInsn;
                        CodeBlock block;
                        // Phi route: a constant defined by a CONST instruction inside a block and
                        // feeding at least two phis. The first phi keeps the original and each
                        // later phi gets its own copy, so three phis produce two copies.
                        if (size >= 2 && (constInsn = InsnChecks.filterByType(var.assign.getAssignInsn(), constType)) != null
                                && (block = NodeUtil.getBlockByInsn(method, constInsn, method.blocks)) != null) {
                            List phis = var.usedInPhi;
                            if (phis == null) {
                                phis = Collections.EMPTY_LIST;
                            }
                            int skipFirst = 1;
                            for (final PhiInsn phiInsn : (List<PhiInsn>)phis) {
                                if (skipFirst != 0) {
                                    skipFirst = 0;
                                    continue;
                                }
                                final ItemEntry constCopy = constInsn.copyWithNewVars(method);
                                constCopy.addFlag(inline);
                                // Each copy is inserted directly after the original constant, so
                                // later copies end up ahead of earlier ones.
                                int insnIndex = NodeUtil.getInsnIndex(block, constInsn);
                                if (insnIndex != -1) {
                                    final ArrayList instructions = block.instructions;
                                    insnIndex++;
                                    instructions.add(insnIndex, constCopy);
                                }
                                final List phiArgs = phiInsn.args;
                                SetElement phiArg;
                                // Finds the first argument of this phi that refers to var, which
                                // is then redirected to the copy's result. If none does, phiArg
                                // stays null.
                                found: {
                                    notFound: {
                                        if (phiArgs.size() != 0) {
                                            final Iterator argIterator = phiArgs.iterator();
                                            do {
                                                if (!argIterator.hasNext()) {
                                                    break notFound;
                                                }
                                                phiArg = (SetElement)(ResourceItem)argIterator.next();
                                            } while (phiArg.ssaVar != var);
                                            break found;
                                        }
                                    }
                                    phiArg = null;
                                }
                                phiInsn.replaceArg(phiArg, constCopy.result.duplicate());
                            }
                        }
                        else {
                            // Use route: a constant with at least two direct uses. Variables
                            // failing both routes' tests are skipped without marking a change.
                            final SetElement assign = var.assign;
                            final ArrayList useList = var.useList;
                            final ItemEntry assignInsn = assign.getAssignInsn();
                            final Logger4 log = InsnChecks.LOG;
                            if (assignInsn == null || assignInsn.insnType != constType || useList.size() < 2) {
                                continue;
                            }
                            final CodeBlock constBlock = NodeUtil.getBlockByInsn(method, assignInsn, method.blocks);
                            if (constBlock == null) {
                                continue;
                            }
                            // The original is marked not to be inlined, and every use is flagged
                            // DONT_INLINE_CONST, including the first use, which keeps the original
                            // constant.
                            assignInsn.setFlag(Change.DONT_INLINE);
                            final int insertIndex = NodeUtil.getInsnIndex(constBlock, assignInsn) + 1;
                            final ArrayList uses = new ArrayList<>(useList);
                            final int useCount = uses.size();
                            // Every use after the first gets a private copy: with uses u0, u1 and
                            // u2, u0 keeps the original while u1 and u2 each read a new copy. All
                            // copies go in at the same index, right after the original, so they
                            // stack in reverse order.
                            for (int useIndex = 0; useIndex < useCount; useIndex++) {
                                final SetElement use = (SetElement)uses.get(useIndex);
                                use.setFlag(Change.DONT_INLINE_CONST);
                                if (useIndex != 0) {
                                    final ItemEntry useInsn = use.parentInsn;
                                    if (useInsn != null) {
                                        final ItemEntry constCopy = assignInsn.copyWithNewVars(method);
                                        constBlock.instructions.add(insertIndex, constCopy);
                                        useInsn.replaceArg(use, constCopy.result.duplicate());
                                    }
                                }
                            }
                        }
                        // Reached only after one of the two routes has run for this variable.
                        changedAny = 1;
                    }
                }
                boolean changed;
                if (changedAny == 0) {
                    changed = false;
                }
                else {
                    MethodShrinker.shrink(method);
                    visitor.runInferencePassOne(method);
                    visitor.runInferencePassTwo(method);
                    changed = true;
                }
                return changed;
            }
            case 5: {
                // Convert boolean variables used as numbers through explicit casts.
                final MethodContext2 method = (MethodContext2)obj;
                final InferenceVisitor visitor = context.visitor;
                final List ssaVars = method.ssaVars;
                final int size = ssaVars.size();
                int changedAny = 0;
                for (int index = 0; index < size; index++) {
                    final SsaVariable var = (SsaVariable)ssaVars.get(index);
                    final ValuePair typeInfo = var.typeInfo;
                    int fixed;
                    // Unlike the other passes, this one examines any variable without a known
                    // type, whether or not that type is immutable.
                    if (!((ValueType)typeInfo.first).isTypeKnown()) {
                        final Iterator iterator = ((LinkedHashSet)typeInfo.second).iterator();
                        // Set when a kind-0 bound can be boolean. The variable qualifies only if
                        // every kind-0 bound can be boolean, every kind-1 bound allows some
                        // primitive kind other than OBJECT and ARRAY, and at least one kind-0
                        // bound exists. Any failing bound ends the scan with nothing done, and
                        // bounds of other kinds are ignored.
                        int hasBooleanAssign = 0;
                        while (true) {
                            if (iterator.hasNext()) {
                                final TypeBound bound = (TypeBound)iterator.next();
                                final ValueType type = bound.getType();
                                final int boundKind = EnumOrdinals.ordinalOf(bound.getBound());
                                if (boundKind != 0) {
                                    if (boundKind != 1) {
                                        continue;
                                    }
                                    int hasPrimitive;
                                    // For a type with several possible kinds, one kind outside
                                    // OBJECT and ARRAY is enough.
                                    if (!(type instanceof NodeWrapper)) {
                                        final PrimitiveKind[] kinds = type.getPossibleTypes();
                                        final int length = kinds.length;
                                        int kindIndex = 0;
                                        while (true) {
                                            if (kindIndex >= length) {
                                                hasPrimitive = 0;
                                                break;
                                            }
                                            final PrimitiveKind kind = kinds[kindIndex];
                                            if (kind != PrimitiveKind.OBJECT && kind != PrimitiveKind.ARRAY) {
                                                hasPrimitive = 1;
                                                break;
                                            }
                                            kindIndex++;
                                        }
                                    }
                                    else {
                                        final PrimitiveKind kind = ((NodeWrapper)type).node;
                                        // In the single-kind case the expression is 1 for a
                                        // primitive kind and 0 otherwise: INT gives 0 ^ 1 = 1, and
                                        // OBJECT gives 1 ^ 1 = 0.
                                        hasPrimitive = (kind != PrimitiveKind.OBJECT && kind != PrimitiveKind.ARRAY ? 0 : 1) ^ 1;
                                    }
                                    if (hasPrimitive != 0) {
                                        continue;
                                    }
                                }
                                else if (type.canBe(PrimitiveKind.BOOLEAN)) {
                                    hasBooleanAssign = 1;
                                    continue;
                                }
                            }
                            else if (hasBooleanAssign != 0) {
                                fixed = 0;
                                for (final Iterator useIterator = new ArrayList<>(var.useList).iterator(); useIterator.hasNext();) {
                                    final SetElement use = (SetElement)useIterator.next();
                                    final ValueType useType = use.type;
                                    final NodeWrapper booleanType = ValueType.BOOLEAN;
                                    // Only uses whose type is not the BOOLEAN constant, and is
                                    // either unknown or a NodeWrapper, are rewritten.
                                    if (useType != booleanType && (!useType.isTypeKnown() || useType instanceof NodeWrapper)) {
                                        final ItemEntry useInsn = use.parentInsn;
                                        if (useInsn != null) {
                                            final InstructionType insnType = useInsn.insnType;
                                            if (insnType != synthetic) {
                                                final CodeBlock block = NodeUtil.getBlockByInsn(method, useInsn, method.blocks);
                                                if (block != null) {
                                                    final ArrayList instructions = block.instructions;
                                                    // The use instruction must be found in its block's
                                                    // list; otherwise this use is left unchanged.
                                                    final int insnIndex = AbstractItemList2.indexOfItem(instructions, useInsn, 0);
                                                    if (insnIndex != -1) {
                                                        replaced: {
                                                            // An existing CAST use is replaced outright by a new
                                                            // cast with the same target type, reading the
                                                            // variable's defining value and writing the old
                                                            // result.
                                                            if (insnType == InstructionType.CAST) {
                                                                final ValueType castType = (ValueType)((IndexInsn)useInsn).indexValue;
                                                                final CastInsn cast = InsnFactory.makeCast(useInsn.result, use.ssaVar.assign.duplicate(), castType);
                                                                cast.addFlag(inline);
                                                                NodeUtil.replaceInsn(method, block, insnIndex, cast);
                                                            }
                                                            else {
                                                                if (insnType == InstructionType.ARITH) {
                                                                    final ArithInsn arith = (ArithInsn)useInsn;
                                                                    // Any other ARITH use falls through to an ordinary
                                                                    // cast.
                                                                    if (arith.operation == 8 && arith.args.size() == 2) {
                                                                        final ResourceItem secondArg = arith.getArg(1);
                                                                        if (secondArg instanceof LiteralArg && ((LiteralArg)secondArg).literal == 1L) {
                                                                            // "x ^ 1" on a boolean becomes a NOT instruction.
                                                                            ItemEntry notInsn = new ItemEntry(InstructionType.NOT, 1);
                                                                            notInsn.addArg(use.duplicate());
                                                                            notInsn.addFlag(inline);
                                                                            final ValueType resultType = arith.result.getType();
                                                                            final PrimitiveKind booleanKind = PrimitiveKind.BOOLEAN;
                                                                            // The NOT writes the arithmetic result directly when
                                                                            // that result is, or can be, boolean. Otherwise the
                                                                            // NOT is wrapped as a boolean operand of a cast to
                                                                            // INT that writes the result.
                                                                            if (resultType instanceof NodeWrapper && ((NodeWrapper)resultType).node == booleanKind
                                                                                    || !resultType.isTypeKnown() && resultType.canBe(booleanKind)) {
                                                                                notInsn.setResult(arith.result);
                                                                            }
                                                                            else {
                                                                                final ResourceItem wrapped = ResourceItem.wrapInsn(notInsn);
                                                                                wrapped.type = booleanType;
                                                                                notInsn = InsnFactory.makeCast(arith.result, wrapped, ValueType.INT);
                                                                                notInsn.addFlag(inline);
                                                                            }
                                                                            NodeUtil.replaceInsn(method, block, insnIndex, notInsn);
                                                                            break replaced;
                                                                        }
                                                                    }
                                                                }
                                                                // General case: a cast to the use's type is inserted
                                                                // before the using instruction, and the use is
                                                                // redirected to the cast's fresh result.
                                                                final CastInsn cast = InsnFactory.makeCast(use.duplicateWithNewVar(method), use.ssaVar.assign.duplicate(), useType);
                                                                cast.addFlag(inline);
                                                                instructions.add(insnIndex, cast);
                                                                useInsn.replaceArg(use, cast.result.duplicate());
                                                            }
                                                        }
                                                        // Marks the variable changed after any rewritten
                                                        // use; uses not found in their block do not count.
                                                        fixed = 1;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                            fixed = 0;
                            break;
                        }
                    }
                    else {
                        fixed = 0;
                    }
                    if (fixed != 0) {
                        changedAny = 1;
                    }
                }
                boolean changed;
                if (changedAny == 0) {
                    changed = false;
                }
                else {
                    MethodShrinker.shrink(method);
                    visitor.runInferencePassOne(method);
                    visitor.runInferencePassTwo(method);
                    changed = true;
                }
                return changed;
            }
            case 6: {
                // Variables used in array access take their fixed type.
                final MethodContext2 method = (MethodContext2)obj;
                int changedAny = 0;
                for (final SsaVariable var : (List<SsaVariable>)method.ssaVars) {
                    // Only variables whose type is immutable but not yet known are considered, the
                    // reverse of passes 0, 2 and 4.
                    if (!((ValueType)var.typeInfo.first).isTypeKnown() && var.isTypeImmutable()) {
                        for (final SetElement use : (ArrayList<SetElement>)var.useList) {
                            final ItemEntry useInsn = use.parentInsn;
                            if (useInsn != null) {
                                final InstructionType insnType = useInsn.insnType;
                                // The first AGET or APUT use is enough to give the variable its
                                // immutable type; further uses are not inspected.
                                if (insnType != InstructionType.AGET && insnType != InstructionType.APUT) {
                                    continue;
                                }
                                var.setType(var.getImmutableType());
                                changedAny = 1;
                                break;
                            }
                        }
                    }
                }
                if (changedAny != 0) {
                    // Only inference pass two is rerun, without shrinking; this pass edits no
                    // instructions.
                    context.visitor.runInferencePassTwo(method);
                    b = true;
                }
                return b;
            }
            default: {
                // Fix phi instructions whose arguments disagree on their type.
                final MethodContext2 method = (MethodContext2)obj;
                final InferenceVisitor visitor = context.visitor;
                final Iterator iterator = method.blocks.iterator();
                int fixed = 0;
                while (iterator.hasNext()) {
                    final AttributedNode node = (CodeBlock)iterator.next();
                    final KeyType key = KeyType.PHI_LIST;
                    final PhiListAttr phiList = (PhiListAttr)node.store.get(key);
                    if (phiList != null) {
                        for (final PhiInsn phiInsn : (ArrayList<PhiInsn>)phiList.list) {
                            final Iterator argIterator = phiInsn.args.iterator();
                            // Reduces the phi's argument types to one common type, which is null
                            // if any two differ or if there are no arguments. For example, int and
                            // int give int, while int and long give null.
                            ValueType commonType = null;
                            while (argIterator.hasNext()) {
                                final ValueType argType = ((ResourceItem)argIterator.next()).getType();
                                if (commonType == null) {
                                    commonType = argType;
                                    continue;
                                }
                                if (!commonType.equals(argType)) {
                                    commonType = null;
                                    break;
                                }
                            }
                            // Parsed as ((common type known) || first call returns 0) ? 0 : second
                            // call. A phi whose arguments share a known type is left alone.
                            // Otherwise fixPhiTypes is called with false, and only if that returns
                            // non-zero is it called again with true, adding that second result.
                            fixed += commonType != null && commonType.isTypeKnown() || TypeInferenceFixer.fixPhiTypes(method, phiInsn, false) == 0 ? 0 : TypeInferenceFixer.fixPhiTypes(method, phiInsn, true);
                        }
                    }
                }
                if (fixed != 0) {
                    MethodShrinker.shrink(method);
                    visitor.runInferencePassOne(method);
                    visitor.runInferencePassTwo(method);
                    // After a change, true is returned at once if every type resolved; otherwise
                    // the type search decides the result. With no change, b stays false.
                    if (TypeInferenceFixer.allTypesResolved(method)) {
                        b = true;
                    }
                    else {
                        b = context.runTypeSearch(method);
                    }
                }
                return b;
            }
        }
    }
}
