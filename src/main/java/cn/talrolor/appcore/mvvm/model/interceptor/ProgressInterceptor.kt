/*
 * Lets the request run down the chain, then rebuilds its response with the body wrapped in
 * ProgressResponseBody and handed the download listener, keeping the other response fields.
 */
package cn.talrolor.appcore.mvvm.model.interceptor

import cn.talrolor.appcore.mvvm.model.download.DownloadListener
import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor(private val downloadListener: DownloadListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
            .body(ProgressResponseBody(response.body, downloadListener))
            .build()
    }
}
