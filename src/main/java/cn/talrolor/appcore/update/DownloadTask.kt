/*
 * Downloads an update package into the shared APK path on a background thread and hands the saved
 * path back to UpdateService for checking. doInBackground returns the path, or an empty string
 * after an IOException, and onPostExecute reports to the service only when that string is not
 * empty.
 */
package cn.talrolor.appcore.update

import android.os.AsyncTask
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.net.URL

class DownloadTask(
        private val url: String,
        private val data: VersionData,
        private val service: UpdateService,
        private val md5: String
) : AsyncTask<Void, Void, String>() {

    override fun doInBackground(vararg voids: Void?): String? {
        // 开始下载
        try {
            val file = File(UpdateService.apkPath)
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (!file.exists()) file.createNewFile()
            if (!TextUtils.isEmpty(url)) {
                // Reads the whole response into memory before writing, which replaces any earlier
                // file content.
                file.writeBytes(URL(url).readBytes())
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        return UpdateService.apkPath
    }

    // 下载完成回调
    override fun onPostExecute(filepath: String) {
        super.onPostExecute(filepath)
        if (!TextUtils.isEmpty(filepath)) {
            data.filePath = filepath
            service.onDownloadFinished(filepath, md5, data)
        }
    }
}
