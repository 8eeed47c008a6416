/*
 * HTTP and resource helpers: connect opens an HttpURLConnection and sorts the outcome into a
 * ConnectResult, which openStream and fetchContentSize then translate for their own callers. On a
 * 200 response the body stream is handed back open, together with the reported length, and whoever
 * receives it must close it. For any other status, or when an exception is thrown, the connection
 * is disconnected before returning. The close helpers differ only in which exceptions they swallow
 * and whether they log them.
 */
package app.util

import android.database.Cursor
import android.os.Build

import androidx.annotation.WorkerThread

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

object NetworkUtils {
    @JvmStatic
    fun closeCursor(cursor: Cursor?) {
        // A null cursor is ignored.
        cursor?.close()
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        // Only IOException is swallowed; any other exception thrown by close still propagates.
        if (closeable == null) return
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }
    }

    /**
     * Catches every Exception and prints its stack trace, unlike closeQuietly.
     */
    fun closeSilently(closeableIO: AutoCloseable?) {
        if (closeableIO == null) return
        try {
            closeableIO.close()
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun copyStream(inputStream: InputStream, outputStream: OutputStream): Boolean {
        // Turns false if any read, write or the sleep throws; both streams are closed in finally
        // either way.
        var res = true
        try {
            val buf = ByteArray(1024)
            while (true) {
                val r = inputStream.read(buf)
                if (r <= 0) break
                outputStream.write(buf, 0, r)
                // An interrupt makes sleep throw InterruptedException, which the catch below turns
                // into a false result, so interruption stops the copy.
                Thread.sleep(0)
            }
        } catch (e: Exception) {
            res = false
        } finally {
            try {
                inputStream.close()
            } catch (ignored: Exception) {
            }
            try {
                outputStream.close()
            } catch (ignored: Exception) {
            }
        }
        return res
    }

    /**
     * Yields null for a null or empty URL, a non-200 status or a failed connection; a returned
     * stream belongs to the caller to close.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(IOException::class)
    fun openStream(urlStr: String?, timeoutInMs: Int = 60000): InputStream? =
        if (urlStr.isNullOrEmpty()) null else when (val response = connect(urlStr, timeoutInMs)) {
            is ConnectResult.StreamResponse -> response.stream
            else -> null
        }

    sealed class FetchResult {
        class ErrorResult(val exception: Exception) : FetchResult() {
            override fun toString() = "Error. Exception:$exception"
        }

        class CodeResult(val code: Int) : FetchResult()
        /**
         * The size is the reported length, -1 when unknown, or the number of bytes counted when
         * checkedBytesOurselves is true.
         */
        class SuccessResult(
            val size: Long,
            val checkedBytesOurselves: Boolean
        ) : FetchResult() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SuccessResult) return false

                if (size != other.size) return false
                if (checkedBytesOurselves != other.checkedBytesOurselves) return false

                return true
            }

            override fun hashCode(): Int {
                var result = size.hashCode()
                result = 31 * result + if (checkedBytesOurselves) 1 else 0
                return result
            }

            override fun toString(): String {
                return "Success(sizeOrMinimalSize=$size, checkedBytesOurselves=$checkedBytesOurselves)"
            }

        }
    }

    /**
     * @param bytesCountToReadIfFailed - filtering real content-length through reading
     */
    @WorkerThread
    fun fetchContentSize(
        url: String,
        bytesCountToReadIfFailed: Long,
        timeoutInMs: Int
    ): FetchResult = when (val response = connect(url, timeoutInMs)) {

        is ConnectResult.StreamResponse -> {
            val l = response.contentLength
            // Example: no length header gives l = -1; with bytesCountToReadIfFailed = 1000 and a
            // 300-byte body, skipBytes returns 300, flagged true. A negative count reads to the
            // end, while 0 keeps -1.
            if (l < 0 && bytesCountToReadIfFailed != 0L) {
                response.stream.use {
                    FetchResult.SuccessResult(it.skipBytes(bytesCountToReadIfFailed), true)
                }
            } else {
                closeQuietly(response.stream)
                // Any negative length becomes -1.
                FetchResult.SuccessResult(l.coerceAtLeast(-1L), false)
            }
        }

        is ConnectResult.ExceptionResponse -> FetchResult.ErrorResult(response.exception)

        is ConnectResult.ErrorCodeResponse -> FetchResult.CodeResult(response.code)
    }

    @Throws(IOException::class)
    fun connect(urlStr: String, timeoutInMs: Int): ConnectResult {
        var connection: HttpURLConnection? = null
        return try {
            (URL(urlStr).openConnection() as HttpURLConnection).run {
                connection = this
                connectTimeout = timeoutInMs
                readTimeout = timeoutInMs
                // Asks the server not to keep the connection alive.
                setRequestProperty("Connection", "close")
                doOutput = false
                connect()
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Android N (API 24) added getContentLengthLong
                    val contentLength = if (Build.VERSION.SDK_INT >= 24) {
                        contentLengthLong
                    } else getHeaderField("content-length")?.toLong() ?: -1L
                    // The stream is returned unclosed, which keeps the connection open until the
                    // caller closes it.
                    ConnectResult.StreamResponse(inputStream, contentLength)
                } else {
                    val code = responseCode
                    disconnect()
                    ConnectResult.ErrorCodeResponse(code)
                }
            }
        } catch (e: Exception) {
            // The connection is only set once openConnection succeeded, so a bad URL skips the
            // disconnect.
            connection?.disconnect()
            ConnectResult.ExceptionResponse(e)
        }
    }

    sealed class ConnectResult {
        class ExceptionResponse(val exception: Exception) : ConnectResult()
        class ErrorCodeResponse(val code: Int) : ConnectResult()
        class StreamResponse(
            val stream: InputStream,
            val contentLength: Long
        ) : ConnectResult()
    }
}
