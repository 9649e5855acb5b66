/*
 * Debug-level logging helper writing every message under one fixed tag.
 */
package cn.talrolor.appcore.util

import android.util.Log

object AppLogger {
    private const val TAG = "AppCore"

    @JvmStatic
    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
