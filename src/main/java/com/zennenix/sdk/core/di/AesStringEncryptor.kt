/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and returns Base64 text,
 * using a key derived from the second value of the auth pair. The init block creates three ciphers
 * and initCiphers keys them, so construction must succeed before encrypt or decrypt can run.
 * encrypt and decrypt share one fixed IV, so output from encrypt can be passed back to decrypt
 * without storing an IV, and equal inputs give equal outputs. Failures from the JCA calls are
 * rethrown as CryptoException with a message.
 */
package com.zennenix.sdk.core.di

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * This class is used to encrypt a String using a key, the method must be symmetric,
 * therefore the same key must be used to decrypt it.
 */
class AesStringEncryptor(
    auth: Pair<String, String>
) : StringEncryptor {

    private lateinit var encryptCipher: Cipher
    private lateinit var decryptCipher: Cipher
    private lateinit var randomIvCipher: Cipher

    init {
        try {
            // An empty key throws IllegalStateException, which neither catch below handles, so it
            // reaches the caller unwrapped.
            if (auth.second.isNotEmpty()) {
                encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                randomIvCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                initCiphers(auth.second)
            } else {
                throw IllegalStateException(
                    "Encryption key length is 0 [key = ${auth.second}]"
                )
            }
        } catch (e: GeneralSecurityException) {
            // Covers an unavailable transformation or a rejected key or IV; auth.first only labels
            // the message.
            throw CryptoException(
                e,
                "Error while initializing the preferences ciphers keys [file = ${auth.first}]"
            )
        } catch (e: UnsupportedEncodingException) {
            throw CryptoException(
                e,
                "Error while initializing the preferences ciphers, unsupported charset [file = ${auth.first}]."
            )
        }
    }

    @Throws(GeneralSecurityException::class)
    private fun initCiphers(secretKey: String) {
        // The encrypt and decrypt ciphers get the same key and IV, which is what lets decrypt
        // reverse encrypt; randomIvCipher gets no IV, so the provider chooses one.
        val iv = createIv()
        val key = deriveKey(secretKey)
        encryptCipher.init(
            Cipher.ENCRYPT_MODE,
            key,
            iv
        )
        decryptCipher.init(
            Cipher.DECRYPT_MODE,
            key,
            iv
        )
        randomIvCipher.init(
            Cipher.ENCRYPT_MODE,
            key
        )
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun deriveKey(password: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.reset()
        val bytes = password.toByteArray(charset("UTF-8"))
        // SHA-256 always yields 32 bytes, whatever the password length, so the key is always a
        // 256-bit AES key.
        val key = digest.digest(bytes)
        return SecretKeySpec(key, "AES/CBC/PKCS5Padding")
    }

    private fun createIv(): IvParameterSpec {
        // Reads encryptCipher, so this works only after the init block has assigned it; for AES
        // blockSize is 16, so the first 16 bytes of INITIAL_VECTOR become the IV.
        val iv = ByteArray(encryptCipher.blockSize)
        val bytes = INITIAL_VECTOR.toByteArray(charset("UTF-8"))
        System.arraycopy(bytes, 0, iv, 0, encryptCipher.blockSize)
        return IvParameterSpec(iv)
    }

    override fun encrypt(value: String): String {
        // Empty input returns empty output without touching the cipher, and decrypt does the same.
        return if (value.isNotEmpty()) {
            val cipherText = try {
                doCipher(
                    encryptCipher,
                    value.toByteArray(charset("UTF-8"))
                )
            } catch (e: UnsupportedEncodingException) {
                throw CryptoException(
                    e,
                    "Error while initializing the encryption ciphers, unsupported charset. [value = $value]"
                )
            }

            // NO_WRAP keeps the Base64 on one line, and decrypt decodes with the same flag.
            Base64.encodeToString(cipherText, Base64.NO_WRAP)
        } else {
            ""
        }
    }

    override fun decrypt(value: String): String {
        return if (value.isNotEmpty()) {
            val dataBytes = Base64.decode(value, Base64.NO_WRAP)
            val finalData = doCipher(
                decryptCipher,
                dataBytes
            )
            try {
                String(finalData, charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                throw CryptoException(
                    e,
                    "Error while initializing the decryption ciphers, unsupported charset. [value = $value]"
                )
            }
        } else {
            ""
        }
    }

    /**
     * doFinal resets the cipher to its initialized state with the same IV, so each call starts
     * fresh and the shared ciphers can be reused; JCA failures are rewrapped with the input in the
     * message.
     */
    private fun doCipher(cipher: Cipher, data: ByteArray): ByteArray {
        return try {
            cipher.doFinal(data)
        } catch (e: IllegalStateException) {
            throw CryptoException(
                e,
                "Cipher not initialized for input = [${String(data)}]"
            )
        } catch (e: IllegalBlockSizeException) {
            // Raised when decrypt input, after Base64 decoding, is not a multiple of the 16-byte
            // block, for example 10 bytes.
            throw CryptoException(
                e,
                "Cipher is without padding, you are probably attempting to read a file that is in plain/text format. input = [${String(data)}]"
            )
        } catch (e: BadPaddingException) {
            throw CryptoException(
                e,
                "Cipher decryption data is with a wrong padding. input = [${String(data)}]"
            )
        }
    }

    companion object {
        /**
         * Source of the fixed IV; only the first cipher block of its bytes is used.
         */
        private const val INITIAL_VECTOR = "abcdefghijklmnopqrstuvwxyz123456789"
    }
}
