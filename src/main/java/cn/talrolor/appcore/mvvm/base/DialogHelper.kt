/*
 * Shows a message dialog whose button text is the activity's ok string, and runs the caller's
 * block from the dialog's two-argument callback, ignoring both arguments.
 */
package cn.talrolor.appcore.mvvm.base

import androidx.fragment.app.FragmentActivity
import cn.talrolor.appcore.R
import cn.talrolor.appcore.widget.alertdialog.MessageDialog

class DialogHelper(private val activity: FragmentActivity) {

    fun showMessage(title: String, subTitle: String, block: () -> Unit) {
        MessageDialog(activity, title, subTitle, activity.getString(R.string.ok)) { _, _ ->
            block()
        }.show()
    }
}
