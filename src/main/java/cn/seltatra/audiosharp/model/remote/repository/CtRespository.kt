/*
 * Fetches two remote text resources, each from a URL decrypted at call time with the same key. The
 * response body is returned through the base repository's safeApiCall as an ApiResult<String>.
 */
package cn.seltatra.audiosharp.model.remote.repository

import cn.talrolor.appcore.mvvm.model.ApiResult
import cn.talrolor.appcore.mvvm.model.BaseRepository

class CtRespository: BaseRepository() {
    suspend fun getConfig(): ApiResult<String>? {
        // the request URL is kept encrypted and decrypted before the call
        val encryptedUrl ="NYAwDSqv4Qu6mmeb89M4YEzJYQGMmQDiGuN2k8sfPAAqSCxgPpOZzyj2NJskA0jAk+k1nbeGgqGZmobMxItCTg=="
        val url = CryptUtil.decrypt(encryptedUrl, "8q(yd98^&76d7typ")
        // safeApiCall wraps the request, and the declared return type also permits null.
        return safeApiCall {
            HttpClient.getService().getText(url)
        }
    }

    /**
     * Same flow as getConfig; only the encrypted URL differs.
     */
    suspend fun getVersion(): ApiResult<String>? {
        val encryptedUrl ="NYAwDSqv4Qu6mmeb89M4YEzJYQGMmQDiGuN2k8sfPAAqSCxgPpOZzyj2NJskA0jASy0/DSbumgvfwq/M4vNvjQ=="
        val url = CryptUtil.decrypt(encryptedUrl, "8q(yd98^&76d7typ")
        return safeApiCall {
            HttpClient.getService().getText(url)
        }
    }
}
