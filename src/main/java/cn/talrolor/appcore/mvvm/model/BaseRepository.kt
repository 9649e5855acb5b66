/*
 * Wraps a suspending Retrofit call into ApiResult. A successful response becomes Success with its
 * body, and a non-2xx response becomes Error holding an HttpException. Any thrown exception
 * becomes Error holding an IOException whose message includes the original one. safeApiCall logs
 * the outcome and returns it.
 */
package cn.talrolor.appcore.mvvm.model

import android.util.Log
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Base class for repositories that wrap Retrofit calls into [ApiResult].
 */
open class BaseRepository {
    private suspend fun <T> safeApiResult(call: suspend () -> Response<T>): ApiResult<T>? {
        try {
            with(call.invoke()) {
                if (isSuccessful) {
                    // A successful response with a null body throws here, and the catch below
                    // turns that into an Error.
                    return ApiResult.Success(body()!!)
                }
                return ApiResult.Error(HttpException(this))
            }
        } catch (e: Exception) {
            return ApiResult.Error(IOException("Error ${e.message}", e))
        }
    }


    /**
     * 调用接口函数，result可能是成功的，或者是失败的
     */
    suspend fun <T> safeApiCall(call: suspend () -> Response<T>): ApiResult<T>? {
        val result = safeApiResult(call) ?: return null
        when (result) {
            is ApiResult.Success ->
                Log.d("DataRepository", "$" + " & " + "Success - ${result.data}")
            is ApiResult.Error ->
                Log.d("DataRepository", "$" + " & " + "Error - ${result.exception}")
        }
        return result
    }

}
