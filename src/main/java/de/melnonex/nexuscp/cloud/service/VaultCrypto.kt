package de.melnonex.nexuscp.cloud.service

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Schlüsselableitung (PBKDF2-HMAC-SHA256 → AES-256) und AES-GCM für den Tresor.
 * Blob-Format: 12 Byte IV, danach Ciphertext mit GCM-Tag.
 */
object VaultCrypto {
    private const val ITERATIONS = 120_000
    private const val KEY_BITS = 256
    private const val IV_LEN = 12
    private const val TAG_BITS = 128
    private const val TRANSFORMATION = "AES/GCM/NoPadding"

    /**
     * clearPassword wipes the spec's own copy; the caller's array is left as is.
     */
    fun deriveKey(password: CharArray, salt: ByteArray): SecretKey {
        val spec = PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)
        try {
            return keyFromRaw(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded)
        } finally {
            spec.clearPassword()
        }
    }

    /**
     * Derived from the e-mail alone, so every device with the same login gets the same salt.
     */
    fun saltFor(email: String): ByteArray = MessageDigest.getInstance("SHA-256")
        .digest("nexuscp-vault:${email.trim().lowercase()}".toByteArray(Charsets.UTF_8))

    fun keyFromRaw(bytes: ByteArray): SecretKey = SecretKeySpec(bytes, "AES")

    fun encrypt(plain: ByteArray, key: SecretKey): ByteArray {
        // A fresh random IV for every call; reusing an IV under one key would break GCM.
        val iv = ByteArray(IV_LEN).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // A 100-byte input gives 12 IV bytes, 100 ciphertext bytes and a 16-byte tag: 128 bytes.
        return iv + cipher.doFinal(plain)
    }

    /**
     * A wrong key or a changed blob fails the GCM tag check and throws AEADBadTagException.
     */
    fun decrypt(blob: ByteArray, key: SecretKey): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // A blob shorter than 12 bytes makes GCMParameterSpec throw IllegalArgumentException.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, blob, 0, IV_LEN))
        return cipher.doFinal(blob, IV_LEN, blob.size - IV_LEN)
    }
}
