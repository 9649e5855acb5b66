/*
 * User-page fragment whose only behavior is opening the settings and feedback screens from two
 * rows of its layout.
 */
package cn.seltatra.audiosharp.ui.main

import android.view.View
import android.widget.RelativeLayout
import cn.talrolor.appcore.mvvm.base.BaseFragment
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.ui.setting.FeedbackActivity
import cn.seltatra.audiosharp.ui.setting.SettingActivity
import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_mine

    override fun initViews(view: View) {
    }

    override fun initData() {
    }

    override fun setListeners() {
        requireView().findViewById<RelativeLayout>(R.id.settingLayout).setOnClickListener {
            // activity is null once the fragment is detached, and the click then does nothing;
            // Anko's startActivity builds the Intent for the given class.
            activity?.startActivity<SettingActivity>()
        }
        requireView().findViewById<RelativeLayout>(R.id.feedbackLayout).setOnClickListener {
            activity?.startActivity<FeedbackActivity>()
        }
    }
}
