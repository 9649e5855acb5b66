/*
 * Common base for the app's view models; attachContext does nothing unless overridden.
 */
package cn.talrolor.appcore.mvvm.base

import android.content.Context
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    /**
     * 页面把自己的上下文交给需要它的 ViewModel
     */
    open fun attachContext(context: Context) {
    }
}
