/*
 * Keeps the application context for library-wide use and initializes the utilcode Utils with the
 * Application.
 */
package cn.talrolor.appcore.app

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * 库使用的应用上下文，由 initAppCore 设置
 */
lateinit var appContext: Context
    private set

/**
 * 在 Application.onCreate 中调用，初始化本库
 */
fun initAppCore(app: Application) {
    appContext = app.applicationContext
    Utils.init(app)
}
