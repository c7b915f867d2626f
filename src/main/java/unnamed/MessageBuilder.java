/*
 * Builds BuiltMessage instances from mutable fields. create sets the defaults, mergeFromMessage
 * folds a message's present fields into the builder, and buildPartial takes a snapshot of the
 * builder as a new message, which c also checks for completeness. Builder and message use
 * different presence-bit layouts, because the builder also spends bits on its lists; buildPartial
 * compresses the layout and mergeFromMessage expands it. Lists are shared between builder and
 * messages and copied only before the builder appends, so appends here do not reach a list that a
 * built message already holds.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageBuilder extends t32 {
    /**
     * Builder bits 1, 2, 4, 8, 16, 64, 128, 2048, 4096, 8192, 4194304 and 8388608 mark a scalar or
     * nested field as set. Bits 32, 256, 512, 1024 and 16384 through 2097152 mark the matching
     * list as a private mutable ArrayList that this builder may append to.
     */
    public int bitField;
    public int flagsDefault;
    public int modeDefault;
    public int maxCount;
    public Option defaultOption;
    public int minCount;
    public List itemsList;
    public Option optionValue;
    public int valueCount;
    public List firstList;
    public List secondList;
    public List thirdList;
    public OptionList extraFields;
    public int fieldK;
    public int fieldL;
    public List listM;
    public List listN;
    public List listO;
    public List listP;
    public List listQ;
    public List listR;
    public List listS;
    public List listT;
    public Value primaryTag;
    public Value secondaryTag;

    /**
     * Returns a builder with no bits set. flagsDefault and modeDefault still hold non-zero
     * starting values, and buildPartial copies them into the message even while their presence
     * bits stay clear.
     */
    public static MessageBuilder create() {
        MessageBuilder builder = new MessageBuilder();
        builder.flagsDefault = 0x206;
        builder.modeDefault = 0x806;
        Option option = Option.DEFAULT_INSTANCE;
        builder.defaultOption = option;
        // Every list field starts on one shared immutable empty list with its mutable bit clear,
        // so nothing writes into it: a merge replaces an empty list outright instead of appending
        // to it.
        List empty = Collections.emptyList();
        builder.itemsList = empty;
        builder.optionValue = option;
        builder.firstList = empty;
        builder.secondList = empty;
        builder.thirdList = empty;
        builder.extraFields = OptionList.DEFAULT_INSTANCE;
        builder.listM = empty;
        builder.listN = empty;
        builder.listO = empty;
        builder.listP = empty;
        builder.listQ = empty;
        builder.listR = empty;
        builder.listS = empty;
        builder.listT = empty;
        Value value = Value.DEFAULT_INSTANCE;
        builder.primaryTag = value;
        builder.secondaryTag = value;
        return builder;
    }

    @Override
    public final l3 c() {
        // Builds first, then rejects an incomplete result with RequiredFieldsException.
        // buildPartial has already frozen this builder's lists either way.
        BuiltMessage partial = buildPartial();
        if (partial.isInitialized()) {
            return partial;
        }
        throw new RequiredFieldsException();
    }

    @Override
    public final Object clone() {
        // Copies by building a message from this builder and merging it into a fresh one. Because
        // buildPartial freezes the lists and merging into empty lists takes them as they are, both
        // builders then share the same unmodifiable lists, and each copies a list before appending
        // to it.
        MessageBuilder builder = create();
        builder.mergeFromMessage(buildPartial());
        return builder;
    }

    @Override
    public final MessageBuilderBase d(CodedReader reader, as1 extensions) {
        // If the parse throws lo2, its u value is cast to BuiltMessage and the finally block
        // merges it before the exception leaves this method. Any other failure leaves parsed null,
        // so nothing is merged. On success the whole parsed message is merged and the builder
        // itself is returned.
        BuiltMessage parsed = null;
        try {
            parsed = new BuiltMessage(reader, extensions);
        } catch (lo2 e) {
            parsed = (BuiltMessage) e.u;
            throw e;
        } finally {
            if (parsed != null) {
                mergeFromMessage(parsed);
            }
        }
        return this;
    }

    @Override
    public final MessageBuilderBase e(AbstractMessage2 other) {
        // The argument must be a BuiltMessage, or the cast throws ClassCastException.
        mergeFromMessage((BuiltMessage) other);
        return this;
    }

    /**
     * Copies every field into a new message whatever its presence bit, and gives the message its
     * own compressed presence bits. Each list whose mutable bit is set is wrapped as unmodifiable
     * and its bit cleared, so message and builder share one list that neither can change in place.
     */
    public final BuiltMessage buildPartial() {
        BuiltMessage result = new BuiltMessage(this);
        // Presence bits are read from this snapshot, while the list tests after itemsList read the
        // live bitField. Each test clears only its own bit, so it cannot affect a later test.
        int fromBits = bitField;
        int toBits = 0;
        if ((fromBits & 1) == 1) {
            toBits = 1;
        }
        result.flagsValue = flagsDefault;
        if ((fromBits & 2) == 2) {
            toBits |= 2;
        }
        result.modeValue = modeDefault;
        if ((fromBits & 4) == 4) {
            toBits |= 4;
        }
        result.maxCountValue = maxCount;
        if ((fromBits & 8) == 8) {
            toBits |= 8;
        }
        result.defaultOptionValue = defaultOption;
        if ((fromBits & 0x10) == 16) {
            toBits |= 0x10;
        }
        result.minCountValue = minCount;
        // Builder bit 32 is the mutable bit for itemsList, not a presence bit, so the message bits
        // shift from here on: builder 64 becomes 0x20 and builder 128 becomes 0x40.
        if ((fromBits & 0x20) == 32) {
            itemsList = Collections.unmodifiableList(itemsList);
            bitField &= -33;
        }
        result.itemsList = itemsList;
        if ((fromBits & 0x40) == 64) {
            toBits |= 0x20;
        }
        result.optionValue = optionValue;
        if ((fromBits & 0x80) == 128) {
            toBits |= 0x40;
        }
        result.valueCountValue = valueCount;
        if ((bitField & 256) == 256) {
            firstList = Collections.unmodifiableList(firstList);
            bitField &= -257;
        }
        result.firstList = firstList;
        if ((bitField & 512) == 512) {
            secondList = Collections.unmodifiableList(secondList);
            bitField &= -513;
        }
        result.secondList = secondList;
        if ((bitField & 1024) == 1024) {
            thirdList = Collections.unmodifiableList(thirdList);
            bitField &= -1025;
        }
        result.thirdList = thirdList;
        // The list bits 256, 512 and 1024 have no message counterpart, so builder bits 2048, 4096
        // and 8192 become message bits 0x80, 0x100 and 0x200.
        if ((fromBits & 2048) == 2048) {
            toBits |= 0x80;
        }
        result.extraFields = extraFields;
        if ((fromBits & 4096) == 4096) {
            toBits |= 0x100;
        }
        result.fieldKValue = fieldK;
        if ((fromBits & 8192) == 8192) {
            toBits |= 0x200;
        }
        result.fieldLValue = fieldL;
        if ((bitField & 16384) == 16384) {
            listM = Collections.unmodifiableList(listM);
            bitField &= -16385;
        }
        result.listM = listM;
        if ((bitField & 32768) == 32768) {
            listN = Collections.unmodifiableList(listN);
            bitField &= -32769;
        }
        result.listN = listN;
        if ((bitField & 65536) == 65536) {
            listO = Collections.unmodifiableList(listO);
            bitField &= -65537;
        }
        result.listO = listO;
        if ((bitField & 131072) == 131072) {
            listP = Collections.unmodifiableList(listP);
            bitField &= -131073;
        }
        result.listP = listP;
        if ((bitField & 262144) == 262144) {
            listQ = Collections.unmodifiableList(listQ);
            bitField &= -262145;
        }
        result.listQ = listQ;
        if ((bitField & 524288) == 524288) {
            listR = Collections.unmodifiableList(listR);
            bitField &= -524289;
        }
        result.listR = listR;
        if ((bitField & 1048576) == 1048576) {
            listS = Collections.unmodifiableList(listS);
            bitField &= -1048577;
        }
        result.listS = listS;
        if ((bitField & 2097152) == 2097152) {
            listT = Collections.unmodifiableList(listT);
            bitField &= -2097153;
        }
        result.listT = listT;
        // After the eight list bits from 16384 to 2097152, builder bits 4194304 and 8388608 become
        // message bits 0x400 and 0x800.
        if ((fromBits & 4194304) == 4194304) {
            toBits |= 0x400;
        }
        result.primaryTag = primaryTag;
        if ((fromBits & 8388608) == 8388608) {
            toBits |= 0x800;
        }
        result.secondaryTag = secondaryTag;
        // Example: builder bits 1 | 64 | 4096 = 4161 give message bits 1 | 0x20 | 0x100 = 289.
        result.bitField = toBits;
        return result;
    }

    /**
     * Reads presence from other's message-layout bits and sets the matching builder bits. Scalars
     * present in other overwrite, nested values present in other are taken or merged, and
     * non-empty lists are appended. A merge from the default instance returns at once and changes
     * nothing.
     */
    public final void mergeFromMessage(BuiltMessage other) {
        if (other == BuiltMessage.DEFAULT_INSTANCE) {
            return;
        }
        int bits = other.bitField;
        // The first five message bits, 1 to 16, are the same as the builder bits.
        if ((bits & 1) == 1) {
            int value = other.flagsValue;
            bitField |= 1;
            flagsDefault = value;
        }
        if ((bits & 2) == 2) {
            int value = other.modeValue;
            bitField |= 2;
            modeDefault = value;
        }
        if ((bits & 4) == 4) {
            int value = other.maxCountValue;
            bitField |= 4;
            maxCount = value;
        }
        if ((bits & 8) == 8) {
            Option value = other.defaultOptionValue;
            // Takes other's option when this builder has none set or holds the default instance.
            // Otherwise it merges the current option with other's through an OptionBuilder seeded
            // with the current one.
            if ((bitField & 8) != 8 || defaultOption == Option.DEFAULT_INSTANCE) {
                defaultOption = value;
            } else {
                OptionBuilder optionBuilder = Option.newBuilder(defaultOption);
                optionBuilder.mergeFrom(value);
                defaultOption = optionBuilder.buildPartial();
            }
            bitField |= 8;
        }
        if ((bits & 16) == 16) {
            int value = other.minCountValue;
            bitField |= 16;
            minCount = value;
        }
        // Lists merge by content, not by presence bits. An empty local list is replaced by other's
        // list itself, with its mutable bit cleared because it is shared. A non-empty list is
        // copied into a private ArrayList unless it is already private, then appended to. Example:
        // local [a] and other [b, c] give a private [a, b, c] and leave other's list untouched.
        if (!other.itemsList.isEmpty()) {
            if (itemsList.isEmpty()) {
                itemsList = other.itemsList;
                bitField &= -33;
            } else {
                if ((bitField & 32) != 32) {
                    itemsList = new ArrayList(itemsList);
                    bitField |= 32;
                }
                itemsList.addAll(other.itemsList);
            }
        }
        // Message bit 32 maps to builder bit 64 for optionValue, with the same take-or-merge rule
        // as defaultOption.
        if ((bits & 32) == 32) {
            Option value = other.optionValue;
            if ((bitField & 64) != 64 || optionValue == Option.DEFAULT_INSTANCE) {
                optionValue = value;
            } else {
                OptionBuilder optionBuilder = Option.newBuilder(optionValue);
                optionBuilder.mergeFrom(value);
                optionValue = optionBuilder.buildPartial();
            }
            bitField |= 64;
        }
        // Message bit 64 maps to builder bit 128.
        if ((bits & 64) == 64) {
            int value = other.valueCountValue;
            bitField |= 128;
            valueCount = value;
        }
        // firstList, secondList, thirdList and listM through listT follow the itemsList rule, each
        // with its own builder bit.
        if (!other.firstList.isEmpty()) {
            if (firstList.isEmpty()) {
                firstList = other.firstList;
                bitField &= -257;
            } else {
                if ((bitField & 256) != 256) {
                    firstList = new ArrayList(firstList);
                    bitField |= 256;
                }
                firstList.addAll(other.firstList);
            }
        }
        if (!other.secondList.isEmpty()) {
            if (secondList.isEmpty()) {
                secondList = other.secondList;
                bitField &= -513;
            } else {
                if ((bitField & 512) != 512) {
                    secondList = new ArrayList(secondList);
                    bitField |= 512;
                }
                secondList.addAll(other.secondList);
            }
        }
        if (!other.thirdList.isEmpty()) {
            if (thirdList.isEmpty()) {
                thirdList = other.thirdList;
                bitField &= -1025;
            } else {
                if ((bitField & 1024) != 1024) {
                    thirdList = new ArrayList(thirdList);
                    bitField |= 1024;
                }
                thirdList.addAll(other.thirdList);
            }
        }
        // Message bit 128 maps to builder bit 2048. When both sides hold extra fields, a fresh
        // OptionListBuilder merges the current value and then other's.
        if ((bits & 128) == 128) {
            OptionList value = other.extraFields;
            if ((bitField & 2048) != 2048 || extraFields == OptionList.DEFAULT_INSTANCE) {
                extraFields = value;
            } else {
                OptionListBuilder listBuilder = OptionListBuilder.create();
                listBuilder.mergeFrom(extraFields);
                listBuilder.mergeFrom(value);
                extraFields = listBuilder.buildPartial();
            }
            bitField |= 2048;
        }
        // Message bits 256 and 512 map to builder bits 4096 and 8192.
        if ((other.bitField & 256) == 256) {
            int value = other.fieldKValue;
            bitField |= 4096;
            fieldK = value;
        }
        if ((other.bitField & 512) == 512) {
            int value = other.fieldLValue;
            bitField |= 8192;
            fieldL = value;
        }
        if (!other.listM.isEmpty()) {
            if (listM.isEmpty()) {
                listM = other.listM;
                bitField &= -16385;
            } else {
                if ((bitField & 16384) != 16384) {
                    listM = new ArrayList(listM);
                    bitField |= 16384;
                }
                listM.addAll(other.listM);
            }
        }
        if (!other.listN.isEmpty()) {
            if (listN.isEmpty()) {
                listN = other.listN;
                bitField &= -32769;
            } else {
                if ((bitField & 32768) != 32768) {
                    listN = new ArrayList(listN);
                    bitField |= 32768;
                }
                listN.addAll(other.listN);
            }
        }
        if (!other.listO.isEmpty()) {
            if (listO.isEmpty()) {
                listO = other.listO;
                bitField &= -65537;
            } else {
                if ((bitField & 65536) != 65536) {
                    listO = new ArrayList(listO);
                    bitField |= 65536;
                }
                listO.addAll(other.listO);
            }
        }
        if (!other.listP.isEmpty()) {
            if (listP.isEmpty()) {
                listP = other.listP;
                bitField &= -131073;
            } else {
                if ((bitField & 131072) != 131072) {
                    listP = new ArrayList(listP);
                    bitField |= 131072;
                }
                listP.addAll(other.listP);
            }
        }
        if (!other.listQ.isEmpty()) {
            if (listQ.isEmpty()) {
                listQ = other.listQ;
                bitField &= -262145;
            } else {
                if ((bitField & 262144) != 262144) {
                    listQ = new ArrayList(listQ);
                    bitField |= 262144;
                }
                listQ.addAll(other.listQ);
            }
        }
        if (!other.listR.isEmpty()) {
            if (listR.isEmpty()) {
                listR = other.listR;
                bitField &= -524289;
            } else {
                if ((bitField & 524288) != 524288) {
                    listR = new ArrayList(listR);
                    bitField |= 524288;
                }
                listR.addAll(other.listR);
            }
        }
        if (!other.listS.isEmpty()) {
            if (listS.isEmpty()) {
                listS = other.listS;
                bitField &= -1048577;
            } else {
                if ((bitField & 1048576) != 1048576) {
                    listS = new ArrayList(listS);
                    bitField |= 1048576;
                }
                listS.addAll(other.listS);
            }
        }
        if (!other.listT.isEmpty()) {
            if (listT.isEmpty()) {
                listT = other.listT;
                bitField &= -2097153;
            } else {
                if ((bitField & 2097152) != 2097152) {
                    listT = new ArrayList(listT);
                    bitField |= 2097152;
                }
                listT.addAll(other.listT);
            }
        }
        // Message bits 1024 and 2048 map to builder bits 4194304 and 8388608. To merge two tags, a
        // new ValueBuilder gets an empty entries list before it takes the current tag and then
        // other's.
        if ((other.bitField & 1024) == 1024) {
            Value value = other.primaryTag;
            if ((bitField & 4194304) != 4194304 || primaryTag == Value.DEFAULT_INSTANCE) {
                primaryTag = value;
            } else {
                ValueBuilder valueBuilder = new ValueBuilder(0);
                valueBuilder.entries = Collections.emptyList();
                valueBuilder.mergeFrom(primaryTag);
                valueBuilder.mergeFrom(value);
                primaryTag = valueBuilder.buildPartial();
            }
            bitField |= 4194304;
        }
        if ((other.bitField & 2048) == 2048) {
            Value value = other.secondaryTag;
            if ((bitField & 8388608) != 8388608 || secondaryTag == Value.DEFAULT_INSTANCE) {
                secondaryTag = value;
            } else {
                ValueBuilder valueBuilder = new ValueBuilder(0);
                valueBuilder.entries = Collections.emptyList();
                valueBuilder.mergeFrom(secondaryTag);
                valueBuilder.mergeFrom(value);
                secondaryTag = valueBuilder.buildPartial();
            }
            bitField |= 8388608;
        }
        f(other);
        u = u.b(other.unknownFields);
    }
}
