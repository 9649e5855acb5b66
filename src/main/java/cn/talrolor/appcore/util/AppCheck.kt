/*
 * Checks whether Data Saver restricts this app's background data, using the context set by
 * initAppCore.
 */
package cn.talrolor.appcore.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import cn.talrolor.appcore.app.appContext

object AppCheck {
    /**
     * 系统是否限制了本应用的后台数据
     */
    @JvmStatic
    fun isRestricted(): Boolean {
        // The API starts at Android N, so older devices report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
    }
}
