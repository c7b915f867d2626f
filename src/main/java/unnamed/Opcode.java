/*
 * Defines a fixed set of instruction opcodes, each pairing a numeric code, a printable name, a
 * size, an optional kind of referenced item and a format object that builds instruction instances.
 * The static initializer fills four arrays: the main table indexed by code, three payload
 * pseudo-opcodes, and two lists of alternates whose codes repeat main-table codes. It then indexes
 * every entry by name in one map. byCode resolves a number through the main table or the payload
 * list, while fromReader reads a token from an InstructionReader and resolves it through the name
 * map.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Every instance field is final and set only by the constructor, so an opcode's code, name, size,
 * kind and format object stay fixed once it is built. The class meets InstructionLike through get
 * and Printable through print.
 */
public final class Opcode implements InstructionLike, Printable {

    /**
     * Indexed directly by code, so each filled slot must hold the opcode whose code equals its
     * index. The static block fills every slot except 0x3e through 0x43 and 0x79 through 0x7a,
     * which stay null and make byCode return null. The size of 256 covers codes 0x00 to 0xff.
     */
    public static final Opcode[] BY_CODE = new Opcode[256];
    /**
     * Sized exactly for the three payload pseudo-opcodes. Their codes lie above 0xff, so they
     * cannot sit in BY_CODE, and byCode scans this array instead.
     */
    public static final Opcode[] PAYLOADS = new Opcode[3];
    /**
     * Holds twelve alternates whose codes repeat codes already used in BY_CODE. byCode answers
     * every code up to 0xff from BY_CODE, so these entries are found only through BY_NAME. The
     * length must equal the number of assignments: an extra assignment throws during class
     * initialization, and an unfilled slot would make the name loop dereference null.
     */
    public static final Opcode[] EXTENDED = new Opcode[12];
    /**
     * One more alternate for code 0xf0. With it, 0xf0 names three opcodes: one in BY_CODE, one in
     * EXTENDED and this one.
     */
    public static final Opcode[] SPECIAL = new Opcode[1];
    /**
     * Maps each opcode name to its opcode across all four arrays. It is a raw HashMap, so values
     * come back as Object and fromReader casts them. Keys match by exact String equality, so
     * lookups are case-sensitive.
     */
    public static final HashMap BY_NAME = new HashMap();

    /**
     * Used as the BY_NAME key and written by both print and toString.
     */
    public final String name;
    /**
     * Lies in 0x00 to 0xff for table opcodes and is 0x100, 0x200 or 0x300 for payloads. It is not
     * unique, because EXTENDED and SPECIAL entries repeat codes used in BY_CODE.
     */
    public final int code;

    // Count of bytes output by this instruction.
    public final int codeUnits;

    /**
     * Tells which kind of item the instruction refers to: STRING, TYPE, FIELD, METHOD or
     * METHOD_HANDLE in the tables below. It is null for opcodes built with the four-argument
     * constructor, such as the move, compare and arithmetic groups.
     */
    public final ItemKind kind;

    /**
     * Every opcode in the tables receives one. The instances come from several format classes, and
     * get relies on this object to produce instructions.
     */
    public final InsetsHolder format;

    /**
     * These blank final constants get their values inside the static initializer, which Java
     * requires to assign each exactly once. Each one is also stored into its table, so the
     * constant and the table slot hold the same instance.
     */
    public static final Opcode NOP;

    public static final Opcode CONST_4;
    public static final Opcode CONST_16;
    public static final Opcode CONST;
    public static final Opcode CONST_HIGH16;
    public static final Opcode CONST_WIDE_16;
    public static final Opcode CONST_WIDE_32;

    public static final Opcode CONST_WIDE;
    public static final Opcode CONST_WIDE_HIGH16;
    public static final Opcode CONST_STRING;
    public static final Opcode CONST_STRING_JUMBO;
    public static final Opcode CONST_CLASS;

    public static final Opcode FILLED_NEW_ARRAY;
    public static final Opcode FILLED_NEW_ARRAY_RANGE;

    /**
     * Unlike most constants above, this one takes the byte-and-int OffsetFormat constructor. The
     * same shape is used for const-wide/32, const-wide, const-wide/high16, the two switch opcodes
     * and two of the payloads.
     */
    public static final Opcode FILL_ARRAY_DATA;

    public static final Opcode GOTO_16;
    public static final Opcode GOTO_32;

    public static final Opcode PACKED_SWITCH;
    public static final Opcode SPARSE_SWITCH;

    /**
     * The two switch payloads and ARRAY_DATA have codeUnits of -1, because their size is not fixed
     * by the opcode.
     */
    public static final Opcode PACKED_SWITCH_PAYLOAD;
    public static final Opcode SPARSE_SWITCH_PAYLOAD;
    public static final Opcode ARRAY_DATA;

    /**
     * Constructs an instance.
     *
     * @param code the opcode number
     * @param codeUnits the size in bytes of the instruction, or {@code -1} for payloads
     * @param name   non-{@code null}; the printable name of the instruction
     * @param kind   {@code null-ok}; the kind of item the instruction refers to
     * @param format non-{@code null}; opcode format to use
     */
    public Opcode(int code, int codeUnits, String name, ItemKind kind, InsetsHolder format) {
        // Values are stored as given, without checks. A null format is accepted here, but get on
        // that opcode would then throw NullPointerException.
        this.code = code;
        this.codeUnits = codeUnits;
        this.name = name;
        this.kind = kind;
        this.format = format;
    }

    /**
     * Constructs an instance.
     *
     * @param code the opcode number
     * @param codeUnits the size in bytes of the instruction, or {@code -1} for payloads
     * @param name   {@code non-null}; the printable name of the instruction
     * @param format {@code non-null}; opcode format to use
     */
    public Opcode(int code, int codeUnits, String name, InsetsHolder format) {
        // Passes a null kind on to the main constructor, for opcodes that refer to no item.
        this(code, codeUnits, name, null, format);
    }

    /**
     * Asks the format object for an instruction and casts the result to Instruction2. If the
     * format yields another type, the cast throws ClassCastException. The opcode keeps no state
     * for this, so each call simply delegates.
     */
    @Override
    public final Instruction2 get() {
        return (Instruction2) format.get();
    }

    /**
     * Writes the name and then a single space, so whatever the writer receives next is already
     * separated from the name. Either write can throw IOException from the writer.
     */
    @Override
    public final void print(CodeWriter writer) throws IOException {
        writer.write(name);
        writer.writeChar(' ');
    }

    /**
     * Returns the bare name, without the trailing space that print adds.
     */
    @Override
    public final String toString() {
        return name;
    }

    static {

        // Opcodes are created in ascending code order, group by group. byCode returns a slot's
        // content without comparing codes, so the number given to each constructor must equal the
        // index it is stored at.
        NOP = new Opcode(0, 2, "nop",
                new OffsetFormat((byte) 0, 5));

        // NOP is built first as a named constant and then stored, so NOP and BY_CODE[0x00] are one
        // object.
        BY_CODE[0x00] = NOP;

        //
        // Range: 0x01..0x12
        //

        BY_CODE[0x01] = new Opcode(0x01, 2, "move",
                new RegisterFormat(1, 2));
        // Sizes in this group grow with the register width: move is 2, move/from16 is 4 and
        // move/16 is 6. The wide and object variants repeat the same pattern.
        BY_CODE[0x02] = new Opcode(0x02, 4, "move/from16",
                new RegisterFormat(2, 11));
        BY_CODE[0x03] = new Opcode(0x03, 6, "move/16",
                new RegisterFormat(3, 13));
        BY_CODE[0x04] = new Opcode(0x04, 2, "move-wide",
                new RegisterFormat(4, 2));
        BY_CODE[0x05] = new Opcode(0x05, 4, "move-wide/from16",
                new RegisterFormat(5, 11));
        BY_CODE[0x06] = new Opcode(0x06, 6, "move-wide/16",
                new RegisterFormat(6, 13));
        BY_CODE[0x07] = new Opcode(0x07, 2, "move-object",
                new RegisterFormat(7, 2));
        BY_CODE[0x08] = new Opcode(0x08, 4, "move-object/from16",
                new RegisterFormat(8, 11));
        BY_CODE[0x09] = new Opcode(0x09, 6, "move-object/16",
                new RegisterFormat(9, 13));
        // The four move-result forms all use MoveResultFormat and all have size 2.
        BY_CODE[0x0a] = new Opcode(0x0a, 2, "move-result",
                new MoveResultFormat(10));
        BY_CODE[0x0b] = new Opcode(0x0b, 2, "move-result-wide",
                new MoveResultFormat(11));
        BY_CODE[0x0c] = new Opcode(0x0c, 2, "move-result-object",
                new MoveResultFormat(12));
        BY_CODE[0x0d] = new Opcode(0x0d, 2, "move-exception",
                new MoveResultFormat(13));
        // return-void takes RegisterFormat with a second argument of 0, and the value-returning
        // forms that follow take 1.
        BY_CODE[0x0e] = new Opcode(0x0e, 2, "return-void",
                new RegisterFormat(14, 0));
        BY_CODE[0x0f] = new Opcode(0x0f, 2, "return",
                new RegisterFormat(15, 1));
        BY_CODE[0x10] = new Opcode(0x10, 2, "return-wide",
                new RegisterFormat(16, 1));
        BY_CODE[0x11] = new Opcode(0x11, 2, "return-object",
                new RegisterFormat(17, 1));

        // CONST_4 and several later constants use the one-argument RegisterFormat constructor
        // instead of the two-argument one used by the move group.
        CONST_4 = new Opcode(0x12, 2, "const/4",
                new RegisterFormat(25));

        BY_CODE[0x12] = CONST_4;

        //
        // Range: 0x13..0x1c
        //
        CONST_16 = new Opcode(0x13, 4, "const/16",
                new RegisterFormat(23));

        BY_CODE[0x13] = CONST_16;
        CONST = new Opcode(0x14, 6, "const",
                new RegisterFormat(26));

        BY_CODE[0x14] = CONST;
        CONST_HIGH16 = new Opcode(0x15, 4, "const/high16",
                new RegisterFormat(24));

        BY_CODE[0x15] = CONST_HIGH16;
        // The wide constants widen in size: const-wide/16 is 4, const-wide/32 is 6 and const-wide
        // is 10. const-wide is the largest size in any table.
        CONST_WIDE_16 = new Opcode(0x16, 4, "const-wide/16",
                new RegisterFormat(29));

        BY_CODE[0x16] = CONST_WIDE_16;
        CONST_WIDE_32 = new Opcode(0x17, 6, "const-wide/32",
                new OffsetFormat((byte) 0, 0));

        BY_CODE[0x17] = CONST_WIDE_32;
        CONST_WIDE = new Opcode(0x18, 10, "const-wide",
                new OffsetFormat((byte) 0, 1));

        BY_CODE[0x18] = CONST_WIDE;
        CONST_WIDE_HIGH16 = new Opcode(0x19, 4, "const-wide/high16",
                new OffsetFormat((byte) 0, 2));

        BY_CODE[0x19] = CONST_WIDE_HIGH16;
        // const-string and const-string/jumbo both carry ItemKind.STRING but differ in size, 4
        // against 6. Code that chooses between them must respect that size difference.
        CONST_STRING = new Opcode(0x1a, 4, "const-string", ItemKind.STRING,
                new RegisterFormat(27));

        BY_CODE[0x1a] = CONST_STRING;
        CONST_STRING_JUMBO = new Opcode(0x1b, 6, "const-string/jumbo", ItemKind.STRING,
                new RegisterFormat(28));

        BY_CODE[0x1b] = CONST_STRING_JUMBO;
        // const-class is the first opcode here tagged ItemKind.TYPE. check-cast, instance-of,
        // new-instance, new-array and both filled-new-array forms share that kind.
        CONST_CLASS = new Opcode(0x1c, 4, "const-class", ItemKind.TYPE,
                new RegisterFormat(28, 4));

        BY_CODE[0x1c] = CONST_CLASS;

        //
        // Range: 0x1d..0x20
        //

        BY_CODE[0x1d] = new Opcode(0x1d, 2, "monitor-enter",
                new RegisterFormat(29, 1));
        // The monitor pair and throw take RegisterFormat with a second argument of 1 and a size of
        // 2.
        BY_CODE[0x1e] = new Opcode(0x1e, 2, "monitor-exit",
                new RegisterFormat(30, 1));
        BY_CODE[0x1f] = new Opcode(0x1f, 4, "check-cast", ItemKind.TYPE,
                new RegisterFormat(31, 4));
        BY_CODE[0x20] = new Opcode(0x20, 4, "instance-of", ItemKind.TYPE,
                new RegisterFormat(32, 7));

        //
        // Range: 0x21..0x26
        //

        BY_CODE[0x21] = new Opcode(0x21, 2, "array-length",
                new RegisterFormat(33, 2));
        BY_CODE[0x22] = new Opcode(0x22, 4, "new-instance", ItemKind.TYPE,
                new RegisterFormat(34, 4));
        BY_CODE[0x23] = new Opcode(0x23, 4, "new-array", ItemKind.TYPE,
                new RegisterFormat(35, 7));
        // Both filled-new-array forms are sized 6 and differ only in their format arguments, 14
        // against 17. The invoke groups below use the same two arguments for plain and range
        // forms.
        FILLED_NEW_ARRAY = new Opcode(0x24, 6, "filled-new-array", ItemKind.TYPE,
                new RegisterFormat(36, 14));

        BY_CODE[0x24] = FILLED_NEW_ARRAY;
        FILLED_NEW_ARRAY_RANGE = new Opcode(0x25, 6, "filled-new-array/range", ItemKind.TYPE,
                new RegisterFormat(37, 17));

        BY_CODE[0x25] = FILLED_NEW_ARRAY_RANGE;
        // fill-array-data is sized 6 and keeps a named constant, so the payload ARRAY_DATA below
        // is a separate opcode with its own code.
        FILL_ARRAY_DATA = new Opcode(0x26, 6, "fill-array-data",
                new OffsetFormat((byte) 0, 3));

        BY_CODE[0x26] = FILL_ARRAY_DATA;

        //
        // Range: 0x27
        //

        BY_CODE[0x27] = new Opcode(0x27, 2, "throw",
                new RegisterFormat(39, 1));

        //
        // Range: 0x28..0x2c
        //
        BY_CODE[0x28] = new Opcode(0x28, 2, "goto",
                new OffsetFormat(40));
        // The three goto forms grow by two bytes each, 2, 4 and 6, and all use the one-argument
        // OffsetFormat constructor.
        GOTO_16 = new Opcode(0x29, 4, "goto/16",
                new OffsetFormat(41));

        BY_CODE[0x29] = GOTO_16;
        GOTO_32 = new Opcode(0x2a, 6, "goto/32",
                new OffsetFormat(42));

        BY_CODE[0x2a] = GOTO_32;
        // Both switch opcodes are sized 6. The matching payload pseudo-opcodes come later, with
        // codes 0x100 and 0x200.
        PACKED_SWITCH = new Opcode(0x2b, 6, "packed-switch",
                new OffsetFormat((byte) 0, 6));

        BY_CODE[0x2b] = PACKED_SWITCH;
        SPARSE_SWITCH = new Opcode(0x2c, 6, "sparse-switch",
                new OffsetFormat((byte) 0, 8));

        BY_CODE[0x2c] = SPARSE_SWITCH;

        //
        // Range: 0x2d..0x31
        //

        BY_CODE[0x2d] = new Opcode(0x2d, 4, "cmpl-float",
                new RegisterFormat(45, 12));
        // All five compare opcodes share format argument 12 and size 4, the same as the
        // three-register arithmetic group further down.
        BY_CODE[0x2e] = new Opcode(0x2e, 4, "cmpg-float",
                new RegisterFormat(46, 12));
        BY_CODE[0x2f] = new Opcode(0x2f, 4, "cmpl-double",
                new RegisterFormat(47, 12));
        BY_CODE[0x30] = new Opcode(0x30, 4, "cmpg-double",
                new RegisterFormat(48, 12));
        BY_CODE[0x31] = new Opcode(0x31, 4, "cmp-long",
                new RegisterFormat(49, 12));

        //
        // Range: 0x32..0x37
        //

        BY_CODE[0x32] = new Opcode(0x32, 4, "if-eq",
                new RegisterFormat(50, 10));
        // The two-register conditional branches share format argument 10. The zero-compare
        // branches below share argument 5, and both groups are sized 4.
        BY_CODE[0x33] = new Opcode(0x33, 4, "if-ne",
                new RegisterFormat(51, 10));
        BY_CODE[0x34] = new Opcode(0x34, 4, "if-lt",
                new RegisterFormat(52, 10));
        BY_CODE[0x35] = new Opcode(0x35, 4, "if-ge",
                new RegisterFormat(53, 10));
        BY_CODE[0x36] = new Opcode(0x36, 4, "if-gt",
                new RegisterFormat(54, 10));
        BY_CODE[0x37] = new Opcode(0x37, 4, "if-le",
                new RegisterFormat(55, 10));

        //
        // Range: 0x38..0x3d
        //

        BY_CODE[0x38] = new Opcode(0x38, 4, "if-eqz",
                new RegisterFormat(56, 5));
        BY_CODE[0x39] = new Opcode(0x39, 4, "if-nez",
                new RegisterFormat(57, 5));
        BY_CODE[0x3a] = new Opcode(0x3a, 4, "if-ltz",
                new RegisterFormat(58, 5));
        BY_CODE[0x3b] = new Opcode(0x3b, 4, "if-gez",
                new RegisterFormat(59, 5));
        BY_CODE[0x3c] = new Opcode(0x3c, 4, "if-gtz",
                new RegisterFormat(60, 5));
        BY_CODE[0x3d] = new Opcode(0x3d, 4, "if-lez",
                new RegisterFormat(61, 5));

        //
        // Range: 0x44..0x51
        //

        BY_CODE[0x44] = new Opcode(0x44, 4, "aget",
                new RegisterFormat(68, 12));
        // The aget group uses RegisterFormat, while the aput group below uses FixedWidthEncoder at
        // the same size of 4. Get and put halves of the array group are therefore not
        // interchangeable.
        BY_CODE[0x45] = new Opcode(0x45, 4, "aget-wide",
                new RegisterFormat(69, 12));
        BY_CODE[0x46] = new Opcode(0x46, 4, "aget-object",
                new RegisterFormat(70, 12));
        BY_CODE[0x47] = new Opcode(0x47, 4, "aget-boolean",
                new RegisterFormat(71, 12));
        BY_CODE[0x48] = new Opcode(0x48, 4, "aget-byte",
                new RegisterFormat(72, 12));
        BY_CODE[0x49] = new Opcode(0x49, 4, "aget-char",
                new RegisterFormat(73, 12));
        BY_CODE[0x4a] = new Opcode(0x4a, 4, "aget-short",
                new RegisterFormat(74, 12));
        BY_CODE[0x4b] = new Opcode(0x4b, 4, "aput",
                new FixedWidthEncoder(75));
        BY_CODE[0x4c] = new Opcode(0x4c, 4, "aput-wide",
                new FixedWidthEncoder(76));
        BY_CODE[0x4d] = new Opcode(0x4d, 4, "aput-object",
                new FixedWidthEncoder(77));
        BY_CODE[0x4e] = new Opcode(0x4e, 4, "aput-boolean",
                new FixedWidthEncoder(78));
        BY_CODE[0x4f] = new Opcode(0x4f, 4, "aput-byte",
                new FixedWidthEncoder(79));
        BY_CODE[0x50] = new Opcode(0x50, 4, "aput-char",
                new FixedWidthEncoder(80));
        BY_CODE[0x51] = new Opcode(0x51, 4, "aput-short",
                new FixedWidthEncoder(81));

        //
        // Range: 0x52..0x5f
        //

        BY_CODE[0x52] = new Opcode(0x52, 4, "iget", ItemKind.FIELD,
                new RegisterFormat(82, 7));
        // Instance field reads use RegisterFormat with argument 7 and the FIELD kind. The matching
        // writes use InstancePutFormat.
        BY_CODE[0x53] = new Opcode(0x53, 4, "iget-wide", ItemKind.FIELD,
                new RegisterFormat(83, 7));
        BY_CODE[0x54] = new Opcode(0x54, 4, "iget-object", ItemKind.FIELD,
                new RegisterFormat(84, 7));
        BY_CODE[0x55] = new Opcode(0x55, 4, "iget-boolean", ItemKind.FIELD,
                new RegisterFormat(85, 7));
        BY_CODE[0x56] = new Opcode(0x56, 4, "iget-byte", ItemKind.FIELD,
                new RegisterFormat(86, 7));
        BY_CODE[0x57] = new Opcode(0x57, 4, "iget-char", ItemKind.FIELD,
                new RegisterFormat(87, 7));
        BY_CODE[0x58] = new Opcode(0x58, 4, "iget-short", ItemKind.FIELD,
                new RegisterFormat(88, 7));
        // Instance field writes switch to InstancePutFormat but keep size 4 and ItemKind.FIELD.
        BY_CODE[0x59] = new Opcode(0x59, 4, "iput", ItemKind.FIELD,
                new InstancePutFormat(89));
        BY_CODE[0x5a] = new Opcode(0x5a, 4, "iput-wide", ItemKind.FIELD,
                new InstancePutFormat(90));
        BY_CODE[0x5b] = new Opcode(0x5b, 4, "iput-object", ItemKind.FIELD,
                new InstancePutFormat(91));
        BY_CODE[0x5c] = new Opcode(0x5c, 4, "iput-boolean", ItemKind.FIELD,
                new InstancePutFormat(92));
        BY_CODE[0x5d] = new Opcode(0x5d, 4, "iput-byte", ItemKind.FIELD,
                new InstancePutFormat(93));
        BY_CODE[0x5e] = new Opcode(0x5e, 4, "iput-char", ItemKind.FIELD,
                new InstancePutFormat(94));
        BY_CODE[0x5f] = new Opcode(0x5f, 4, "iput-short", ItemKind.FIELD,
                new InstancePutFormat(95));

        //
        // Range: 0x60..0x6d
        //

        BY_CODE[0x60] = new Opcode(0x60, 4, "sget", ItemKind.FIELD,
                new RegisterFormat(96, 4));
        // Static field reads share format argument 4 with the TYPE-referencing opcodes such as
        // new-instance. Static writes use StaticPutFormat.
        BY_CODE[0x61] = new Opcode(0x61, 4, "sget-wide", ItemKind.FIELD,
                new RegisterFormat(97, 4));
        BY_CODE[0x62] = new Opcode(0x62, 4, "sget-object", ItemKind.FIELD,
                new RegisterFormat(98, 4));
        BY_CODE[0x63] = new Opcode(0x63, 4, "sget-boolean", ItemKind.FIELD,
                new RegisterFormat(99, 4));
        BY_CODE[0x64] = new Opcode(0x64, 4, "sget-byte", ItemKind.FIELD,
                new RegisterFormat(100, 4));
        BY_CODE[0x65] = new Opcode(0x65, 4, "sget-char", ItemKind.FIELD,
                new RegisterFormat(101, 4));
        BY_CODE[0x66] = new Opcode(0x66, 4, "sget-short", ItemKind.FIELD,
                new RegisterFormat(102, 4));
        BY_CODE[0x67] = new Opcode(0x67, 4, "sput", ItemKind.FIELD,
                new StaticPutFormat(103));
        BY_CODE[0x68] = new Opcode(0x68, 4, "sput-wide", ItemKind.FIELD,
                new StaticPutFormat(104));
        BY_CODE[0x69] = new Opcode(0x69, 4, "sput-object", ItemKind.FIELD,
                new StaticPutFormat(105));
        BY_CODE[0x6a] = new Opcode(0x6a, 4, "sput-boolean", ItemKind.FIELD,
                new StaticPutFormat(106));
        BY_CODE[0x6b] = new Opcode(0x6b, 4, "sput-byte", ItemKind.FIELD,
                new StaticPutFormat(107));
        BY_CODE[0x6c] = new Opcode(0x6c, 4, "sput-char", ItemKind.FIELD,
                new StaticPutFormat(108));
        BY_CODE[0x6d] = new Opcode(0x6d, 4, "sput-short", ItemKind.FIELD,
                new StaticPutFormat(109));

        //
        // Range: 0x6e..0x72
        //

        BY_CODE[0x6e] = new Opcode(0x6e, 6, "invoke-virtual", ItemKind.METHOD,
                new RegisterFormat(110, 14));
        // Every invoke form is sized 6 and tagged ItemKind.METHOD. The plain forms take format
        // argument 14, and the range forms at 0x74 onward take 17.
        BY_CODE[0x6f] = new Opcode(0x6f, 6, "invoke-super", ItemKind.METHOD,
                new RegisterFormat(111, 14));
        BY_CODE[0x70] = new Opcode(0x70, 6, "invoke-direct", ItemKind.METHOD,
                new RegisterFormat(112, 14));
        BY_CODE[0x71] = new Opcode(0x71, 6, "invoke-static", ItemKind.METHOD,
                new RegisterFormat(113, 14));
        BY_CODE[0x72] = new Opcode(0x72, 6, "invoke-interface", ItemKind.METHOD,
                new RegisterFormat(114, 14));

        //
        // Range: 0x73
        //

        BY_CODE[0x73] = new Opcode(0x73, 2, "return-void-no-barrier",
                new RegisterFormat(115, 0));

        //
        // Range: 0x74..0x78
        //

        BY_CODE[0x74] = new Opcode(0x74, 6, "invoke-virtual/range", ItemKind.METHOD,
                new RegisterFormat(116, 17));
        // The range variants keep the same size as the plain invokes and change only the format
        // argument.
        BY_CODE[0x75] = new Opcode(0x75, 6, "invoke-super/range", ItemKind.METHOD,
                new RegisterFormat(117, 17));
        BY_CODE[0x76] = new Opcode(0x76, 6, "invoke-direct/range", ItemKind.METHOD,
                new RegisterFormat(118, 17));
        BY_CODE[0x77] = new Opcode(0x77, 6, "invoke-static/range", ItemKind.METHOD,
                new RegisterFormat(119, 17));
        BY_CODE[0x78] = new Opcode(0x78, 6, "invoke-interface/range", ItemKind.METHOD,
                new RegisterFormat(120, 17));

        //
        // Range: 0x7b..0x8f
        //

        BY_CODE[0x7b] = new Opcode(0x7b, 2, "neg-int",
                new RegisterFormat(123, 2));
        // The unary and conversion group is entirely size 2 with format argument 2, so none of
        // these entries differ except in code and name.
        BY_CODE[0x7c] = new Opcode(0x7c, 2, "not-int",
                new RegisterFormat(124, 2));
        BY_CODE[0x7d] = new Opcode(0x7d, 2, "neg-long",
                new RegisterFormat(125, 2));
        BY_CODE[0x7e] = new Opcode(0x7e, 2, "not-long",
                new RegisterFormat(126, 2));
        BY_CODE[0x7f] = new Opcode(0x7f, 2, "neg-float",
                new RegisterFormat(127, 2));
        BY_CODE[0x80] = new Opcode(0x80, 2, "neg-double",
                new RegisterFormat(128, 2));
        BY_CODE[0x81] = new Opcode(0x81, 2, "int-to-long",
                new RegisterFormat(129, 2));
        BY_CODE[0x82] = new Opcode(0x82, 2, "int-to-float",
                new RegisterFormat(130, 2));
        BY_CODE[0x83] = new Opcode(0x83, 2, "int-to-double",
                new RegisterFormat(131, 2));
        BY_CODE[0x84] = new Opcode(0x84, 2, "long-to-int",
                new RegisterFormat(132, 2));
        BY_CODE[0x85] = new Opcode(0x85, 2, "long-to-float",
                new RegisterFormat(133, 2));
        BY_CODE[0x86] = new Opcode(0x86, 2, "long-to-double",
                new RegisterFormat(134, 2));
        BY_CODE[0x87] = new Opcode(0x87, 2, "float-to-int",
                new RegisterFormat(135, 2));
        BY_CODE[0x88] = new Opcode(0x88, 2, "float-to-long",
                new RegisterFormat(136, 2));
        BY_CODE[0x89] = new Opcode(0x89, 2, "float-to-double",
                new RegisterFormat(137, 2));
        BY_CODE[0x8a] = new Opcode(0x8a, 2, "double-to-int",
                new RegisterFormat(138, 2));
        BY_CODE[0x8b] = new Opcode(0x8b, 2, "double-to-long",
                new RegisterFormat(139, 2));
        BY_CODE[0x8c] = new Opcode(0x8c, 2, "double-to-float",
                new RegisterFormat(140, 2));
        BY_CODE[0x8d] = new Opcode(0x8d, 2, "int-to-byte",
                new RegisterFormat(141, 2));
        BY_CODE[0x8e] = new Opcode(0x8e, 2, "int-to-char",
                new RegisterFormat(142, 2));
        BY_CODE[0x8f] = new Opcode(0x8f, 2, "int-to-short",
                new RegisterFormat(143, 2));

        //
        // Range: 0x90..0xaf
        //

        BY_CODE[0x90] = new Opcode(0x90, 4, "add-int",
                new RegisterFormat(144, 12));
        // The three-register arithmetic forms are all size 4 with argument 12. Their /2addr
        // counterparts at 0xb0 onward shrink to size 2.
        BY_CODE[0x91] = new Opcode(0x91, 4, "sub-int",
                new RegisterFormat(145, 12));
        BY_CODE[0x92] = new Opcode(0x92, 4, "mul-int",
                new RegisterFormat(146, 12));
        BY_CODE[0x93] = new Opcode(0x93, 4, "div-int",
                new RegisterFormat(147, 12));
        BY_CODE[0x94] = new Opcode(0x94, 4, "rem-int",
                new RegisterFormat(148, 12));
        BY_CODE[0x95] = new Opcode(0x95, 4, "and-int",
                new RegisterFormat(149, 12));
        BY_CODE[0x96] = new Opcode(0x96, 4, "or-int",
                new RegisterFormat(150, 12));
        BY_CODE[0x97] = new Opcode(0x97, 4, "xor-int",
                new RegisterFormat(151, 12));
        BY_CODE[0x98] = new Opcode(0x98, 4, "shl-int",
                new RegisterFormat(152, 12));
        BY_CODE[0x99] = new Opcode(0x99, 4, "shr-int",
                new RegisterFormat(153, 12));
        BY_CODE[0x9a] = new Opcode(0x9a, 4, "ushr-int",
                new RegisterFormat(154, 12));
        BY_CODE[0x9b] = new Opcode(0x9b, 4, "add-long",
                new RegisterFormat(155, 12));
        BY_CODE[0x9c] = new Opcode(0x9c, 4, "sub-long",
                new RegisterFormat(156, 12));
        BY_CODE[0x9d] = new Opcode(0x9d, 4, "mul-long",
                new RegisterFormat(157, 12));
        BY_CODE[0x9e] = new Opcode(0x9e, 4, "div-long",
                new RegisterFormat(158, 12));
        BY_CODE[0x9f] = new Opcode(0x9f, 4, "rem-long",
                new RegisterFormat(159, 12));
        BY_CODE[0xa0] = new Opcode(0xa0, 4, "and-long",
                new RegisterFormat(160, 12));
        BY_CODE[0xa1] = new Opcode(0xa1, 4, "or-long",
                new RegisterFormat(161, 12));
        BY_CODE[0xa2] = new Opcode(0xa2, 4, "xor-long",
                new RegisterFormat(162, 12));
        BY_CODE[0xa3] = new Opcode(0xa3, 4, "shl-long",
                new RegisterFormat(163, 12));
        BY_CODE[0xa4] = new Opcode(0xa4, 4, "shr-long",
                new RegisterFormat(164, 12));
        BY_CODE[0xa5] = new Opcode(0xa5, 4, "ushr-long",
                new RegisterFormat(165, 12));
        BY_CODE[0xa6] = new Opcode(0xa6, 4, "add-float",
                new RegisterFormat(166, 12));
        BY_CODE[0xa7] = new Opcode(0xa7, 4, "sub-float",
                new RegisterFormat(167, 12));
        BY_CODE[0xa8] = new Opcode(0xa8, 4, "mul-float",
                new RegisterFormat(168, 12));
        BY_CODE[0xa9] = new Opcode(0xa9, 4, "div-float",
                new RegisterFormat(169, 12));
        BY_CODE[0xaa] = new Opcode(0xaa, 4, "rem-float",
                new RegisterFormat(170, 12));
        BY_CODE[0xab] = new Opcode(0xab, 4, "add-double",
                new RegisterFormat(171, 12));
        BY_CODE[0xac] = new Opcode(0xac, 4, "sub-double",
                new RegisterFormat(172, 12));
        BY_CODE[0xad] = new Opcode(0xad, 4, "mul-double",
                new RegisterFormat(173, 12));
        BY_CODE[0xae] = new Opcode(0xae, 4, "div-double",
                new RegisterFormat(174, 12));
        BY_CODE[0xaf] = new Opcode(0xaf, 4, "rem-double",
                new RegisterFormat(175, 12));

        //
        // Range: 0xb0..0xcf
        //

        BY_CODE[0xb0] = new Opcode(0xb0, 2, "add-int/2addr",
                new RegisterFormat(176, 2));
        // Each /2addr code is the matching three-register code plus 0x20. For example, add-int is
        // 0x90 and add-int/2addr is 0xb0.
        BY_CODE[0xb1] = new Opcode(0xb1, 2, "sub-int/2addr",
                new RegisterFormat(177, 2));
        BY_CODE[0xb2] = new Opcode(0xb2, 2, "mul-int/2addr",
                new RegisterFormat(178, 2));
        BY_CODE[0xb3] = new Opcode(0xb3, 2, "div-int/2addr",
                new RegisterFormat(179, 2));
        BY_CODE[0xb4] = new Opcode(0xb4, 2, "rem-int/2addr",
                new RegisterFormat(180, 2));
        BY_CODE[0xb5] = new Opcode(0xb5, 2, "and-int/2addr",
                new RegisterFormat(181, 2));
        BY_CODE[0xb6] = new Opcode(0xb6, 2, "or-int/2addr",
                new RegisterFormat(182, 2));
        BY_CODE[0xb7] = new Opcode(0xb7, 2, "xor-int/2addr",
                new RegisterFormat(183, 2));
        BY_CODE[0xb8] = new Opcode(0xb8, 2, "shl-int/2addr",
                new RegisterFormat(184, 2));
        BY_CODE[0xb9] = new Opcode(0xb9, 2, "shr-int/2addr",
                new RegisterFormat(185, 2));
        BY_CODE[0xba] = new Opcode(0xba, 2, "ushr-int/2addr",
                new RegisterFormat(186, 2));
        BY_CODE[0xbb] = new Opcode(0xbb, 2, "add-long/2addr",
                new RegisterFormat(187, 2));
        BY_CODE[0xbc] = new Opcode(0xbc, 2, "sub-long/2addr",
                new RegisterFormat(188, 2));
        BY_CODE[0xbd] = new Opcode(0xbd, 2, "mul-long/2addr",
                new RegisterFormat(189, 2));
        BY_CODE[0xbe] = new Opcode(0xbe, 2, "div-long/2addr",
                new RegisterFormat(190, 2));
        BY_CODE[0xbf] = new Opcode(0xbf, 2, "rem-long/2addr",
                new RegisterFormat(191, 2));
        BY_CODE[0xc0] = new Opcode(0xc0, 2, "and-long/2addr",
                new RegisterFormat(192, 2));
        BY_CODE[0xc1] = new Opcode(0xc1, 2, "or-long/2addr",
                new RegisterFormat(193, 2));
        BY_CODE[0xc2] = new Opcode(0xc2, 2, "xor-long/2addr",
                new RegisterFormat(194, 2));
        BY_CODE[0xc3] = new Opcode(0xc3, 2, "shl-long/2addr",
                new RegisterFormat(195, 2));
        BY_CODE[0xc4] = new Opcode(0xc4, 2, "shr-long/2addr",
                new RegisterFormat(196, 2));
        BY_CODE[0xc5] = new Opcode(0xc5, 2, "ushr-long/2addr",
                new RegisterFormat(197, 2));
        BY_CODE[0xc6] = new Opcode(0xc6, 2, "add-float/2addr",
                new RegisterFormat(198, 2));
        BY_CODE[0xc7] = new Opcode(0xc7, 2, "sub-float/2addr",
                new RegisterFormat(199, 2));
        BY_CODE[0xc8] = new Opcode(0xc8, 2, "mul-float/2addr",
                new RegisterFormat(200, 2));
        BY_CODE[0xc9] = new Opcode(0xc9, 2, "div-float/2addr",
                new RegisterFormat(201, 2));
        BY_CODE[0xca] = new Opcode(0xca, 2, "rem-float/2addr",
                new RegisterFormat(202, 2));
        BY_CODE[0xcb] = new Opcode(0xcb, 2, "add-double/2addr",
                new RegisterFormat(203, 2));
        BY_CODE[0xcc] = new Opcode(0xcc, 2, "sub-double/2addr",
                new RegisterFormat(204, 2));
        BY_CODE[0xcd] = new Opcode(0xcd, 2, "mul-double/2addr",
                new RegisterFormat(205, 2));
        BY_CODE[0xce] = new Opcode(0xce, 2, "div-double/2addr",
                new RegisterFormat(206, 2));
        BY_CODE[0xcf] = new Opcode(0xcf, 2, "rem-double/2addr",
                new RegisterFormat(207, 2));

        //
        // Range: 0xd0..0xd7
        //

        BY_CODE[0xd0] = new Opcode(0xd0, 4, "add-int/lit16",
                new RegisterFormat(208, 9));
        // The /lit16 group uses format argument 9 and the /lit8 group uses 6. Both are size 4, so
        // the literal width does not change the size recorded here.
        BY_CODE[0xd1] = new Opcode(0xd1, 4, "rsub-int",
                new RegisterFormat(209, 9));
        BY_CODE[0xd2] = new Opcode(0xd2, 4, "mul-int/lit16",
                new RegisterFormat(210, 9));
        BY_CODE[0xd3] = new Opcode(0xd3, 4, "div-int/lit16",
                new RegisterFormat(211, 9));
        BY_CODE[0xd4] = new Opcode(0xd4, 4, "rem-int/lit16",
                new RegisterFormat(212, 9));
        BY_CODE[0xd5] = new Opcode(0xd5, 4, "and-int/lit16",
                new RegisterFormat(213, 9));
        BY_CODE[0xd6] = new Opcode(0xd6, 4, "or-int/lit16",
                new RegisterFormat(214, 9));
        BY_CODE[0xd7] = new Opcode(0xd7, 4, "xor-int/lit16",
                new RegisterFormat(215, 9));

        //
        // Range: 0xd8..0xe2
        //

        BY_CODE[0xd8] = new Opcode(0xd8, 4, "add-int/lit8",
                new RegisterFormat(216, 6));
        BY_CODE[0xd9] = new Opcode(0xd9, 4, "rsub-int/lit8",
                new RegisterFormat(217, 6));
        BY_CODE[0xda] = new Opcode(0xda, 4, "mul-int/lit8",
                new RegisterFormat(218, 6));
        BY_CODE[0xdb] = new Opcode(0xdb, 4, "div-int/lit8",
                new RegisterFormat(219, 6));
        BY_CODE[0xdc] = new Opcode(0xdc, 4, "rem-int/lit8",
                new RegisterFormat(220, 6));
        BY_CODE[0xdd] = new Opcode(0xdd, 4, "and-int/lit8",
                new RegisterFormat(221, 6));
        BY_CODE[0xde] = new Opcode(0xde, 4, "or-int/lit8",
                new RegisterFormat(222, 6));
        BY_CODE[0xdf] = new Opcode(0xdf, 4, "xor-int/lit8",
                new RegisterFormat(223, 6));
        BY_CODE[0xe0] = new Opcode(0xe0, 4, "shl-int/lit8",
                new RegisterFormat(224, 6));
        BY_CODE[0xe1] = new Opcode(0xe1, 4, "shr-int/lit8",
                new RegisterFormat(225, 6));
        BY_CODE[0xe2] = new Opcode(0xe2, 4, "ushr-int/lit8",
                new RegisterFormat(226, 6));

        //
        // Range: 0xe3..0xff
        //

        BY_CODE[0xe3] = new Opcode(0xe3, 4, "iget-volatile", ItemKind.FIELD,
                new RegisterFormat(227, 7));
        // Volatile field opcodes follow the same format split as the ordinary ones: RegisterFormat
        // for reads, InstancePutFormat or StaticPutFormat for writes.
        BY_CODE[0xe4] = new Opcode(0xe4, 4, "iput-volatile", ItemKind.FIELD,
                new InstancePutFormat(228));
        BY_CODE[0xe5] = new Opcode(0xe5, 4, "sget-volatile", ItemKind.FIELD,
                new RegisterFormat(229, 4));
        BY_CODE[0xe6] = new Opcode(0xe6, 4, "sput-volatile", ItemKind.FIELD,
                new StaticPutFormat(230));
        BY_CODE[0xe7] = new Opcode(0xe7, 4, "iget-object-volatile", ItemKind.FIELD,
                new RegisterFormat(231, 7));
        BY_CODE[0xe8] = new Opcode(0xe8, 4, "iget-wide-volatile", ItemKind.FIELD,
                new RegisterFormat(232, 7));
        BY_CODE[0xe9] = new Opcode(0xe9, 4, "iput-wide-volatile", ItemKind.FIELD,
                new InstancePutFormat(233));
        BY_CODE[0xea] = new Opcode(0xea, 4, "sget-wide-volatile", ItemKind.FIELD,
                new RegisterFormat(234, 4));
        BY_CODE[0xeb] = new Opcode(0xeb, 4, "sput-wide-volatile", ItemKind.FIELD,
                new StaticPutFormat(235));
        // The codes from 0xeb to 0xfe are reused by EXTENDED and SPECIAL. For example, 0xeb here
        // is sput-wide-volatile, while EXTENDED[0] has the same code and the name
        // iput-boolean-quick. byCode(0xeb) yields this entry.
        BY_CODE[0xec] = new Opcode(0xec, 4, "iput-byte-quick", ItemKind.FIELD,
                new QuickFieldFormat(236));
        BY_CODE[0xed] = new Opcode(0xed, 4, "throw-verification-error",
                new RegisterFormat(3));
        // Both execute-inline forms are sized 6 and use one-argument RegisterFormat constructors,
        // with no item kind.
        BY_CODE[0xee] = new Opcode(0xee, 6, "execute-inline",
                new RegisterFormat(15));
        BY_CODE[0xef] = new Opcode(0xef, 6, "execute-inline/range",
                new RegisterFormat(18));
        BY_CODE[0xf0] = new Opcode(0xf0, 6, "invoke-direct-empty", ItemKind.METHOD,
                new RegisterFormat(240, 14));
        BY_CODE[0xf1] = new Opcode(0xf1, 2, "return-void-barrier",
                new RegisterFormat(241, 0));
        // The quick field reads take format argument 8. The quick writes that follow use
        // QuickFieldFormat.
        BY_CODE[0xf2] = new Opcode(0xf2, 4, "iget-quick", ItemKind.FIELD,
                new RegisterFormat(242, 8));
        BY_CODE[0xf3] = new Opcode(0xf3, 4, "iget-wide-quick", ItemKind.FIELD,
                new RegisterFormat(243, 8));
        BY_CODE[0xf4] = new Opcode(0xf4, 4, "iget-object-quick", ItemKind.FIELD,
                new RegisterFormat(244, 8));
        BY_CODE[0xf5] = new Opcode(0xf5, 4, "iput-quick", ItemKind.FIELD,
                new QuickFieldFormat(245));
        BY_CODE[0xf6] = new Opcode(0xf6, 4, "iput-wide-quick", ItemKind.FIELD,
                new QuickFieldFormat(246));
        BY_CODE[0xf7] = new Opcode(0xf7, 4, "iput-object-quick", ItemKind.FIELD,
                new QuickFieldFormat(247));
        // The quick invoke forms take format arguments 16 and 19 instead of the 14 and 17 used by
        // ordinary invokes.
        BY_CODE[0xf8] = new Opcode(0xf8, 6, "invoke-virtual-quick", ItemKind.METHOD,
                new RegisterFormat(248, 16));
        BY_CODE[0xf9] = new Opcode(0xf9, 6, "invoke-virtual-quick/range", ItemKind.METHOD,
                new RegisterFormat(249, 19));
        BY_CODE[0xfa] = new Opcode(0xfa, 6, "invoke-super-quick", ItemKind.METHOD,
                new RegisterFormat(250, 16));
        BY_CODE[0xfb] = new Opcode(0xfb, 6, "invoke-super-quick/range", ItemKind.METHOD,
                new RegisterFormat(251, 19));
        BY_CODE[0xfc] = new Opcode(0xfc, 4, "iput-object-volatile", ItemKind.FIELD,
                new InstancePutFormat(252));
        BY_CODE[0xfd] = new Opcode(0xfd, 4, "sget-object-volatile", ItemKind.FIELD,
                new RegisterFormat(253, 4));
        BY_CODE[0xfe] = new Opcode(0xfe, 4, "sput-object-volatile", ItemKind.FIELD,
                new StaticPutFormat(254));
        // const-method-type fills 0xff, the last index BY_CODE can hold. Any code above it must go
        // in another array.
        BY_CODE[0xff] = new Opcode(0xff, 4, "const-method-type", ItemKind.METHOD,
                new RegisterFormat(255, 4));

        //
        // Payload pseudo-opcodes: 0x100, 0x200, 0x300
        //

        PACKED_SWITCH_PAYLOAD = new Opcode(0x100, -1, "packed-switch-payload",
                new OffsetFormat((byte) 0, 7));

        // Payload codes are distinct, so the order in which byCode scans this array does not
        // change its result.
        PAYLOADS[0] = PACKED_SWITCH_PAYLOAD;

        SPARSE_SWITCH_PAYLOAD = new Opcode(0x200, -1, "sparse-switch-payload",
                new OffsetFormat((byte) 0, 9));

        PAYLOADS[1] = SPARSE_SWITCH_PAYLOAD;

        // ARRAY_DATA uses RegisterFormat, unlike the two switch payloads, which use OffsetFormat.
        ARRAY_DATA = new Opcode(0x300, -1, "array-data",
                new RegisterFormat(22));

        PAYLOADS[2] = ARRAY_DATA;

        //
        // Alternate opcodes that reuse codes from the table above;
        // only reachable by name
        //

        EXTENDED[0] = new Opcode(0xeb, 4, "iput-boolean-quick", ItemKind.FIELD,
                new QuickFieldFormat(235));
        // These alternates differ from the BY_CODE entry with the same code in name, and often in
        // size or format. For example, 0xee here is iput-short-quick sized 4, while BY_CODE[0xee]
        // is execute-inline sized 6.
        EXTENDED[1] = new Opcode(0xed, 4, "iput-char-quick", ItemKind.FIELD,
                new QuickFieldFormat(237));
        EXTENDED[2] = new Opcode(0xee, 4, "iput-short-quick", ItemKind.FIELD,
                new QuickFieldFormat(238));
        EXTENDED[3] = new Opcode(0xef, 4, "iget-boolean-quick", ItemKind.FIELD,
                new RegisterFormat(239, 8));
        // invoke-object-init/range shares code 0xf0 with invoke-direct-empty in BY_CODE and with
        // SPECIAL[0].
        EXTENDED[4] = new Opcode(0xf0, 6, "invoke-object-init/range", ItemKind.METHOD,
                new RegisterFormat(240, 17));
        EXTENDED[5] = new Opcode(0xf1, 4, "iget-char-quick", ItemKind.FIELD,
                new RegisterFormat(241, 8));
        EXTENDED[6] = new Opcode(0xf2, 4, "iget-short-quick", ItemKind.FIELD,
                new RegisterFormat(242, 8));
        // The two invoke-polymorphic entries are the only opcodes sized 8.
        EXTENDED[7] = new Opcode(0xfa, 8, "invoke-polymorphic", ItemKind.METHOD,
                new RegisterFormat(20));
        EXTENDED[8] = new Opcode(0xfb, 8, "invoke-polymorphic/range", ItemKind.METHOD,
                new RegisterFormat(21));
        // The invoke-custom pair reuses format arguments 14 and 17 from the ordinary invoke
        // groups.
        EXTENDED[9] = new Opcode(0xfc, 6, "invoke-custom", ItemKind.METHOD,
                new RegisterFormat(252, 14));
        EXTENDED[10] = new Opcode(0xfd, 6, "invoke-custom/range", ItemKind.METHOD,
                new RegisterFormat(253, 17));
        // The only opcode tagged ItemKind.METHOD_HANDLE.
        EXTENDED[11] = new Opcode(0xfe, 4, "const-method-handle", ItemKind.METHOD_HANDLE,
                new RegisterFormat(254, 4));

        //
        // A further alternate for code 0xf0
        //
        SPECIAL[0] = new Opcode(0xf0, 4, "iget-byte-quick", ItemKind.FIELD,
                new RegisterFormat(240, 8));

        //
        // Now make the name to opcode map
        //
        for (int i = 0; i < 256; i++) {
            // Skips the eight empty code slots, so the map gets one entry per filled code.
            Opcode opcode = BY_CODE[i];
            if (opcode != null) {
                // A later put with the same name would replace an earlier one. Every name across
                // the four arrays is distinct, so the map ends with 248 plus 16 entries, which is
                // 264.
                BY_NAME.put(opcode.name, opcode);
            }
        }

        // There is no null check here or in the two loops below. Every slot of PAYLOADS, EXTENDED
        // and SPECIAL must be filled, or reading opcode.name throws.
        for (Opcode opcode : PAYLOADS) {
            BY_NAME.put(opcode.name, opcode);
        }

        // Alternates enter the map after the main table. This makes them reachable by name even
        // though byCode never returns them.
        for (Opcode opcode : EXTENDED) {
            BY_NAME.put(opcode.name, opcode);
        }

        // SPECIAL is added last, so if it ever repeated a name, its entry would take that name in
        // the map.
        for (Opcode opcode : SPECIAL) {
            BY_NAME.put(opcode.name, opcode);
        }
    }

    /**
     * Skips whitespace and then inspects the next value without consuming it. Only a first value
     * among the listed cases leads to a lookup; any other returns null. The token runs from
     * reader.pos to the position findTokenEnd reports. When encode is true, readString supplies
     * the name. Otherwise the bytes are copied by absolute index from the source, which must be a
     * ByteBufferStream or the cast fails, and decoded as UTF-8.
     */
    public static Opcode fromReader(InstructionReader reader, boolean encode) {
        reader.skipWhitespace();

        // only tokens starting with a letter that begins some opcode name are looked up
        switch (reader.peek()) {
            case 0x61:
            case 0x63:
            case 0x64:
            case 0x65:
            case 0x66:
            case 0x67:
            case 0x69:
            case 0x6c:
            case 0x6d:
            case 0x6e:
            case 0x6f:
            case 0x70:
            case 0x72:
            case 0x73:
            case 0x74:
            case 0x75:
            case 0x78: {
                String name;
                // findTokenEnd returns an end position, and start is taken afterwards, so the
                // subtraction assumes that call leaves reader.pos where the token begins.
                int offset = reader.findTokenEnd();
                int start = reader.pos;
                // The variable named end holds the token's length, not a position. If pos is 10
                // and findTokenEnd returns 17, end is 7 and the name is made from bytes 10 through
                // 16.
                int end = offset - start;
                if (encode) {
                    // readString receives the length rather than an end position.
                    name = reader.readString(end);
                } else {
                    // This branch reads through the source by index and does not itself move
                    // reader.pos.
                    byte[] encodeBuffer = new byte[end];

                    for (int j = 0; j < end; j++) {
                        encodeBuffer[j] = ((ByteBufferStream) reader.source).byteAt(start + j);
                    }

                    // Decoding with an explicit charset makes the result independent of the
                    // platform default encoding.
                    name = new String(encodeBuffer, StandardCharsets.UTF_8);
                }

                // The cast is needed because BY_NAME is a raw map. The result is null when the
                // token starts with a listed value but matches no opcode name exactly.
                return (Opcode) BY_NAME.get(name);
            }
            default:
                // Only whitespace has been skipped on this path; the peeked value stays unread.
                return null;
        }
    }

    /**
     * Codes up to 0xff are answered from BY_CODE, so no EXTENDED or SPECIAL entry can come back;
     * for example, 0xf0 yields invoke-direct-empty. Larger codes are matched against the three
     * payloads. Any other code returns null.
     */
    public static Opcode byCode(int code) {
        // The code must not be negative: a negative value passes this test and then throws
        // ArrayIndexOutOfBoundsException at the array index.
        if (code <= 0xff) {
            // May return null for one of the empty slots, such as 0x3e.
            return BY_CODE[code];
        }

        // A linear scan over three entries. For example, 0x200 returns SPARSE_SWITCH_PAYLOAD,
        // while 0x150 matches nothing and falls through.
        for (Opcode opcode : Opcode.PAYLOADS) {
            if (code == opcode.code) {
                return opcode;
            }
        }

        return null;
    }
}
