package app.util

import androidx.annotation.IntRange

import java.io.InputStream

/**
 * Skips up to [size] bytes, or until the end of the stream if [size] is negative.
 *
 * @return bytes actually skipped, not the passed size. On an exception, the bytes skipped until then
 */
@IntRange(from = 0)
fun InputStream.skipBytes(size: Long): Long {
    if (size == 0L) return 0
    val noLimit = size < 0
    var alreadyRead = 0L
    while (noLimit || alreadyRead < size) {
        val read: Long = try {
            // skip() may skip fewer bytes than asked, so the loop repeats until the limit.
            skip(if (noLimit) Long.MAX_VALUE else size - alreadyRead)
        } catch (e: Exception) {
            return alreadyRead
        }
        // Zero progress is treated as end of stream.
        if (read == 0L) return alreadyRead
        alreadyRead += read
    }
    return size
}
