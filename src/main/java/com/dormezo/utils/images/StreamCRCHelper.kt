package com.dormezo.utils.images

import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32

/** CRC32 checksums of photo data, as 4 big-endian bytes, used to tell whether a photo changed. */
object StreamCRCHelper {
    private const val BUFFER_SIZE = 8 * 1024

    /** Reads [inputStream] to its end; the caller closes it. */
    @JvmStatic
    @Throws(IOException::class)
    fun getCRC(inputStream: InputStream): ByteArray {
        val crc = CRC32()
        val buffer = ByteArray(BUFFER_SIZE)
        while (true) {
            val read = inputStream.read(buffer)
            if (read < 0) break
            crc.update(buffer, 0, read)
        }
        return toBytes(crc.value)
    }

    @JvmStatic
    fun getCRC(data: ByteArray?): ByteArray? {
        if (data == null) return null
        val crc = CRC32()
        crc.update(data)
        return toBytes(crc.value)
    }

    private fun toBytes(value: Long): ByteArray = ByteBuffer.allocate(4).putInt(value.toInt()).array()
}
