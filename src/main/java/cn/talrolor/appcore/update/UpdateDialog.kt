/*
 * Builds an untitled update prompt from VersionData that shows the new version and its change
 * notes. It offers a cancel button only when canClose is set, and it labels the confirm button for
 * install or update according to isDownload. Confirming always dismisses the dialog; for a
 * downloaded package it first hands the file at filePath to the system installer. Cancelling sets
 * canceled, which confirming leaves false.
 */
package cn.talrolor.appcore.update

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.FileProvider
import cn.talrolor.appcore.R
import java.io.File

/**
 * 版本更新对话框
 */
class UpdateDialog(activity: Activity, val versionData: VersionData) : Dialog(activity) {
    /** 用户选择了暂不更新 */
    var canceled = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update)
        findViewById<TextView>(R.id.update_version).text = "发现新版本 " + versionData.update.v
        findViewById<TextView>(R.id.update_content).text = versionData.update.content

        val cancelView = findViewById<TextView>(R.id.update_cancel)
        if (versionData.canClose) {
            cancelView.setOnClickListener {
                canceled = true
                dismiss()
            }
        } else {
            cancelView.visibility = View.GONE
        }

        val okView = findViewById<TextView>(R.id.update_ok)
        okView.text = if (versionData.isDownload) "立即安装" else "立即更新"
        okView.setOnClickListener {
            if (versionData.isDownload) {
                installApk()
            }
            dismiss()
        }
    }

    private fun installApk() {
        // The authority is the package name plus .fileProvider and has to match a provider the app
        // declares, and the read grant lets the installer open the content URI.
        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileProvider",
            File(versionData.filePath)
        )
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
