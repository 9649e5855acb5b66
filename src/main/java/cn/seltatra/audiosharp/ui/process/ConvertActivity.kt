/*
 * Collects the output format, sample rate, bit rate and channel for one audio file and sends them
 * to the bound MessengerService for conversion. initData builds four FormatAdapter grids whose
 * itemCallbacks write the tapped text into format, sampleRate, bitRate and channel. setListeners
 * then binds the service, probes the file from the "path" extra and preselects matching
 * sample-rate and bit-rate entries, so those adapters must already exist. The process button packs
 * the strings, index and path into a Message with replyTo set to handler. Handler maps the
 * returned "over" code to a toast.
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
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrolor.appcore.util.AppLogger
import cn.talrolor.appcore.util.LoadingDialog
import cn.talrolor.appcore.util.ScreenUtil
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.service.MediaBean
import cn.seltatra.audiosharp.service.MessengerService

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFprobe
import com.google.gson.Gson

import kotlin.properties.Delegates

class ConvertActivity : BaseKVMActivity() {

    private var index: Int = 0

    /**
     * Handles the service's reply on the thread that constructed the activity. The "over" value
     * picks the toast, and a missing key reads as 0.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            val over = msg.data.getInt("over")
            LoadingDialog.getInstance().dismiss()
            // Codes other than success or cancel fall back to this failure tip.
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
            Toast.makeText(this@ConvertActivity, tip, Toast.LENGTH_SHORT).show()

            Log.i("over::2", "${over}")

        }
    }

    private val replyMessenger = Messenger(handler)
    private var path = ""
    /**
     * Set in onServiceConnected. Sending before the connection is made throws
     * IllegalStateException, which lands in sendProcessRequest's catch.
     */
    var sendMessager: Messenger by Delegates.notNull()
    /**
     * These defaults are used when probing fails or the user taps nothing. They stay as text
     * because the request carries them as strings.
     */
    var sampleRate = "44100"
    var bitRate = "192"
    var format = "MP3"
    /**
     * Starts as the first channel label and, after a successful probe, holds the channel count as
     * text, e.g. "2".
     */
    var channel = "保持原样"
    /**
     * Remembered so that choosing the first channel entry restores the probed value rather than a
     * fixed count.
     */
    private var originalChannel = channel
    var formatAdapter: FormatAdapter by Delegates.notNull()
    var sampleAdapter: FormatAdapter by Delegates.notNull()
    var rateAdapter: FormatAdapter by Delegates.notNull()
    var channelAdapter: FormatAdapter by Delegates.notNull()

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {

        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            sendMessager = Messenger(service)
        }

    }


    override fun getLayoutId(): Int = R.layout.activity_convert

    override fun initViews() {

    }

    private fun bindMessengerService() {
        val intent = Intent(this, MessengerService::class.java)
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun setListeners() {
        bindMessengerService()

        path = intent.getStringExtra("path")!!

        index = intent.getIntExtra("index", 0)

        findViewById<TextView>(R.id.titleText).text = "音频转换"

        try {

            // If the probe returns null, the !! below throws. The catch leaves channel and
            // sampleRate at their defaults.
            val mFFmpegInfo = FFprobe.getMediaInformation(path)

            val videoBean = Gson().fromJson(
                    mFFmpegInfo!!.allProperties.toString(),
                    MediaBean::class.java
                )

            // Only the first stream is read, and both values are kept as their string forms.
            if (videoBean.streams != null && videoBean.streams.isNotEmpty()) {
                channel = videoBean.streams!![0]!!.channels.toString()
                originalChannel = channel
                sampleRate = videoBean.streams!![0]!!.sample_rate.toString()
            }

            AppLogger.log("bitRate:    sample:${sampleRate}  channel:${channel}")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The match is exact text: a probed "44100" selects index 3, while a rate absent from the
        // list, e.g. "16000", changes nothing.
        sampleAdapter.data.forEachIndexed { index, s ->
            if (s == sampleRate) {
                sampleAdapter.selectedPosition = index
                sampleAdapter.notifyDataSetChanged()
            }
        }

        // bitRate never comes from the probe, so on a fresh start this selects "192" at index 2.
        rateAdapter.data.forEachIndexed { index, s ->
            if (s == bitRate) {
                rateAdapter.selectedPosition = index
                rateAdapter.notifyDataSetChanged()
            }
        }

    }

    override fun initData() {

        findViewById<TextView>(R.id.processBtn).setOnClickListener { onProcessClick(it) }

        findViewById<RecyclerView>(R.id.formatList).layoutManager = GridLayoutManager(this, 3)
        // Three columns share the screen width minus 40dp; each grid below repeats this width.
        val mItemWidth = (ScreenUtil.screenWidth - ScreenUtil.dp2px(40f)) / 3
        formatAdapter = FormatAdapter(mItemWidth, mutableListOf())
        findViewById<RecyclerView>(R.id.formatList).adapter = formatAdapter
        formatAdapter.addData("MP3")
        formatAdapter.addData("WAV")
        formatAdapter.addData("WMA")
        formatAdapter.addData("FLAC")
        formatAdapter.addData("AAC")
        formatAdapter.addData("M4A")
        // Stores the label itself, e.g. tapping index 3 sets format to "FLAC".
        formatAdapter.itemCallback = { position ->
            format = formatAdapter.data[position]
        }

        findViewById<RecyclerView>(R.id.sampleList).layoutManager = GridLayoutManager(this, 3)
        val mItemWidth2 = (ScreenUtil.screenWidth - ScreenUtil.dp2px(40f)) / 3
        sampleAdapter = FormatAdapter(mItemWidth2, mutableListOf())
        findViewById<RecyclerView>(R.id.sampleList).adapter = sampleAdapter
        sampleAdapter.addData("96000")
        sampleAdapter.addData("50400")
        sampleAdapter.addData("48000")
        sampleAdapter.addData("44100")
        sampleAdapter.addData("32000")
        sampleAdapter.addData("22050")
        sampleAdapter.addData("11025")
        sampleAdapter.addData("8000")
        sampleAdapter.addData("0")
        sampleAdapter.itemCallback = { position ->
            sampleRate = sampleAdapter.data[position]
        }

        findViewById<RecyclerView>(R.id.rateList).layoutManager = GridLayoutManager(this, 3)
        val mItemWidth3 = (ScreenUtil.screenWidth - ScreenUtil.dp2px(40f)) / 3
        rateAdapter = FormatAdapter(mItemWidth3, mutableListOf())
        findViewById<RecyclerView>(R.id.rateList).adapter = rateAdapter
        rateAdapter.addData("320")
        rateAdapter.addData("224")
        rateAdapter.addData("192")
        rateAdapter.addData("160")
        rateAdapter.addData("96")
        rateAdapter.addData("32")
        rateAdapter.itemCallback = { position ->
            bitRate = rateAdapter.data[position]
        }

        findViewById<RecyclerView>(R.id.channelList).layoutManager = GridLayoutManager(this, 3)
        val mItemWidth4 = (ScreenUtil.screenWidth - ScreenUtil.dp2px(40f)) / 3
        channelAdapter = FormatAdapter(mItemWidth4, mutableListOf())
        findViewById<RecyclerView>(R.id.channelList).adapter = channelAdapter
        channelAdapter.addData("保持原样")
        channelAdapter.addData("单声道")
        channelAdapter.addData("双声道")
        // Index 1 sends "1" and index 2 sends "2". Index 0 restores originalChannel, which is the
        // probed count or, if probing failed, the first label.
        channelAdapter.itemCallback = { position ->
            if (position == 1) {
                channel = "1"
            } else if (position == 2) {
                channel = "2"
            } else {
                channel = originalChannel
            }
        }

    }

    private fun onProcessClick(view: View) {
        sendProcessRequest()
    }

    private fun sendProcessRequest() {
        LoadingDialog.getInstance().show(this@ConvertActivity, "")
        try {
            val msg = Message.obtain()
            val data = Bundle()
            data.putInt("index", index)
            data.putString("format", format)
            data.putString("sample", sampleRate)
            data.putString("rate", bitRate)
            data.putString("channel", channel)
            // The single path from the extra goes unchanged; no "###" joining happens here.
            data.putString("path", path)
            msg.data = data
            msg.replyTo = replyMessenger

            // If the service is not yet connected, reading sendMessager throws and the catch below
            // shows the failure toast.
            sendMessager.send(msg)
        } catch (e: Exception) {
            LoadingDialog.getInstance().dismiss()
            Toast.makeText(this@ConvertActivity, "处理失败，该音频文件不支持", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Releases the binding made in setListeners.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (serviceConnection != null) {
            unbindService(serviceConnection)
        }
    }

}
