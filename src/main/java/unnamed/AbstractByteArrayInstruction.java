/*
 * Instruction node that keeps its opcode factory's code in value slot 0 and is compared by
 * content. Two instances match when they share class, position and the bytes of each value buffer,
 * and the hash follows the same rule so equal instances hash alike. tidyPrecedingMoveResult looks
 * at the element just before this instruction in the parent's graph. It then inserts a NOP,
 * replaces a preceding MoveInstruction with a NOP, or calls transferTo from that move to its
 * successor and removes it. Move edits run inside one graph batch.
 */
package unnamed;

import java.util.Iterator;

public abstract class AbstractByteArrayInstruction extends Instruction2 implements ConfigSource {
    public AbstractByteArrayInstruction(int opcode, Opcode arrayFactory) {
        // The super constructor receives the opcode plus one, not the opcode itself; slot 0 is
        // then set to a DataList holding only the factory's code.
        super(opcode + 1, arrayFactory);
        DataList dataList = new DataList(2);
        dataList.addInt(arrayFactory.code);
        this.setValue(0, dataList);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else {
            if (obj != null && this.getClass() == obj.getClass()) {
                AbstractByteArrayInstruction other = (AbstractByteArrayInstruction) obj;
                // Positions must match before any buffer is read; an identical values array then
                // returns true at once.
                if (this.position == other.position) {
                    Buffer2[] otherData = other.values;
                    Buffer2[] data = this.values;
                    if (data == otherData) {
                        return true;
                    }
                    // Arrays of different length are unequal; otherwise each pair of slots is
                    // compared by the bytes its buffer yields.
                    int len = data.length;
                    if (len == otherData.length) {
                        for (int i = 0; i < len; i++) {
                            Buffer2 a = data[i];
                            Buffer2 b = otherData[i];
                            if (a != b) {
                                byte[] aBytes = a == null ? null : a.toByteArray();
                                byte[] bBytes = b == null ? null : b.toByteArray();
                                // A null byte array and an empty one count as equal in either
                                // direction, since only a non-zero length on the other side
                                // returns false; hashCode gives both 0, so the two methods agree.
                                if (aBytes != bBytes) {
                                    if (aBytes != null) {
                                        int aLen = aBytes.length;
                                        if (aLen != (bBytes == null ? 0 : bBytes.length)) {
                                            return false;
                                        }
                                        for (int j = 0; j < aLen; j++) {
                                            if (aBytes[j] != bBytes[j]) {
                                                return false;
                                            }
                                        }
                                    } else if (bBytes.length != 0) {
                                        return false;
                                    }
                                }
                            }
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Combines slots with the 31-multiplier scheme and hashes each buffer's bytes as unsigned
        // values; null buffers, null arrays and empty arrays add 0, and an empty values array
        // yields 0 before the position is added. Example: one slot with bytes {1} gives element
        // hash 31 + 1 = 32, then 1 * 31 + 32 = 63, plus position.
        Buffer2[] data = this.values;
        int hash = 0;
        int arrayLength = data.length;
        int dataLength = data.length;
        if (dataLength != 0) {
            hash = 1;
            for (int i = 0; i < arrayLength; i++) {
                hash *= 31;
                Buffer2 element = data[i];
                int elementHash = 0;
                if (element != null) {
                    byte[] bytes = element.toByteArray();
                    if (bytes != null) {
                        int bytesLength = bytes.length;
                        if (bytesLength != 0) {
                            elementHash = 1;
                            for (int j = 0; j < bytesLength; j++) {
                                elementHash *= 31;
                                elementHash += bytes[j] & 255;
                            }
                        }
                    }
                }
                hash += elementHash;
            }
        }
        return hash + this.position;
    }

    @Override
    public void tidyPrecedingMoveResult() {
        ChangeListener changeListener = this.getParent();
        if (changeListener != null) {
            CodeGraph codeGraph = changeListener.graph;
            int index = changeListener.indexOf(this);
            // Nothing happens without a parent, or when this instruction's index in the parent is
            // a multiple of 4.
            if (index % 4 != 0) {
                MoveInstruction precedingMove = null;

                ChangeListener changeListener2 = this.getParent();
                if (changeListener2 != null) {
                    // The candidate is the graph element one position before this instruction;
                    // anything other than a MoveInstruction leaves precedingMove null.
                    int precedingIndex = this.position - 1;
                    Instruction2 precedingInstruction = (Instruction2) changeListener2.graph.elementAt(precedingIndex);
                    if (precedingInstruction instanceof MoveInstruction) {
                        precedingMove = (MoveInstruction) precedingInstruction;
                    }
                }

                if (precedingMove == null) {
                    // With no preceding move, a NOP is inserted at this instruction's own
                    // position.
                    changeListener.insertAt(false, this.position, Opcode.NOP.newInstruction());
                } else {
                    // A move that is no longer among the graph's members is left untouched and no
                    // batch is opened.
                    if (codeGraph.members.contains(precedingMove)) {
                        Object batch = codeGraph.startBatch();
                        Iterator it = IteratorFilters.ofType(precedingMove.users.iterator(), UseSite.class);
                        boolean usedInCatch = false;
                        if (it.hasNext()) {
                            // The iterator over the move's UseSite users is registered with the
                            // graph and released by finish(it, false) after the scan, whether or
                            // not a match stopped it early.
                            codeGraph.track(it);
                            int moveStart = precedingMove.getStart();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }

                                UseSite useSite = (UseSite) it.next();
                                CodeAddress codeAddress = (CodeAddress) useSite.owner.findAncestor(CodeAddress.class);
                                // Each use's offset is decoded from the block data of its nearest
                                // CodeAddress ancestor with Buffer2.decodeInt(4, ...); a use with
                                // no such ancestor counts as offset 0.
                                int codeUnitOffset = codeAddress != null ? Buffer2.decodeInt(4, codeAddress.getBlock().data) : 0;
                                // a use at or before the move's start stops the search
                                if (codeUnitOffset <= moveStart) {
                                    usedInCatch = true;
                                    break;
                                }
                            }

                            codeGraph.finish(it, false);
                        }

                        if (usedInCatch) {
                            Opcode nopOpcode = Opcode.NOP;
                            Instruction2 nop = null;
                            // Membership is checked again; if the move has left the members,
                            // nothing is replaced, but the batch is still finished.
                            if (codeGraph.members.contains(precedingMove)) {
                                nop = nopOpcode.newInstruction();

                                changeListener.replace(precedingMove, nop);
                            }
                            codeGraph.finish(batch, true);

                            MoveInstruction inst = (MoveInstruction) nop;
                        } else {
                            // The move's state is passed by transferTo to the element right after
                            // it, if one exists. The move is then removed from the graph and
                            // detached with a null parent and position -1 before the batch closes.
                            Instruction2 afterMove = (Instruction2) codeGraph.elementAt(precedingMove.position + 1);
                            if (afterMove != null) {
                                precedingMove.transferTo(afterMove);
                            }

                            codeGraph.remove(precedingMove);
                            precedingMove.setParent(null);
                            precedingMove.setPosition(-1);
                            codeGraph.finish(batch, true);
                        }
                    }
                }
            }
        }
    }
}
