/*
 * Computes a file's MD5 by streaming it through an 8 KB buffer, so the file is never loaded whole.
 */
package cn.talrolor.appcore.util

import java.io.File
import java.io.IOException
import java.security.MessageDigest

object Md5Util {
    /**
     * 文件的 md5（小写十六进制），读取失败时返回空串
     */
    @JvmStatic
    fun getFileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        try {
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        // %02x keeps leading zeros, so each byte gives two characters and the digest 32.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
