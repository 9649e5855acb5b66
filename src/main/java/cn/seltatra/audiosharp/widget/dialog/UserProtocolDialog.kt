/*
 * Untitled dialog for the user agreement that reports taps to the caller as strings through one
 * callback.
 */
package cn.seltatra.audiosharp.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import cn.seltatra.audiosharp.R

/**
 * 首次启动的用户协议：同意回调 "ok"，点击协议链接回调 "protoal"
 */
class UserProtocolDialog(context: Context, private val callback: (String) -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requesting the window feature must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_user_protocol)
        findViewById<TextView>(R.id.protocolText).setOnClickListener {
            // Tapping the agreement text leaves the dialog open; only agreeing dismisses it.
            callback("protoal")
        }
        findViewById<TextView>(R.id.agreeBtn).setOnClickListener {
            callback("ok")
            dismiss()
        }
    }
}
