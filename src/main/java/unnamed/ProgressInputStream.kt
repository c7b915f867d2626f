package unnamed

import java.io.FilterInputStream
import java.io.InputStream

/**
 * Counts the bytes read through it and reports the whole percent of [total] each time it
 * changes, so the installer can show progress while a compressed asset is unpacked.
 */
class ProgressInputStream(
    input: InputStream,
    private val total: Long,
    private val onPercent: (Int) -> Unit
) : FilterInputStream(input) {
    private var count = 0L
    private var lastPercent = -1

    override fun read(): Int = super.read().also { if (it >= 0) advance(1) }

    override fun read(b: ByteArray, off: Int, len: Int): Int =
        super.read(b, off, len).also { if (it > 0) advance(it.toLong()) }

    override fun skip(n: Long): Long = super.skip(n).also { advance(it) }

    private fun advance(n: Long) {
        count += n
        // A table size smaller than the asset would pass 100, so the value is capped there.
        val percent = if (total > 0) (count * 100 / total).coerceAtMost(100).toInt() else 0
        if (percent != lastPercent) {
            lastPercent = percent
            onPercent(percent)
        }
    }
}
