/*
 * Adds the headers, query parameters and form fields held by ApiClient to each outgoing request,
 * logs the resulting URL with its parameters, then passes the request on. All changes go into one
 * Request.Builder taken from the original request: headers first, then the URL, then a merged
 * body, but only for form-encoded POSTs. The query step builds an intermediate request that the
 * form step reads, and the final request is built once more after any body change.
 */
package cn.talrolor.appcore.mvvm.model.interceptor

import android.text.TextUtils
import cn.talrolor.appcore.util.AppLogger
import cn.talrolor.appcore.mvvm.model.ApiClient
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException

class RequestInterceptor : Interceptor {

    /**
     * Writes the body into a buffer and reads it back as UTF-8; a null body gives an empty string,
     * so the caller adds no leading separator.
     */
    private fun bodyToString(body: RequestBody?): String {
        return try {
            val buffer = Buffer()
            body?.writeTo(buffer) ?: return ""
            buffer.readUtf8()
        } catch (e: IOException) {
            "did not work"
        }
    }

    private fun isFormPost(request: Request?): Boolean {
        request ?: return false
        if (!TextUtils.equals(request.method, "POST")) return false
        val body = request.body ?: return false
        val type: MediaType = body.contentType() ?: return false
        // Only the subtype is compared, so a charset parameter on the content type does not affect
        // the match.
        return TextUtils.equals(type.subtype, "x-www-form-urlencoded")
    }

    private fun buildUrlWithParams(builder: HttpUrl.Builder, newBuilder: Request.Builder, params: Map<String, String>): Request {
        for (entry in params.entries) {
            val key = entry.key
            val value = entry.value
            builder.addQueryParameter(key, value)
        }
        newBuilder.url(builder.build())
        return newBuilder.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        val headersBuilder = request.headers.newBuilder()

        // 设置/替换/添加网络请求头
        if (ApiClient.getHeaders().isNotEmpty()) {
            for (entry in ApiClient.getHeaders().entries) {
                // add appends, so a header already on the request keeps its old value alongside
                // the new one.
                headersBuilder.add(entry.key, entry.value)
            }
            requestBuilder.headers(headersBuilder.build())
        }
        if (ApiClient.getHeaderLines().isNotEmpty()) {
            for (line in ApiClient.getHeaderLines()) {
                headersBuilder.add(line)
            }
            // headersBuilder still holds the pairs added above, so this second call sets both
            // groups together.
            requestBuilder.headers(headersBuilder.build())
        }
        // URL 上添加查询参数
        var requests = request
        if (ApiClient.getQueryParams().isNotEmpty()) {
            val urlBuilder = request.url.newBuilder()
            // This also sets the new URL on requestBuilder; the returned request is read below for
            // the form check and for its current body.
            requests = buildUrlWithParams(urlBuilder, requestBuilder, ApiClient.getQueryParams())
        }
        // 表单形式 POST 请求设置参数
        if (ApiClient.getFormParams().isNotEmpty() && isFormPost(requests)) {
            val formBuilder = FormBody.Builder()
            for (entry in ApiClient.getFormParams().entries) {
                val key = entry.key
                val value = entry.value
                formBuilder.add(key, value)
            }
            val formBody = formBuilder.build()
            // Merges the old and new fields as text: an existing body "a=1" plus form param b=2
            // gives "a=1&b=2", and with no existing body the result is "b=2".
            val requestBody = bodyToString(requests.body)
            val buffer = StringBuilder()
            buffer.append(requestBody)
            buffer.append(if (requestBody.isNotEmpty()) "&" else "")
            buffer.append(bodyToString(formBody))
            requestBuilder.post(RequestBody.create("application/x-www-form-urlencoded;charset=UTF-8".toMediaTypeOrNull(), buffer.toString()))
        }
        // 重新生成 request
        val newRequest = requestBuilder.build()

        // 打印请求
        val buffer = StringBuffer()
        val params = newRequest.url.queryParameterNames
        buffer.append("request-")
        buffer.append("url ")
        buffer.append(newRequest.url)
        buffer.append(" params---")
        for (key in params) {
            val value = newRequest.url.queryParameterValues(key)
            if (value.isNotEmpty()) {
                // When a name repeats in the query, only its first value is logged.
                buffer.append("$key:${value[0]}  ")
            }
        }
        AppLogger.log(buffer.toString())

        return chain.proceed(newRequest)
    }
}
