/*
 * Sets up process-wide state when the app starts. It stores itself as the singleton, fills the two
 * directory paths, and initializes the app core and the player. It then reads the installed
 * version name and starts Koin with the app's modules. The companion's lists and paths are static,
 * so any code can read them once onCreate has run.
 */
package cn.seltatra.audiosharp.app

import android.app.Application
import android.os.Environment
import cn.talrolor.appcore.app.initAppCore
import cn.seltatra.audiosharp.di.modules
import cn.seltatra.audiosharp.ui.files.FileItem
import cn.brivonix.playerlib.player.PlayerManager
import com.blankj.utilcode.util.PathUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import kotlin.properties.Delegates

class App : Application() {
    companion object {
        /**
         * Reading this before onCreate assigns it throws, because of the notNull delegate.
         */
        var instance: App by Delegates.notNull()
        val fileItems: MutableList<FileItem> = mutableListOf()
        val otherFileItems: MutableList<FileItem> = mutableListOf()
        var musicDir: String = ""
        var downloadDir: String = ""
    }

    /**
     * This default is overwritten with the package's version name in onCreate.
     */
    var versionName: String = "1.0.3"

    override fun onCreate() {
        super.onCreate()
        instance = this
        musicDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath
        downloadDir = PathUtils.getExternalStoragePath() + "/" + Environment.DIRECTORY_DOWNLOADS
        initAppCore(this)
        initPlayer()
        versionName = packageManager.getPackageInfo(packageName, 0).versionName
        startKoin {
            androidContext(this@App)
            modules(modules)
        }
    }

    private fun initPlayer() {
        PlayerManager.init(this)
        PlayerManager.setInterval(100)
    }
}
