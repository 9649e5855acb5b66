/*
 * Runs an update download for a VersionData passed in the intent under "version", then verifies
 * the saved file's MD5 and publishes the data through the shared versionLiveData. onHandleIntent
 * runs on the service's worker thread and blocks there while DownloadTask runs. The task's
 * completion callback then calls onDownloadFinished, which checks the hash.
 */
package cn.talrolor.appcore.update

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import cn.talrolor.appcore.util.Md5Util
import java.io.File

/**
 * 升级服务
 */
class UpdateService : IntentService("UpdateAppService") {

    companion object {
        val versionLiveData = MutableLiveData<VersionData>()
        val apkPath = getDir() + "app.apk"
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // 任务执行主方法
    // 下载完成后回调 onDownloadFinished() 进行 md5 校验
    override fun onHandleIntent(intent: Intent?) {
        try {
            intent ?: return
            intent.getSerializableExtra("version") ?: return
            val data = intent.getSerializableExtra("version") as VersionData
            val url = data.update.url
            val md5 = data.update.md5
            // 开始下载
            if (!TextUtils.isEmpty(url)) {
                startDownload(url, md5, data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startDownload(url: String, md5: String, data: VersionData) {
        if (!TextUtils.isEmpty(url)) {
            // get() blocks this worker thread until doInBackground has returned its result.
            DownloadTask(url, data, this, md5).execute().get()
        }
    }

    fun onDownloadFinished(filepath: String, md5: String, data: VersionData) {
        checkDownloadedFile(filepath, md5, data)
    }

    // 对下载的 apk 进行 md5 检测
    private fun checkDownloadedFile(filepath: String, md5: String, data: VersionData) {
        val target = Md5Util.getFileMd5(File(filepath))
        // Nothing is published when either hash is empty or the two differ, so observers only see
        // files whose hash matched exactly, letter case included.
        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(target)) {
            if (md5 == target) {
                data.isDownload = true
                // Setting value directly needs the main thread; this path is reached from
                // onPostExecute.
                versionLiveData.value = data
            }
        }
    }
}
