/*
 * Lists the audio files passed as one "###"-separated "path" extra, lets them be dragged into
 * order, and hands the ordered list to MessengerService. `setListeners` binds the service, probes
 * each file with FFprobe for its duration and fills `mixAdapter`, which `initData` must already
 * have created. The process button calls `sendProcessRequest`, which rejoins the adapter's paths
 * with "###" and sends them through `sendMessager` with `replyMessenger` attached. The service's
 * answer reaches `handler`, which dismisses the loading dialog and shows a toast chosen by return
 * code.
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
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.talrolor.appcore.util.AppLogger
import cn.talrolor.appcore.util.LoadingDialog
import cn.talrolor.appcore.util.ScreenUtil
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.service.MediaBean
import cn.seltatra.audiosharp.service.MessengerService
import cn.brivonix.playerlib.util.TimeUtil
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFprobe
import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import java.io.File
import kotlin.properties.Delegates

class MixActivity : BaseKVMActivity() {

    private var mediaPath: String = ""
    private var index: Int = 0
    private var format = "AAC"
    /**
     * Assigned only in `onServiceConnected`; reading it before the bind completes throws
     * `IllegalStateException`.
     */
    var sendMessager by Delegates.notNull<Messenger>()
    /**
     * Created in `initData`; `setListeners` adds rows to it, so reading it before `initData` runs
     * throws.
     */
    var mixAdapter by Delegates.notNull<MixAdapter>()
    /**
     * These getters call `findViewById` on every access rather than caching the view.
     */
    private val titleText: TextView get() = findViewById(R.id.titleText)
    private val audioList: RecyclerView get() = findViewById(R.id.audioList)
    private val processBtn: TextView get() = findViewById(R.id.processBtn)

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // `getInt` yields 0 when the reply has no "over" key.
            val over = msg.data.getInt("over")
            LoadingDialog.getInstance().dismiss()
            // Any code other than success or cancel falls through to the unsupported-file message.
            val text: String = when (over) {
                Config.RETURN_CODE_SUCCESS -> {
                    "处理完成，返回首页点击列表查看"
                }
                Config.RETURN_CODE_CANCEL -> {
                    "处理失败，已取消操作"
                }
                else -> {
                    "处理失败，该音频文件不支持"
                }
            }
            val toast = Toast.makeText(this@MixActivity, text, Toast.LENGTH_SHORT)
            toast.show()
            Log.i("over::2", over.toString())
        }
    }

    /**
     * Passed as `replyTo` on each request so the service's answer is delivered to `handler`.
     */
    private val replyMessenger = Messenger(handler)

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            sendMessager = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    private fun bindMessengerService() {
        val intent = Intent(this, MessengerService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mix
    }

    override fun setListeners() {
        bindMessengerService()
        // A missing "path" extra throws here and the screen cannot open.
        mediaPath = intent.getStringExtra("path")!!
        // Kept only to be forwarded unchanged in the request bundle.
        index = intent.getIntExtra("index", 0)
        titleText.text = "音频混合"


        // 遍历切割多选的文件
        val files = mediaPath.split("###")
        // A trailing separator leaves an empty segment, and that segment is skipped. For example,
        // "a.mp3###b.mp3###" splits into "a.mp3", "b.mp3" and "", and only two rows are added.
        for (file in files) {
            if (!TextUtils.isEmpty(file)) {
                try {
                    // 获取音频信息
                    val session = FFprobe.getMediaInformation(file)

                    // Only the first stream's duration is used; a null probe result or an empty
                    // stream list gives an empty string and therefore a blank duration.
                    val durationStr = if (session != null) {
                        val json = session!!.allProperties.toString()
                        val mediaBean = Gson().fromJson(json, MediaBean::class.java)
                        if (mediaBean.streams != null && mediaBean.streams.isNotEmpty()) {
                            mediaBean.streams[0].duration.toString()
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }

                    val realFile = File(file)
                    var duration = ""
                    if (!TextUtils.isEmpty(durationStr)) {
                        // The probed value is read as seconds and scaled to milliseconds, so
                        // "12.5" becomes 12500 before formatting. A non-numeric value throws and
                        // the catch drops that file.
                        duration = TimeUtil.formatTime((durationStr.toFloat() * 1000).toLong())
                    }
                    val mixBean = MixBean(
                        realFile.absolutePath,
                        realFile.name,
                        FileUtils.getSize(realFile),
                        duration
                    )
                    mixAdapter.addData(mixBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The order of `mixAdapter.data` when the button is pressed is the order sent for
        // processing.
        val callback = ItemMoveCallback(mixAdapter)
        callback.setOnItemMoveListener { fromPosition, toPosition -> }
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(audioList)
    }


    override fun initData() {
        processBtn.setOnClickListener { sendProcessRequest() }

        audioList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Rows span the screen width less 20dp.
        val param = ScreenUtil.screenWidth - ScreenUtil.dp2px(20f)
        mixAdapter = MixAdapter(param, mutableListOf())
        audioList.adapter = mixAdapter
    }

    private fun sendProcessRequest() {
        LoadingDialog.getInstance().show(this, "")
        try {
            val msg = Message.obtain()
            val bundle = Bundle()
            bundle.putInt("index", index)
            bundle.putString("format", format)

            // 把列表数据拼接回字符串传过去
            val total = mixAdapter.data.size
            // Paths are joined without a trailing separator: [a, b, c] becomes "a###b###c", and an
            // empty list sends "".
            var filePathNew = ""
            for (i in 0 until total) {
                filePathNew = if (i == mixAdapter.data.size - 1) {
                    filePathNew + mixAdapter.data[i].path
                } else {
                    "${filePathNew + mixAdapter.data[i].path}###"
                }
            }
            AppLogger.log("filePathNew:  $filePathNew")
            bundle.putString("path", filePathNew)
            msg.data = bundle
            msg.replyTo = replyMessenger
            // If the service is not bound yet, reading `sendMessager` throws; the catch below then
            // dismisses the dialog and shows the failure toast.
            sendMessager.send(msg)
        } catch (e: Exception) {
            LoadingDialog.getInstance().dismiss()
            val toast = Toast.makeText(this, "处理失败，该音频文件不支持", Toast.LENGTH_SHORT)
            toast.show()
            e.printStackTrace()
        }
    }

    override fun initViews() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the `bindService` call in `setListeners`.
        unbindService(serviceConnection)
    }
}
