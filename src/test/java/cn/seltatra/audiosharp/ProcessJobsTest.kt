/*
 * Robolectric tests that run each audio job end to end with real ffmpeg output checked by ffprobe.
 * Extraction, conversion, cutting, mixing and joining are covered, along with the failure toasts
 * for an unbound service and an unreadable file. Every test starts from device(), picks input
 * through VideoActivity or AudioActivity, and opens the job screen from the intent that was
 * started. It then presses process, which must show a progress dialog and end with a toast.
 * Outputs land in App.musicDir under names that the assertions rebuild from the job, options and
 * source name.
 */
package cn.seltatra.audiosharp

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.service.MessengerService
import cn.seltatra.audiosharp.ui.files.AudioActivity
import cn.seltatra.audiosharp.ui.files.VideoActivity
import cn.seltatra.audiosharp.ui.process.ContactActivity
import cn.seltatra.audiosharp.ui.process.ConvertActivity
import cn.seltatra.audiosharp.ui.process.CutActivity
import cn.seltatra.audiosharp.ui.process.ExtractActivity
import cn.seltatra.audiosharp.ui.process.MixActivity
import com.jaygoo.widget.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ProcessJobsTest : AppTest() {

    private lateinit var storage: File
    /**
     * The success toast that process() is expected to return for every job that completes.
     */
    private val done = "处理完成，返回首页点击列表查看"

    /**
     * Every test starts with the public folders present, MessengerService bound, and read and
     * write storage permission granted.
     */
    @Before
    fun device() {
        storage = Host.storage()
        Host.bindMessengerService()
        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * In these tests index picks the job (1 convert, 2 cut, 3 mix, 4 join), and showSel 1 turns on
     * multi-select with the okBtn confirm.
     */
    private fun audioList(index: Int, showSel: Int): AudioActivity = open(AudioActivity::class.java,
        Intent(Host.app, AudioActivity::class.java).putExtra("index", index).putExtra("showSel", showSel))

    private fun click(list: RecyclerView, position: Int, id: Int) {
        // Rows appear asynchronously, so the test waits until the wanted position exists before
        // clicking it.
        Host.idleUntil { list.childCount > position }
        list.getChildAt(position).findViewById<View>(id).performClick()
    }

    /**
     * The toast count is compared because the latest toast text could be left over from an earlier
     * step; only a newly shown toast ends the wait.
     */
    private fun toastAfter(action: () -> Unit): String {
        val before = ShadowToast.shownToastCount()
        action()
        Host.idleUntil { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    /**
     * The progress dialog must already be showing right after the click, and the result is the
     * text of the next toast.
     */
    private fun process(activity: Activity): String = toastAfter {
        activity.findViewById<View>(R.id.processBtn).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun extractsAudioFromAPickedVideo() {
        Host.video(File(storage, "Movies/clip.mp4"), 2)
        val videos = open(VideoActivity::class.java, Intent(Host.app, VideoActivity::class.java))
        click(videos.findViewById(R.id.recyclerView), 0, R.id.parent)
        val extract = open(ExtractActivity::class.java, shadowOf(videos).nextStartedActivity)
        // Quality row 1 with format row 0 must yield a 44.1 kHz stereo 256 kbps MP3 whose name
        // holds the quality label and an upper-case extension.
        click(extract.findViewById(R.id.qualityList), 1, R.id.item_layout)
        click(extract.findViewById(R.id.formatList), 0, R.id.container)

        assertEquals(done, process(extract))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val probe = Host.probe(File(App.musicDir, "音频提取_高品质_clip.MP3"))
        assertTrue(probe.toString(), probe.containsAll(listOf("sample_rate=44100", "channels=2", "bit_rate=256000")))
    }

    @Test
    fun convertsWithTheProbedRateAndTheChosenFormatAndChannels() {
        // The source is made at 32000 Hz; the test name and the later probe expect the output to
        // keep that probed rate.
        Host.tone(File(storage, "Music/tone.mp3"), 2, rate = 32000)
        val audios = audioList(1, 0)
        click(audios.findViewById(R.id.recyclerView), 0, R.id.itemCard)
        val convert = open(ConvertActivity::class.java, shadowOf(audios).nextStartedActivity)
        // Format row 3 gives the .FLAC output, and two channel rows are tapped in turn, with the
        // result required to be stereo.
        click(convert.findViewById(R.id.formatList), 3, R.id.container)
        click(convert.findViewById(R.id.channelList), 1, R.id.container)
        click(convert.findViewById(R.id.channelList), 2, R.id.container)

        assertEquals(done, process(convert))
        val probe = Host.probe(File(App.musicDir, "音频转换_tone.FLAC"))
        assertTrue(probe.toString(), probe.containsAll(listOf("sample_rate=32000", "channels=2")))
    }

    private fun drag(bar: RangeSeekBar, from: Float, to: Float) {
        // The thumb radius is taken as 10 dp, so the usable track is the view width minus both
        // paddings and two radii, and x() maps a 0..1 fraction onto it.
        val radius = 10 * bar.resources.displayMetrics.density
        val width = bar.width - bar.paddingLeft - bar.paddingRight - 2 * radius
        fun x(fraction: Float) = bar.paddingLeft + radius + fraction * width
        val time = SystemClock.uptimeMillis()
        // All events share one timestamp, so each drag is a single down, move and up on the bar's
        // vertical centre.
        for ((action, fraction) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x(fraction), bar.height / 2f, 0))
        }
    }

    @Test
    fun cutsTheChosenRangeAfterPreviewingIt() {
        val tone = Host.tone(File(storage, "Music/my long.mp3"), 4)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.path), ShadowMediaPlayer.MediaInfo(4000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val audios = audioList(2, 0)
        click(audios.findViewById(R.id.recyclerView), 0, R.id.itemCard)
        val screen = Robolectric.buildActivity(CutActivity::class.java, shadowOf(audios).nextStartedActivity).setup()
        val cut = screen.get()
        // untouched, the range is the whole file
        assertEquals(done, process(cut))
        assertEquals(4.0, Host.duration(File(App.musicDir, "音频剪裁_4_mylong.mp3")), 0.1)
        val bar = cut.findViewById<RangeSeekBar>(R.id.rangeSeekBar)
        // Mapped linearly onto 4 s, fraction 0.3 is 1.2 s and 0.8 is 3.2 s, which show as 00:01
        // and 00:03 and give the 2.0 s cut checked below.
        drag(bar, 0f, 0.3f)
        drag(bar, 1f, 0.8f)
        assertEquals("开始时间: 00:01", cut.findViewById<TextView>(R.id.startTime).text)
        assertEquals("结束时间: 00:03", cut.findViewById<TextView>(R.id.endTime).text)

        val playState = cut.findViewById<ImageView>(R.id.play_state)
        // playBtn previews the range, and play_state stays unselected while it plays; it must
        // become selected again after about the 2000 ms range, within 300 ms.
        cut.findViewById<View>(R.id.playBtn).performClick()
        Host.idleUntil { !playState.isSelected }
        val started = SystemClock.uptimeMillis()
        Host.idleUntil { playState.isSelected }
        assertTrue(abs(SystemClock.uptimeMillis() - started - 2000) < 300)
        // leaving the screen keeps the paused preview paused
        screen.pause()
        Host.idleUntil { SystemClock.uptimeMillis() - started > 2500 }
        assertTrue(playState.isSelected)
        screen.resume()

        // The second run must honour the dragged range, giving a file of about 2 s named with the
        // length 2.
        assertEquals(done, process(cut))
        assertEquals(2.0, Host.duration(File(App.musicDir, "音频剪裁_2_mylong.mp3")), 0.1)
        screen.pause().stop().destroy()
        // Exactly one MediaPlayer was created, and destroying the screen must leave it in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun mixNeedsTwoFilesThenMixesThem() {
        Host.tone(File(storage, "Music/my song.mp3"), 2, frequency = 440)
        Host.tone(File(storage, "Music/b.mp3"), 3, frequency = 880)
        val audios = audioList(3, 1)
        val list = audios.findViewById<RecyclerView>(R.id.recyclerView)
        click(list, 0, R.id.itemCard)
        // With only one file selected, okBtn must show the at-least-two toast and start no
        // activity.
        assertEquals("最少选择2个音频文件", toastAfter { audios.findViewById<View>(R.id.okBtn).performClick() })
        assertNull(shadowOf(audios).nextStartedActivity)
        click(list, 1, R.id.itemCard)
        audios.findViewById<View>(R.id.okBtn).performClick()

        val mix = open(MixActivity::class.java, shadowOf(audios).nextStartedActivity)
        assertEquals(2, mix.mixAdapter.data.size)
        assertEquals(done, process(mix))
        val first = File(mix.mixAdapter.data[0].path)
        // The mixed file is named after the first entry in mixAdapter, and its length must match
        // that entry's, within 0.1 s.
        assertEquals(Host.duration(first), Host.duration(File(App.musicDir, "音频混合_" + first.name.replace(" ", ""))), 0.1)
    }

    @Test
    fun joinsFilesInTheOrderTheyAreDraggedTo() {
        Host.tone(File(storage, "Music/my song.mp3"), 1)
        Host.tone(File(storage, "Music/two.mp3"), 2)
        val audios = audioList(4, 1)
        val files = audios.findViewById<RecyclerView>(R.id.recyclerView)
        click(files, 0, R.id.itemCard)
        click(files, 1, R.id.itemCard)
        audios.findViewById<View>(R.id.okBtn).performClick()

        val join = open(ContactActivity::class.java, shadowOf(audios).nextStartedActivity)
        val list = join.findViewById<RecyclerView>(R.id.audioList)
        Host.idleUntil { list.childCount == 2 }
        val second = join.mixAdapter.data[1]
        val item = list.getChildAt(0)
        val x = item.width / 2f
        val y = item.top + item.height / 2f
        val down = SystemClock.uptimeMillis()
        // The finger is held for over a second so the list treats it as a long press and starts
        // dragging the first row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        Host.idleUntil { SystemClock.uptimeMillis() - down > 1000 }
        // Four moves of 0.4 row heights each, then a release at 1.6 rows, carry the first row past
        // the second, so the second file must become entry 0.
        for (step in 1..4) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * item.height * 0.4f, 0))
            Host.idleUntil { true }
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + item.height * 1.6f, 0))
        assertEquals(second, join.mixAdapter.data[0])

        assertEquals(done, process(join))
        // The joined output is named after the new first file, and its length is the 1 s and 2 s
        // inputs added together, 3 s within 0.15 s.
        assertEquals(3.0, Host.duration(File(App.musicDir, "音频拼接_" + File(second.path).name.replace(" ", ""))), 0.15)
    }

    @Test
    fun processBeforeTheServiceConnectsGivesTheFailureToast() {
        // With MessengerService unbindable, every job screen must answer process with a failure
        // toast and must not leave the progress dialog showing.
        shadowOf(Host.app).declareComponentUnbindable(ComponentName(Host.app, MessengerService::class.java))
        val tone = Host.tone(File(storage, "Music/tone.mp3"), 1).path
        for ((type, path) in listOf(ExtractActivity::class.java to tone, ConvertActivity::class.java to tone,
                CutActivity::class.java to tone, MixActivity::class.java to "$tone###$tone", ContactActivity::class.java to "$tone###$tone")) {
            val activity = open(type, Intent(Host.app, type).putExtra("path", path))
            assertTrue(toastAfter { activity.findViewById<View>(R.id.processBtn).performClick() }.startsWith("处理失败"))
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun aFileFfmpegCannotReadGivesTheFailureToast() {
        // A text file named .mp3 makes ffmpeg fail, and conversion must report it with the
        // unsupported-file failure toast.
        val broken = File(storage, "Music/broken.mp3").apply { writeText("not audio") }
        val convert = open(ConvertActivity::class.java,
            Intent(Host.app, ConvertActivity::class.java).putExtra("path", broken.path).putExtra("index", 1))
        assertEquals("处理失败，该音频文件不支持", process(convert))
    }
}
