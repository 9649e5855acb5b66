/*
 * Feedback screen that checks two input fields on submit and then closes. initData wires the back
 * button and the title. The submit handler set up in setListeners rejects an empty feedback text
 * first, then an empty contact, with a toast for each. Otherwise it shows a thank-you toast and
 * finishes. The handler does not send or store the entered text.
 */
package cn.seltatra.audiosharp.ui.setting

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.seltatra.audiosharp.R

class FeedbackActivity : BaseKVMActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initData() {
        findViewById<ImageView>(R.id.left_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleText).text = "意见反馈"
    }

    override fun setListeners() {
        findViewById<TextView>(R.id.commitBtn).setOnClickListener {
            val feedbackStr = findViewById<EditText>(R.id.feedbackContent).text.toString()
            // Only zero-length text fails here, so input made only of spaces is accepted.
            if(TextUtils.isEmpty(feedbackStr)){
                Toast.makeText(this@FeedbackActivity, "反馈内容不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val contactStr = findViewById<EditText>(R.id.editContact).text.toString()
            if(TextUtils.isEmpty(contactStr)){
                Toast.makeText(this@FeedbackActivity, "联系方式不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            Toast.makeText(this@FeedbackActivity, "谢谢您的反馈", Toast.LENGTH_SHORT).show()

            finish()
        }
    }

    override fun initViews() {
    }
}
