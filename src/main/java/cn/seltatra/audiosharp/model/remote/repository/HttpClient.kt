/*
 * Holds a single ApiService that ApiClient builds on first use; getService returns it to every
 * caller.
 */
package cn.seltatra.audiosharp.model.remote.repository

import cn.talrolor.appcore.mvvm.model.ApiClient

object HttpClient {
     private val stService by lazy { ApiClient.createService(
        ApiService::class.java,
        "https://baidu.com"
    ) }

    fun getService(): ApiService
    {
        return stService
    }

}
