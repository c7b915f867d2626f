/*
 * Reads an ELF binary's identification bytes, header, section headers, program headers, dynamic
 * symbols, dynamic entries and needed-library names once in the constructor, then runs analyses
 * over those parsed tables. During construction the readU8 to readU64 helpers share one
 * RandomAccessFile, which is closed when init ends, so those helpers only work while the object is
 * being built. Public methods called later go through readBytes, which opens its own handle each
 * time. Parsing runs in a fixed order: the section list feeds the symbol and dynamic parsers, and
 * the dynamic entries feed the needed-library lookup. String extraction, signature and entropy
 * scanning, function listing and cross-reference search all work on whole-section byte arrays.
 */
package com.quanebex.bunservice.engine

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.ln

class ElfParser(private val file: File) {
    /**
     * Shared handle for the fixed-width readers; the init finally block closes it, so any method
     * called after construction must read through readBytes instead.
     */
    private val raf = RandomAccessFile(file, "r")
    /**
     * Captured once; readBytes and entryCount clamp every read against this length.
     */
    private val fileSize = file.length()
    val is64bit: Boolean
    val isLE: Boolean
    val elfType: Int
    val machine: Int
    val entryPoint: Long
    val phOff: Long
    val shOff: Long
    val phEntSize: Int
    val phNum: Int
    val shEntSize: Int
    val shNum: Int
    val shStrIndex: Int

    val sections: List<Section>
    val programHeaders: List<ProgramHeader>
    val dynamicSymbols: List<Symbol>
    val dynamicEntries: List<DynamicEntry>
    val neededLibs: List<String>

    init {
        try {
        // The first 16 bytes are the identification block; readFully throws on a shorter file, and
        // the finally block still closes the handle.
        val ehdr = ByteArray(16); raf.readFully(ehdr)
        require(ehdr[0] == 0x7F.toByte() && ehdr[1] == 'E'.code.toByte() && ehdr[2] == 'L'.code.toByte() && ehdr[3] == 'F'.code.toByte()) { "Not an ELF file" }

        // Byte 4 is the class, where 2 means 64-bit, and byte 5 is the data encoding, where 1
        // means little-endian; any other value is treated as 32-bit or big-endian.
        is64bit = ehdr[4].toInt() == 2
        isLE = ehdr[5].toInt() == 1
        val bo = if (isLE) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN

        elfType = readU16(0x10, bo)
        machine = readU16(0x12, bo)
        // Entry, program-header and section-header offsets are 8 bytes wide in 64-bit files and 4
        // bytes in 32-bit ones, which shifts the offset of every later header field.
        if (is64bit) {
            entryPoint = readU64(0x18, bo); phOff = readU64(0x20, bo); shOff = readU64(0x28, bo)
            phEntSize = readU16(0x36, bo); phNum = readU16(0x38, bo)
            shEntSize = readU16(0x3A, bo); shNum = readU16(0x3C, bo); shStrIndex = readU16(0x3E, bo)
        } else {
            entryPoint = readU32(0x18, bo); phOff = readU32(0x1C, bo); shOff = readU32(0x20, bo)
            phEntSize = readU16(0x2A, bo); phNum = readU16(0x2C, bo)
            shEntSize = readU16(0x2E, bo); shNum = readU16(0x30, bo); shStrIndex = readU16(0x32, bo)
        }

        // Order matters: parseDynamicSymbols and parseDynamic search sections, and parseNeeded
        // reads dynamicEntries, so each property must be assigned before the next call uses it.
        sections = parseSections(bo)
        programHeaders = parseProgramHeaders(bo)
        dynamicSymbols = parseDynamicSymbols(bo)
        dynamicEntries = parseDynamic(bo)
        neededLibs = parseNeeded(bo)

        } finally {
            raf.close()
        }
    }

    private fun parseSections(bo: ByteOrder): List<Section> {
        if (shNum == 0 || shOff == 0L) return emptyList()
        // Section names come from the string-table section at shStrIndex, read raw because the
        // sections list does not exist yet; an out-of-range index leaves it null and every name
        // becomes empty.
        val shstrtab = if (shStrIndex < shNum) readSectionRaw(shStrIndex, bo) else null
        return (0 until shNum).map { i ->
            val base = shOff + i.toLong() * shEntSize
            // Each header sits at shOff plus index times shEntSize. For example, index 3 with
            // 64-byte entries at 0x2000 starts at 0x20C0.
            val nameOff = readU32(base, bo).toInt()
            val typ = readU32(base + 4, bo).toInt()
            if (is64bit) {
                Section(readStringFrom(shstrtab, nameOff), typ, readU64(base + 8, bo),
                    readU64(base + 16, bo), readU64(base + 24, bo), readU64(base + 32, bo),
                    readU32(base + 40, bo).toInt(), readU32(base + 44, bo).toInt(),
                    readU64(base + 48, bo), readU64(base + 56, bo))
            } else {
                Section(readStringFrom(shstrtab, nameOff), typ, readU32(base + 8, bo),
                    readU32(base + 12, bo), readU32(base + 16, bo), readU32(base + 20, bo),
                    readU32(base + 24, bo).toInt(), readU32(base + 28, bo).toInt(),
                    readU32(base + 32, bo), readU32(base + 36, bo))
            }
        }
    }

    private fun parseProgramHeaders(bo: ByteOrder): List<ProgramHeader> {
        // A zero count or zero table offset yields no program headers rather than reading garbage
        // from offset 0.
        if (phNum == 0 || phOff == 0L) return emptyList()
        return (0 until phNum).map { i ->
            val base = phOff + i.toLong() * phEntSize
            val typ = readU32(base, bo).toInt()
            if (is64bit) {
                ProgramHeader(typ, readU32(base + 4, bo).toInt(),
                    readU64(base + 8, bo), readU64(base + 16, bo), readU64(base + 24, bo),
                    readU64(base + 32, bo), readU64(base + 40, bo), readU64(base + 48, bo))
            } else {
                // 32-bit layout: flags come after memsz
                val offset = readU32(base + 4, bo)
                val vaddr = readU32(base + 8, bo)
                val paddr = readU32(base + 12, bo)
                val filesz = readU32(base + 16, bo)
                val memsz = readU32(base + 20, bo)
                val flags = readU32(base + 24, bo).toInt()
                val align = readU32(base + 28, bo)
                ProgramHeader(typ, flags, offset, vaddr, paddr, filesz, memsz, align)
            }
        }
    }

    private fun parseDynamicSymbols(bo: ByteOrder): List<Symbol> {
        // Only the first dynamic-symbol section is used; its link field indexes the section
        // holding the symbol names, and a link past the list end yields no symbols.
        val dynsym = sections.firstOrNull { it.type == SHT_DYNSYM } ?: return emptyList()
        val dynstr = sections.getOrNull(dynsym.link) ?: return emptyList()
        val dynstrData = readBytes(dynstr.offset, dynstr.size)
        // Entry sizes are fixed by class here rather than taken from the section's entsize field.
        val entSize = if (is64bit) 24L else 16L
        val count = entryCount(dynsym.offset, dynsym.size, entSize)
        return (0 until count).map { i ->
            val base = dynsym.offset + i * entSize
            if (is64bit) {
                val nameOff = readU32(base, bo).toInt()
                val info = readU8(base + 4).toInt()
                val other = readU8(base + 5).toInt()
                val shndx = readU16(base + 6, bo).toInt()
                val value = readU64(base + 8, bo)
                val size = readU64(base + 16, bo)
                val name = readStringFrom(dynstrData, nameOff)
                // The low nibble of info is the symbol type and the high nibble is its binding.
                // For example, info 0x12 gives type 2, a function, and binding 1, global.
                val type = info and 0xF; val bind = info shr 4
                // A symbol counts as imported when it is named and its section index is 0
                // (undefined), and as exported when it is named, defined in a section, and global
                // or weak.
                Symbol(name, value, size, info, other, shndx, type, bind, type == STT_FUNC, shndx == 0 && name.isNotEmpty(), shndx != 0 && name.isNotEmpty() && (bind == STB_GLOBAL || bind == STB_WEAK))
            } else {
                val nameOff = readU32(base, bo).toInt()
                val value = readU32(base + 4, bo)
                val size = readU32(base + 8, bo)
                val info = readU8(base + 12).toInt()
                val other = readU8(base + 13).toInt()
                val shndx = readU16(base + 14, bo).toInt()
                val name = readStringFrom(dynstrData, nameOff)
                val type = info and 0xF; val bind = info shr 4
                Symbol(name, value, size, info, other, shndx, type, bind, type == STT_FUNC, shndx == 0 && name.isNotEmpty(), shndx != 0 && name.isNotEmpty() && (bind == STB_GLOBAL || bind == STB_WEAK))
            }
        }
    }

    private fun parseDynamic(bo: ByteOrder): List<DynamicEntry> {
        val dyn = sections.firstOrNull { it.type == SHT_DYNAMIC } ?: return emptyList()
        // Entries are 16 bytes (two 8-byte words) in 64-bit files and 8 bytes in 32-bit files.
        val entSize = if (is64bit) 16L else 8L
        val count = entryCount(dyn.offset, dyn.size, entSize)
        val entries = mutableListOf<DynamicEntry>()
        for (i in 0 until count) {
            val base = dyn.offset + i * entSize
            if (is64bit) {
                val tag = readU64(base, bo); val value = readU64(base + 8, bo)
                // Reading stops at the first DT_NULL tag, so anything after the terminator is
                // ignored.
                if (tag == DT_NULL.toLong()) break; entries.add(DynamicEntry(tag, value))
            } else {
                val tag = readU32(base, bo); val value = readU32(base + 4, bo)
                if (tag == DT_NULL.toLong()) break; entries.add(DynamicEntry(tag, value))
            }
        }
        return entries
    }

    private fun parseNeeded(bo: ByteOrder): List<String> {
        if (dynamicEntries.isEmpty()) return emptyList()
        // DT_STRTAB holds a virtual address, so it must be mapped through the LOAD segments to a
        // file offset; if no segment covers it, no names are returned.
        val strtabVA = dynamicEntries.find { it.tag == DT_STRTAB.toLong() }?.value ?: return emptyList()
        // A missing DT_STRSZ gives size 0, so readBytes returns an empty array and each needed
        // name becomes an empty string.
        val strsz = dynamicEntries.find { it.tag == DT_STRSZ.toLong() }?.value ?: 0L
        val strtabOff = vaToOffset(strtabVA) ?: return emptyList()
        val strtabData = readBytes(strtabOff, strsz)
        // Each DT_NEEDED value is a byte offset into the string table read above.
        return dynamicEntries.filter { it.tag == DT_NEEDED.toLong() }.map { readStringFrom(strtabData, it.value.toInt()) }
    }

    fun vaToOffset(va: Long): Long? {
        // Only the file-backed part of a LOAD segment (filesz, not memsz) is matched. For example,
        // a segment with vaddr 0x400000, offset 0 and filesz 0x1000 maps 0x400500 to 0x500, while
        // 0x401000 gets null.
        for (ph in programHeaders) { if (ph.type == PT_LOAD && va >= ph.vaddr && va < ph.vaddr + ph.filesz) return ph.offset + (va - ph.vaddr) }
        return null
    }

    fun sectionByName(name: String) = sections.firstOrNull { it.name == name }
    /**
     * Reads are clamped to the file: a section at offset 100 with size 1000 in a 600-byte file
     * yields 500 bytes, and an offset past the end yields an empty array.
     */
    fun readSectionBytes(section: Section) = readBytes(section.offset, section.size)
    // Opens its own handle, since the shared one is closed once the constructor finishes
    fun readBytes(offset: Long, size: Long): ByteArray { if (offset < 0 || offset >= fileSize || size <= 0) return ByteArray(0); val len = minOf(size, fileSize - offset, (Int.MAX_VALUE - 8).toLong()).toInt(); if (len <= 0) return ByteArray(0); val buf = ByteArray(len); RandomAccessFile(file, "r").use { it.seek(offset); it.readFully(buf) }; return buf }

    private fun entryCount(offset: Long, size: Long, entSize: Long): Int {
        if (offset < 0 || offset >= fileSize || size <= 0) return 0
        // The size is clipped to the bytes left in the file before dividing. For example, offset
        // 0x1000, size 0x300, a 0x1200-byte file and 24-byte entries give 0x200 / 24 = 21 entries.
        return minOf(minOf(size, fileSize - offset) / entSize, Int.MAX_VALUE.toLong()).toInt()
    }

    private fun readSectionRaw(index: Int, bo: ByteOrder): ByteArray {
        if (index >= shNum) return ByteArray(0)
        val base = shOff + index.toLong() * shEntSize
        // sh_offset and sh_size sit at 24 and 32 in a 64-bit header and at 16 and 20 in a 32-bit
        // one.
        val o = if (is64bit) readU64(base + 24, bo) else readU32(base + 16, bo).toLong()
        val s = if (is64bit) readU64(base + 32, bo) else readU32(base + 20, bo).toLong()
        return readBytes(o, s)
    }

    private fun readStringFrom(data: ByteArray?, offset: Int): String {
        if (data == null || offset < 0 || offset >= data.size) return ""
        // The string ends at the first zero byte at or after offset; without a terminator it runs
        // to the end of the array.
        val end = data.indices.firstOrNull { i -> i >= offset && data[i] == 0.toByte() } ?: data.size
        return String(data, offset, end - offset, Charsets.UTF_8)
    }

    private fun readU8(offset: Long): Int { raf.seek(offset); return raf.read() and 0xFF }
    /**
     * Masking turns the signed short into an unsigned value, so bytes FF FF read as 65535 rather
     * than -1.
     */
    private fun readU16(offset: Long, bo: ByteOrder): Int { raf.seek(offset); val b = ByteArray(2); raf.readFully(b); return ByteBuffer.wrap(b).order(bo).short.toInt() and 0xFFFF }
    private fun readU32(offset: Long, bo: ByteOrder): Long { raf.seek(offset); val b = ByteArray(4); raf.readFully(b); return ByteBuffer.wrap(b).order(bo).int.toLong() and 0xFFFFFFFFL }
    /**
     * No mask is applied, so a 64-bit value with its top bit set comes back as a negative Long.
     */
    private fun readU64(offset: Long, bo: ByteOrder): Long { raf.seek(offset); val b = ByteArray(8); raf.readFully(b); return ByteBuffer.wrap(b).order(bo).long }

    // ===== String Extraction =====

    fun extractStrings(minLength: Int = 4, limit: Int = 500): List<ExtractedString> {
        val results = mutableListOf<ExtractedString>()
        // Sections are scanned in this fixed order, and the limit is applied only after all of
        // them have been collected, so later sections are the first to be cut.
        listOf(".rodata", ".data", ".dynstr").forEach { sn ->
            sectionByName(sn)?.let { sec -> extractAsciiStrings(readSectionBytes(sec), sec.offset, minLength, results) }
        }
        return results.take(limit)
    }

    private fun extractAsciiStrings(data: ByteArray, baseOffset: Long, minLength: Int, result: MutableList<ExtractedString>) {
        val sb = StringBuilder(); var start = -1
        data.forEachIndexed { i, b ->
            if (b in 0x20..0x7E) { if (start < 0) start = i; sb.append(b.toInt().toChar()) }
            else { if (sb.length >= minLength) result.add(ExtractedString(baseOffset + start, sb.toString(), "UTF-8")); sb.clear(); start = -1 }
        }
        // A run that reaches the end of the data has no terminating byte, so it is flushed here.
        if (sb.length >= minLength) result.add(ExtractedString(baseOffset + start, sb.toString(), "UTF-8"))
    }

    // ===== Crypto Signature Scan =====

    fun scanCrypto(): List<CryptoHit> {
        val hits = mutableListOf<CryptoHit>()
        val sigs = mapOf(
            "63 7c 77 7b f2 6b 6f c5" to "AES S-Box",
            "52 09 6a d5 30 36 a5 38" to "AES Inverse S-Box",
            "67 7e 1b 7b 6c e3 2f 13" to "AES Rcon/Te0",
            "09 0e 15 1c 23 2a 31 38" to "AES Te4",
            "78 a4 6a d7 56 b7 c7 e8" to "MD5 K[0]",
            "7e 1f 86 c1 12 34 ab cd" to "DES S-Box",
            "67 e6 09 6a 85 ae 67 bb" to "SHA-256 H0",
            "85 ae 67 bb 72 f3 6e 3c" to "SHA-256 H1",
            "08 c9 bc f3 67 e6 09 6a" to "SHA-512 H0",
            "20 83 b8 ed" to "CRC32 Poly",
            "88 6a 3f 24 d3 08 a3 85" to "Blowfish P0",
        )
        // NOBITS sections and empty sections have no bytes in the file, so they are skipped.
        sections.filter { it.type != SHT_NOBITS && it.size != 0L }.forEach { sec ->
            val data = readSectionBytes(sec)
            sigs.forEach { (sigStr, algName) ->
                val pattern = sigStr.split(" ").map { it.toInt(16).toByte() }.toByteArray()
                var i = 0
                while (i <= data.size - pattern.size) {
                    if (pattern.indices.all { data[i + it] == pattern[it] }) {
                        // After a match the index jumps past the whole pattern, so overlapping
                        // occurrences are counted once.
                        hits.add(CryptoHit(algName, sec.offset + i, sec.name)); i += pattern.size
                    } else i++
                }
            }
        }
        // High entropy regions
        (sectionByName(".text") ?: sectionByName(".rodata"))?.let { sec ->
            val data = readSectionBytes(sec)
            var i = 0; val chunkSize = 256
            // Only full 256-byte chunks are measured; a shorter tail at the end of the section is
            // ignored.
            while (i <= data.size - chunkSize) {
                val entropy = calcShannonEntropy(data, i, chunkSize)
                // Scores above 7.0 bits per byte are reported, and the scan then skips four chunks
                // (1024 bytes) so that one dense block does not yield a run of adjacent hits.
                if (entropy > 7.0) { hits.add(CryptoHit("高熵区域 (${String.format("%.2f", entropy)} bits)", sec.offset + i, sec.name)); i += chunkSize * 4 }
                else i += chunkSize
            }
        }
        return hits
    }

    private fun calcShannonEntropy(data: ByteArray, start: Int, len: Int): Double {
        val counts = IntArray(256)
        for (i in start until minOf(start + len, data.size)) counts[data[i].toInt() and 0xFF]++
        val total = counts.sum(); if (total == 0) return 0.0
        // This is Shannon entropy in bits per byte: 256 distinct bytes in a 256-byte chunk give
        // 8.0, and a chunk of one repeated byte gives 0.0.
        return counts.filter { it > 0 }.sumOf { val p = it.toDouble() / total; -p * (ln(p) / ln(2.0)) }
    }

    // ===== Function Discovery =====

    fun listFunctions(): List<FuncEntry> {
        // Only unnamed functions are dropped; imported and exported functions are both kept and
        // sorted by symbol value.
        return dynamicSymbols.filter { it.isFunc && it.name.isNotEmpty() }.map {
            FuncEntry(it.name, it.value, it.size, it.isImported, it.isExported)
        }.sortedBy { it.addr }
    }

    // ===== Cross-reference Scan =====

    fun scanXrefs(targetAddr: Long, direction: String = "to"): List<XrefEntry> {
        val results = mutableListOf<XrefEntry>()
        val sec = sectionByName(".text") ?: return emptyList()
        val data = readSectionBytes(sec)
        if (direction == "to" || direction == "both") {
            // The address is searched as its raw bytes in the file's byte order. Example: 0x401000
            // in a 64-bit little-endian file becomes 00 10 40 00 00 00 00 00.
            val pattern = if (is64bit) ByteBuffer.allocate(8).order(if (isLE) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN).putLong(targetAddr).array()
            else ByteBuffer.allocate(4).order(if (isLE) ByteOrder.LITTLE_ENDIAN else ByteOrder.BIG_ENDIAN).putInt(targetAddr.toInt()).array()
            // When .text is shorter than the pattern the range is empty and the loop does not run.
            for (i in 0..data.size - pattern.size) {
                if (pattern.indices.all { data[i + it] == pattern[it] })
                    // The reported source is the match's virtual address (section addr plus
                    // index), not its file offset.
                    results.add(XrefEntry(sec.addr + i, targetAddr, sec.name, "data-ref"))
            }
        }
        if (direction == "from" || direction == "both") {
            // This branch applies only when the address lies inside .text and at least 4 bytes
            // remain after it.
            if (targetAddr >= sec.addr && targetAddr < sec.addr + sec.size) {
                val rel = targetAddr - sec.addr
                if (rel >= 0 && rel + 4 <= data.size) {
                    val idx = rel.toInt()
                    // Those 4 bytes are read as an unsigned little-endian value and reported as
                    // the outgoing target.
                    val tgt = ByteBuffer.wrap(data, idx, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xFFFFFFFFL
                    results.add(XrefEntry(targetAddr, tgt, sec.name, "outgoing"))
                }
            }
        }
        return results
    }

    /**
     * addr is the section's virtual address and offset is its position in the file;
     * readSectionBytes uses offset and size.
     */
    data class Section(val name: String, val type: Int, val flags: Long, val addr: Long, val offset: Long, val size: Long, val link: Int, val info: Int, val addralign: Long, val entsize: Long)
    data class ProgramHeader(val type: Int, val flags: Int, val offset: Long, val vaddr: Long, val paddr: Long, val filesz: Long, val memsz: Long, val align: Long)
    data class Symbol(val name: String, val value: Long, val size: Long, val info: Int, val other: Int, val shndx: Int, val type: Int, val bind: Int, val isFunc: Boolean, val isImported: Boolean, val isExported: Boolean)
    data class DynamicEntry(val tag: Long, val value: Long)
    data class ExtractedString(val offset: Long, val content: String, val encoding: String)
    data class CryptoHit(val name: String, val offset: Long, val sectionName: String)
    data class FuncEntry(val name: String, val addr: Long, val size: Long, val isImported: Boolean, val isExported: Boolean)
    data class XrefEntry(val fromAddr: Long, val toAddr: Long, val sectionName: String, val type: String)

    companion object {
        const val SHT_NULL = 0; const val SHT_PROGBITS = 1; const val SHT_SYMTAB = 2; const val SHT_STRTAB = 3
        const val SHT_DYNSYM = 11; const val SHT_DYNAMIC = 6; const val SHT_NOBITS = 8
        const val PT_LOAD = 1; const val PT_DYNAMIC = 2
        const val STT_FUNC = 2; const val STB_GLOBAL = 1; const val STB_WEAK = 2
        const val DT_NULL = 0; const val DT_NEEDED = 1; const val DT_STRTAB = 5; const val DT_STRSZ = 10
        const val DT_SYMTAB = 6; const val DT_SYMENT = 11; const val DT_SONAME = 14

        /**
         * Unlisted machine codes are shown in hex padded to four digits, so 0xF3 prints as
         * Unknown(0x00f3).
         */
        fun machineName(m: Int) = when (m) { 0x03 -> "x86"; 0x28 -> "ARM"; 0x3E -> "x86_64"; 0xB7 -> "AArch64"; 0x08 -> "MIPS"; else -> "Unknown(0x${"%04x".format(m)})" }
        fun typeName(t: Int) = when (t) { 1 -> "ET_REL"; 2 -> "ET_EXEC"; 3 -> "ET_DYN"; 4 -> "ET_CORE"; else -> "Unknown" }
        fun sectionTypeName(t: Int) = when (t) {
            SHT_NULL -> "NULL"; SHT_PROGBITS -> "PROGBITS"; SHT_SYMTAB -> "SYMTAB"
            SHT_STRTAB -> "STRTAB"; SHT_DYNSYM -> "DYNSYM"; SHT_DYNAMIC -> "DYNAMIC"
            SHT_NOBITS -> "NOBITS"; 0x6FFFFFF6 -> "GNU_HASH"; 0x6FFFFFFD -> "VERDEF"
            0x6FFFFFFE -> "VERNEED"; 0x6FFFFFFF -> "VERSYM"; 5 -> "HASH"; 4 -> "RELA"; 9 -> "REL"
            14 -> "INIT_ARRAY"; 15 -> "FINI_ARRAY"; 7 -> "NOTE"
            else -> "0x${"%08x".format(t)}"
        }
        fun phdrTypeName(t: Int) = when (t) {
            PT_LOAD -> "LOAD"; PT_DYNAMIC -> "DYNAMIC"; 3 -> "INTERP"; 4 -> "NOTE"
            6 -> "PHDR"; 7 -> "TLS"; 0x6474e550 -> "GNU_EH_FRAME"
            0x6474e551 -> "GNU_STACK"; 0x6474e552 -> "GNU_RELRO"
            0 -> "NULL"; else -> "0x${"%08x".format(t)}"
        }
    }
}
