/*
 * Decrypts a Base64 string with AES and returns the plaintext decoded as UTF-8.
 */
package cn.seltatra.audiosharp.model.remote.repository

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptUtil {
    // AES/CBC/PKCS5Padding，密钥的 UTF-8 字节（补零或截到 16 位）同时作为 key 和 IV
    fun decrypt(base64: String, key: String): String {
        val keyBytes = key.toByteArray(Charsets.UTF_8).copyOf(16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(keyBytes))
        // Malformed Base64 or bad padding makes decode or doFinal throw; nothing here catches it.
        return String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), Charsets.UTF_8)
    }
}
