/*
 * Retrofit interface that fetches a response body as text from a full URL the caller supplies.
 */
package cn.seltatra.audiosharp.model.remote.repository

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {
    // 按完整地址获取远程文本（配置、版本信息）
    @GET
    suspend fun getText(@Url url: String): Response<String>
}
