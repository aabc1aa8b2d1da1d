/*
 * Encrypts text and decrypts it back to raw bytes, using one AES key held by the object and shared
 * by both calls. The wire layout is Base64 with no line breaks over a 12-byte IV, then the GCM
 * ciphertext with its 16-byte tag appended. encrypt writes this layout and decrypt reads the same
 * one.
 */
package com.daltenex.lock.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM for the vault. Each encryption takes a fresh IV, kept in front of the ciphertext, and
 * the whole is Base64 text; GCM's tag makes tampered text fail to decrypt.
 */
object CryptoUtils {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128
    private val key = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest("com.daltenex.lock.vault".toByteArray()), "AES"
    )

    fun encrypt(text: String): String {
        // Each call draws a new random 12-byte IV, because GCM requires that an IV never repeat
        // under the same key.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        // For example, a 5-byte text gives 5 ciphertext bytes plus a 16-byte tag. With the 12-byte
        // IV that makes 33 bytes, which Base64 encodes as 44 characters.
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(data: String): ByteArray {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is read back from the first 12 bytes. A wrong key or any altered byte makes
        // doFinal throw AEADBadTagException instead of returning data.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        return cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE)
    }
}
