/*
 * Settings screen that wires the back button and title, opens UserActivity when the privacy row is
 * tapped, and shows the installed app's version name.
 */
package cn.seltatra.audiosharp.ui.setting

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.seltatra.audiosharp.R

import org.jetbrains.anko.startActivity

class SettingActivity : BaseKVMActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
    }

    override fun setListeners() {
    }

    override fun initData() {
        findViewById<ImageView>(R.id.left_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleText).text = "设置"

        findViewById<RelativeLayout>(R.id.yinsiLayout).setOnClickListener {
            startActivity<UserActivity>()
        }
        // Reads this app's own package info with flags 0, so the displayed version always matches
        // the installed build.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.versionText).text = version.toString()
    }
}
