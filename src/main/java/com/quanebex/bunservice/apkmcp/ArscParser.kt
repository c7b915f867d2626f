/*
 * Walks a little-endian Android resource table and collects simple resource values as
 * ResourceEntry records. extractEntries reads the package count from the table header and skips
 * the global string pool. It then visits each package's child chunks and reads only type chunks
 * (0x0201). Each present, non-map entry yields an ID built from package, type and index, a hex
 * name derived from that ID, and a value string chosen by data type. Every read shares one
 * ByteBuffer whose position is set explicitly before each structure.
 */
package com.quanebex.bunservice.apkmcp

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Resources.arsc 二进制解析器
 *
 * 功能：
 *   - 解析 ResTable_package / ResTable_type_type / ResTable_type_entry
 *   - 提取资源名称和值
 */
class ArscParser(val data: ByteArray) {
    /**
     * Both absolute and relative reads go through this single buffer, so each step must reposition
     * it before reading.
     */
    private val buf: ByteBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)

    data class ResourceEntry(
        val resourceId: Int,
        val name: String,
        val value: String,
        val dataType: Int = 0,
        val dataValue: Int = 0,
    )

    /**
     * Entries come back in file order; any exception during parsing ends the walk and returns
     * whatever was gathered so far.
     */
    fun extractEntries(): List<ResourceEntry> {
        val entries = mutableListOf<ResourceEntry>()

        try {
            // 位置 8 读取包数量
            buf.position(8)
            val packageCount = buf.int // packageCount
            // The global string pool follows the 12-byte table header; the packages come after it.
            buf.position(12 + buf.getInt(16))

            for (pkgIdx in 0 until packageCount) {
                // Fewer than 12 bytes cannot hold a package chunk header, so the package loop
                // stops.
                if (buf.remaining() < 12) break
                val pkgStart = buf.position()
                val pkgType = buf.short.toInt()
                val pkgHeaderSize = buf.short.toInt() and 0xFFFF
                val pkgSize = buf.int
                val pkgId = buf.int // packageId
                // A declared size below the header minimum or past the buffer end stops all
                // package parsing rather than reading out of range.
                if (pkgSize < 12 || pkgSize > buf.limit() - pkgStart) break

                // 跳过包头剩余字段（280 字节）
                buf.position(buf.position() + 280)

                // 跳过到包头末尾
                buf.position(pkgStart + pkgHeaderSize)

                // 遍历包内所有类型块
                while (buf.position() + 8 <= pkgStart + pkgSize) {
                    val typeStart = buf.position()
                    val typeChunkType = buf.short.toInt() and 0xFFFF
                    val typeHeaderSize = buf.short.toInt() and 0xFFFF
                    val typeChunkSize = buf.int
                    // A chunk size below eight or beyond the buffer end stops this package's chunk
                    // loop.
                    if (typeChunkSize < 8 || typeChunkSize > buf.limit() - typeStart) break

                    if (typeChunkType == 0x0201) // ResTable_type
                    {
                        val typeId = buf.get().toInt() and 0xFF
                        buf.position(buf.position() + 3) // res0, res1
                        val entryCount = buf.int
                        val entriesStart = buf.int // relative to type chunk start
                        val configSize = buf.int
                        // The entry offsets follow the whole header, config included.
                        buf.position(typeStart + typeHeaderSize)
                        // The product is computed as Long so huge counts cannot overflow Int; if
                        // the offset table would not fit, this package's chunk loop ends.
                        if (entryCount.toLong() * 4 > buf.remaining()) break

                        val offsets = IntArray(entryCount) { buf.int }

                        for (i in 0 until entryCount) {
                            val offset = offsets[i]
                            // An offset of 0xFFFFFFFF marks an index with no entry in this
                            // configuration.
                            if (offset == 0xFFFFFFFF.toInt()) continue

                            // Both entriesStart and each offset are relative, so each is added to
                            // the chunk's start to get an absolute address.
                            val entryAddr = typeStart + entriesStart + offset
                            buf.position(entryAddr)

                            val entrySize = buf.short.toInt()
                            val entryFlags = buf.short.toInt()
                            val keyIndex = buf.int
                            // Complex (map) entries carry no single value and are skipped.
                            if ((entryFlags and 0x0001) != 0) continue

                            // For example, pkgId 0x7f, typeId 2 and index 5 give 0x7f020005, named
                            // "0x7f020005"; padStart keeps eight hex digits for smaller IDs.
                            val resId = (pkgId shl 24) or (typeId shl 16) or i
                            val resName = "0x" + resId.toString(16).padStart(8, '0')

                            // The value after the entry header needs eight bytes: a size, a
                            // reserved byte, the type byte and four data bytes.
                            if (buf.remaining() >= 8) {
                                val valSize = buf.short.toInt()
                                val valRes0 = buf.get()
                                val dataType = buf.get().toInt() and 0xFF
                                val dataValue = buf.int

                                // Types 0x01 and 0x11 print as hex, 0x10 and 0x03 as decimal.
                                val value = when (dataType) {
                                    0x01 -> "0x${dataValue.toString(16)}"
                                    0x10 -> dataValue.toString()
                                    0x11 -> "0x${dataValue.toString(16)}"
                                    0x03 -> dataValue.toString()
                                    else -> "<type:$dataType>"
                                }

                                entries.add(ResourceEntry(
                                    resourceId = resId,
                                    name = resName,
                                    value = value,
                                    dataType = dataType,
                                    dataValue = dataValue
                                ))
                            }
                        }
                    }

                    // Jumping by the declared chunk size skips non-type chunks and realigns the
                    // buffer after entry reads moved it elsewhere.
                    buf.position(typeStart + typeChunkSize)

                    if (buf.remaining() < 8) break
                }
            }
        } catch (_: Exception) { /* 静默避免异常 */ }

        return entries
    }
}
