package com.quanebex.bunservice.apkmcp

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Parser for DEX file format (Dalvik Executable).
 *
 * Parses DEX headers, proto ids, method ids, field ids, class definitions,
 * and class data items including encoded methods and fields.
 */
class DexParser(val dexBytes: ByteArray) {

    /**
     * One cursor is shared by every method here. header, getClassData and getMethodProto move it,
     * while the absolute getInt/getShort lookups leave it alone. Little-endian order matches how
     * DEX stores multi-byte values.
     */
    private val buf = ByteBuffer.wrap(dexBytes).order(ByteOrder.LITTLE_ENDIAN)

    // ── DEX Header representation ─────────────────────────────────────────────

    data class Header(
        val stringIdsSize: Int,
        val stringIdsOff: Int,
        val typeIdsSize: Int,
        val typeIdsOff: Int,
        val protoIdsSize: Int,
        val protoIdsOff: Int,
        val fieldIdsSize: Int,
        val fieldIdsOff: Int,
        val methodIdsSize: Int,
        val methodIdsOff: Int,
        val classDefsSize: Int,
        val classDefsOff: Int,
    )

    data class ClassDef(
        val classIdx: Int,
        val descriptor: String,       // e.g. "Lcom/example/Foo;"
        val accessFlags: Int,
        val superclassIdx: Int,
        val interfacesOff: Int,
        val sourceFileIdx: Int,
        val annotationsOff: Int,
        val classDataOff: Int,
        val staticValuesOff: Int,
    )

    data class EncodedField(
        val fieldIdx: Int,
        val accessFlags: Int,
        val name: String = "",
        val type: String = "",
    )

    data class EncodedMethod(
        val methodIdx: Int,
        val accessFlags: Int,
        val codeOff: Int,
        val name: String = "",
        val prototype: String = "",
    )

    data class ClassData(
        val staticFields: List<EncodedField>,
        val instanceFields: List<EncodedField>,
        val directMethods: List<EncodedMethod>,
        val virtualMethods: List<EncodedMethod>,
    )

    data class MethodRef(
        val methodIdx: Int,
        val callerClass: String,
        val callerMethod: String,
        val accessFlags: Int,
    )

    data class FieldRef(
        val fieldIdx: Int,
        val callerClass: String,
        val callerMethod: String,
    )

    // ── Header parsing ────────────────────────────────────────────────────────

    /**
     * DEX header sizes and offsets, parsed on first access.
     */
    val header: Header by lazy { val savedPos = buf.position(); parseHeader().also { buf.position(savedPos) } }

    private fun parseHeader(): Header {
        // Each getInt advances the cursor, and Kotlin evaluates named arguments in written order,
        // so this list must stay in the file's field order.
        buf.position(56) // string_ids_size and the following size/offset pairs start at offset 56
        return Header(
            stringIdsSize = buf.getInt(),
            stringIdsOff = buf.getInt(),
            typeIdsSize = buf.getInt(),
            typeIdsOff = buf.getInt(),
            protoIdsSize = buf.getInt(),
            protoIdsOff = buf.getInt(),
            fieldIdsSize = buf.getInt(),
            fieldIdsOff = buf.getInt(),
            methodIdsSize = buf.getInt(),
            methodIdsOff = buf.getInt(),
            classDefsSize = buf.getInt(),
            classDefsOff = buf.getInt(),
        )
    }

    // ── String table ──────────────────────────────────────────────────────────

    /**
     * Get a string from the DEX string_ids table by index.
     * String data is stored as MUTF-8 at the offset recorded in string_ids.
     */
    fun getString(idx: Int): String {
        if (idx < 0 || idx >= header.stringIdsSize) return "<invalid:$idx>"
        // Each string_id_item is one 4-byte offset, e.g. idx 3 with stringIdsOff 0x70 reads at
        // 0x7C.
        val idOff = header.stringIdsOff + idx * 4
        if (!inBounds(idOff, 4)) return "<invalid:$idx>"
        val stringDataOff = buf.getInt(idOff)
        if (stringDataOff < 0 || stringDataOff >= dexBytes.size) return "<invalid:$idx>"
        // At stringDataOff: ULEB128 utf16_size, then MUTF-8 bytes, then null terminator.
        val (_, prefixLen) = readUleb128(stringDataOff)
        val dataStart = stringDataOff + prefixLen
        var end = dataStart
        // With no terminator, the string runs to the end of the data.
        while (end < dexBytes.size && dexBytes[end] != 0.toByte()) end++
        return dexBytes.decodeToString(dataStart, end)
    }

    // ── Type table ────────────────────────────────────────────────────────────

    /**
     * Get the descriptor string for a type index.
     * e.g. idx=1 might return "Lcom/example/MainActivity;"
     */
    fun getTypeDescriptor(typeIdx: Int): String {
        if (typeIdx < 0 || typeIdx >= header.typeIdsSize) return "<invalid:$typeIdx>"
        val typeOff = header.typeIdsOff + typeIdx * 4
        if (!inBounds(typeOff, 4)) return "<invalid:$typeIdx>"
        val descriptorIdx = buf.getInt(typeOff)
        return getString(descriptorIdx)
    }

    // ── Class definitions ─────────────────────────────────────────────────────

    /**
     * Return all class definitions in the DEX.
     */
    fun getClasses(): List<ClassDef> {
        val hdr = header
        val result = mutableListOf<ClassDef>()
        for (i in 0 until hdr.classDefsSize) {
            // A class_def_item is eight 4-byte fields, 32 bytes.
            val off = hdr.classDefsOff + i * 32
            // The first truncated entry ends the list, and the entries before it are still
            // returned.
            if (off + 32 > dexBytes.size) break
            result.add(
                ClassDef(
                    classIdx = buf.getInt(off),
                    descriptor = getTypeDescriptor(buf.getInt(off)),
                    accessFlags = buf.getInt(off + 4),
                    superclassIdx = buf.getInt(off + 8),
                    interfacesOff = buf.getInt(off + 12),
                    sourceFileIdx = buf.getInt(off + 16),
                    annotationsOff = buf.getInt(off + 20),
                    classDataOff = buf.getInt(off + 24),
                    staticValuesOff = buf.getInt(off + 28),
                )
            )
        }
        return result
    }

    /**
     * Parse class data item at the given offset.
     * Returns static fields, instance fields, direct methods, and virtual methods.
     */
    fun getClassData(classDataOff: Int): ClassData? {
        // An offset of 0 means the class has no class data, so null is returned.
        if (classDataOff <= 0 || classDataOff >= dexBytes.size) return null

        // The four counts below must be read in this order, since each read advances the shared
        // cursor.
        buf.position(classDataOff)
        val staticFieldsSize = readUleb128AtCursor()
        val instanceFieldsSize = readUleb128AtCursor()
        val directMethodsSize = readUleb128AtCursor()
        val virtualMethodsSize = readUleb128AtCursor()

        // Parse encoded fields (static)
        val staticFields = mutableListOf<EncodedField>()
        // Indices are stored as differences from the previous entry, with the first one counted
        // from 0. For example, diffs 5, 1, 3 give indices 5, 6, 9.
        var fieldIdx = 0
        for (n in 0 until staticFieldsSize) {
            // Running out of data ends the list early, and the entries read so far are kept.
            if (!buf.hasRemaining()) break
            fieldIdx += readUleb128AtCursor()           // field_idx_diff
            val accessFlags = readUleb128AtCursor()
            staticFields.add(EncodedField(
                fieldIdx = fieldIdx,
                accessFlags = accessFlags,
                name = getFieldName(fieldIdx),
                type = getFieldType(fieldIdx),
            ))
        }

        // Parse encoded fields (instance)
        val instanceFields = mutableListOf<EncodedField>()
        // Each of the four lists restarts its index sum at 0.
        fieldIdx = 0
        for (n in 0 until instanceFieldsSize) {
            if (!buf.hasRemaining()) break
            fieldIdx += readUleb128AtCursor()
            val accessFlags = readUleb128AtCursor()
            instanceFields.add(EncodedField(
                fieldIdx = fieldIdx,
                accessFlags = accessFlags,
                name = getFieldName(fieldIdx),
                type = getFieldType(fieldIdx),
            ))
        }

        // Parse encoded methods (direct)
        val directMethods = mutableListOf<EncodedMethod>()
        var methodIdx = 0
        for (n in 0 until directMethodsSize) {
            if (!buf.hasRemaining()) break
            methodIdx += readUleb128AtCursor()          // method_idx_diff
            val accessFlags = readUleb128AtCursor()
            // A codeOff of 0 marks a method without code; the reference scans skip these.
            val codeOff = readUleb128AtCursor()
            directMethods.add(EncodedMethod(
                methodIdx = methodIdx,
                accessFlags = accessFlags,
                codeOff = codeOff,
                name = getMethodName(methodIdx),
                prototype = getMethodProto(methodIdx),
            ))
        }

        // Parse encoded methods (virtual)
        val virtualMethods = mutableListOf<EncodedMethod>()
        methodIdx = 0
        for (n in 0 until virtualMethodsSize) {
            if (!buf.hasRemaining()) break
            methodIdx += readUleb128AtCursor()
            val accessFlags = readUleb128AtCursor()
            val codeOff = readUleb128AtCursor()
            virtualMethods.add(EncodedMethod(
                methodIdx = methodIdx,
                accessFlags = accessFlags,
                codeOff = codeOff,
                name = getMethodName(methodIdx),
                prototype = getMethodProto(methodIdx),
            ))
        }

        return ClassData(staticFields, instanceFields, directMethods, virtualMethods)
    }

    // ── Field/method resolution helpers ───────────────────────────────────────

    fun getFieldName(fieldIdx: Int): String {
        if (fieldIdx < 0 || fieldIdx >= header.fieldIdsSize) return "<unknown>"
        // Field id layout: class_idx(2) + type_idx(2) + name_idx(4)
        if (!inBounds(header.fieldIdsOff + fieldIdx * 8, 8)) return "<unknown>"
        val nameIdx = buf.getInt(header.fieldIdsOff + fieldIdx * 8 + 4)
        return getString(nameIdx)
    }

    fun getFieldType(fieldIdx: Int): String {
        if (fieldIdx < 0 || fieldIdx >= header.fieldIdsSize) return "<unknown>"
        if (!inBounds(header.fieldIdsOff + fieldIdx * 8, 8)) return "<unknown>"
        // type_idx is an unsigned 16-bit value. Without the mask, 0xFFFF would read as -1.
        val typeIdx = buf.getShort(header.fieldIdsOff + fieldIdx * 8 + 2).toInt() and 0xFFFF
        return getTypeDescriptor(typeIdx)
    }

    fun getMethodName(methodIdx: Int): String {
        if (methodIdx < 0 || methodIdx >= header.methodIdsSize) return "<unknown>"
        // Method id layout: class_idx(2) + proto_idx(2) + name_idx(4)
        if (!inBounds(header.methodIdsOff + methodIdx * 8, 8)) return "<unknown>"
        val nameIdx = buf.getInt(header.methodIdsOff + methodIdx * 8 + 4)
        return getString(nameIdx)
    }

    fun getMethodProto(methodIdx: Int): String {
        if (methodIdx < 0 || methodIdx >= header.methodIdsSize) return "<unknown>"
        if (!inBounds(header.methodIdsOff + methodIdx * 8, 8)) return "<unknown>"
        val protoIdx = buf.getShort(header.methodIdsOff + methodIdx * 8 + 2).toInt() and 0xFFFF
        if (protoIdx < 0 || protoIdx >= header.protoIdsSize) return "<unknown>"

        // ProtoId layout: shorty_idx(4) + return_type_idx(4) + parameters_off(4)
        val protoOff = header.protoIdsOff + protoIdx * 12
        if (!inBounds(protoOff, 12)) return "<unknown>"
        val returnTypeIdx = buf.getInt(protoOff + 4)
        val parametersOff = buf.getInt(protoOff + 8)

        val returnType = getTypeDescriptor(returnTypeIdx)

        val params = mutableListOf<String>()
        // A parametersOff of 0 means no parameters, which gives "()" plus the return type.
        if (parametersOff > 0 && parametersOff < dexBytes.size) {
            // Keep the cursor intact for callers that are reading class data at it
            val savedPos = buf.position()
            buf.position(parametersOff)
            // type_list: a uint size, then one ushort type index per parameter.
            val paramCount = buf.int
            for (n in 0 until paramCount) {
                if (buf.remaining() < 2) break
                params.add(getTypeDescriptor(buf.short.toInt() and 0xFFFF))
            }
            buf.position(savedPos)
        }

        // Descriptors are joined with no separator, e.g. "(ILjava/lang/String;)V".
        val paramStr = params.joinToString("")
        return "($paramStr)$returnType"
    }

    // ── Search ────────────────────────────────────────────────────────────────

    /**
     * Search all string constants for a keyword.
     * Searches the string_ids table and checks for `contains` match.
     */
    fun searchStrings(keyword: String, caseSensitive: Boolean = false): List<Pair<Int, String>> {
        val result = mutableListOf<Pair<Int, String>>()
        val hdr = header
        val searchTerm = if (caseSensitive) keyword else keyword.lowercase()
        for (i in 0 until hdr.stringIdsSize) {
            val idOff = hdr.stringIdsOff + i * 4
            if (!inBounds(idOff, 4)) break
            val stringDataOff = buf.getInt(idOff)
            // Unreadable offsets yield "", so those entries are skipped just like empty strings.
            // The index paired with each match is the string id.
            val str = readUtf8Raw(stringDataOff)
            if (str.isNotEmpty()) {
                val cmpStr = if (caseSensitive) str else str.lowercase()
                if (cmpStr.contains(searchTerm)) {
                    result.add(i to str)
                }
            }
        }
        return result
    }

    /**
     * Search all method names for a keyword.
     * Returns triples of (class descriptor, method name, method prototype).
     */
    fun searchMethods(keyword: String): List<Triple<String, String, String>> {
        val result = mutableListOf<Triple<String, String, String>>()
        val hdr = header
        // This search always ignores case.
        val searchTerm = keyword.lowercase()
        for (i in 0 until hdr.methodIdsSize) {
            val methodOff = hdr.methodIdsOff + i * 8
            if (!inBounds(methodOff, 8)) break
            // class_idx is the unsigned 16-bit first field of the 8-byte method id.
            val classIdx = buf.getShort(methodOff).toInt() and 0xFFFF
            val nameIdx = buf.getInt(methodOff + 4)
            val methodName = getString(nameIdx)
            if (methodName.lowercase().contains(searchTerm)) {
                result.add(Triple(
                    getTypeDescriptor(classIdx),
                    methodName,
                    getMethodProto(i)
                ))
            }
        }
        return result
    }

    // ── Cross-reference helpers ───────────────────────────────────────────────

    /**
     * Find all methods that reference (call) a given method index.
     * Iterates all class data and scans each method's code for invoke-* instructions
     * whose target matches methodIdx.
     */
    fun findMethodReferences(methodIdx: Int): List<MethodRef> {
        val refs = mutableListOf<MethodRef>()
        val hdr = header

        for (i in 0 until hdr.classDefsSize) {
            val classDefOff = hdr.classDefsOff + i * 32
            if (!inBounds(classDefOff, 32)) break
            // class_data_off is the seventh field of the class def.
            val classDataOff = buf.getInt(classDefOff + 24)
            if (classDataOff <= 0) continue

            // getClassData moves the shared cursor. The code scan below reads dexBytes directly,
            // so it does not depend on that cursor.
            val classData = getClassData(classDataOff) ?: continue
            // Direct methods are scanned before virtual ones. Every matching instruction adds its
            // own entry, so a method that matches twice appears twice.
            for (method in classData.directMethods + classData.virtualMethods) {
                if (method.codeOff <= 0) continue
                // Scan code (skip code_item header: registers_size(2) + ins_size(2) + outs_size(2) + tries_size(2) + debug_info_off(4) + insns_size(4) = 16 bytes)
                scanMethodCalls(method.codeOff + 16) { calledIdx ->
                    if (calledIdx == methodIdx) {
                        // The caller class comes from the method id's class_idx rather than from
                        // the class def being walked.
                        val callerClassName = getTypeDescriptor(classIdxOfMethod(method.methodIdx))
                        refs.add(MethodRef(
                            methodIdx = methodIdx,
                            callerClass = callerClassName,
                            callerMethod = getMethodName(method.methodIdx),
                            accessFlags = method.accessFlags
                        ))
                    }
                }
            }
        }
        return refs
    }

    private fun scanMethodCalls(startOff: Int, onCall: (Int) -> Unit) {
        var pos = startOff
        if (pos < 4) return
        // insns_size (in 2-byte units) sits just before the instructions and bounds the scan.
        val end = minOf(dexBytes.size - 2, startOff + 2 * buf.getInt(startOff - 4))
        while (pos < end) {
            val opcode = dexBytes[pos].toInt() and 0xFF
            // invoke-virtual (110), invoke-super (111), invoke-direct (112),
            // invoke-static (113), invoke-interface (114)
            // invoke-*/range (116-120)
            if (opcode in 110..114 || opcode in 116..120) {
                if (pos + 3 >= dexBytes.size) break
                // Formats 35c/3rc: the method index is the 16-bit unit after the opcode unit.
                val b2 = dexBytes[pos + 2].toInt() and 0xFF
                val b3 = dexBytes[pos + 3].toInt() and 0xFF
                onCall(b2 or (b3 shl 8))
                pos += instLen(opcode) // skip this invoke instruction
                continue
            }
            // Stop at nop, which here only pads the switch/array payloads after the code
            if (opcode == 0x00) break
            // Advance by instruction length
            pos += instLen(opcode)
        }
    }

    /**
     * Find all methods that reference (load/store) a given field index.
     * Scans the iget, iput, sget and sput families (opcodes 0x52-0x6D) as field access instructions.
     */
    fun findFieldReferences(fieldIdx: Int): List<FieldRef> {
        val refs = mutableListOf<FieldRef>()
        val hdr = header

        for (i in 0 until hdr.classDefsSize) {
            val classDefOff = hdr.classDefsOff + i * 32
            if (!inBounds(classDefOff, 32)) break
            val classDataOff = buf.getInt(classDefOff + 24)
            if (classDataOff <= 0) continue

            val classData = getClassData(classDataOff) ?: continue
            for (method in classData.directMethods + classData.virtualMethods) {
                if (method.codeOff <= 0) continue
                scanFieldReferences(method.codeOff + 16) { refIdx ->
                    if (refIdx == fieldIdx) {
                        val callerClassName = getTypeDescriptor(classIdxOfMethod(method.methodIdx))
                        refs.add(FieldRef(
                            fieldIdx = fieldIdx,
                            callerClass = callerClassName,
                            callerMethod = getMethodName(method.methodIdx)
                        ))
                    }
                }
            }
        }
        return refs
    }

    private fun scanFieldReferences(startOff: Int, onRef: (Int) -> Unit) {
        var pos = startOff
        if (pos < 4) return
        val end = minOf(dexBytes.size - 2, startOff + 2 * buf.getInt(startOff - 4))
        while (pos < end) {
            val opcode = dexBytes[pos].toInt() and 0xFF
            when (opcode) {
                // Inside when within a loop, break leaves the while loop, so the whole scan ends
                // here.
                0x00 -> break  // nop (payload padding) stops scan
                in 0x52..0x6D -> {
                    // iget*/iput* (22c) and sget*/sput* (21c): 4 bytes, field index in the second unit
                    if (pos + 3 >= dexBytes.size) break
                    val b2 = dexBytes[pos + 2].toInt() and 0xFF
                    val b3 = dexBytes[pos + 3].toInt() and 0xFF
                    onRef(b2 or (b3 shl 8))
                    pos += 4
                }
                else -> pos += instLen(opcode)
            }
        }
    }

    // ── Compact helpers ───────────────────────────────────────────────────────

    /**
     * Whether [len] bytes starting at [off] lie within the DEX data.
     */
    private fun inBounds(off: Int, len: Int): Boolean =
        off >= 0 && len >= 0 && off.toLong() + len <= dexBytes.size

    /**
     * Class type index of the method id at [methodIdx], or -1 if it cannot be read.
     */
    private fun classIdxOfMethod(methodIdx: Int): Int {
        // -1 makes getTypeDescriptor return "<invalid:-1>".
        if (methodIdx < 0 || methodIdx >= header.methodIdsSize) return -1
        val off = header.methodIdsOff + methodIdx * 8
        if (!inBounds(off, 2)) return -1
        return buf.getShort(off).toInt() and 0xFFFF
    }

    /**
     * Read a null-terminated string at the given byte offset, skipping its
     * ULEB128 length prefix. This is used internally for raw string
     * table access.
     */
    private fun readUtf8Raw(off: Int): String {
        if (off < 0 || off >= dexBytes.size - 1) return ""
        val (_, prefixLen) = readUleb128(off)
        val dataStart = off + prefixLen
        if (dataStart >= dexBytes.size) return ""
        var end = dataStart
        while (end < dexBytes.size && dexBytes[end] != 0.toByte()) end++
        return dexBytes.decodeToString(dataStart, end)
    }

    /**
     * Read a ULEB128-encoded unsigned integer at the given byte offset.
     * Returns (value, bytesConsumed).
     */
    private fun readUleb128(start: Int): Pair<Int, Int> {
        // Seven bits come from each byte, lowest group first. For example, bytes 0xE5 0x8E 0x26
        // decode to 624485, taking 3 bytes.
        var result = 0
        var shift = 0
        var pos = start
        while (pos < dexBytes.size) {
            val b = dexBytes[pos].toInt() and 0xFF
            result += (b and 0x7F) shl shift
            pos++
            shift += 7
            // A byte with the high bit clear ends the value. If the data ends first, the bits read
            // so far are returned.
            if (b and 0x80 == 0) break
        }
        return result to (pos - start)
    }

    /**
     * Read a ULEB128 at the ByteBuffer cursor position, advancing it.
     */
    private fun readUleb128AtCursor(): Int {
        // This is the same decoding as readUleb128, but it consumes bytes at the shared cursor and
        // leaves the cursor just past the value.
        var result = 0
        var shift = 0
        while (buf.position() < dexBytes.size) {
            val b = buf.get().toInt() and 0xFF
            result += (b and 0x7F) shl shift
            shift += 7
            if (b and 0x80 == 0) break
        }
        return result
    }

    /**
     * The length of a DEX instruction, from the format of its opcode.
     */
    private fun instLen(op: Int): Int = when (op) {
        // Lengths by instruction format (Dalvik bytecode formats 10x..51l), in bytes.
        0x02, 0x05, 0x08, 0x13, 0x15, 0x16, 0x19, 0x1A, 0x1C, 0x1F, 0x20, 0x22, 0x23, 0x29 -> 4
        0x03, 0x06, 0x09, 0x14, 0x17, 0x1B, 0x24, 0x25, 0x26, 0x2A, 0x2B, 0x2C -> 6
        0x18 -> 10
        in 0x2D..0x3D, in 0x44..0x6D -> 4
        in 0x6E..0x72, in 0x74..0x78, in 0xFC..0xFD -> 6
        in 0x90..0xAF, in 0xD0..0xE2 -> 4
        0xFA, 0xFB -> 8
        0xFE, 0xFF -> 4
        // All others (10x, 12x, 11n, 11x, 10t, 23x-free 2addr forms): 2 bytes
        else -> 2
    }
}
