/*
 * Progress callback that ProgressBody invokes on every read of a response body.
 */
package cn.talrolor.appcore.mvvm.model.download

interface DownloadListener {
    /**
     * 下载进度：已读字节数、总字节数（未知时为 -1）、是否读完
     */
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
