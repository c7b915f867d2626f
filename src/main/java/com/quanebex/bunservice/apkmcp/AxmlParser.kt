/*
 * Reads Android compiled binary XML from a byte array and turns it either into indented-free text
 * lines (extractText) or into a flat list of tags with attributes and nesting depth
 * (parseManifest). Both public methods first locate the string pool, then rewind to offset 8, just
 * past the file header, and walk chunks by their declared size, resolving name and value indices
 * against the pool. All parsing moves the position of one shared ByteBuffer, so calls on the same
 * instance must not run concurrently. ManifestData then answers lookups by tag and attribute name
 * over the parsed result.
 */
package com.quanebex.bunservice.apkmcp

import java.nio.ByteBuffer
import java.nio.ByteOrder

class AxmlParser(val data: ByteArray) {

    /**
     * Attribute names are taken from the string pool as they stand; the namespace is kept
     * separately and is empty when its index is out of range.
     */
    data class AxmlAttribute(val name: String, val value: String, val namespace: String = "")
    data class AxmlTag(val name: String, val attributes: List<AxmlAttribute> = emptyList(), val depth: Int = 0)

    /**
     * Query view over the tags in document order, with the string pool kept alongside.
     */
    data class ManifestData(
        val tags: List<AxmlTag>,
        val stringPool: List<String>
    ) {
        /**
         * Only the first tag with that name is searched, and the first matching attribute wins;
         * null when either is absent. The suffix test also matches a prefixed name such as
         * "android:versionCode" for "versionCode".
         */
        fun attr(tagName: String, attrName: String): String? {
            val tag = tags.firstOrNull { it.name == tagName } ?: return null
            val attr = tag.attributes.firstOrNull {
                it.name == attrName || it.name.endsWith(":$attrName")
            } ?: return null
            return attr.value
        }

        fun tagsByName(name: String) = tags.filter { it.name == name }

        /**
         * Collects the value of every matching attribute across all tags in document order, so
         * duplicates are kept.
         */
        fun attrsAll(attrName: String): List<String> {
            val list = mutableListOf<String>()
            tags.forEach { tag ->
                tag.attributes.filter { it.name == attrName || it.name.endsWith(":$attrName") }.forEach { list.add(it.value) }
            }
            return list
        }
    }

    /**
     * Chunk headers and fields are little-endian, so the byte order must be set before any read.
     */
    private val buf: ByteBuffer = ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN)

    /**
     * Each start element becomes one line "<name attrs>" and each end element "</name>"; other
     * chunk types are skipped. Any exception is swallowed, so malformed input yields whatever text
     * was built before the failure.
     */
    fun extractText(): String {
        val sb = StringBuilder()
        try {
            val stringPool = parseStringPool()
            buf.position(8)
            while (buf.remaining() >= 8) {
                // Every chunk header is type (u16), header size (u16, ignored here), then total
                // chunk size (u32).
                val chunkType = buf.short.toUShort().toInt()
                buf.short
                val chunkSize = buf.int
                val chunkStart = buf.position() - 8

                when (chunkType) {
                    AXML_TYPE_XML_START_ELEMENT -> {
                        buf.position(chunkStart + 8)
                        buf.int // line number
                        buf.int // comment ref
                        buf.int // namespace
                        val nameRef = buf.int
                        buf.short // attr start
                        buf.short // attr size
                        val attrCount = buf.short.toUShort().toInt()
                        // An index outside the pool is shown as "?" plus the index, e.g. nameRef
                        // 999 with 50 strings gives "?999".
                        val name = if (nameRef in stringPool.indices) stringPool[nameRef] else "?$nameRef"
                        val attrs = StringBuilder()
                        // Attributes begin 36 bytes into the element, after the remaining header
                        // fields, and are read as fixed 20-byte records; the attribute start and
                        // size fields are not used.
                        buf.position(chunkStart + 8 + 28)
                        for (i in 0 until attrCount) {
                            if (buf.remaining() < 20) break
                            buf.int // namespace
                            val aNameRef = buf.int
                            val aRawValueRef = buf.int
                            buf.short // valueSize
                            buf.get() // res0
                            val aValueDataType = buf.get().toUByte().toInt()
                            val aValueData = buf.int
                            val aName = if (aNameRef in stringPool.indices) stringPool[aNameRef] else "?$aNameRef"
                            // Without a raw string value, the data type decides how the value is shown
                            val aValue = if (aRawValueRef in stringPool.indices) stringPool[aRawValueRef]
                                else when (aValueDataType) {
                                    0x10 -> aValueData.toString()
                                    0x11 -> "0x${aValueData.toString(16)}"
                                    else -> ""
                                }
                            // Attributes whose value resolves to an empty string are left out of
                            // the text, so a tag with none still prints a trailing space, as in
                            // "<manifest >".
                            if (aValue.isNotEmpty()) {
                                if (attrs.isNotEmpty()) attrs.append(' ')
                                attrs.append("$aName=\"$aValue\"")
                            }
                        }
                        sb.append("<$name ${attrs}>")
                        sb.append('\n')
                    }
                    AXML_TYPE_XML_END_ELEMENT -> {
                        buf.position(chunkStart + 8)
                        buf.int // line
                        buf.int // comment
                        buf.int // namespace
                        val nameRef = buf.int
                        val name = if (nameRef in stringPool.indices) stringPool[nameRef] else "?$nameRef"
                        sb.append("</$name>")
                        sb.append('\n')
                    }
                }

                // Jumping by chunkSize from the chunk start keeps the walk aligned regardless of
                // how much of the chunk was read.
                buf.position(chunkStart + chunkSize)
                if (buf.remaining() < 8) break
            }
        } catch (e: Exception) {}
        return sb.toString()
    }

    /**
     * Unlike extractText, failures here are not caught and reach the caller, including the
     * IllegalStateException from parseStringPool.
     */
    fun parseManifest(): ManifestData {
        val stringPool = parseStringPool()
        val tags = mutableListOf<AxmlTag>()
        // A start tag is recorded with the current depth and then increments it; an end tag
        // decrements it, so the root is 0 and its children are 1.
        var depth = 0

        buf.position(8)
        while (buf.remaining() >= 8) {
            val chunkType = buf.short.toUShort().toInt()
            buf.short
            val chunkSize = buf.int
            val chunkStart = buf.position() - 8

            when (chunkType) {
                AXML_TYPE_XML_START_ELEMENT -> {
                    buf.position(chunkStart + 8)
                    buf.int // line
                    buf.int // comment
                    buf.int // namespace
                    val nameRef = buf.int
                    buf.short // attr start
                    buf.short // attr size
                    val attrCount = buf.short.toUShort().toInt()
                    val name = if (nameRef in stringPool.indices) stringPool[nameRef] else "?$nameRef"
                    val attrs = mutableListOf<AxmlAttribute>()

                    buf.position(chunkStart + 8 + 28)
                    for (i in 0 until attrCount) {
                        if (buf.remaining() < 20) break
                        val aNsRef = buf.int
                        val aNameRef = buf.int
                        val aRawValueRef = buf.int
                        buf.short // valueSize
                        buf.get() // res0
                        val aValueDataType = buf.get().toUByte().toInt()
                        val aValueData = buf.int
                        val aName = if (aNameRef in stringPool.indices) stringPool[aNameRef] else "?$aNameRef"
                        // Without a raw string value, the data type decides how the value is shown
                        val aValue = if (aRawValueRef in stringPool.indices) stringPool[aRawValueRef]
                            else when (aValueDataType) {
                                // Type 0x01 and 0x11 print as hex, e.g. data 0x7f0b0001 gives
                                // "0x7f0b0001"; 0x03 and 0x10 print in decimal; other types give
                                // an empty value but the attribute is still kept.
                                0x01 -> "0x${aValueData.toString(16)}"
                                0x03 -> aValueData.toString()
                                0x10 -> aValueData.toString()
                                0x11 -> "0x${aValueData.toString(16)}"
                                else -> ""
                            }
                        val ns = if (aNsRef in stringPool.indices) stringPool[aNsRef] else ""
                        attrs.add(AxmlAttribute(aName, aValue, ns))
                    }
                    tags.add(AxmlTag(name, attrs, depth))
                    depth++
                }
                AXML_TYPE_XML_END_ELEMENT -> {
                    depth--
                }
            }

            buf.position(chunkStart + chunkSize)
            if (buf.remaining() < 8) break
        }

        return ManifestData(tags, stringPool)
    }

    /**
     * Returns the strings of the first string-pool chunk found, or an empty list if none exists,
     * in which case every index later renders as "?N".
     */
    private fun parseStringPool(): List<String> {
        buf.position(8)
        while (buf.remaining() >= 8) {
            val chunkType = buf.short.toUShort().toInt()
            buf.short
            val chunkSize = buf.int
            val chunkStart = buf.position() - 8

            if (chunkType == RES_STRING_POOL_TYPE) {
                buf.position(chunkStart + 8)
                val stringCount = buf.int
                buf.int // styleCount
                val flags = buf.int
                val stringsStart = buf.int
                buf.int // stylesStart

                // The product is computed as Long so a huge count cannot overflow before being
                // compared with the bytes left for the offset table.
                if (stringCount < 0 || stringCount.toLong() * 4 > buf.remaining()) {
                    throw IllegalStateException("Invalid string count: $stringCount")
                }
                val offsets = IntArray(stringCount) { buf.int }
                // Flag bit 0x0100 selects UTF-8 storage; otherwise strings are UTF-16.
                val isUTF8 = (flags and 0x0100) != 0

                val strings = ArrayList<String>(stringCount)
                for (i in 0 until stringCount) {
                    // Offsets are relative to the strings area, which itself starts stringsStart
                    // bytes after the chunk start.
                    val strOff = chunkStart + stringsStart + offsets[i]
                    val str = if (isUTF8) readUtf8Str(strOff) else readUtf16Str(strOff)
                    strings.add(str)
                }
                return strings
            }

            buf.position(chunkStart + chunkSize)
            if (buf.remaining() < 8) break
        }
        return emptyList()
    }

    /**
     * UTF-8 entries carry two lengths, the character count and then the byte count; a zero
     * character count short-circuits to "". The text is taken up to the NUL terminator rather than
     * by the byte count, e.g. 05 05 h e l l o 00 gives "hello".
     */
    private fun readUtf8Str(off: Int): String {
        var p = off
        val (charLen, consumed) = readUtf8LengthAt(p)
        p += consumed
        if (charLen == 0) return ""
        val (_, bconsumed) = readUtf8LengthAt(p)
        p += bconsumed
        val start = p
        while (p < data.size && data[p] != 0.toByte()) p++
        return data.decodeToString(start, p)
    }

    /**
     * Reads a one-word little-endian length in UTF-16 units and then that many units, e.g. 03 00
     * 61 00 62 00 63 00 gives "abc"; NUL units are dropped and reading stops at the end of the
     * data.
     */
    private fun readUtf16Str(off: Int): String {
        if (off + 2 > data.size) return ""
        val len = data[off].toUByte().toInt() or (data[off + 1].toUByte().toInt() shl 8)
        if (len == 0) return ""
        val sb = StringBuilder()
        var p = off + 2
        for (i in 0 until len) {
            if (p + 1 >= data.size) break
            val c = Char(data[p].toUByte().toInt() or (data[p + 1].toUByte().toInt() shl 8))
            p += 2
            if (c != '\u0000') sb.append(c)
        }
        return sb.toString()
    }

    /**
     * Returns the decoded length and how many bytes it used; past the end of the data it returns 0
     * to 0.
     */
    private fun readUtf8LengthAt(start: Int): Pair<Int, Int> {
        if (start >= data.size) return 0 to 0
        val b0 = data[start].toInt() and 0xFF
        // With the high bit clear the length is the single byte; with it set, the low seven bits
        // are the high byte of a 15-bit length, e.g. 0x81 0x2C gives (1 shl 8) or 0x2C = 300 with
        // 2 bytes consumed.
        if ((b0 and 0x80) == 0 || start + 1 >= data.size) return (b0 and 0x7F) to 1
        return (((b0 and 0x7F) shl 8) or (data[start + 1].toInt() and 0xFF)) to 2
    }

    /**
     * Chunk type codes compared against the u16 type of each chunk header.
     */
    companion object {
        private const val AXML_TYPE_XML_START_ELEMENT = 0x0102
        private const val AXML_TYPE_XML_END_ELEMENT = 0x0103
        private const val RES_STRING_POOL_TYPE = 0x0001
    }
}
