/*
 * Lists the files in the app's music directory in a RecyclerView and plays the chosen one in an
 * audio control bar with a seek bar, play/pause, previous and next. Each list row opens an options
 * dialog that plays, renames, deletes or shares that file. The list comes from the view model's
 * files LiveData and is refreshed by listDir on resume and after a rename or delete. The player is
 * built in onResume and destroyed in onPause, so calls made through the nullable player in between
 * do nothing. currentIndex, set by row clicks and by previous/next, is the shared cursor into the
 * adapter's data that these actions read.
 */
package cn.seltatra.audiosharp.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.talrolor.appcore.util.AppLogger
import cn.talrolor.appcore.mvvm.base.BaseFragment
import cn.talrolor.appcore.widget.alertdialog.OptionsDialog
import cn.talrolor.appcore.widget.alertdialog.ShowEditDialog
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.ui.files.FileItem
import cn.brivonix.playerlib.player.PlayerController
import cn.brivonix.playerlib.player.PlayerEventHandler
import cn.brivonix.playerlib.event.PlayerEvent
import cn.brivonix.playerlib.util.TimeUtil
import cn.brivonix.playerlib.entity.DataSource

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ThreadUtils

import java.io.File

import kotlin.properties.Delegates

import org.koin.androidx.viewmodel.ext.android.viewModel

class ListFragment : BaseFragment() {

    /**
     * Assigned in initViews; Delegates.notNull throws if it is read before that.
     */
    var adapter: ListAdapter by Delegates.notNull()
    val viewModel by viewModel<ListViewModel>()

    /**
     * Position in adapter.data of the row last clicked or stepped to by previous/next.
     */
    var currentIndex = 0
// 播放相关
    private var optionsText = ""
    /**
     * Null between releasePlayer and the next initPlayer, which is why most calls use the
     * safe-call operator.
     */
    var player: PlayerController? = null
    private var currentSource: DataSource? = null

    // layout resource id
    override fun getLayoutId() = R.layout.fragment_list

    override fun initViews(view: View) {
        requireView().findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = ListAdapter(ArrayList())
        requireView().findViewById<RecyclerView>(R.id.listView).adapter = adapter
        // The click gives a row position; it is stored before the dialog opens so each option
        // branch reads the same row.
        adapter.setItemClickListener {
            currentIndex = it
            showOptions()
        }

    }

    private fun updateList(list: List<FileItem>) {
        // Clearing and notifying before addData makes the new list replace the old rows instead of
        // being appended to them.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        adapter.addData(list)
    }

    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // showProgress also sets progress from code, which fires this with fromUser false;
            // only drags update the time labels here.
            if (fromUser) {
                showProgress(progress, seekBar.max)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        // Seeking only when the drag ends sends one seekTo per gesture instead of one per progress
        // step.
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            ThreadUtils.runOnUiThread {
                player?.seekTo(seekBar.progress)
            }

        }
    }

    override fun initData() {
        viewModel.files.observe(this) { list ->
            updateList(list)
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun setListeners() {
        viewModel.listDir(App.musicDir)
        optionsText = "播放#重命名#删除#分享"
        requireView().findViewById<ImageView>(R.id.play_state).setOnClickListener {
            togglePlayback()
        }
        requireView().findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(seekListener)
        requireView().findViewById<ImageView>(R.id.play_last).setOnClickListener {

            playPrevious()
        }
        requireView().findViewById<ImageView>(R.id.play_next).setOnClickListener {

            playNext()
        }
    }

    private fun togglePlayback() {
        if (player?.isPlaying() == true) {
            player?.pause()
        } else {
            player?.resume()
        }
    }

    private fun playPrevious() {

        // Wraps backwards: with 5 items, index 0 starts i at 5 and becomes 4, while index 3
        // becomes 2. On an empty list i becomes -1, and the size check below keeps it from being
        // used.
        var i = if (currentIndex > 0) currentIndex else adapter.data.size
        i--
        currentIndex = i
        if (adapter.data.size > 0) {
            val item = adapter.data[currentIndex]
            playFile(item.name, item.path)
        }

    }

    private fun playNext() {
        // Wraps forwards: with 5 items, index 4 goes to 0 and index 2 goes to 3. An empty list
        // gives 0, which the size check below does not read.
        var i = if (currentIndex < adapter.data.size - 1) {
            currentIndex + 1
        } else {
            0
        }
        currentIndex = i

        if (adapter.data.size > 0) {
            val item = adapter.data[currentIndex]
            playFile(item.name, item.path)
        }
    }

    fun showOptions() {

        val dialog = OptionsDialog()
        val args = Bundle()
        args.putString("options", optionsText)
        dialog.setArguments(args)
        dialog.show(childFragmentManager, "")
        // The argument is the position of the tapped option in optionsText.
        dialog.itemClickListener = {
            when (it) {
                0 -> {
                    // Unlike previous/next, the title passed here is the file name taken from the
                    // path, not item.name.
                    val item = adapter.data[currentIndex]
                    val file = File(item.path)
                    playFile(file.name, file.absolutePath)
                }

                1 -> {
                    val item = adapter.data[currentIndex]
                    val file = File(item.path)
                    val dialog = ShowEditDialog()
                    val bundle = Bundle()
                    bundle.putString("name", file.name)
                    dialog.arguments = bundle
                    // Receives the new name typed in the edit dialog; the directory is listed
                    // again so the adapter shows the renamed file.
                    dialog.itemStrClickListener = {
                        FileUtils.rename(file, it)
                        viewModel.listDir(App.musicDir)
                    }
                    dialog.show(childFragmentManager, "")

                }

                2 -> {
                    val item = adapter.data[currentIndex]
                    val file = File(item.path)
                    (activity as MainActivity).systemUi.showMessage("提示", "确定删除") {
                        // Runs only from the confirmation callback of showMessage, so nothing is
                        // deleted unless the user confirms.
                        FileUtils.delete(file)
                        viewModel.listDir(App.musicDir)
                    }
                }

                3 -> {
                    val item = adapter.data[currentIndex]
                    val file = File(item.path)
                    shareFile(file.absolutePath)

                }

            }
        }
    }

    private fun shareFile(path: String) {
        val fileToShare = File(path)
        // The authority is the package name plus ".fileProvider" and must match a FileProvider
        // declared for this app, or getUriForFile throws.
        val contentUri: Uri = FileProvider.getUriForFile(
            activity!!,
            activity?.packageName + ".fileProvider",
            fileToShare
        )
        val packageManager: PackageManager? = activity?.packageManager
        val resInfoList = packageManager?.queryIntentActivities(
            activity?.intent!!, PackageManager.MATCH_DEFAULT_ONLY
        )
        // Grants read and write access on the URI to each package whose activity resolves the
        // hosting activity's own intent.
        resInfoList?.forEach { resolveInfo ->
            val packageName = resolveInfo.activityInfo.packageName
            activity?.grantUriPermission(
                packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // From Android N on, the intent carries the read grant for the content URI; on older
            // versions it carries FLAG_ACTIVITY_NEW_TASK instead.
            flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            } else {
                Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra(Intent.EXTRA_STREAM, contentUri)
        }.setType("audio/*")

        val chooser = Intent.createChooser(shareIntent, "share")
        startActivity(chooser)

    }

    fun initPlayer() {
        player = PlayerController(activity)
        // A 100 interval makes the player send ON_TIMER_UPDATE events, which pass the position,
        // the duration and the buffer percentage as int_arg1 to int_arg3.
        player!!.setTimerInterval(100)
        player!!.attachContainer(
            requireView().findViewById<FrameLayout>(R.id.videoContainer)
        )
        player!!.setEventHandler(object : PlayerEventHandler() {})
        player!!.setOnPlayerEventListener { what, extra ->
            when (what) {
                PlayerEvent.ON_TIMER_UPDATE -> {
                    val curr = extra.getInt("int_arg1")
                    val max = extra.getInt("int_arg2")
                    val bufferPercentage = extra.getInt("int_arg3")
                    onTimerUpdate(curr, max, bufferPercentage)
                }
                PlayerEvent.ON_PLAY_COMPLETE -> {
                    // On completion, play is called again instead of advancing to the next row.
                    player?.play()
                }

                // play_state is selected while paused and unselected while playing, so its
                // drawable can show the matching icon.
                PlayerEvent.ON_RESUME -> requireView().findViewById<ImageView>(R.id.play_state).isSelected = false


                PlayerEvent.ON_START -> requireView().findViewById<ImageView>(R.id.play_state).isSelected = false

                PlayerEvent.ON_PAUSE -> {

                    requireView().findViewById<ImageView>(R.id.play_state).isSelected = true
                }
            }

        }
    }

    private fun showProgress(curr: Int, max: Int) {
        // max is set before progress because a SeekBar clamps progress to its current max; with an
        // old max of 100, a new progress of 5000 would be cut to 100.
        requireView().findViewById<SeekBar>(R.id.seek_bar).max = max
        requireView().findViewById<SeekBar>(R.id.seek_bar).progress = curr
        val currTime = TimeUtil.formatTime(curr)
        val totalTime = TimeUtil.formatTime(max)
        requireView().findViewById<TextView>(R.id.curr_time).text = currTime
        requireView().findViewById<TextView>(R.id.total_time).text = totalTime
    }

    private fun onTimerUpdate(curr: Int, max: Int, bufferPercentage: Int) {
        AppLogger.log("onTimerUpdate: $curr  $max")
        showProgress(curr, max)

    }

    fun playFile(name: String, path: String) {

        requireView().findViewById<RelativeLayout>(R.id.audio_controller).visibility = View.VISIBLE
        // Each call builds a new DataSource. If player is null, the bar and the name still update
        // but nothing plays.
        currentSource = DataSource()
        currentSource!!.data = path
        currentSource!!.title = name
        player?.setDataSource(currentSource)

        player?.play()
        requireView().findViewById<TextView>(R.id.nameText).setText(name)
    }

    /**
     * 销毁播放器
     */
    fun releasePlayer() {
        // Hides the control bar; the listener is cleared before destroy so player events no longer
        // reach this fragment's handlers.
        requireView().findViewById<RelativeLayout>(R.id.audio_controller).visibility = View.GONE
        if (player != null) {
            player!!.stop()
            player!!.setOnPlayerEventListener(null)
            player!!.destroy()
            player = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment leaves the foreground; onResume builds a new player
        // and reloads the list.
        releasePlayer()
    }

    override fun onResume() {
        super.onResume()
        initPlayer()
        viewModel.listDir(App.musicDir)
    }
}
