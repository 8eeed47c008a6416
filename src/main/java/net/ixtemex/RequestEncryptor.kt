/*
 * Encrypts request bodies with a fresh AES key and IV, and decrypts flagged responses with that
 * same key and IV. encryptRequest generates a random 128-bit AES key and IV, encrypts the data in
 * CBC mode and appends the IV to the ciphertext. It then wraps the raw key with RSA-OAEP under the
 * Base64 X.509 public key given at construction and writes the body and the wrapped-key header
 * into the builder. The key and IV are kept in fields, so decryptResponse works only after
 * encryptRequest has run on the same instance.
 */
package net.ixtemex

import android.os.Build
import android.util.Base64
import android.util.Log
import app.report.CrashReporter
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class RequestEncryptor(private val key: String, private val encryptionHeaderKey: String, private val decryptionHeaderKey: String) {

    /**
     * Set by each encryptRequest call and read by decryptResponse; null until the first
     * encryption.
     */
    private var secretKey: SecretKey? = null
    private var iv: IvParameterSpec? = null

    fun decryptResponse(okHttpResponse: Response): ByteArray? {
        var data: ByteArray?
        try {
            data = okHttpResponse.body().bytes()
            // Unless the header is exactly "true", the body bytes are returned unchanged.
            if (okHttpResponse.header(decryptionHeaderKey) != null && "true" == okHttpResponse.header(decryptionHeaderKey)) {
                var cipher: Cipher?
                cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
                cipher!!.init(Cipher.DECRYPT_MODE, secretKey, iv)
                data = cipher.doFinal(data)
            }
        } catch (e: Exception) {
            CrashReporter.recordError("failed to decrypt", e)
            Log.e("Vrest", "decryption failed")
            // Any failure, including reading the body, returns null instead of throwing.
            return null
        }
        return data
    }


    fun encryptRequest(data: ByteArray, builder: Request.Builder) {
        try {
            val rand = SecureRandom()


            val bytes = ByteArray(16)
            rand.nextBytes(bytes)
            secretKey = SecretKeySpec(bytes, "AES")


            val ivBytes = ByteArray(16)
            rand.nextBytes(ivBytes)
            var aes: Cipher? = null
            var aesWrapped: Cipher?
            aes = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            iv = IvParameterSpec(ivBytes)
            aes!!.init(Cipher.ENCRYPT_MODE, secretKey, iv)
            val aesEncrypted = aes.doFinal(data)

            // The body is the ciphertext followed by the 16-byte IV; 20 bytes of data pad to 32
            // bytes of ciphertext, giving a 48-byte body.
            val aesEncryptedWithIv = ByteBuffer.allocate(aesEncrypted!!.size + ivBytes.size)
            aesEncryptedWithIv.put(aesEncrypted)
            aesEncryptedWithIv.put(ivBytes)
            val aesData = aesEncryptedWithIv.array()


            val publicBytes = Base64.decode(key.toByteArray(), Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance("RSA")
            val keySpec = X509EncodedKeySpec(publicBytes)
            val publicKey = keyFactory.generatePublic(keySpec)
            // From Android P the default provider is used; older versions request the BC provider
            // by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                aesWrapped = Cipher.getInstance("RSA/NONE/OAEPWithSHA256AndMGF1Padding")
            } else {
                aesWrapped = Cipher.getInstance("RSA/NONE/OAEPWithSHA256AndMGF1Padding", "BC")
            }
            aesWrapped!!.init(Cipher.ENCRYPT_MODE, publicKey)
            // Only the 16 raw key bytes are wrapped; the IV travels unencrypted at the end of the
            // body.
            val wrappedKey = aesWrapped.doFinal(bytes, 0, 16)

            builder.post(RequestBody.create(MediaType.parse("application/octet-stream"), aesData))
            builder.addHeader(encryptionHeaderKey, String(Base64.encode(wrappedKey!!, Base64.NO_WRAP), StandardCharsets.UTF_8))
        } catch (e: Exception) {
            // Failures are only logged, so the builder may lack the encrypted body or header, and
            // the key fields may hold values from this partial attempt.
            CrashReporter.recordError("failed to encrypt", e)
            Log.e("Vrest", "encryption failed")
        }

    }
}
