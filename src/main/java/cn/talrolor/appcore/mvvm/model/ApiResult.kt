/*
 * Error is an ApiResult<Nothing>, so one Error type fits any ApiResult<T>.
 */
package cn.talrolor.appcore.mvvm.model

/**
 * 接口调用结果：成功带数据，失败带异常
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
