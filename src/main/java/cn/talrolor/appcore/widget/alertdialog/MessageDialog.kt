/*
 * One-button message dialog set up entirely in init, so its views are filled before show.
 */
package cn.talrolor.appcore.widget.alertdialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Window
import android.widget.TextView
import cn.talrolor.appcore.R

/**
 * 标题、内容和一个确定按钮；点击确定执行 listener 后关闭
 */
class MessageDialog(
    activity: Activity,
    title: String,
    subTitle: String,
    okText: String,
    private val listener: (DialogInterface, Int) -> Unit
) : Dialog(activity) {

    init {
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_message)
        findViewById<TextView>(R.id.message_title).text = title
        findViewById<TextView>(R.id.message_content).text = subTitle
        val okView = findViewById<TextView>(R.id.message_ok)
        okView.text = okText
        okView.setOnClickListener {
            // The listener gets this dialog and BUTTON_POSITIVE, the same arguments as a
            // DialogInterface.OnClickListener.
            listener(this, DialogInterface.BUTTON_POSITIVE)
            dismiss()
        }
    }
}
