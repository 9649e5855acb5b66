/*
 * Sets the screen title from the "index" extra and binds MessengerService. Once the service
 * connects, it sends the "path" extra with a reply Messenger attached. The service's answer
 * arrives in `ProcessInfoHandler`, which reads a MediaInfo stored under "media_info" and logs its
 * duration. `setListeners` must assign `mediaPath` before binding, because `onServiceConnected`
 * reads it when the connection arrives.
 */
package cn.seltatra.audiosharp.ui.process

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.widget.TextView
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.service.MediaInfo
import cn.seltatra.audiosharp.service.MessengerService
import org.koin.androidx.viewmodel.ext.android.viewModel

class ProcessActivity : BaseKVMActivity() {

    private val viewModel: ProcessViewModel by viewModel()
    private val infoHandler = ProcessInfoHandler()
    /**
     * Attached as `replyTo` so the service's answer is delivered to `infoHandler`.
     */
    private val replyMessenger = Messenger(infoHandler)
    var mediaPath: String = ""
    private var index: Int = 0
    private val titleText: TextView get() = findViewById(R.id.titleText)

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The request carries only the path; unlike MixActivity, it sends no index or format.
            val sendMessenger = Messenger(service)
            val msg = Message.obtain()
            val bundle = Bundle()
            bundle.putString("path", mediaPath)
            msg.data = bundle
            msg.replyTo = replyMessenger
            try {
                sendMessenger.send(msg)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    private fun bindMessengerService() {
        val intent = Intent(this, MessengerService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_process
    }

    override fun setListeners() {
        // A missing "path" extra throws here.
        mediaPath = intent.getStringExtra("path")!!
        index = intent.getIntExtra("index", 0)
        // An index outside 0 to 5 leaves the title unchanged.
        when (index) {
            0 -> {
                titleText.text = "音频提取"
            }
            1 -> {
                titleText.text = "音频转换"
            }
            2 -> {
                titleText.text = "音频剪裁"
            }
            3 -> {
                titleText.text = "音频混合"
            }
            4 -> {
                titleText.text = "音频拼接"
            }
            5 -> {
                titleText.text = "音频调整"
            }
        }
        // Binding comes last so that `mediaPath` is already set when `onServiceConnected` builds
        // the request.
        bindMessengerService()
    }

    override fun initData() {
    }

    override fun initViews() {
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindService(serviceConnection)
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity.
     * `Handler()` attaches it to the looper of the thread that constructs the activity.
     */
    class ProcessInfoHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A reply without "media_info" makes this cast fail and throw inside `handleMessage`.
            val mediaInfo = msg.data.getSerializable("media_info") as MediaInfo
            Log.i("info::2", mediaInfo.duration.toString())
        }
    }

}
