/*
 * Shows audio files supplied by AudioViewModel and routes them by the "index" extra. With values 1
 * and 2, tapping a row opens ConvertActivity or CutActivity for that file. With values 3 and 4,
 * taps toggle a row's selection, and the confirm button sends the selected paths to MixActivity or
 * ContactActivity. initData builds the adapter and starts loading. The view model's fileItems
 * stream appends rows in onFilesLoaded, and its audioCount stream ends the loading state in
 * onLoadState. setListeners reads fileAdapter, so it must run after initData has assigned it.
 */
package cn.seltatra.audiosharp.ui.files

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.talrolor.appcore.util.AppLogger
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.ui.process.ContactActivity
import cn.seltatra.audiosharp.ui.process.ConvertActivity
import cn.seltatra.audiosharp.ui.process.CutActivity
import cn.seltatra.audiosharp.ui.process.MixActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import java.io.File
import kotlin.properties.Delegates
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class AudioActivity : BaseKVMActivity() {
    /**
     * A value of 1 turns on check icons and the confirm button. It stays 0 until setListeners
     * reads the "showSel" extra.
     */
    private var showSelection = 0
    /**
     * Decides what taps and confirm do: 1 converts, 2 cuts, 3 mixes and 4 opens ContactActivity.
     * It defaults to 1 when the extra is missing.
     */
    var actionType = 1
    val selectedPaths = mutableListOf<String>()
    /**
     * The notNull delegate throws if this is read before initData assigns it.
     */
    var fileAdapter: AudioAdapter by Delegates.notNull()
    val viewModel: AudioViewModel by viewModel()
    /**
     * Each of these getters calls findViewById on every access and caches nothing.
     */
    private val left_back: ImageView get() = findViewById(R.id.left_back)
    private val recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val okBtn: TextView get() = findViewById(R.id.okBtn)
    private val progressView: ProgressBar get() = findViewById(R.id.progressView)
    private val noData: TextView get() = findViewById(R.id.noData)

    override fun getLayoutId(): Int = R.layout.activity_audio_file

    override fun initData() {
        viewModel.attachContext(this)

        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter starts empty, and rows arrive later through onFilesLoaded.
        fileAdapter = AudioAdapter(mutableListOf())
        recyclerView.adapter = fileAdapter
        fileAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        // showSelection may still be 0 here, so setListeners applies the mode again after reading
        // the intent.
        fileAdapter.setCheckMode(showSelection)
        fileAdapter.itemCallback = { position ->
            val item = fileAdapter.data[position]
            item?.let {
                // Tapping a non-audio item does nothing.
                if (item.type != FileItem.audioType()) return@let
                when (actionType) {
                    1 -> startActivity<ConvertActivity>("path" to item.path, "index" to actionType)
                    2 -> startActivity<CutActivity>("path" to item.path, "index" to actionType)

                    // Any value other than 1 becomes 1, and 1 becomes 0. notifyItemChanged rebinds
                    // the row so the check icon follows.
                    3, 4 -> {
                        if (item.isSeleted != 1) {
                            item.isSeleted = 1
                        } else {
                            item.isSeleted = 0
                        }
                        fileAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        okBtn.setOnClickListener { onConfirmClick(it) }
        loadFiles()
    }

    override fun setListeners() {
        left_back.setOnClickListener { onBackClick(it) }
        actionType = intent.getIntExtra("index", 1)
        showSelection = intent.getIntExtra("showSel", 0)
        // This only sets the adapter's flag and does not redraw rows that are already bound.
        fileAdapter.setCheckMode(showSelection)

        if (showSelection == 1) {
            okBtn.visibility = View.VISIBLE
        } else {
            okBtn.visibility = View.GONE
        }
    }

    override fun initViews() {
        // fileItems supplies the rows, while audioCount only signals that loading has ended.
        viewModel.fileItems.observe(this, Observer { audios -> onFilesLoaded(audios) })
        viewModel.audioCount.observe(this, Observer { count -> onLoadState(count) })
    }

    /**
     * The check uses the adapter's row count after amr files are skipped, not the emitted count.
     */
    private fun onLoadState(integer: Int?) {
        progressView.visibility = View.GONE
        // With no rows, the confirm button is hidden even in selection mode.
        if (fileAdapter.data.size <= 0) {
            noData.visibility = View.VISIBLE
            okBtn.visibility = View.GONE
        } else {
            if (showSelection == 1) okBtn.visibility = View.VISIBLE
            noData.visibility = View.GONE

            // Replaces the contents of App.fileItems with the rows currently shown.
            App.fileItems.clear()
            App.fileItems.addAll(fileAdapter.data)
        }
    }

    private fun onConfirmClick(view: View) {
        // Cleared first so repeated confirm clicks do not pile up paths.
        selectedPaths.clear()
        val data = fileAdapter.data
        for (item in data) {
            if (item.isSeleted == 1) {
                selectedPaths.add(item.path)
            }
        }
        if (actionType == 3) {
            if (selectedPaths.size >= 2) {
                // The selected paths are passed on as one string joined by "###"
                var path: String = "";
                // For example, selecting a.mp3 then b.mp3 gives "a.mp3###b.mp3###", with a
                // trailing separator.
                for (pt in selectedPaths) {
                    path += pt + "###"
                }
                startActivity<MixActivity>("path" to path, "index" to actionType)
            } else {
                // With fewer than two files selected, a short toast appears and no screen opens.
                val toast: Toast = Toast.makeText(
                    this,
                    "最少选择2个音频文件", Toast.LENGTH_SHORT
                )
                toast.show()
            }

            return
        }

        // Same rule as mode 3, but the target is ContactActivity. For modes 1 and 2, confirm only
        // rebuilds selectedPaths.
        if (actionType == 4) {
            if (selectedPaths.size >= 2) {
                var path: String = "";
                for (pt in selectedPaths) {
                    path += pt + "###"
                }
                startActivity<ContactActivity>("path" to path, "index" to actionType)
            } else {
                val toast: Toast = Toast.makeText(
                    this,
                    "最少选择2个音频文件", Toast.LENGTH_SHORT
                )
                toast.show()
            }
        }

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun loadFiles() {
        progressView.visibility = View.VISIBLE
        // The progress bar stays visible until audioCount emits.
        viewModel.listAudio()
    }

    private fun onFilesLoaded(list: List<FileItem>) {
        for (item in list) {
            // Every delivered path is logged, including amr files that are then skipped.
            AppLogger.log("itit:: " + item.path)
        }
        for (item in list) {
            // The match ignores case, so "a.AMR" is skipped too. Other items are appended to the
            // existing rows, never replacing them.
            if (File(item.path).extension.equals("amr", true)) {
                continue
            }
            fileAdapter.addData(item)
        }
    }
}
