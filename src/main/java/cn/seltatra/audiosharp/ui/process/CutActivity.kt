/*
 * Lets the user mark a start and end point on a range slider over one audio file, preview that
 * span, and send the cut to a bound messenger service. setListeners reads the path and index from
 * the intent and gets the length from FFprobe. It sizes the slider in milliseconds and attaches a
 * PlayerController. Slider changes keep startTime, endTime and the labels in step, and timer
 * events pause playback once the position reaches endTime. The process button sends path, index,
 * start and length to the service, whose reply arrives on handler and closes the loading dialog
 * with a toast.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.talrolor.appcore.util.AppLogger
import cn.talrolor.appcore.util.LoadingDialog
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.service.MediaBean
import cn.seltatra.audiosharp.service.MessengerService
import cn.brivonix.playerlib.entity.DataSource
import cn.brivonix.playerlib.event.PlayerEvent
import cn.brivonix.playerlib.player.PlayerEventHandler
import cn.brivonix.playerlib.player.PlayerController
import cn.brivonix.playerlib.util.TimeUtil
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFprobe
import com.google.gson.Gson
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import java.io.File
import kotlin.properties.Delegates

class CutActivity : BaseKVMActivity(){

    /**
     * Index read from the intent and passed unchanged to the service with each request.
     */
    private var fileIndex: Int = 0
    /**
     * Length in seconds taken from the first probed stream; it stays 0 when probing throws or
     * finds no streams, and then the process button sends nothing.
     */
    private var duration: Float = 0f
    /**
     * startTime and endTime hold slider values in milliseconds; endTime starts at the full length
     * once probing succeeds.
     */
    private var startTime = 0f
    private var endTime = 0f
    /**
     * Set in onPause when playback was running, so that onResume can start it again.
     */
    private var resumePlayback = false
    private var player: PlayerController? = null
    private var dataSource: DataSource?=null
    private val titleText: TextView get() = findViewById(R.id.titleText)
    private val fileName: TextView get() = findViewById(R.id.fileName)
    private val startTimeLabel: TextView get() = findViewById(R.id.startTime)
    private val endTimeLabel: TextView get() = findViewById(R.id.endTime)
    private val totalTimeLabel: TextView get() = findViewById(R.id.totalTime)
    private val rangeSeekBar: RangeSeekBar get() = findViewById(R.id.rangeSeekBar)
    private val videoContainer: FrameLayout get() = findViewById(R.id.videoContainer)
    private val playBtn: FrameLayout get() = findViewById(R.id.playBtn)
    private val playState: ImageView get() = findViewById(R.id.play_state)
    private val processBtn: TextView get() = findViewById(R.id.processBtn)
    /**
     * Receives the service's reply through replyMessenger on the main thread; -1 and any code not
     * listed fall back to the unsupported-file message.
     */
    private val handler: Handler = object : Handler(){
        override
        fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val i = msg.data.getInt("over")
            LoadingDialog.getInstance().dismiss()
            var t = "处理失败，该音频文件不支持"
            when(i){
                Config.RETURN_CODE_SUCCESS-> t = "处理完成，返回首页点击列表查看"
                -1-> t = "处理失败，该音频文件不支持"
                Config.RETURN_CODE_CANCEL-> t = "处理失败，已取消操作"
            }
            val toast = Toast.makeText(this@CutActivity, t, Toast.LENGTH_SHORT)
            toast.show()
            Log.i("over::2",i.toString())
        }
    }
    /**
     * Sent as replyTo with every request, so the service's answer reaches handler.
     */
    private val replyMessenger = Messenger(handler)
    private var filePath: String=""
    /**
     * Assigned only in onServiceConnected; reading it earlier throws, and sendCutRequest's catch
     * turns that into the failure toast.
     */
    var sendMessager: Messenger by Delegates.notNull()
    private val serviceConnection = object :ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            sendMessager = Messenger(service)
        }
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    private fun bindMessengerService(){
        bindService(Intent(this, MessengerService::class.java),serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 显示播放按钮状态
     */
    private fun showPlayState(){
        playState.isSelected = true
    }
    /**
     * Called on each timer event with the position and length from the event bundle;
     * bufferPercentage is not used. The position is compared directly with endTime, so both are in
     * milliseconds, and preview stops at the cut end: with endTime 9800, the first tick at or past
     * 9800 pauses.
     */
    private fun onTimerUpdate(
        curr: Int,
        max: Int,
        bufferPercentage: Int
    ) {
        AppLogger.log("onTimerUpdate: $curr  $max")
        if (player?.isPlaying()!!) {
            // Moves the left thumb to the playing position and keeps the right thumb at endTime.
            rangeSeekBar.setProgress(curr.toFloat(), endTime)
        }
        if(curr>=endTime){
            player?.pause()
        }
    }

    /**
     * Given to the player as its event handler, with no overrides of its own.
     */
    private class PlayerCallback : PlayerEventHandler()

    /**
     * 播放视频或暂停播放
     */
    private fun togglePlayback(){
        if (player?.isPlaying() == true) {
            player?.pause()
        } else {
            // endTime is set to the full length after a successful probe, so this both-zero case
            // arises only while duration is still 0 and the slider has not moved.
            if(startTime==0f&&endTime==0f){
                val toast = Toast.makeText(this, "请先拖动圆形按钮确定时间", Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            // Playback always starts from the left thumb, not from where it last paused.
            player?.play(startTime.toInt())
        }
    }

    /**
     * ss carries the start as formatted by TimeUtil, and t carries the span in whole seconds,
     * truncated: start 2500 and end 9800 give (9800 - 2500) / 1000 = 7.3, sent as 7. The loading
     * dialog stays up until handler gets a reply or the send throws.
     */
    private fun sendCutRequest(){
        LoadingDialog.getInstance().show(this,"")
        try {
            val msg = Message.obtain()
            val m = Bundle()
            m.putInt("index", fileIndex)
            m.putString("path", filePath)
            m.putString("ss", TimeUtil.formatTime(startTime.toLong()))
            m.putString("t",((endTime-startTime)/1000).toInt().toString())
            msg.data = m
            msg.replyTo = replyMessenger
            sendMessager.send(msg)
        } catch (e: Exception) {
            LoadingDialog.getInstance().dismiss()
            val toast = Toast.makeText(this, "处理失败，该音频文件不支持", Toast.LENGTH_SHORT)
            toast.show()
            e.printStackTrace()
        }
    }

    /**
     * 隐藏播放按钮状态
     */
    private fun hidePlayState(){
        playState.isSelected = false
    }

    fun setStartTime(startTime: Float) {
        this.startTime = startTime
    }

    fun setEndTime(endTime: Float) {
        this.endTime = endTime
    }

    /**
     * 更新裁剪时间显示
     */
    fun updateTimeLabels(startTime: Float, endTime: Float){
        // Both values are in milliseconds, and the total label shows end minus start: 2500 and
        // 9800 show a span of 7300.
        startTimeLabel.text = "开始时间: ${TimeUtil.formatTime(startTime.toLong())}"
        endTimeLabel.text = "结束时间: ${TimeUtil.formatTime(endTime.toLong())}"
        totalTimeLabel.text = "剪裁时长: ${TimeUtil.formatTime((endTime-startTime).toLong())}"
    }

    /**
     * 释放播放器
     */
    fun releasePlayer(){
        // Stops the player only if it is running, then destroys it either way.
        if (player?.isPlaying() == true) {
            player?.stop()
        }
        player?.destroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cut_layout
    }

    override fun initViews() {}

    override fun setListeners() {
        bindMessengerService()
        // The path extra is required; launching without it throws here.
        filePath = intent.getStringExtra("path")!!
        fileIndex = intent.getIntExtra("index",0)
        AppLogger.log("filePath: $filePath")
        fileName.text = File(filePath).name
        titleText.text = "音频剪裁"
        try {
            // Parses FFprobe's properties as JSON into MediaBean. Any exception in this block
            // leaves duration at 0 and skips the slider and label setup below.
            val info = FFprobe.getMediaInformation(filePath)
            val mediaInfo = Gson().fromJson(info.allProperties.toString(), MediaBean::class.java)
            if (null != mediaInfo.streams && !mediaInfo.streams.isEmpty()) {
                this.duration = mediaInfo.streams[0].duration.toFloat()
            }
            // The slider, endTime and the labels all work in milliseconds: a duration of 12.5
            // gives a range and endTime of 12500.
            rangeSeekBar.setRange(0f, duration * 1000)
            setEndTime(duration * 1000)
            updateTimeLabels(0f, duration * 1000)
            AppLogger.log("duration: $duration")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        rangeSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener{
            // Each change reported by the slider replaces both bounds and refreshes the labels.
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                AppLogger.log("rangeSeekBar::  leftValue: $leftValue  rightValue:$rightValue")
                setStartTime(leftValue)
                setEndTime(rightValue)
                updateTimeLabels(leftValue, rightValue)
            }

            override fun onStartTrackingTouch(v: RangeSeekBar, isFromUser: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isFromUser: Boolean) {

            }
        })
        player = PlayerController(this)
        // Sets 100 ms between ON_TIMER_UPDATE events, which bounds how far past endTime preview
        // can run before onTimerUpdate pauses it.
        player?.setTimerInterval(100)
        player?.attachContainer(videoContainer)
        player?.setEventHandler(PlayerCallback())
        // 设置媒体播放事件回调
        player?.setOnPlayerEventListener { event, bundle ->
            when (event) {
                // The play_state icon is selected while stopped or paused and cleared while
                // playing.
                PlayerEvent.ON_RESUME, PlayerEvent.ON_START ->{
                    hidePlayState()
                }
                PlayerEvent.ON_PAUSE -> {
                    showPlayState()
                }
                PlayerEvent.ON_TIMER_UPDATE -> {
                    // The three int args are passed in the order onTimerUpdate takes them:
                    // position, length, buffer percentage.
                    onTimerUpdate(
                        bundle.getInt("int_arg1"),
                        bundle.getInt("int_arg2"),
                        bundle.getInt("int_arg3")
                    )
                }
            }
        }
        dataSource = DataSource()
        dataSource?.setData(filePath)
        dataSource?.setTitle(filePath)
        player?.setDataSource(dataSource)
        // Starts in the selected, not-playing look before any playback.
        playState.isSelected=true
        playBtn.setOnClickListener {
            togglePlayback()
        }
    }

    override fun initData() {
        processBtn.setOnClickListener {
            // A zero duration means probing failed or found no streams, so no request is sent.
            if(duration>0f) {
                sendCutRequest()
            }else{
                val toast = Toast.makeText(this, "不支持此音频文件", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }
    override fun onDestroy() {
        // The player is released before the base teardown, and the service is unbound last.
        releasePlayer()
        super.onDestroy()
        unbindService(serviceConnection)
    }

    override fun onPause() {
        super.onPause()
        // 只暂停正在进行的播放，回到界面时再继续
        resumePlayback = player?.isPlaying() == true
        // Here togglePlayback takes its pause branch, because the player is known to be playing.
        if (resumePlayback) togglePlayback()
    }

    override fun onResume() {
        super.onResume()
        // The player is paused at this point, so togglePlayback plays again from startTime rather
        // than from the paused position.
        if (resumePlayback) togglePlayback()
    }

}
