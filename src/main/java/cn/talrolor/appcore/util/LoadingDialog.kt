/*
 * One shared loading dialog for the whole process: show builds a non-cancellable, transparent
 * dialog with an animated BallScaleIndicator and keeps both in fields, and dismiss stops the
 * animation and closes the dialog.
 */
package cn.talrolor.appcore.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import cn.talrolor.appcore.R
import cn.talrolor.appcore.widget.avloading.ballscale.BallScaleIndicator

/**
 * 处理过程中显示的加载框
 */
class LoadingDialog private constructor() {
    private var dialog: Dialog? = null
    private var indicator: BallScaleIndicator? = null

    fun show(activity: Activity, text: String) {
        // Closing any previous dialog first keeps at most one shown and stops its indicator.
        dismiss()
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_loading)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val indicator = BallScaleIndicator()
        dialog.findViewById<ImageView>(R.id.loading_indicator).setImageDrawable(indicator)
        val textView = dialog.findViewById<TextView>(R.id.loading_text)
        textView.text = text
        // Empty text hides the label so only the animation shows.
        textView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE

        dialog.show()
        indicator.start()
        this.dialog = dialog
        this.indicator = indicator
    }

    fun dismiss() {
        indicator?.stop()
        indicator = null
        // Fields are cleared before dismissing, so a second dismiss call finds nothing and
        // returns.
        val dialog = this.dialog ?: return
        this.dialog = null
        // A dialog no longer showing is not dismissed again.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    companion object {
        private val instance = LoadingDialog()

        @JvmStatic
        fun getInstance(): LoadingDialog {
            return instance
        }
    }
}
