/*
 * Builds OkHttp clients and Retrofit services from one shared base client. createClient adds
 * logging, whose detail depends on debugMode, plus a RequestInterceptor, a 30-second connect
 * timeout and retry on connection failure. createNetworkClient layers a caller's network
 * interceptor on top. createService plugs a fresh createClient result into Retrofit with scalar
 * and Gson converters and a coroutine call adapter. The getters return the live mutable maps and
 * list themselves.
 */
package cn.talrolor.appcore.mvvm.model

import cn.talrolor.appcore.mvvm.model.interceptor.RequestInterceptor
import cn.talrolor.appcore.util.AppLogger
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.HashMap
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * BODY logging is used when true and BASIC otherwise; the flag is read each time createClient
     * runs.
     */
    private var debugMode = false

    /**
     * Deriving every client through newBuilder on this instance lets them share its connection
     * pool and dispatcher.
     */
    private val client = OkHttpClient()

    private val queryParams = HashMap<String, String>()
    private val formParams = HashMap<String, String>()
    private val headers = HashMap<String, String>()

    private val headerLines = mutableListOf<String>()

    fun getHeaderLines(): List<String> {
        return headerLines
    }

    fun getHeaders(): HashMap<String, String> {
        return headers
    }

    fun getFormParams(): HashMap<String, String> {
        return formParams
    }

    fun getQueryParams(): HashMap<String, String> {
        return queryParams
    }

    /// 创建带日志和请求拦截器的 OkHttpClient
    fun createClient(
    ): OkHttpClient {
        val builder = client.newBuilder()
        ///  日志拦截器
        val clientLog = HttpLoggingInterceptor()
        ///  设置网络请求日志打印等级
        clientLog.level =
            if (debugMode) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.BASIC
            }
        builder.addInterceptor(clientLog).addInterceptor(RequestInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        return builder.build()
    }

    fun createNetworkClient(
        interceptor: Interceptor
    ): OkHttpClient {
        // Starts from createClient, so the result carries both application interceptors as well as
        // the new network interceptor.
        val builder = createClient().newBuilder()

        builder.addNetworkInterceptor(interceptor)


        AppLogger.log("networkInterceptors--   ${builder.networkInterceptors().size}")
        return builder.build()
    }

    /**
     * 根据对应Service接口 创建出对象
     */
    fun <S> createService(serviceClass: Class<S>, baseUrl: String): S =
        Retrofit.Builder().run {
            client(createClient())
            // Retrofit tries converters in registration order, so scalars comes first to handle
            // String and primitive bodies before Gson can claim them.
            addConverterFactory(ScalarsConverterFactory.create())
            addConverterFactory(GsonConverterFactory.create())
            addCallAdapterFactory(CoroutineCallAdapterFactory())
            baseUrl(baseUrl)
            build().create(serviceClass)
        }
}
