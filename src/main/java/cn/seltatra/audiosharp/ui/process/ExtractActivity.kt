/*
 * Lets the user choose an output quality preset and an audio format for one file, then sends an
 * extraction request to a bound messenger service. setListeners binds the service and reads the
 * path and index from the intent. initData fills the two lists and records the tapped rows in
 * qualityPosition and outputFormat through the adapters' callbacks. startExtraction packs these
 * choices into a message, and the service's reply returns on handler, which closes the loading
 * dialog and shows the result.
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
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.talrolor.appcore.util.LoadingDialog
import cn.talrolor.appcore.util.ScreenUtil
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.service.MessengerService
import com.arthenica.mobileffmpeg.Config
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList
import kotlin.properties.Delegates

class ExtractActivity : BaseKVMActivity(){

    private var fileIndex: Int = 0
    /**
     * Handles the service's reply on the main thread; the over code selects the toast, and -1 or
     * any code not listed falls back to the unsupported-format message.
     */
    private val handler: Handler = object : Handler(){
        override
        fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val i = msg.data.getInt("over")
            LoadingDialog.getInstance().dismiss()
            var t = "处理失败，该视频格式不支持"
            when(i){
                Config.RETURN_CODE_SUCCESS-> t = "处理完成，返回首页点击列表查看"
                -1-> t = "处理失败，该视频格式不支持"
                Config.RETURN_CODE_CANCEL-> t = "处理失败，已取消操作"
            }
            val toast = Toast.makeText(this@ExtractActivity, t, Toast.LENGTH_SHORT)
            toast.show()
            Log.i("over::2",i.toString())
        }
    }
    private val replyMessenger = Messenger(handler)
    private var filePath: String=""
    /**
     * Matches the first format added in initData, so a request sent with no format tapped names
     * MP3.
     */
    var outputFormat: String = "MP3"
    /**
     * Stays null until onServiceConnected; startExtraction binds again when it is still null.
     */
    var sendMessager: Messenger? = null
    /**
     * Assigned in initData; reading either adapter before that throws.
     */
    var qualityAdapter:QualityAdapter by Delegates.notNull()
    var formatAdapter:FormatAdapter by Delegates.notNull()
    /**
     * Row of qualityAdapter to send; 0 selects the first preset, the original-quality row.
     */
    var qualityPosition = 0
    private val viewModel: ProcessViewModel by viewModel()
    private val titleText: TextView get() = findViewById(R.id.titleText)
    private val qualityList: RecyclerView get() = findViewById(R.id.qualityList)
    private val formatList: RecyclerView get() = findViewById(R.id.formatList)
    private val processBtn: TextView get() = findViewById(R.id.processBtn)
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
     * The whole QualityBean of the chosen row goes under type as a Serializable, together with
     * format, path and index.
     */
    private fun startExtraction(){
        LoadingDialog.getInstance().show(this,"")
        try {
            val msg = Message.obtain()
            val m = Bundle()
            m.putInt("index", fileIndex)
            m.putSerializable("type", qualityAdapter.data[qualityPosition])
            m.putString("format", outputFormat)
            m.putString("path", filePath)
            msg.data = m
            msg.replyTo = replyMessenger
            // 服务尚未连接时重新绑定，本次按失败提示
            sendMessager?.send(msg)?: run { bindMessengerService(); throw RemoteException("服务尚未连接") }
        } catch (e: RemoteException) {
            LoadingDialog.getInstance().dismiss()
            val toast = Toast.makeText(this, "处理失败，该视频格式不支持", Toast.LENGTH_SHORT)
            toast.show()
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_extract_layout
    }

    override fun initViews() {}

    override fun setListeners() {
        bindMessengerService()
        filePath = intent.getStringExtra("path")!!
        fileIndex = intent.getIntExtra("index",0)
        titleText.text = "音频提取"
    }

    override fun initData() {
        processBtn.setOnClickListener {
            startExtraction()
        }
        qualityList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        // Width given to each quality row: the screen width minus 20 dp.
        val w = ScreenUtil.screenWidth - ScreenUtil.dp2px(20f)
        qualityAdapter = QualityAdapter(w, ArrayList())
        qualityList.adapter = qualityAdapter
        qualityAdapter.addData(QualityBean("原始品质","保持原始","保持原始","保持原始"))
        qualityAdapter.addData(QualityBean("高品质","44100hz","256kbps","立体声"))
        qualityAdapter.addData(QualityBean("中品质","22050hz","192kbps","立体声"))
        qualityAdapter.addData(QualityBean("低品质","11025hz","128kbps","单声道"))
        // Only the tapped row index is stored; the bean is looked up when sending.
        qualityAdapter.itemCallback = {
            qualityPosition = it
        }
        formatList.layoutManager = GridLayoutManager(this, 3)
        // Three equal columns after 40 dp is taken off the screen width: on a 1080 px screen where
        // 40 dp is 120 px, each column is (1080 - 120) / 3 = 320 px.
        val w2 = (ScreenUtil.screenWidth - ScreenUtil.dp2px(40f)) / 3
        formatAdapter = FormatAdapter(w2, ArrayList())
        formatList.adapter = formatAdapter
        formatAdapter.addData("MP3")
        formatAdapter.addData("WAV")
        formatAdapter.addData("WMA")
        formatAdapter.addData("FLAC")
        formatAdapter.addData("AAC")
        formatAdapter.addData("M4A")
        formatAdapter.addData("OGG")
        // Maps the tapped position to its format string, which is sent as listed.
        formatAdapter.itemCallback = {
            outputFormat = formatAdapter.data[it]
        }
    }
    override fun onDestroy() {
        // Unbinds the connection made by bindMessengerService after the base teardown.
        super.onDestroy()
        unbindService(serviceConnection)
    }
}
