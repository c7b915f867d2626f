/*
 * visitField parses a method's code item, whose layout matches the DEX format. The try count sits
 * at byte 6, the try items follow the 2-byte code units padded to four bytes, and the encoded
 * catch handler list comes after them. Handlers are decoded first into a map keyed by their byte
 * offset in that list, and each try item then looks up its handler by that offset. For each try
 * range, getOrCreateHandlerBlock yields one HandlerBlock per handler address; the block is shared
 * across ranges through an attribute on the target instruction and recorded in the method's
 * exceptionHandlers. The range's instructions then receive a sorted CatchAttribute, and the first
 * and last present instructions get TRY_ENTER and TRY_LEAVE.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the try/catch table of a method's code and marks the covered instructions with their catch handlers.
 */
public final class ExceptionTableBuilder extends NodeVisitor {

    static {
        LoggerFactory2.getLogger(ExceptionTableBuilder.class);
    }

    /**
     * Validates an address read from the table against the instruction array, so bad data fails
     * with RequiredFieldsException instead of an array index error.
     */
    private static int checkAddress(ItemEntry[] tjs, int address) {
        if (address < 0 || address >= tjs.length) {
            throw new RequiredFieldsException(f72.l(address, "Instruction address out of range: "));
        }
        return address;
    }

    /**
     * Returns the handler block at handlerStart for one catch type, or null when the existing
     * block's addCatchType returns true; in that case the caller leaves it out of the range's
     * list. An address with no instruction gets a synthetic NOP to carry the attribute. visitField
     * passes a null classInfo for the catch-all.
     */
    public static HandlerBlock getOrCreateHandlerBlock(MethodContext2 vm, ItemEntry[] tjs, int handlerStart, ClassInfo classInfo) {
        ItemEntry entry = tjs[handlerStart];
        if (entry != null) {
            HandlerAttribute hbi = (HandlerAttribute) entry.attributes.get(EmptyAnnotations.EXC_HANDLER);
            if (hbi != null) {
                HandlerBlock handlerBlock = hbi.block;
                // A block already exists at this address from an earlier try range, so the catch
                // type is added to it instead of creating a second block.
                if (handlerBlock.addCatchType(vm, classInfo)) {
                    return null;
                }
                return handlerBlock;
            }
        } else {
            entry = new ItemEntry(InsnType.NOP, 0);
            entry.offset = handlerStart;
            entry.addFlag(Change.SYNTHETIC);
            tjs[handlerStart] = entry;
        }

        HandlerBlock handlerBlock = new HandlerBlock(handlerStart);
        handlerBlock.addCatchType(vm, classInfo);
        // An empty exceptionHandlers is replaced by a new list before the first add.
        if (vm.exceptionHandlers.isEmpty()) {
            vm.exceptionHandlers = new ArrayList<>(2);
        }
        vm.exceptionHandlers.add(handlerBlock);

        // The attribute links the address to its block, which lets later try ranges that share
        // this handler find the block in the branch above.
        entry.addAttribute(new HandlerAttribute(handlerBlock));
        return handlerBlock;
    }

    @Override
    public final void visitField(MethodContext2 methodContext) {
        // Skipped methods get no try/catch marking.
        if (methodContext.skipped) return;

        final ItemEntry[] tjs = methodContext.instructions;
        DecodeCursor bm = methodContext.codeReader;
        InstructionReader reader = (InstructionReader) bm.reader;
        // Byte 6 of the code header holds the try count, and zero means the method has no try
        // items.
        reader.seek(6);
        final int exceptionTableOffset;
        if (reader.readUShort() == 0) {
            exceptionTableOffset = -1;
        } else {
            // the try items follow the instructions, aligned to four bytes
            int insnCount = bm.getInsnCount();
            // Instructions start at byte 16 and take 2 bytes each, with 2 padding bytes after an
            // odd count. For example, 5 instructions put the table at 16+10+2=28.
            exceptionTableOffset = insnCount * 2 + 16 + (insnCount % 2 == 1 ? 2 : 0);
        }
        final List<TryCatchBlock> blocks;
        if (exceptionTableOffset == -1) {
            blocks = Collections.emptyList();
        } else {
            InstructionReader countReader = (InstructionReader) bm.reader;
            countReader.seek(6);
            int exceptionCount = countReader.readUShort();
            InstructionReader cpReader = reader.copy();
            ByteBuffer bb = (ByteBuffer) reader.buffer;
            // Each try item takes 8 bytes, so this skips past them to the handler list. The list
            // is decoded first because try items refer to handlers by offset.
            reader.seek(exceptionCount * 8 + exceptionTableOffset);

            // Handler offsets in try items are counted from this point, the start of the list
            // including its count.
            final int start = bb.position();
            int numHandlers = Dialogs.readUleb(reader);
            // Every handler takes at least one byte, so a count above the remaining bytes cannot
            // be valid.
            if (numHandlers < 0 || numHandlers > bb.remaining()) {
                throw new RequiredFieldsException(f72.l(numHandlers, "Invalid catch handler count: "));
            }
            HashMap<Integer, CatchInfo> handlers = new HashMap<>(numHandlers);
            for (int i = 0; i < numHandlers; i++) {
                int offset = bb.position() - start;
                // A signed count: a positive n means n typed catches, while zero or a negative -n
                // means n typed catches followed by a catch-all address.
                int nchars = reader.readSignedLeb();
                int absChars = Math.abs(nchars);
                if (absChars < 0 || absChars > bb.remaining()) {
                    throw new RequiredFieldsException(f72.l(nchars, "Invalid catch type count: "));
                }
                int[] typeIndices = new int[absChars];
                String[] typeNames = new String[absChars];
                for (int j = 0; j < absChars; j++) {
                    // Each typed catch is a type index, resolved to a name through cpReader,
                    // followed by a handler address.
                    typeNames[j] = cpReader.getType(Dialogs.readUleb(reader));
                    typeIndices[j] = checkAddress(tjs, Dialogs.readUleb(reader));
                }
                final int catchAllType;
                if (nchars > 0) {
                    catchAllType = -1;
                } else {
                    // For example, a count of -2 reads two type/address pairs and then this
                    // catch-all address, while a count of 2 leaves catchAllType at -1.
                    catchAllType = checkAddress(tjs, Dialogs.readUleb(reader));
                }
                handlers.put(offset, new CatchInfo(catchAllType, typeNames, typeIndices));
            }
            // Returns to the try items now that every handler is in the map.
            reader.seek(exceptionTableOffset);
            blocks = new ArrayList(exceptionCount);
            for (int i = 0; i < exceptionCount; i++) {
                // A try item is a 4-byte start address, a 2-byte instruction count and a 2-byte
                // handler offset.
                int startPc = checkAddress(tjs, bb.getInt());
                int length = reader.readUShort();
                int offset = reader.readUShort();
                CatchInfo info = handlers.get(offset);
                if (info == null) {
                    throw new RequiredFieldsException(f72.l(offset, "Catch handler not found by byte offset: "));
                }

                // The end is inclusive, so a start of 4 with length 3 covers addresses 4 to 6.
                blocks.add(new TryCatchBlock(startPc, length + startPc - 1, info));
            }
        }
        if (!blocks.isEmpty()) {
            for (TryCatchBlock block : blocks) {
                CatchInfo info = block.catchInfo;
                final List<HandlerBlock> handlers;
                int handlerStart = block.start;
                {
                    int[] numerics = info.addresses;
                    int numEx = numerics.length;
                    String[] names = info.types;
                    handlers = new ArrayList<>(numEx);
                    EXC:
                    {
                        for (int i = 0; i < numEx; i++) {
                            int handlerSetIndex = numerics[i];
                            // Typed catches resolve their class by name against the parent class's
                            // root.
                            HandlerBlock newHandler = getOrCreateHandlerBlock(methodContext, tjs, handlerSetIndex, ClassInfo.fromName(methodContext.parentClass.root, names[i]));
                            if (newHandler != null) {
                                handlers.add(newHandler);
                            }
                        }

                        int catchAllType = info.catchAllAddress;
                        if (catchAllType >= 0) {
                            // The catch-all is registered with a null class.
                            HandlerBlock newHandler = getOrCreateHandlerBlock(methodContext, tjs, catchAllType, null);
                            if (newHandler != null) {
                                handlers.add(newHandler);
                            }
                        }

                        // With no new handler blocks, the range is left unmarked.
                        if (handlers.isEmpty()) {
                            break EXC;
                        }

                        // Sorted by the same key as the merged tables below, so every table keeps
                        // one order.
                        handlers.sort(Comparator.comparingInt(new KeyExtractors(4)));

                        CatchAttribute handlerSet = new CatchAttribute(handlers);

                        int endPc = block.end;
                        AttributeNode last = null;
                        boolean setEntry = false;
                        // Walks the covered addresses through nextOffset, which returns -1 after
                        // the last instruction; null slots are passed over.
                        for (int pc = handlerStart; pc <= endPc && pc < tjs.length; ) {
                            final AttributeNode tracker = tjs[pc];
                            if (tracker != null) {
                                final CatchAttribute old = (CatchAttribute) tracker.attributes.get(EmptyAnnotations.EXC_CATCH);
                                // An instruction already inside another try range keeps both sets
                                // of handlers. The old and new lists are concatenated and resorted
                                // into a new attribute.
                                if (old != null) {
                                    final List<HandlerBlock> oldTable = old.handlers;
                                    final int oldCount = oldTable.size();
                                    final List<HandlerBlock> newTable = handlerSet.handlers;
                                    final int newCount = newTable.size();
                                    final List<HandlerBlock> table;
                                    if (oldCount == 0 && newCount == 0) {
                                        table = Collections.emptyList();
                                    } else if (oldCount == 0) {
                                        table = newTable;
                                    } else if (newCount == 0) {
                                        table = oldTable;
                                    } else {
                                        table = new ArrayList<>(oldCount + newCount);
                                        table.addAll(oldTable);
                                        table.addAll(newTable);
                                    }
                                    table.sort(Comparator.comparingInt(new KeyExtractors(4)));
                                    tracker.addAttribute(new CatchAttribute(table));
                                } else {
                                    tracker.addAttribute(handlerSet);
                                }
                                // Only the first present instruction of the range is flagged
                                // TRY_ENTER, and last ends up holding the final one.
                                if (!setEntry) {
                                    tracker.addFlag(Change.TRY_ENTER);
                                    setEntry = true;
                                }
                                last = tracker;
                            }

                            pc = InsnArrays.nextOffset(tjs, pc);
                            if (pc == -1) break;
                        }

                        if (setEntry) {
                            last.addFlag(Change.TRY_LEAVE);
                        } else {
                            // no instruction in the range; mark the try start with a synthetic NOP
                            ItemEntry start = new ItemEntry(InsnType.NOP, 0);
                            start.offset = handlerStart;
                            start.addFlag(Change.SYNTHETIC);
                            tjs[handlerStart] = start;

                            start.addFlag(Change.TRY_ENTER);
                            start.addFlag(Change.TRY_LEAVE);
                            start.addAttribute(handlerSet);
                        }
                    }
                }
            }
        }
    }
}
