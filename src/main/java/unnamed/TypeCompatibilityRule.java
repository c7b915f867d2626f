/*
 * Rule object whose checkSubtype tests a child item against a super type in a way chosen by kind,
 * combining the SubtypeChecker's check, its comparator's Relation between types and isDirect. Each
 * branch returns a literal 1, 2 or 3 or what checker.check, checkDefault, checkFallback or
 * dispatch returns. Several branches turn a 1 into 3 or 2, or a 2 into 1, depending on how the
 * resolved argument type relates to superType. Kinds outside 0 to 8 use checkDefault.
 */
package unnamed;

import java.util.IdentityHashMap;

public final class TypeCompatibilityRule {
    public final SubtypeChecker checker;
    public final int kind;

    public TypeCompatibilityRule(SubtypeChecker typeChecker, int kind) {
        this.kind = kind;
        this.checker = typeChecker;
    }

    public final int checkSubtype(OpcodeTable callbacks, ItemEntry childItem, ResourceItem parentItem, ClassNameRef superType) {
        switch (this.kind) {
            case 0:
                // For a direct parent, argument 0 is checked against an array of superType, and a
                // 1 becomes 3 only when argument 0 resolves to a special array type whose
                // NodeWrapper element type superType compares WIDER than.
                Issue issue = this.checker.comparator;
                if (SubtypeChecker.isDirect(childItem, parentItem)) {
                    int result = this.checker.check(callbacks, childItem.getArg(0), new ArrayTypeSignature(superType));
                    if (result == 1) {
                        ClassNameRef elementParamRef = childItem.getArg(0).resolveRef();
                        if (elementParamRef.isSpecial() && (elementParamRef instanceof ArrayTypeSignature)) {
                            ClassNameRef elementParamTypeRef = ((ArrayTypeSignature) elementParamRef).elementType;
                            elementParamTypeRef.getClass();
                            if ((elementParamTypeRef instanceof NodeWrapper) && issue.compare(superType, elementParamTypeRef) == Relation.WIDER) {
                                return 3;
                            }
                            return result;
                        }
                        return result;
                    }
                    return result;
                } else if (childItem.getArg(0) == parentItem) {
                    ClassNameRef objectSuperType = superType.getSuper();
                    if (objectSuperType == null) {
                        return 1;
                    }
                    int result2 = this.checker.check(callbacks, childItem.value, objectSuperType);
                    if (result2 == 1) {
                        ClassNameRef aThisRef = childItem.value.resolveRef();
                        // A 1 becomes 3 when the value resolves to a special NodeWrapper that
                        // compares WIDER than the super.
                        if (aThisRef.isSpecial() && (aThisRef instanceof NodeWrapper) && issue.compare(aThisRef, objectSuperType) == Relation.WIDER) {
                            return 3;
                        }
                        return result2;
                    }
                    return result2;
                } else {
                    return 2;
                }
            case 1:
                // Reads arguments 0 and 2; when neither matches the parent and they differ from
                // each other, the result is 2.
                ResourceItem firstParam = childItem.getArg(0);
                ResourceItem secondParam = childItem.getArg(2);
                if (firstParam == parentItem) {
                    ClassNameRef objectSuperType2 = superType.getSuper();
                    if (objectSuperType2 == null) {
                        return 1;
                    }
                    int result3 = this.checker.check(callbacks, secondParam, objectSuperType2);
                    if (result3 == 1) {
                        ClassNameRef secondRef = secondParam.resolveRef();
                        if (secondRef.isSpecial()) {
                            Issue local2 = this.checker.comparator;
                            Relation argsRelation = local2.compare(objectSuperType2, secondRef);
                            // WIDER_BY_GENERIC is accepted here as well as WIDER, unlike case 0.
                            if (argsRelation == Relation.WIDER || argsRelation == Relation.WIDER_BY_GENERIC) {
                                return 3;
                            }
                            return result3;
                        }
                        return result3;
                    }
                    return result3;
                } else if (firstParam == secondParam) {
                    return this.checker.check(callbacks, firstParam, new ArrayTypeSignature(superType));
                } else {
                    return 2;
                }
            case 2:
                ResourceItem aThis2 = childItem.getArg(0);
                ResourceItem aThat = childItem.getArg(1);
                // Checks the argument that is not the parent: argument 1 when argument 0 is the
                // parent, otherwise argument 0.
                if (aThis2 == parentItem) {
                    aThis2 = aThat;
                }
                int result4 = this.checker.check(callbacks, aThis2, superType);
                if (result4 == 1) {
                    ClassNameRef paramRef = aThis2.resolveRef();
                    // A 1 turns into 2 when both sides are object types or both are array types,
                    // with a non-special ref counting through hasKind with OBJECT or ARRAY.
                    if ((superType.isObject() && (paramRef.isObject() || (!paramRef.isSpecial() && paramRef.hasKind(TypeKind.OBJECT))))
                            || ((superType instanceof ArrayTypeSignature) && ((paramRef instanceof ArrayTypeSignature) || (!paramRef.isSpecial() && paramRef.hasKind(TypeKind.ARRAY))))) {
                        return 2;
                    }
                    if (superType instanceof NodeWrapper) {
                        TypeKind node = ((NodeWrapper) superType).node;
                        // For a NodeWrapper super, a 1 also turns into 2 for the same node, for a
                        // non-special ref of that kind, or for a special ref in the same package.
                        if (((paramRef instanceof NodeWrapper) && ((NodeWrapper) paramRef).node == node)
                                || (!paramRef.isSpecial() && paramRef.hasKind(node))
                                || (paramRef.isSpecial() && superType.getPackage() == paramRef.getPackage())) {
                            return 2;
                        }
                    }
                }
                return result4;
            case 3:
                // The cast fails with ClassCastException unless childItem is an Operand; only ANY
                // with a raw flag goes to checkDefault, and everything else goes to checkFallback.
                Operand param2 = (Operand) childItem;
                return (superType == ClassNameRef.ANY && JsonResponses.isRaw(param2.flag)) ? this.checker.checkDefault(callbacks, childItem, parentItem, superType) : this.checker.checkFallback(callbacks, childItem, parentItem, superType);
            case 4:
                return this.checker.checkFallback(callbacks, childItem, parentItem, superType);
            case 5:
                Branch param = (Branch) childItem;
                // For a direct parent, argument 0 is checked against superType and a 1 is reported
                // as 2.
                if (SubtypeChecker.isDirect(childItem, parentItem)) {
                    int result5 = this.checker.check(callbacks, childItem.getArg(0), superType);
                    return result5 == 1 ? 2 : result5;
                }
                ClassNameRef bound = (ClassNameRef) param.bound;
                Relation rel = this.checker.comparator.compare(superType, bound);
                if (rel == Relation.CONFLICT) {
                    ResourceProcessor processor = this.checker.processor;
                    // On CONFLICT, a non-object side gives 1. For two object types the result is 1
                    // when either lookup finds flags without bit 512, and a lookup that finds
                    // nothing does not decide it.
                    if (!superType.isObject() || !bound.isObject()) {
                        return 1;
                    }
                    ResourceFlags superFlags = processor.parentRef.lookup(superType);
                    ResourceFlags subFlags = processor.parentRef.lookup(bound);
                    if ((superFlags != null && !AnalysisUtils.hasFlag(superFlags.flags, 512)) || ((subFlags != null && !AnalysisUtils.hasFlag(subFlags.flags, 512)) || (superFlags != null && subFlags != null && (!AnalysisUtils.hasFlag(subFlags.flags, 512) || !AnalysisUtils.hasFlag(superFlags.flags, 512))))) {
                        return 1;
                    }
                }
                // A generic conflict is tolerated only when the item's options include SOFT_CAST.
                if (rel == Relation.CONFLICT_BY_GENERIC && !childItem.options.contains(Change.SOFT_CAST)) {
                    return 1;
                }
                // Only NARROW_BY_GENERIC with a generic superType goes on to check the branch
                // value; any other relation gives 2 when superType equals argument 0's resolved
                // type, and 3 otherwise.
                if (rel != Relation.NARROW_BY_GENERIC || !superType.isGeneric()) {
                    if (superType.equals(param.getArg(0).resolveRef())) {
                        return 2;
                    }
                    return 3;
                }
                return this.checker.check(callbacks, param.value, superType);
            case 6:
                ResourceItem param3;
                if (SubtypeChecker.isDirect(childItem, parentItem)) {
                    param3 = childItem.getArg(0);
                } else {
                    param3 = childItem.value;
                }
                // callbacks.cache is an IdentityHashMap, so only this exact item object can hit; a
                // hit with an equal type gives 3 without calling check.
                CacheEntry info = (CacheEntry) ((IdentityHashMap) callbacks.cache).get(param3);
                boolean cached = info != null ? info.type.equals(superType) : false;
                if (cached) {
                    return 3;
                }
                return this.checker.check(callbacks, param3, superType);
            case 7:
                return SubtypeChecker.dispatch(this.checker, callbacks, childItem, parentItem, superType);
            case 8:
                boolean isParent = SubtypeChecker.isDirect(childItem, parentItem);
                ResourceItem param4 = isParent ? childItem.getArg(0) : childItem.value;
                boolean hasConflict = false;
                // A non-special resolved type always counts as a conflict. Otherwise a full
                // conflict counts, or the directional one: isConflictIn for a direct parent and
                // isConflictOut otherwise.
                if (param4.resolveRef().isSpecial()) {
                    Issue issue2 = this.checker.comparator;
                    ClassNameRef paramType = param4.resolveRef();
                    Relation rel2 = issue2.compare(superType, paramType);
                    if (rel2.isConflict()) {
                        hasConflict = true;
                    } else if (isParent) {
                        hasConflict = rel2.isConflictIn();
                    } else {
                        hasConflict = rel2.isConflictOut();
                    }
                } else {
                    hasConflict = true;
                }
                int result6 = this.checker.check(callbacks, param4, superType);
                // The check result is then reconciled with hasConflict: 2 without a conflict
                // becomes 1, 1 with a conflict becomes 3, and anything else passes through.
                if (result6 == 2 && !hasConflict) {
                    return 1;
                }
                if (result6 == 1 && hasConflict) {
                    return 3;
                }
                return result6;
            default:
                return this.checker.checkDefault(callbacks, childItem, parentItem, superType);
        }
    }
}
