package unnamed

import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Copies one output pipe of [process] into [buf] until it closes: [stream] 2 is stdout, 3 is
 * stderr. Each pipe gets its own thread so a child that fills one cannot block on it.
 */
class StreamDrainer(
    private val process: Process,
    private val buf: ByteArrayOutputStream,
    private val stream: Int
) : Runnable {
    override fun run() {
        val input = if (stream == 3) process.errorStream else process.inputStream
        try {
            input.copyTo(buf)
        } catch (_: IOException) {
            // The pipe closed when the process was killed; what was read so far stays.
        }
    }
}
