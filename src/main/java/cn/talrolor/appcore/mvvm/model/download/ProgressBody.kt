/*
 * Wraps a possibly null OkHttp response body and reports the running byte count to a
 * DownloadListener on every read. A null body behaves as empty: its source is an empty Buffer and
 * its length 0.
 */
package cn.talrolor.appcore.mvvm.model.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * 读取时向 listener 报告进度的 ResponseBody
 */
open class ProgressBody(
    private val responseBody: ResponseBody?,
    private val listener: DownloadListener
) : ResponseBody() {

    private val bufferedSource: BufferedSource by lazy {
        // Built lazily once, so the running total persists across source() calls.
        progressSource(responseBody?.source() ?: Buffer()).buffer()
    }

    override fun contentType(): MediaType? = responseBody?.contentType()

    override fun contentLength(): Long = responseBody?.contentLength() ?: 0L

    override fun source(): BufferedSource = bufferedSource

    private fun progressSource(source: Source): Source {
        return object : ForwardingSource(source) {
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                }
                // Fires on every read, including the final -1 read that sets done and carries the
                // full total.
                listener.onProgress(totalBytesRead, contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
