/*
 * Robolectric tests that check app rules: decrypting stored repository addresses, formatting
 * times, which files the audio list shows, that lists rebuilt by recreation hold no duplicates,
 * and that audio extraction through the messenger service follows each quality preset. Each test
 * creates its own files through the Host helper, builds the activity or service it needs, and then
 * waits with Host.idleUntil until results appear on the main looper. Results are read from bound
 * views, adapter data, service replies or probes of the output files.
 */
package cn.seltatra.audiosharp

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.brivonix.playerlib.util.TimeUtil
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.model.remote.repository.CryptUtil
import cn.seltatra.audiosharp.ui.files.AudioActivity
import cn.seltatra.audiosharp.ui.files.FileItem
import cn.seltatra.audiosharp.ui.files.VideoActivity
import cn.seltatra.audiosharp.ui.process.QualityBean
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {

    @Test
    fun cryptUtilDecryptsTheRepositorysAddresses() {
        // Only the end of each decrypted text is checked, so the test holds the key and cipher
        // text pairs to paths ending in these two script names without fixing the rest.
        val key = "8q(yd98^&76d7typ"
        assertTrue(CryptUtil.decrypt("NYAwDSqv4Qu6mmeb89M4YEzJYQGMmQDiGuN2k8sfPAAqSCxgPpOZzyj2NJskA0jAk+k1nbeGgqGZmobMxItCTg==", key).endsWith("/con.js"))
        assertTrue(CryptUtil.decrypt("NYAwDSqv4Qu6mmeb89M4YEzJYQGMmQDiGuN2k8sfPAAqSCxgPpOZzyj2NJskA0jASy0/DSbumgvfwq/M4vNvjQ==", key).endsWith("/ver.js"))
    }

    @Test
    fun timeUtilGivesMinutesAndHoursThatFfmpegReads() {
        // formatTime takes milliseconds and drops partial seconds: 999 gives 0 s, so "00:00".
        // 65000 is 1 min 5 s, so "01:05". 3725000 is 1 h 2 min 5 s, and only then is an hour field
        // added.
        assertEquals("00:00", TimeUtil.formatTime(999))
        assertEquals("01:05", TimeUtil.formatTime(65_000L))
        assertEquals("01:02:05", TimeUtil.formatTime(3_725_000))
    }

    @Test
    fun audioListSkipsHiddenOtherAndAmrFilesAndReadsUpperCaseExtensions() {
        val root = Host.storage()
        // Each unwanted case gets its own file: a dot-prefixed name, a non-audio extension and
        // .amr. An upper-case extension and a file two folders deep must still be listed.
        for (name in listOf("Music/tone.mp3", "Music/LOUD.MP3", "Music/.hidden.mp3", "Music/notes.txt", "Music/voice.amr", "Podcasts/deep/talk.wav")) {
            File(root, name).apply { parentFile!!.mkdirs(); writeText("x") }
        }
        val activity = Robolectric.buildActivity(AudioActivity::class.java, Intent().putExtra("index", 1)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows show up later than setup, so the test waits until exactly three are bound.
        Host.idleUntil { list.childCount == 3 }
        // A second pass with a condition that is already true lets any queued extra rows appear
        // before the names are read, so the set comparison can catch them.
        Host.idleUntil { true }
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textName).text.toString() }
        assertEquals(setOf("tone.mp3", "LOUD.MP3", "talk.wav"), names.toSet())
    }

    @Test
    fun recreatedAudioAndVideoListsKeepEachFileOnce() {
        val root = Host.storage()
        for (name in listOf("top.mp3", "Music/a.mp3", "top.mp4", "Movies/b.mp4")) File(root, name).writeText("x")
        // Each screen is paired with its expected file names, sorted so that scan order does not
        // matter.
        for ((type, expected) in listOf(AudioActivity::class.java to listOf("a.mp3", "top.mp3"), VideoActivity::class.java to listOf("b.mp4", "top.mp4"))) {
            val screen = Robolectric.buildActivity(type).setup()
            // Names come from the adapter's data rather than from views, so a duplicate shows even
            // if it is off screen.
            fun names() = (screen.get().findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).data.map { (it as FileItem).name }.sorted()
            Host.idleUntil { names() == expected }
            // Recreating runs the scan again. If it appended to the old data, names() would read a
            // duplicate such as ["a.mp3", "a.mp3", "top.mp3"] and fail.
            screen.recreate()
            Host.idleUntil { true }
            assertEquals(expected, names())
        }
    }

    @Test
    fun extractionFollowsEachQuality() {
        val video = Host.video(File(Host.storage(), "Movies/v.mp4"), 1)
        // Wrapping the binder from onBind in a Messenger delivers messages straight to the
        // service's handler without a real bind.
        val service = Messenger(Host.bindMessengerService().onBind(Intent()))
        val replies = mutableListOf<Int>()
        val inbox = Messenger(Handler(Looper.getMainLooper()) { replies += it.data.getInt("over"); true })
        val qualities = listOf(QualityBean("原始品质", "保持原始", "保持原始", "保持原始"),
            QualityBean("中品质", "22050hz", "192kbps", "立体声"), QualityBean("低品质", "11025hz", "128kbps", "单声道"))
        // Presets are sent one by one, and each waits for its own reply before the next is sent.
        // For example, after the second send the test waits until two replies have arrived, so
        // runs never overlap.
        for (quality in qualities) {
            service.send(Message.obtain().apply {
                data = Bundle().apply { putInt("index", 0); putSerializable("type", quality); putString("format", "MP3"); putString("path", video.path) }
                replyTo = inbox
            })
            Host.idleUntil { replies.size == qualities.indexOf(quality) + 1 }
        }
        assertEquals(listOf(0, 0, 0), replies)
        // The original-quality output has no preset name in its file name and keeps the source's
        // 44100 Hz. The other two carry their preset name and get 22050 Hz stereo and 11025 Hz
        // mono.
        assertTrue(Host.probe(File(App.musicDir, "音频提取_v.MP3")).contains("sample_rate=44100"))
        assertTrue(Host.probe(File(App.musicDir, "音频提取_中品质_v.MP3")).containsAll(listOf("sample_rate=22050", "channels=2")))
        assertTrue(Host.probe(File(App.musicDir, "音频提取_低品质_v.MP3")).containsAll(listOf("sample_rate=11025", "channels=1")))
    }
}
