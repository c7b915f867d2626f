/*
 * Node visitor that assigns types to statement targets within a method. visitMethod must run
 * first, because it captures the processor and its type cache, which the later passes read. For
 * each method context not flagged to skip, visitField runs three stages in order: immutable-type
 * propagation, a first pass of two per-statement consumers, and a second pass that picks a type
 * from each statement's usages and then runs one more consumer. An exception in any stage is
 * reported against the method context rather than thrown.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Optional;

public final class TypeInferenceVisitor extends NodeVisitor {

    /**
     * Both fields stay null until visitMethod sets them.
     */
    public ResourceProcessor context;
    public TypeCache typeCache;

    static {
        LogRegistry.register(TypeInferenceVisitor.class);
    }

    /**
     * The usage set is an insertion-ordered LinkedHashSet, so adding an element already present
     * has no effect and the order of first insertion is kept.
     */
    public static void addUsage(UsageSet usages, TypedElement element) {
        // Elements of the unresolved type are only kept when they are declared elements
        if (element == null || !(element instanceof DeclaredElement) && element.getType() == ClassNameRef.UNRESOLVED) {
            return;
        }
        ((LinkedHashSet) usages.elements).add(element);
    }

    /**
     * For each statement, an immutable type on the target wins; otherwise the first variable
     * flagged immutable supplies the type. When a type is found, the target is marked immutable
     * and takes that type. For example, with variables [v1 mutable, v2 immutable int, v3 immutable
     * long], the target becomes immutable int.
     */
    public static void inferImmutableTypes(MethodContext2 methodContext) {
        Iterable<StatementInfo> statements = methodContext.statements;

        for (StatementInfo statement : statements) {

            ClassNameRef inferredType = null;

            ChangeStore typeChangeStates = statement.target.changes;

            if (typeChangeStates.has(Change.IMMUTABLE_TYPE)) {
                inferredType = statement.target.type;
            } else {
                for (Object element : statement.variables) {
                    SetElement variable = (SetElement) element;
                    ChangeStore changeStates = variable.changes;

                    if (changeStates.has(Change.IMMUTABLE_TYPE)) {
                        inferredType = variable.type;
                        break;
                    }
                }
            }
            if (inferredType != null) {
                statement.target.applyChange(Change.IMMUTABLE_TYPE);
                if (!statement.target.type.equals(inferredType)) {
                    statement.target.type = inferredType;
                }
            }
        }
    }

    @Override
    public String getName() {
        return "TypeInferenceVisitor";
    }

    @Override
    public void visitMethod(ResourceProcessor context) {
        this.context = context;
        this.typeCache = context.typeCache;
    }

    @Override
    public void visitField(MethodContext2 methodContext) {
        if (methodContext.skipTypeInference) return;

        try {
            // Propagate immutable types from targets and assigned variables
            inferImmutableTypes(methodContext);

            runInferencePassOne(methodContext);

            runInferencePassTwo(methodContext);
        } catch (Exception e) {
            ErrorReporter.report(methodContext, "Type inference failed", e);
        }
    }

    /**
     * The two consumers each walk all the statements in turn, so the second consumer sees every
     * change the first one made.
     */
    public final void runInferencePassOne(MethodContext2 methodContext) {
        Iterable statements = methodContext.statements;
        statements.forEach(new IndexedConsumer(22, this));
        statements.forEach(new VisitorStatementConsumer(this));
    }

    public final void runInferencePassTwo(MethodContext2 methodContext) {
        Iterable<StatementInfo> statements = methodContext.statements;
        // Usage-based type selection finishes for every statement before MethodStatementConsumer
        // runs.
        statements.forEach(si -> inferTypeFromUsages(methodContext, si));
        statements.forEach(new MethodStatementConsumer(this, methodContext, 1));
    }

    public final void inferTypeFromUsages(MethodContext2 methodContext, StatementInfo si) {
        // Usages are mapped and filtered by the indexed helpers, and the greatest remaining type
        // under the class hierarchy's typeOrder comparator is chosen. A statement with no
        // surviving candidate is left untouched.
        Optional<ClassNameRef> bestType = ((LinkedHashSet) si.usages.elements).stream()
                .map(new IndexedFunction(3))
                .filter(new IndexedPredicate(10))
                .max(typeCache.classes.typeOrder);
        if (!bestType.isPresent()) {
            return;
        }
        ClassNameRef byteCodeType = bestType.get();
        // The chosen type is assigned with the INFERRED attribute.
        typeCache.assignType(methodContext, si, byteCodeType, AttributeKey.INFERRED);
    }
}
