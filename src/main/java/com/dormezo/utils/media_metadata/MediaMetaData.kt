/*
 * writeSynopsis appends one box of size, type "uuid", SYNOPSIS_UUID and UTF-8 text; readSynopsis
 * walks the top-level boxes from offset 0 by their sizes and returns the text of the last box with
 * that marker, so both methods must keep the same header layout.
 */
package com.dormezo.utils.media_metadata

import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer

/**
 * Keeps a text (the "synopsis") inside an MP4/M4A file, as a top-level 'uuid' box appended at its
 * end; MP4 readers skip unknown top-level boxes, so the audio is unchanged.
 */
object MediaMetaData {
    private val SYNOPSIS_UUID = byteArrayOf(
        0x5f, 0x3a, 0x1c, 0x7e, 0x21, 0x4b, 0x49, 0x0d,
        0x8e.toByte(), 0x52, 0x63, 0x0a, 0x71, 0x2f, 0x44, 0x19,
    )
    /**
     * Size field 4 + type 4 + marker 16 = 24; a 5-byte text gives a box size of 29.
     */
    private const val HEADER_SIZE = 8 + 16

    @JvmStatic
    @Throws(IOException::class)
    fun writeSynopsis(filePath: String, synopsis: String) {
        val text = synopsis.toByteArray(Charsets.UTF_8)
        val box = ByteBuffer.allocate(HEADER_SIZE + text.size)
            .putInt(HEADER_SIZE + text.size)
            .put("uuid".toByteArray(Charsets.US_ASCII))
            .put(SYNOPSIS_UUID)
            .put(text)
        RandomAccessFile(filePath, "rw").use { file ->
            file.seek(file.length())
            file.write(box.array())
        }
    }

    /**
     * The last synopsis written to the file.
     * @throws IOException when the file has none
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readSynopsis(filePath: String): String {
        var synopsis: String? = null
        RandomAccessFile(filePath, "r").use { file ->
            val length = file.length()
            var position = 0L
            while (position + 8 <= length) {
                file.seek(position)
                // Read as unsigned 32 bits; 1 means a 64-bit size follows, 0 means the box runs to
                // the end of the file.
                var size = file.readInt().toLong() and 0xffffffffL
                val type = ByteArray(4).also { file.readFully(it) }
                var headerSize = 8L
                if (size == 1L) {
                    size = file.readLong()
                    headerSize = 16L
                } else if (size == 0L) {
                    size = length - position
                }
                // Stops on a size below the header or past the end, which also guarantees position
                // grows by at least 8 each pass.
                if (size < headerSize || position + size > length) break
                if (String(type, Charsets.US_ASCII) == "uuid" && size >= headerSize + 16) {
                    val uuid = ByteArray(16).also { file.readFully(it) }
                    // Later matches overwrite earlier ones, so repeated writes leave the newest
                    // text as the result.
                    if (uuid.contentEquals(SYNOPSIS_UUID)) {
                        val text = ByteArray((size - headerSize - 16).toInt()).also { file.readFully(it) }
                        synopsis = String(text, Charsets.UTF_8)
                    }
                }
                position += size
            }
        }
        return synopsis ?: throw IOException("no synopsis in $filePath")
    }
}
