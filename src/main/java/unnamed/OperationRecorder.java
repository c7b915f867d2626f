/*
 * Records Emitter calls as an int op-code stream plus a separate operand list, then replays them
 * onto an OperationTarget in recording order. Each op code may be followed by inline int arguments
 * in opCodes, and some ops also take one or two entries from operands, so both lists must stay in
 * step. apply walks both with separate cursors. After a full replay it checks that every operand
 * was consumed, then empties both lists so recording can start again. Any failure is wrapped in
 * ApplyException with the recorded data, and endApply always runs.
 */
package unnamed;

public final class OperationRecorder implements Emitter {
    public final IntOpList opCodes;
    public final Object root;
    /**
     * Object arguments, consumed in order during replay: one each for ops 1, 5 and 6, and two for
     * op 7.
     */
    public final ObjectList operands = new ObjectList();

    public OperationRecorder(Object root) {
        this.root = root;
        IntOpList intList = new IntOpList();
        this.opCodes = intList;
    }

    // Replays the recorded operations onto the target; operands are consumed in recording order.
    public final void apply(OperationTarget operationTarget, ApplyContext applyContext) {
        IntOpList opCodes = this.opCodes;
        // i advances over op codes and their inline arguments alike; operandIndex advances only
        // over operands.
        int count = opCodes.size;
        ObjectList removed = new ObjectList();
        int i = 0;
        int operandIndex = 0;
        try {
            while (i < count) {
                try {
                    // For example, setPair(3, 7) records [2, 3, 7]; replay reads 2 here and then 3
                    // and 7 below, leaving i three places further on.
                    switch (opCodes.get(i++)) {
                        case 0:
                            operationTarget.finish();
                            break;
                        case 1:
                            operationTarget.setValue(this.operands.get(operandIndex));
                            operandIndex++;
                            break;
                        case 2: {
                            // The first inline int is read before the second, so arguments come
                            // off the stream in recording order.
                            int first = opCodes.get(i++);
                            operationTarget.setPair(first, opCodes.get(i++));
                            break;
                        }
                        case 3: {
                            int first = opCodes.get(i++);
                            int second = opCodes.get(i++);
                            operationTarget.setTriple(first, second, opCodes.get(i++));
                            break;
                        }
                        case 4:
                            operationTarget.reset();
                            break;
                        case 5:
                            operationTarget.setField(opCodes.get(i++), this.operands.get(operandIndex));
                            operandIndex++;
                            break;
                        case 6: {
                            int index = opCodes.get(i++);
                            IndexedValue value = (IndexedValue) this.operands.get(operandIndex);
                            operandIndex++;
                            operationTarget.setIndexed(index, value);
                            break;
                        }
                        case 7: {
                            Object action = this.operands.get(operandIndex);
                            action.getClass();
                            // The continuation is read before its argument, matching the order
                            // writeTo added them.
                            Object argument = this.operands.get(operandIndex + 1);
                            operandIndex += 2;
                            operationTarget.writeTo((Continuation3) action, argument);
                            break;
                        }
                        case 8: {
                            // A Disposable current node is released only if it was still in
                            // applyContext's pending set, so it is released at most once. Every
                            // cleared node is kept in removed for the error report.
                            Object current = operationTarget.current;
                            if (current instanceof Disposable) {
                                Disposable disposable = (Disposable) current;
                                if (((ObjectSet) applyContext.pending).remove(disposable)) {
                                    disposable.release();
                                }
                            }
                            removed.add(current);
                            operationTarget.clear();
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // i - 1 is the last int read from opCodes; for ops with inline arguments that
                    // is their final argument.
                    throw new ApplyException(this.operands, removed, opCodes, i - 1, e);
                }
            }
            try {
                // A leftover operand means the op codes and operands were recorded out of step.
                if (operandIndex != this.operands.size) {
                    ApplierChecks.fail("Applier operation size mismatch");
                }
                this.operands.clear();
                // Setting size to 0 empties the op-code stream, so the next recording starts at
                // index 0.
                opCodes.size = 0;
            } catch (Exception e) {
                throw new ApplyException(this.operands, removed, opCodes, i - 1, e);
            }
        } finally {
            // Runs whether replay completes or throws.
            operationTarget.endApply();
        }
    }

    @Override
    public final void clear() {
        // No operand is stored; the node cleared is whatever the target holds as current at replay
        // time.
        this.opCodes.add(8);
    }

    @Override
    public final void finish() {
        this.opCodes.add(0);
    }

    @Override
    public final Object getValue() {
        // Returns the root object given at construction.
        return this.root;
    }

    @Override
    public final void setField(int field, Object value) {
        this.opCodes.add(5);
        this.opCodes.add(field);
        this.operands.add(value);
    }

    @Override
    public final void setIndexed(int index, Object value) {
        this.opCodes.add(6);
        this.opCodes.add(index);
        this.operands.add(value);
    }

    @Override
    public final void setPair(int first, int second) {
        this.opCodes.add(2);
        this.opCodes.add(first);
        this.opCodes.add(second);
    }

    @Override
    public final void setTriple(int field1, int field2, int field3) {
        this.opCodes.add(3);
        this.opCodes.add(field1);
        this.opCodes.add(field2);
        this.opCodes.add(field3);
    }

    @Override
    public final void setValue(Object value) {
        this.opCodes.add(1);
        this.operands.add(value);
    }

    @Override
    public final void writeTo(Continuation3 continuation3, Object value) {
        // Stores the continuation and then the value, the order case 7 reads them back.
        this.opCodes.add(7);
        this.operands.add(continuation3);
        this.operands.add(value);
    }
}
