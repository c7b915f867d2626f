/*
 * Models a packed-switch payload built from three blocks: an element count, a four-byte first key,
 * and the element list tied to that count. It can copy from another payload, read itself from a
 * parsed smali model, and write itself as smali text. The first setTarget call builds a
 * CONVERTED_PAYLOAD copy of every element. That call also rewrites the owning switch to
 * CONVERTED_SWITCH when needed and reports the replacement to the change listener. The copy is
 * cached in cachedSwitch, so every setTarget call, including the first, updates an entry of the
 * converted payload and not this object's elements.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public final class PackedSwitchData extends BaseSwitchPayload {
    /**
     * Null until the first setTarget call; after that it holds the converted payload that receives
     * all later updates.
     */
    public InstructionContext cachedSwitch;
    public final DataList elementCount;
    public final ElementList elements;
    public final ByteBackedInt firstKey;

    public PackedSwitchData() {
        super(3, Opcode.PACKED_PAYLOAD);
        DataList dataList = new DataList(2);
        this.elementCount = dataList;
        ByteBackedInt byteBackedInt = new ByteBackedInt(4, 0);
        this.firstKey = byteBackedInt;
        // The element list receives the count block, so the two stay linked.
        ElementList elementList = new ElementList(this, dataList);
        this.elements = elementList;
        // Blocks are attached at slots 1, 2 and 3: count, first key, elements.
        setBlock(1, dataList);
        setBlock(2, byteBackedInt);
        setBlock(3, elementList);
    }

    @Override
    public final void copyFrom(Instruction2 instruction2) {
        // The source must be a PackedSwitchData, or the cast throws ClassCastException.
        PackedSwitchData packedSwitchData = (PackedSwitchData) instruction2;
        this.firstKey.setValue(packedSwitchData.firstKey.value);
        BaseListAdapter baseListAdapter = packedSwitchData.elements;
        ElementList elementList = this.elements;
        elementList.getClass();
        int size = baseListAdapter.items.size();
        // Resizing before the loop ensures getItem(i) exists for every index copied below.
        elementList.setSize(size);
        for (int i = 0; i < size; i++) {
            ElementData elementData = (ElementData) elementList.getItem(i);
            elementData.copyValuesFrom((ElementData) baseListAdapter.getItem(i));
        }
    }

    @Override
    public final Iterator elementsIterator() {
        return this.elements.items.iterator();
    }

    @Override
    public final BaseSlotHolder getSwitchInstruction() {
        return (SwitchHost) super.getSwitchInstruction();
    }

    @Override
    public final Opcode getOpcode() {
        return Opcode.SWITCH;
    }

    public final SwitchHost getSwitchInstructionOrThrow() {
        return (SwitchHost) super.getSwitchInstruction();
    }

    public final void setTarget(int elementIndex, int target) {
        InstructionContext cached = this.cachedSwitch;
        // on first use, a converted payload is built from this one and takes its place
        if (cached == null) {
            // beginEdit and endEdit enclose every graph change made during the conversion.
            CodeGraph codeGraph = getCodeGraph();
            Object editState = codeGraph.beginEdit();
            SwitchHost switchHost = (SwitchHost) super.getSwitchInstruction();
            SwitchTarget switchTarget = switchHost.targetInstruction;
            int i = 0;
            // Register and target address are read from the original instruction before replace
            // swaps it for a CONVERTED_SWITCH, then written onto the new one.
            if (switchTarget == null) {
                int register = switchHost.getElementOffset(0);
                int targetAddress = switchHost.getTargetAddress();
                switchTarget = (SwitchTarget) switchHost.replace(Opcode.CONVERTED_SWITCH);
                switchHost.targetInstruction = switchTarget;
                switchTarget.setByte(1, register);
                switchTarget.operandKind = OperandKind.PAYLOAD;
                switchTarget.setTargetAddress(targetAddress);
            }
            cached = (InstructionContext) Opcode.CONVERTED_PAYLOAD.newInstance();
            this.cachedSwitch = cached;
            Opcode actual = switchTarget.opcode;
            cached.getClass();
            Opcode expected = Opcode.CONVERTED_SWITCH;
            // The converted payload may only be attached to a CONVERTED_SWITCH; any other opcode
            // throws, naming both opcodes.
            if (expected != actual) {
                throw new ClassCastException("Incompatible switch opcode: '" + expected + "' vs '" + actual + "'");
            }
            // Links both ways: the payload records its switch and gains a reference from it, and
            // the switch's target address is set to the payload's address.
            cached.switchInstruction = switchTarget;
            cached.addReference(switchTarget);
            switchTarget.setTargetAddress(cached.getAddress());
            BaseListAdapter elementList = this.elements;
            int size = elementList.items.size();
            // Setting the count first ensures cached.get(i) exists for each element copied below.
            cached.setElementCount(size);
            // i starts at 0 from its earlier declaration. Each entry takes the element's value and
            // target instruction, and the target gains a reference back to the entry.
            for (; i < size; i++) {
                SwitchEntry entry = cached.get(i);
                ElementData elementData = (ElementData) elementList.getItem(i);
                entry.getClass();
                entry.setValue(elementData.get());
                Instruction2 targetInstruction = elementData.getTarget();
                entry.setRelativeOffset(targetInstruction.getAddress());
                entry.setTarget(targetInstruction);
                targetInstruction.addReference(entry);
            }
            // The listener is told that this payload has been replaced by the converted one.
            if (cached != this) {
                ChangeListener listener = getChangeListener();
                if (listener != null) {
                    listener.onReplaced(this, cached);
                }
            }
            codeGraph.endEdit(editState, true);
        }
        // For example, setTarget(2, x) first converts every element, then sets entry 2 of the
        // converted payload to x; a second call skips the conversion.
        cached.get(elementIndex).setValue(target);
    }

    @Override
    public final Iterator iterator() {
        return this.elements.items.iterator();
    }

    @Override
    public final void writePayload(CodeWriter writer) throws IOException {
        SmaliModel smaliModel = SmaliModel.PACKED_SWITCH;
        smaliModel.writeStart(writer);
        // The first key is formatted through formatNumber and written after the start marker,
        // followed by the indented elements.
        String firstKeyText = MiscUtils2.formatNumber(this.firstKey.value, 1);
        writer.append(firstKeyText, 0, firstKeyText.length());
        writer.indent();
        this.elements.writeTo(writer);
        writer.unindent();
        smaliModel.writeEnd(writer);
    }

    @Override
    public final SmaliModel resolveOpcode() {
        throw null;
    }

    @Override
    public final void readPayload(com.reandroid.dex.smali.model.c payload) throws IOException {
        readBase(payload);
        com.reandroid.dex.smali.model.d model = (PackedPayloadModel) payload;
        int firstKeyValue = ((NumberParser) model.A).number.toInt();
        this.firstKey.setValue(firstKeyValue);
        PayloadEntryList entryList = model.B;
        int count = entryList.entries.count;
        ElementList elementList = this.elements;
        // The element list is resized to the parsed entry count, then each element takes its
        // entry's target address.
        elementList.setSize(count);
        for (int i = 0; i < count; i++) {
            PayloadEntry entry = (PackedEntry) entryList.get(i);
            ((ElementData) elementList.getItem(i)).setTargetAddress(entry.getTargetAddress());
        }
    }

    @Override
    public final String toString() {
        return "InsPackedSwitchData{elementCount=" + this.elementCount + ", firstKey=" + this.firstKey + ", elements=" + this.elements + "}";
    }
}
