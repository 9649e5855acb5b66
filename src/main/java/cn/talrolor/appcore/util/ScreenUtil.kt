/*
 * Thin wrappers over utilcode's ScreenUtils and SizeUtils, exposed as Java statics.
 */
package cn.talrolor.appcore.util

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

object ScreenUtil {
    /** 屏幕宽度（像素） */
    @JvmStatic
    val screenWidth: Int
        get() = ScreenUtils.getScreenWidth()

    @JvmStatic
    fun dp2px(dp: Float): Int {
        return SizeUtils.dp2px(dp)
    }
}
