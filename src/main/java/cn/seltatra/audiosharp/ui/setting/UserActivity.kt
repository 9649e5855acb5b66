/*
 * Privacy policy screen: initData wires the back button and title, then loads the fixed policy
 * address into a WebView.
 */
package cn.seltatra.audiosharp.ui.setting

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.seltatra.audiosharp.R

class UserActivity : BaseKVMActivity() {

    /**
     * Fixed address loaded by initData; moving the policy means editing this value.
     */
    private val privacyUrl = "https://policy.example/privacy.txt"

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun initViews() {
    }

    override fun setListeners() {
    }

    override fun initData() {
        findViewById<ImageView>(R.id.left_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleText).text = "隐私政策"
        findViewById<WebView>(R.id.text_content).loadUrl(privacyUrl)
    }
}
