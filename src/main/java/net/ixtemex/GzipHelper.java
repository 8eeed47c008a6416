/*
 * Compresses outgoing JSON bodies and inflates incoming ones with GZIP. A single header name,
 * given at construction, both marks a request as compressed and tells whether a response is
 * compressed.
 */
package net.ixtemex;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipHelper {

    private final String header;

    public GzipHelper(String header) {
        this.header = header;
    }

    public byte[] decompress(byte[] gzip, Response response) {
        try {
            // Inflates only when the response carries the header with a value other than "false".
            // A marked body that cannot be inflated raises an IllegalStateException.
            if (response == null || response.header(header) == null || "false".equals(
                    response.header(header)
            )) return gzip;
            ByteArrayInputStream inputStream = new ByteArrayInputStream(gzip);
            // Reads through a 32-byte input buffer and copies 32-byte chunks until read returns
            // -1, holding the whole inflated body in memory.
            GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream, 32);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[32];
            int n;
            while ((n = gzipInputStream.read(tmp)) != -1) {
                outputStream.write(tmp, 0, n);
            }
            gzipInputStream.close();
            inputStream.close();
            gzip = outputStream.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("Could not inflate response body", e);
        }
        return gzip;
    }

    /**
     * Returns null and leaves the builder untouched when the body is under 200 bytes or
     * compression throws, and JsonBodyBuilder then keeps the uncompressed bytes. For example, a
     * 150-byte body yields null, while a 500-byte body yields gzip bytes and the header set to
     * "true".
     */
    public byte[] compress(String json, Request.Builder requestBuilder) {
        try {
            // getBytes uses the platform default charset, so the 200-byte threshold counts encoded
            // bytes, not characters.
            byte[] data = json.getBytes();
            if (data.length < 200) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputStream gzipOut = new GZIPOutputStream(out);
            gzipOut.write(data);
            gzipOut.close();
            data = out.toByteArray();
            out.close();
            requestBuilder.addHeader(header, "true");
            return data;
        } catch (Exception e) {
        }
        return null;
    }
}
