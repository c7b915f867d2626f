/*
 * Holds one method's code as up to three sections: the header frame in slot 0, the instruction
 * list in slot 1, and an optional try-block list in slot 2 that is added only by ensureTryBlock.
 * adjustSize raises the local register count and moves parameter operands up to match, setKey
 * deep-copies another body's header, instructions and try blocks into this one, and writeTo
 * serializes the body through a CodeWriter. equals and hashCode both use the frame, the
 * instructions and the try-block list. getTarget and reset both choose the try-block list's debug
 * state first, falling back to the instructions' debug state.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

/**
 * Method body containing instructions, try blocks and debug info.
 *
 * <p>
 * A method body consists of:
 * <ul>
 *   <li>Header fields (register counts, debug reference)</li>
 *   <li>Instruction list</li>
 *   <li>Try/catch blocks</li>
 *   <li>Debug information</li>
 * </ul>

 */
public final class MethodBody extends SectionedItem 
    implements RegisterSized, ValueHolder2, DebugHolder, Printable {
    
    /**
     * Header fields.
     */
    public final CodeHeader frame = new CodeHeader(this);
    
    /**
     * Instruction listing view.
     */
    public final ChangeListener instructions = new ChangeListener(this);
    
    /**
     * Try/catch block list (nullable).
     */
    public TryBlockList tryBlock = null;
    
    /**
     * Item parent reference.
     */
    public final BodyKey key = new BodyKey(this);
    
    /**
     * Listing written out by {@link #writeTo}.
     */
    public ListingNode constantPool;

    /**
     * Creates a new method body.
     */
    public MethodBody() {
        // Reserves three section slots; slot 2 stays empty until ensureTryBlock fills it.
        super(3);
        setSection(0, frame);
        setSection(1, instructions);
    }

    /**
     * Resets debug info.
     */
    @Override
    public void reset() {
        // Uses the same priority as getTarget: the try-block list's debug state when one exists,
        // otherwise the instructions' debug state.
        TryBlockList tb = tryBlock;
        if (tb != null) {
            tb.debugInfo.setValue(0);
        } else {
            ChangeListener instr = instructions;
            if (instr != null) {
                instr.debugInfo.setValue(0);
            }
        }
    }

    /**
     * Grows the local count to the given value and shifts the operand registers.
     *
     * @param newSize the new local count
     * @return true if the count already suffices or was raised, false if an
     *         operand would exceed its register limit
     */
    @Override
    public boolean adjustSize(int newSize) {
        // Nothing to change if the current count already suffices
        if (newSize != 0 && newSize > getLocalsCount()) {
            // oldSize is the header's insSize; the final register count is newSize plus this
            // value, so newSize 5 with insSize 2 gives 7.
            int oldSize = getCount();
            // Inside this branch newSize exceeds the local count, so delta is positive; locals 3
            // and newSize 5 give a delta of 2.
            int delta = newSize - getLocalsCount();
            ChangeListener listener = instructions;
            MethodBody owner = listener.owner;
            BaseListAdapter list = listener.instructionList;

            // Check operand register limits once 15 registers are reached
            if (owner.size() + delta >= 15) {
                // Check every operand of the filtered entries
                int size = list.items.size();
                // Iterates over every instruction, or over the shared empty iterator when the list
                // has no items.
                ItemArray items = list.items;
                Iterator empty = EmptyIterator.INSTANCE;
                
                Iterator source;
                if (size > 0) {
                    if (items.size() != 0) {
                        source = new RangeIterator(items, 0, size);
                    } else {
                        source = empty;
                    }
                } else {
                    source = empty;
                }
                
                // Only entries accepted by EntryMapper(7) are visited, and each one is cast to
                // ArgumentList, so the filter must yield only that type.
                Iterator filtered = FilteringIterators.filter(source, new EntryMapper(7));
                while (filtered.hasNext()) {
                    ArgumentList args = (ArgumentList) filtered.next();
                    // A range-format list is checked through its first operand only; other lists
                    // check each register they hold.
                    int count = args.isRangeFormat() ? 1 : args.registers.count();
                    for (int i = 0; i < count; i++) {
                        RegisterOperand arg = args.get(i);
                        if (arg.isParameter()) {
                            // The whole check runs before any register is moved, so returning
                            // false leaves the body unchanged; register 14 with delta 2 against a
                            // limit of 15 fails because 16 exceeds 15.
                            if (arg.getRegister() + delta > arg.owner.getRegisterLimit(arg.index)) {
                                return false;
                            }
                        }
                    }
                }
            }

            // Shift operand registers if growing
            if (delta > 0) {
                listener = instructions;
                owner = listener.owner;
                int size = listener.instructionList.items.size();
                ItemArray items = listener.instructionList.items;
                Iterator empty = EmptyIterator.INSTANCE;
                
                Iterator source;
                if (size > 0) {
                    if (items.size() != 0) {
                        source = new RangeIterator(items, 0, size);
                    } else {
                        source = empty;
                    }
                } else {
                    source = empty;
                }
                
                Iterator filtered = FilteringIterators.filter(source, new EntryMapper(7));
                while (filtered.hasNext()) {
                    ArgumentList args = (ArgumentList) filtered.next();
                    int count = args.isRangeFormat() ? 1 : args.registers.count();
                    for (int i = 0; i < count; i++) {
                        RegisterOperand arg = args.get(i);
                        if (arg.isParameter()) {
                            // Moves each parameter operand up by delta, for example from 3 to 5
                            // when two locals are added.
                            int newPos = arg.getRegister() + delta;
                            arg.owner.setRegister(arg.index, newPos);
                        }
                    }
                }

                int newContentSize = owner.size() + delta;
                owner.frame.registersSize.set(newContentSize);
            }

            // Update size
            int newCount = newSize + oldSize;
            // Written after the operand shift, so this value is the one left in the header.
            frame.registersSize.set(newCount);
        }
        // Also returns true when newSize is 0 or does not exceed the current local count, in which
        // case nothing is changed.
        return true;
    }

    /**
     * Creates the try block list if there is none yet.
     */
    public final void ensureTryBlock() {
        if (tryBlock == null) {
            setSection(2, tryBlock = new TryBlockList(this));
        }
    }

    /**
     * Returns the count.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        return frame.insSize.get();
    }

    /**
     * Sets the key (clones from another MethodBody).
     *
     * @param key the item parent to clone from
     */
    @Override
    public void setKey(ItemParent key) {
        // Accepts only a BodyKey whose owner is a MethodBody; any other ItemParent throws
        // ClassCastException. Copying a body onto itself does nothing.
        MethodBody other = (MethodBody) ((BodyKey) key).owner;
        if (other != this) {
            // Clone frame fields
            CodeHeader frame1 = other.frame;
            CodeHeader frame2 = frame;
            // The debug reference is re-pointed only when the source has a debug item; otherwise
            // this body keeps its current reference.
            ItemReference sect = frame2.debugRef;
            frame2.registersSize.set(frame1.registersSize.get());
            frame2.insSize.set(frame1.insSize.get());
            frame2.outsSize.set(frame1.outsSize.get());
            frame2.triesSize.set(frame1.triesSize.get());
            
            DebugInfo debug = (DebugInfo) frame1.debugRef.getItem();
            if (debug != null) {
                sect.setIndex(debug.index);
                sect.attach(frame2.owner);
            }
            frame2.insnsSize.set(frame1.insnsSize.get());

            // Clone instructions
            ChangeListener otherInstructions = other.instructions;
            CodeGraph graph = instructions.instructionList;
            BaseListAdapter otherList = otherInstructions.instructionList;

            // batchUpdate and a fresh lock object are in place while the list is cleared and
            // refilled, and are reset before refresh is called. Each copy is created from its
            // opcode, added, and only then filled from the source.
            if (otherList != graph) {
                graph.lock = new Object();
                graph.batchUpdate = true;
                graph.clear();
                int size = otherList.items.size();
                graph.ensureCapacity(size);
                
                int i = 0;
                while (i < size) {
                    Instruction source = (Instruction) otherList.itemAt(i);
                    Instruction copy = source.getOpcode().newInstruction();
                    graph.add(copy);
                    copy.copyFrom(source);
                    i++;
                }
                graph.batchUpdate = false;
                graph.changed = false;
                graph.lock = null;
                graph.refresh();
            }
            // Refreshes even when both bodies share one list, in which case nothing was copied.
            graph.refresh();

            // Clone try blocks
            TryBlockList otherTry = other.tryBlock;
            // Try blocks are copied only when the source has them; if the source has none, this
            // body keeps whatever try-block list it already has.
            if (otherTry != null) {
                ensureTryBlock();
                TryBlockList thisTry = tryBlock;
                boolean isNull = otherTry.isNull();
                thisTry.setNull(isNull);
                
                if (!isNull) {
                    int count = otherTry.isNull() ? 0 : otherTry.tryItemList.items.size();
                    int j = 0;
                    
                    while (j < count) {
                        BaseListAdapter sourceItems = otherTry.tryItemList;
                        ExceptionTable item = null;
                        if (sourceItems != null) {
                            item = (ExceptionTable) sourceItems.itemAt(j);
                        }
                        
                        // A linked entry is built from the copy already stored at its primary's
                        // index, so this relies on each primary having been copied earlier in the
                        // loop at the same index.
                        Emitter2 primary = item.getPrimary();
                        ExceptionTable copy = item != primary 
                            ? (thisTry.tryItemList != null
                                ? (ExceptionTable)
                                    thisTry.tryItemList.itemAt(primary.index) : null
                                ).createLinked()
                            : new ExceptionTable(thisTry.getHandlerTable());
                        
                        BaseListAdapter targetItems = thisTry.tryItemList;
                        if (targetItems != null) {
                            targetItems.add(copy);
                            // Grows the handler table to match the entry count after each added
                            // entry.
                            thisTry.handlerTable.ensureAllocated(thisTry.tryItemList.items.size());
                        }

                        AbstractSlot sourceSlot = item.getSlot();
                        AbstractSlot copySlot = copy.getSlot();
                        // Copies an int at byte offset 4 and a short at offset 0 of the raw slot
                        // directly, before copyFrom copies the rest of the item.
                        int valueOffset = 4;
                        int value = Emitter2.readInt(valueOffset, sourceSlot.bytes);
                        Emitter2.writeInt(copySlot.bytes, valueOffset, value);
                        int headerOffset = 0;
                        int header = Emitter2.readShort(headerOffset, sourceSlot.bytes);
                        Emitter2.writeShort(copySlot.bytes, headerOffset, header);
                        copy.copyFrom(item);
                        j++;
                    }

                    // Offsets and the count are recomputed once, after all entries are in place.
                    thisTry.updateOffsets();
                    thisTry.updateCount();
                }
            }
        }
    }

    /**
     * Checks equality.
     *
     * @param obj the object to compare
     * @return true if equal
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else {
            Class type = obj.getClass();
            // Requires the exact runtime class, so only another MethodBody can be equal.
            if (MethodBody.class != type) {
                return false;
            } else {
                MethodBody methodBody = (MethodBody) obj;
                // The try-block list may be null on either side and is compared through
                // RectFactory.areEqual.
                return frame.equals(methodBody.frame) 
                    && instructions.equals(methodBody.instructions) 
                    && RectFactory.areEqual(tryBlock, methodBody.tryBlock);
            }
        }
    }

    /**
     * Returns the key.
     *
     * @return the item parent key
     */
    @Override
    public ItemParent getKey() {
        return key;
    }

    /**
     * Computes hash code.
     *
     * @return hash code
     */
    @Override
    public int hashCode() {
        // Combines the same three parts that equals compares, and a null try-block list adds 0;
        // frame hash 1 and instruction hash 2 give (1*31+2)*31 = 1023.
        int result = frame.hashCode();
        result = result * 31 + instructions.hashCode();
        result = result * 31;
        TryBlockList tb = tryBlock;
        if (tb != null) {
            return result + tb.hashCode();
        }
        return result;
    }

    /**
     * Returns the size.
     *
     * @return the size
     */
    @Override
    public int size() {
        return frame.registersSize.get();
    }

    /**
     * Writes this body to a code writer.
     *
     * @param writer the code writer
     * @throws IOException if writing fails
     */
    @Override
    public void writeTo(CodeWriter writer) throws IOException {
        // currentItem points at this body only while it is being written and is cleared at the
        // end.
        writer.currentItem = this;
        // constantPool must be set before writeTo is called, because its count is read without a
        // null check.
        ListingNode listing = constantPool;
        // Writes tag 1, the default model, the local count, the mapped listing, the listing items
        // and finally the instructions, and a reader must follow the same order.
        writer.writeTag(1);
        SmaliModel.DEFAULT.writeTo(writer);
        writer.writeInt(getLocalsCount());
        // Writes the shared empty iterator when the listing has no entries.
        writer.writeAll(listing.count() == 0 ? EmptyIterator.INSTANCE : 
            (MappingIterators.map(RangeIterator.of(new TypedHolder(19, listing)), new ItemMapper(18))));
        writer.writeAll(listing.getItems());
        instructions.writeTo(writer);
        writer.currentItem = null;
    }

    /**
     * Returns the target for debug info.
     *
     * @return the debug target
     */
    @Override
    public DebugState getTarget() {
        // Prefers the try-block list's debug state; when instructions is null, a new DebugState is
        // returned that is not stored anywhere.
        TryBlockList tb = tryBlock;
        if (tb != null) {
            return tb.debugInfo;
        }
        ChangeListener instr = instructions;
        return instr != null ? instr.debugInfo : new DebugState();
    }

    /**
     * Returns string representation.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        // A body flagged as null prints as NULL instead of its sections.
        if (isNull) {
            return "NULL";
        } else {
            CodeHeader header = frame;
            StringBuilder sb = new StringBuilder();
            sb.append(header.toString());
            sb.append("\n");
            sb.append(" instructionList=");
            sb.append(instructions);
            sb.append("\n");
            sb.append(" tryBlock=");
            sb.append(tryBlock);
            sb.append("\n");
            sb.append(" debug=");
            // Prints "null" when the header has no debug item.
            DebugInfo debug = (DebugInfo) header.debugRef.getItem();
            sb.append(debug);
            return sb.toString();
        }
    }

    /**
     * Returns the item kind.
     *
     * @return METHOD kind
     */
    @Override
    public ItemKind getKind() {
        return ItemKind.METHOD;
    }
}
