/*
 * Abstract instruction that exposes itself as an IndexedStore with one entry: the index is always
 * 255, the value lives in operand slot 1 whatever index is given, and sizeOf and resize go through
 * the instruction's own limit.
 */
package unnamed;

public abstract class SingleByteSource extends BaseInstruction2 implements IndexedStore {
    @Override
    public final int getIndex(int index) {
        return 255;
    }

    @Override
    public final int getValue(int index) {
        return operands.valueAt(1);
    }

    @Override
    public final void setPair(int index, int value) {
        storeValue(1, value);
    }

    @Override
    public final int size() {
        return 1;
    }

    public SingleByteSource(int i, Opcode opcode) {
        super(i, opcode);
    }

    @Override
    public final int sizeOf() {
        return currentLimit();
    }

    @Override
    public final void resize(int i) {
        applyLimit(i);
    }

    @Override
    public final void setLimit(int i) {
    }
}
