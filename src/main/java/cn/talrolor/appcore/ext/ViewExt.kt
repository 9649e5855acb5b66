/*
 * Each listener keeps its own last-accepted time; the first click always runs, and rejected clicks
 * do not restart the wait.
 */
package cn.talrolor.appcore.ext

import android.os.SystemClock
import android.view.View

/**
 * 点击监听，interval 毫秒内的重复点击被忽略
 */
fun View.clickWithInterval(interval: Long = 500, block: (View) -> Unit) {
    var lastClickTime: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last == null || now - last >= interval) {
            lastClickTime = now
            block(it)
        }
    }
}
