/*
 * Writes one method's bytecode into code while interning the constants it needs in a shared
 * SymbolTable. The constant-using visit methods look up or add a pool entry, through the table's
 * reusable key symbols or its add helpers, and append a new entry's bytes to
 * symbolTable.constantPool on a miss. They then write an opcode followed by the entry's index.
 * visitJumpInsn and resolve work as a pair: a jump to an unresolved label leaves a placeholder and
 * records where it sits, and resolve later patches each recorded placeholder with the distance
 * from its jump. Constructing an emitter also appends it to the table's list of emitters.
 */
package unnamed;

public final class CodeEmitter {
    public final SymbolTable symbolTable;
    public final ByteBufferStream code = new ByteBufferStream();
    public int maxStack;
    public int maxLocals;
    public int[] exceptionTypes;
    public CodeEmitter next;
    public final int ownerIndex;
    public final int descIndex;
    public int exceptionCount;

    public CodeEmitter(SymbolTable symbolTable, String str, String str2, String[] strArr) {
        // Appends this emitter to the table's singly linked list: head is set only for the first
        // emitter, and later ones are chained through the old tail's next.
        if (symbolTable.head == null) {
            symbolTable.head = this;
        } else {
            symbolTable.tail.next = this;
        }
        symbolTable.tail = this;
        this.symbolTable = symbolTable;
        this.ownerIndex = symbolTable.addUtf8(str);
        this.descIndex = symbolTable.addUtf8(str2);
        // A null or empty array leaves exceptionTypes null and exceptionCount at zero.
        if (strArr != null && strArr.length > 0) {
            this.exceptionCount = strArr.length;
            this.exceptionTypes = new int[this.exceptionCount];

            for (int i = 0; i < this.exceptionCount; ++i) {
                this.exceptionTypes[i] = symbolTable.addClass(strArr[i]).index;
            }
        }
    }

    public final void visitFieldInsn(String str, int i, String str2, String str3) {
        SymbolTable symbolTable = this.symbolTable;
        // memberKey is a scratch key shared with visitMethodInsn, refilled here with tag 9 before
        // each lookup.
        Symbol key = symbolTable.memberKey;
        key.set(str, 9, str2, str3);
        Symbol symbol = symbolTable.find(key);
        // On a miss the class and name-and-type entries are interned first, then the reference
        // bytes are appended and the new symbol takes the next symbolCount as its index.
        if (symbol == null) {
            byte b = 9;
            int classIndex = symbolTable.addClass(str).index;
            int typeIndex = symbolTable.addNameAndType(str2, str3).index;
            ByteBufferStream cp = symbolTable.constantPool;
            cp.putUint24(b, classIndex);
            cp.putShort(typeIndex);
            symbolTable.add(symbol = new Symbol(symbolTable.symbolCount++, key));
        }
        this.code.putUint24(i, symbol.index);
    }

    public final void emitOpcode(int i) {
        this.code.putByte(i);
    }

    public final void visitIincInsn(int i, int i2) {
        this.code.putBytePair(i, i2);
    }

    public final void visitJumpInsn(int i, Label label) {
        // A label already resolved (flag bit 2) lying more than 32768 bytes before the jump is
        // reported and nothing is written.
        if ((2 & label.flags) != 0 && label.bytecodeOffset - this.code.position < -32768) {
            Logger2.reportError();
        } else {
            ByteBufferStream byteBufferStream = this.code;
            byteBufferStream.putByte(i);
            int bytePos = byteBufferStream.position;
            int elOffset = bytePos - 1;
            boolean isWide = i == 200;
            boolean isBackward = (2 & label.flags) != 0;
            // An unresolved label records the opcode position and the operand position, tagged
            // 0x20000000 for a four-byte operand or 0x10000000 for two bytes; resolve overwrites
            // the -1 written here.
            if (!isBackward) {
                if (isWide) {
                    label.addForwardRef(elOffset, bytePos, 536870912);
                    byteBufferStream.putInt(-1);
                } else {
                    label.addForwardRef(elOffset, bytePos, 268435456);
                    byteBufferStream.putShort(-1);
                }
            } else {
                // Backward jump, measured from the opcode byte: a label at 10 and an opcode at 40
                // give an operand of -30.
                int offset = label.bytecodeOffset;
                if (isWide) {
                    byteBufferStream.putInt(offset - elOffset);
                } else {
                    byteBufferStream.putShort(offset - elOffset);
                }
            }
        }
    }

    public final void resolve(Label label) {
        ByteBufferStream byteBufferStream = this.code;
        int i;
        int bytePos;
        bytePos = byteBufferStream.position;
        byte[] byteArray = byteBufferStream.data;
        // Setting flag 2 and the offset here makes later visitJumpInsn calls for this label take
        // the direct backward path.
        label.flags |= 2;
        label.bytecodeOffset = bytePos;
        i = 0;

        while (i < label.forwardRefCount) {
            int index = ((int[]) label.forwardRefs)[i++];
            int elOffset = ((int[]) label.forwardRefs)[i++];
            // the low 28 bits hold the patch position, the high bits the reference size
            int pos = elOffset & 0xfffffff;
            // Example: jump opcode at 10 with its operand at 11, label resolved at 50; 40 is
            // written big-endian as 0x00 0x28 into bytes 11 and 12.
            int i4 = bytePos - index;
            if ((elOffset & 0xf0000000) == 0x10000000) {
                byteArray[pos] = (byte) (i4 >>> 8);
                byteArray[pos + 1] = (byte) i4;
            } else {
                byteArray[pos] = (byte) (i4 >>> 24);
                byteArray[pos + 1] = (byte) (i4 >>> 16);
                byteArray[pos + 2] = (byte) (i4 >>> 8);
                byteArray[pos + 3] = (byte) i4;
            }
        }
    }

    public final void visitLdcInsn(Object obj) {
        SymbolTable symbolTable = this.symbolTable;
        ByteBufferStream cp = symbolTable.constantPool;
        Symbol cachedSymbol = symbolTable.constantSymbol;
        Object sym;
        if (obj instanceof Integer) {
            int tag = ((Integer) obj).intValue();
            cachedSymbol.tag = 3;
            cachedSymbol.value = tag;
            // The mask keeps the hash non-negative: for Integer.MAX_VALUE, 3 + value wraps to
            // 0x80000002 and masks to 2.
            cachedSymbol.hashCode = 0x7fffffff & (3 + tag);
            sym = symbolTable.find(cachedSymbol);
            if (sym == null) {
                cp.putByte(3);
                cp.putInt(tag);
                symbolTable.add((Symbol) (sym = new Symbol(symbolTable.symbolCount++, cachedSymbol)));
            }
        } else if (obj instanceof String) {
            String str = (String) obj;
            cachedSymbol = symbolTable.stringKey;
            cachedSymbol.set(str, 8, null, null);
            sym = symbolTable.find(cachedSymbol);
            if (sym == null) {
                byte b = 8;
                int index = symbolTable.addUtf8(str);
                cp.putUint24(b, index);
                symbolTable.add((Symbol) (sym = new Symbol(symbolTable.symbolCount++, cachedSymbol)));
            }
        } else if (obj instanceof TypeDescriptor) {
            TypeDescriptor td = (TypeDescriptor) obj;
            int length = td.length;
            int offset = td.offset;
            int sort = td.sort;
            char[] chars = td.chars;
            // Both branches build the same string, so the sort does not change the class entry.
            sym = symbolTable.addClass((sort == 10) ? new String(chars, offset, length) : new String(chars, offset, length));
        } else {
            Logger3.reportInvalid(StringConcat.concat("value ", obj));
            return;
        }

        int s = ((Symbol) sym).index;
        int offset = ((Symbol) sym).tag;
        ByteBufferStream byteBufferStream = this.code;
        // Tags 5 and 6 use opcode 20 with a two-byte index. Other entries use 19 with two bytes
        // when the index is 256 or more (300 gives 19, 0x01, 0x2C), and 18 with one byte
        // otherwise.
        if (offset != 5 && offset != 6) {
            int elOffset = s;
            if (elOffset >= 256) {
                byteBufferStream.putUint24(19, elOffset);
            } else {
                byteBufferStream.putBytePair(18, elOffset);
            }
        } else {
            int pos = s;
            byteBufferStream.putUint24(20, pos);
        }
    }

    public final void visitMethodInsn(String owner, int opcode, String methodName, String methodDesc) {
        boolean isInterface = opcode == 185;
        SymbolTable symbolTable = this.symbolTable;
        // Interface calls are interned under tag 11 and others under 10, so one owner, name and
        // descriptor can yield two entries.
        int refKind = isInterface ? 11 : 10;
        Symbol key = symbolTable.memberKey;
        key.set(owner, refKind, methodName, methodDesc);
        Symbol sym = symbolTable.find(key);
        if (sym == null) {
            int classIndex = symbolTable.addClass(owner).index;
            int typeIndex = symbolTable.addNameAndType(methodName, methodDesc).index;
            ByteBufferStream cp = symbolTable.constantPool;
            cp.putUint24(refKind, classIndex);
            cp.putShort(typeIndex);
            symbolTable.add(sym = new Symbol(symbolTable.symbolCount++, key));
        }

        int s = sym.index;
        int argumentSizes = sym.value;
        ByteBufferStream byteBufferStream = this.code;
        if (!isInterface) {
            byteBufferStream.putUint24(opcode, s);
        } else {
            // sym.value caches the packed slot count; slots starts at 1, so a packed value is at
            // least 4 and 0 can only mean not yet computed.
            if (argumentSizes == 0) {
                // count argument slots (receiver included) and the return size from the descriptor
                int k = 1;
                int slots = 1;
                while (true) {
                    char paramType = methodDesc.charAt(k++);
                    if (paramType == ')') {
                        char returnType = methodDesc.charAt(k);
                        int returnSize = returnType == 'V' ? 0 : (returnType == 'D' || returnType == 'J') ? 2 : 1;
                        // Example: (IJLjava/lang/String;)V gives slots 1 + 1 + 2 + 1 = 5 and
                        // return size 0, stored as 20.
                        argumentSizes = (slots << 2) | returnSize;
                        sym.value = argumentSizes;
                        break;
                    }
                    // An array takes one slot whatever its element type; the inner loops only skip
                    // the dimension marks and any class name up to ';'.
                    if (paramType == '[') {
                        while (methodDesc.charAt(k) == '[') {
                            ++k;
                        }
                        if (methodDesc.charAt(k++) == 'L') {
                            while (methodDesc.charAt(k++) != ';') {
                            }
                        }
                        ++slots;
                    } else if (paramType == 'L') {
                        while (methodDesc.charAt(k++) != ';') {
                        }
                        ++slots;
                    } else if (paramType != 'D' && paramType != 'J') {
                        ++slots;
                    } else {
                        slots += 2;
                    }
                }
            }

            byteBufferStream.putUint24(185, s);
            // The shifted value is the slot count byte, 5 in the example above, followed by a zero
            // byte.
            int i3 = argumentSizes >> 2;
            byteBufferStream.putBytePair(i3, 0);
        }
    }

    public final void visitTypeInsn(int i, String str) {
        Symbol sym = this.symbolTable.addClass(str);
        int index = sym.index;
        this.code.putUint24(i, index);
    }

    public final void visitVarInsn(int i, int i2) {
        ByteBufferStream byteBufferStream = this.code;
        // Slots 0 to 3 use single-byte forms, loads 26 + 4 × (i - 21) + slot and stores 59 + 4 ×
        // (i - 54) + slot: i = 21 with slot 2 gives 28, and i = 54 with slot 1 gives 60. Opcode
        // 169 never takes this form.
        if (i2 < 4 && i != 169) {
            boolean isLoad = i < 54;
            byteBufferStream.putByte(((!isLoad ? (i - 54 << 2) + 59 : (i - 21 << 2) + 26) + i2));
        } else if (i2 >= 256) {
            byteBufferStream.putByte(196);
            byteBufferStream.putUint24(i, i2);
        } else {
            byteBufferStream.putBytePair(i, i2);
        }
    }
}
