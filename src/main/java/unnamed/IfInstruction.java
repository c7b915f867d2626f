/*
 * Models a conditional branch: an integer condition code, two value operands and two BlockNode
 * references, where firstOperand is the block looked up by index. The RawInstruction constructor
 * builds the operands from registers. resolveInputs fills the block references from a block's
 * inputs. negateCondition and normalizeCompare rewrite the comparison in place.
 */
package unnamed;

import java.util.List;

public final class IfInstruction extends InstructionBase {

    /**
     * Condition code; HashUtil2 supplies both its negation and its printed form.
     */
    public int condition;
    public BlockNode firstOperand;
    public BlockNode secondOperand;

    public IfInstruction(RawInstruction insn, int condition) {
        super(Opcode.IF, insn.offset, 2);
        this.condition = condition;
        TypeSet typeSet;
        // conditions 1 and 2 accept any value type, the others only int-like types
        if (condition == 1 || condition == 2) {
            typeSet = ALL_TYPES;
        } else {
            typeSet = INT_TYPES;
        }

        int firstRegister = insn.registers[0];
        SetElement first = new SetElement(firstRegister, typeSet);

        addOperand(first);
        // A one-register form compares its register with the constant 0 under the same type set.
        if (insn.registerCount == 1) {
            addOperand(ResourceItem.constant(0L, typeSet));
            return;
        }

        int secondRegister = insn.registers[1];
        SetElement second = new SetElement(secondRegister, typeSet);

        addOperand(second);
    }

    /**
     * Used for every condition code except 1 and 2.
     */
    public static final TypeSet INT_TYPES = new TypeSet(new ValueType[] {
            ValueType.INT,
            ValueType.BYTE,
            ValueType.SHORT,
            ValueType.CHAR
    });

    /**
     * Used for condition codes 1 and 2; it extends INT_TYPES with boolean, object and array
     * values.
     */
    public static final TypeSet ALL_TYPES = new TypeSet(new ValueType[] {
            ValueType.INT,
            ValueType.BOOLEAN,
            ValueType.OBJECT,
            ValueType.ARRAY,
            ValueType.BYTE,
            ValueType.SHORT,
            ValueType.CHAR
    });

    /**
     * Adds no operands; callers add them, as the three-argument constructor does.
     */
    public IfInstruction(int condition, int index) {
        super(Opcode.IF, index, 2);
        this.condition = condition;
    }

    @Override
    public final ItemEntry copy() {
        IfInstruction copy = new IfInstruction(
                this.condition, this.index
        );
        // The copy shares the same block references as the original.
        copy.firstOperand = this.firstOperand;
        copy.secondOperand = this.secondOperand;
        this.copyFields(copy);
        return copy;
    }

    @Override
    public final boolean isEquivalentTo(ItemEntry item) {
        return this == item || item instanceof IfInstruction &&
                super.isEquivalentTo(item) &&
                this.condition == ((IfInstruction) item).condition;
    }

    @Override
    public final void resolveInputs(BlockNode block) {
        List<BlockNode> inputs = block.inputs;
        // The first block is found by index among the inputs. With a single input both references
        // name that block; otherwise the second comes from mergeBlocks.
        this.firstOperand = NodeUtil.resolveBlock(this.index, inputs);

        int inputSize = inputs.size();
        BlockNode first = this.firstOperand;

        if (inputSize == 1) {
            this.secondOperand = first;
        } else {
            this.secondOperand = NodeUtil.mergeBlocks(first, inputs);
        }
    }

    @Override
    public final void replaceInput(BlockNode match, BlockNode replacement) {
        // Both references are checked independently, so a match on both replaces both.
        BlockNode first = this.firstOperand;
        if (first == match) {
            this.firstOperand = replacement;
        }

        BlockNode second = this.secondOperand;
        if (second == match) {
            this.secondOperand = replacement;
        }
    }

    @Override
    public final int getResultSize() {
        BlockNode first = this.firstOperand;
        // Before resolveInputs has run, the raw index is returned instead of a block size.
        if (first == null) {
            return this.index;
        }

        return first.resultSize;
    }

    /**
     * The code is replaced by HashUtil2.negate of itself, and the two block references trade
     * places in the same call.
     */
    public final void negateCondition() {
        this.condition = HashUtil2.negate(this.condition);

        BlockNode first = this.firstOperand;
        BlockNode second = this.secondOperand;

        this.firstOperand = second;
        this.secondOperand = first;
    }

    public final void normalizeCompare() {
        // With condition 2 and a literal second operand, compare against the literal 1 under condition 1
        if (this.condition == 2 && this.getOperand(1).isLiteral()) {
            ResourceItem first = this.getOperand(0);
            LiteralOperand newSecond = new LiteralOperand(1L, ClassNameRef.DEFAULT_TYPE);
            this.condition = 1;

            this.setOperand(0, first);
            this.setOperand(1, newSecond);
        }
    }

    @Override
    public final String toString() {
        // <opcode>: <prefix>  <operand 0> <condition> <operand 1>  -> <target or index><suffix>
        String opcode = InstructionFormat.formatOpcode(this.opcode);
        String actualPrefix = this.prefix + "  ";
        Object op0 = this.getOperand(0);
        String description = HashUtil2.describe(this.condition);
        Object op1 = this.getOperand(1);
        Object result;

        BlockNode first = this.firstOperand;
        if (first == null) {
            // An unresolved instruction prints its formatted index where the target block would
            // appear.
            result = InstructionFormat.formatIndex(this.index);
        } else {
            result = first;
        }

        String suffix = this.getSuffix();
        return opcode + ": " + actualPrefix + op0 + " " + description + " " + op1
                + "  -> " + result + suffix;
    }

    public IfInstruction(int condition, ResourceItem left, LiteralOperand right) {
        // Uses index -1, so getResultSize returns -1 until resolveInputs runs.
        this(condition, -1);
        this.addOperand(left);
        this.addOperand(right);
    }
}
