/*
 * Lets the user reorder a list of audio files and sends them to a bound MessengerService to be
 * joined. setListeners binds the service and splits the "path" extra on "###". It then probes each
 * file with FFprobe for its first stream's duration and fills mixAdapter, so initData must assign
 * mixAdapter before setListeners runs. The process button joins the adapter's paths back with
 * "###" and sends them, with index and format, in a Message whose replyTo leads to handler. The
 * service's "over" code, checked against mobile-ffmpeg's Config return codes, picks the toast
 * shown after the loading dialog closes.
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
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrolor.appcore.util.AppLogger
import cn.talrolor.appcore.util.LoadingDialog
import cn.talrolor.appcore.util.ScreenUtil
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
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

class ContactActivity : BaseKVMActivity() {

    private var index: Int = 0

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed the
     * activity. Reads the reply's "over" int; a reply without that key yields 0.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            val over = msg.data.getInt("over")
            LoadingDialog.getInstance().dismiss()
            // Any code other than success or cancel keeps this failure tip.
            var tip = "处理失败，该音频文件不支持"
            when (over) {
                Config.RETURN_CODE_SUCCESS -> {
                    tip = "处理完成，返回首页点击列表查看"
                }
                Config.RETURN_CODE_CANCEL -> {
                    tip = "处理失败，已取消操作"
                }
                else -> {
                    tip = "处理失败，该音频文件不支持"
                }
            }
            Toast.makeText(this@ContactActivity, tip, Toast.LENGTH_SHORT).show()

            Log.i("over::2", "${over}")

        }
    }

    /**
     * Passed as replyTo on every request, so the service's answer lands in handler.
     */
    private val replyMessenger = Messenger(handler)
    private var path = ""
    private var format = "AAC"
    /**
     * Assigned only in onServiceConnected. Reading it earlier throws IllegalStateException, which
     * sendProcessRequest catches and shows as the failure toast.
     */
    var sendMessager: Messenger by Delegates.notNull()

    var mixAdapter: MixAdapter by Delegates.notNull()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            sendMessager = Messenger(service)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_contact

    override fun initViews() {

    }

    private fun bindMessengerService() {
        val intent = Intent(this, MessengerService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun setListeners() {
        bindMessengerService()

        // The extra holds one or more paths joined by "###". A missing extra throws at the !!
        // operator.
        path = intent.getStringExtra("path")!!

        index = intent.getIntExtra("index", 0)

        findViewById<TextView>(R.id.titleText).text = "音频拼接"

        // For example, "a.mp3###b.mp3###" splits into "a.mp3", "b.mp3" and "". The empty piece is
        // skipped below.
        val paths = path.split("###")
        for (filePathOld in paths) {
            if (TextUtils.isEmpty(filePathOld)) {
                continue
            }
            try {
                // Each file is probed synchronously on this thread. Gson then maps the probe's
                // property JSON onto MediaBean.
                val mFFmpegInfo = FFprobe.getMediaInformation(filePathOld)

                val mediaBean = if (mFFmpegInfo != null) {
                    Gson().fromJson(
                        mFFmpegInfo.allProperties.toString(),
                        MediaBean::class.java
                    )
                } else {
                    null
                }
                // Only the first stream's duration is used. It stays empty when the probe returned
                // null or listed no streams.
                var duration = if (mFFmpegInfo != null && mediaBean!!.streams != null && mediaBean.streams.isNotEmpty()) {
                    mediaBean!!.streams[0]!!.duration.toString()
                } else {
                    ""
                }
                val originalFile = File(filePathOld)
                if (!TextUtils.isEmpty(duration)) {
                    // The duration arrives as seconds in text and is converted to milliseconds,
                    // e.g. "12.5" becomes 12500, before TimeUtil formats it.
                    duration = TimeUtil.formatTime((duration.toFloat() * 1000).toLong())
                }
                val mixBean = MixBean(originalFile.absolutePath,originalFile.name,FileUtils.getSize(originalFile),duration)
                mixAdapter.addData(mixBean)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Drag gestures on the list go through ItemMoveCallback with mixAdapter. The order of
        // mixAdapter.data at send time is the order of the paths sent.
        val callback = ItemMoveCallback(mixAdapter)
        callback.setOnItemMoveListener { fromPos, toPos -> onItemMove(fromPos, toPos) }
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.audioList))
    }

    private fun onItemMove(fromPos: Int, toPos: Int) {

    }

    override fun initData() {

        findViewById<TextView>(R.id.processBtn).setOnClickListener { onProcessClick(it) }

        findViewById<RecyclerView>(R.id.audioList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val mItemWidth = ScreenUtil.screenWidth - ScreenUtil.dp2px(20f)
        mixAdapter = MixAdapter(mItemWidth, mutableListOf())
        findViewById<RecyclerView>(R.id.audioList).adapter = mixAdapter

    }

    private fun onProcessClick(view: View) {
        sendProcessRequest()
    }

    private fun sendProcessRequest() {
        // The dialog stays up until handler gets a reply or the catch below dismisses it.
        LoadingDialog.getInstance().show(this@ContactActivity, "")
        try {
            val msg = Message.obtain()
            val data = Bundle()
            data.putInt("index", index)
            data.putString("format", format)
            // the service receives all file paths joined by "###"
            var filePathNew = ""
            // The last path gets no separator, so entries "a" and "b" give "a###b". An empty list
            // sends "".
            for (i in 0 until mixAdapter.data.size) {
                filePathNew = if (i == mixAdapter.data.size - 1) {
                    filePathNew + mixAdapter.data[i].path
                } else {
                    filePathNew + mixAdapter.data[i].path + "###"
                }
            }
            AppLogger.log("filePathNew:  $filePathNew")
            data.putString("path", filePathNew)
            msg.data = data
            msg.replyTo = replyMessenger

            sendMessager.send(msg)
        } catch (e: Exception) {
            LoadingDialog.getInstance().dismiss()
            Toast.makeText(this@ContactActivity, "处理失败，该音频文件不支持", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }


    }

    /**
     * Unbinds the connection bound in setListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (serviceConnection != null) {
            unbindService(serviceConnection)
        }
    }

}
