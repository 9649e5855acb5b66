/*
 * Passes the possibly null body and the listener straight to ProgressBody, adding no members of
 * its own.
 */
package cn.talrolor.appcore.mvvm.model.interceptor

import cn.talrolor.appcore.mvvm.model.download.DownloadListener
import cn.talrolor.appcore.mvvm.model.download.ProgressBody
import okhttp3.ResponseBody

internal class ProgressResponseBody(responseBody: ResponseBody?, listener: DownloadListener) : ProgressBody(responseBody, listener)
