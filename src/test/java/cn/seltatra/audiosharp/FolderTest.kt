/*
 * Robolectric test of the folder browser. With storage prepared and the messenger service bound,
 * FolderActivity lists the four public media folders and opens Music. It then goes two levels down
 * into an album and climbs back with the Back key. Last, it taps a song and checks that
 * ProcessActivity receives its path and logs a duration close to the two-second tone's.
 * Host.idleUntil runs the main looper between steps, because the lists fill while ffmpeg and IO
 * work run on other threads.
 */
package cn.seltatra.audiosharp

import android.content.Intent
import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seltatra.audiosharp.ui.files.FolderActivity
import cn.seltatra.audiosharp.ui.process.ProcessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FolderTest : AppTest() {

    private fun titles(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun browsesTheMediaFoldersAndShowsAFilesMediaInfo() {
        val root = Host.storage()
        val song = Host.tone(File(root, "Music/a_song.mp3"), 2)
        File(root, "Music/zz_album/cd1").mkdirs()
        Host.bindMessengerService()
        val activity = Robolectric.buildActivity(FolderActivity::class.java).setup().get()
        val folders = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The four folders come from Host.storage() and their order is not checked, hence the set
        // comparison.
        Host.idleUntil { folders.childCount == 4 }
        assertEquals(setOf("Movies", "Music", "Podcasts", "Download"), titles(folders, R.id.tvTitle).toSet())

        folders.getChildAt(titles(folders, R.id.tvTitle).indexOf("Music")).performClick()
        val files = activity.findViewById<RecyclerView>(R.id.pathRecyclerView)
        Host.idleUntil { files.childCount == 2 }
        // The expected order puts the folder row before the file row, even though zz_album sorts
        // after a_song.mp3 by name.
        assertEquals(listOf("zz_album", "a_song.mp3"), titles(files, R.id.tvName))

        // two levels down and back up again
        Host.idleUntil { titles(files, R.id.tvFileNum)[0] == "1个子文件" }
        files.getChildAt(0).performClick()
        Host.idleUntil { titles(files, R.id.tvName) == listOf("cd1") }
        files.getChildAt(0).performClick()
        val path = activity.findViewById<TextView>(R.id.pathTextView)
        // Each pass waits for the path label to show the current folder and then presses Back, so
        // the label goes from cd1 to zz_album to Music.
        for (folder in listOf("Music/zz_album/cd1", "Music/zz_album")) {
            Host.idleUntil { path.text == File(root, folder).path }
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        }
        Host.idleUntil { path.text == File(root, "Music").path && titles(files, R.id.tvName) == listOf("zz_album", "a_song.mp3") }

        files.getChildAt(1).performClick()
        // Tapping the file row starts ProcessActivity with the file's path in the path extra, and
        // the captured intent is then used to build that activity.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(ProcessActivity::class.java.name, intent.component!!.className)
        assertEquals(song.path, intent.getStringExtra("path"))
        Robolectric.buildActivity(ProcessActivity::class.java, intent).setup()
        Host.idleUntil { ShadowLog.getLogsForTag("info::2").isNotEmpty() }
        // The tone was made two seconds long, and the single message logged under tag info::2 must
        // parse to a number between 1.9 and 2.2.
        assertTrue(ShadowLog.getLogsForTag("info::2").single().msg.toFloat() in 1.9f..2.2f)
    }
}
