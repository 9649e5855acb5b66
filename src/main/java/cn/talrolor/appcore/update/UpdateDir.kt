/*
 * App-specific external Downloads path; throws if external storage is unavailable and
 * getExternalFilesDir returns null.
 */
package cn.talrolor.appcore.update

import android.os.Environment
import cn.talrolor.appcore.app.appContext

/**
 * 安装包的下载目录，以 "/" 结尾
 */
fun getDir(): String {
    return appContext.getExternalFilesDir(null)!!.absolutePath + "/" + Environment.DIRECTORY_DOWNLOADS + "/"
}
