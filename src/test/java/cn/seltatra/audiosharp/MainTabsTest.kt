/*
 * Robolectric tests of MainActivity's tabs. The list tab plays, renames, deletes and shares files
 * from App.musicDir, and it also lists files in subfolders. A further test checks that a shorter
 * tab list replaces the bar's old tabs. The mine tab opens settings, the privacy page and
 * feedback, whose form is validated. Tabs are reached by clicking views found by their position,
 * and each list action goes through the same options dialog with four rows. After every click the
 * test idles the main looper until the expected view state appears.
 */
package cn.seltatra.audiosharp

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.ui.main.ListFragment
import cn.seltatra.audiosharp.ui.main.MainActivity
import cn.seltatra.audiosharp.ui.setting.FeedbackActivity
import cn.seltatra.audiosharp.ui.setting.SettingActivity
import cn.seltatra.audiosharp.ui.setting.UserActivity
import cn.talrolor.appcore.widget.bottomtab.BottomBarLayout
import cn.talrolor.appcore.widget.bottomtab.TabEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainTabsTest : AppTest() {

    /**
     * Tab views are looked up with their position as view id, so 1 is the list tab and 2 the mine
     * tab; the idle afterwards lets the fragment switch complete.
     */
    private fun tab(activity: MainActivity, index: Int) {
        activity.findViewById<View>(index).performClick()
        Host.idleUntil { true }
    }

    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }

    /** Opens the options of the list's item at [position] and picks [option] (播放#重命名#删除#分享). */
    private fun pick(fragment: ListFragment, list: RecyclerView, position: Int, option: Int) {
        // The options dialog is a DialogFragment in the fragment's child manager, so the test
        // waits for it to be added and then for its list to show all four rows before clicking.
        list.getChildAt(position).findViewById<View>(R.id.layout).performClick()
        Host.idleUntil { fragment.childFragmentManager.fragments.isNotEmpty() }
        val options = (fragment.childFragmentManager.fragments.last() as DialogFragment).requireDialog()
        val items = options.findViewById<RecyclerView>(R.id.list_view)
        Host.idleUntil { items.childCount == 4 }
        items.getChildAt(option).performClick()
        Host.idleUntil { true }
    }

    @Test
    fun listTabPlaysRenamesDeletesAndShares() {
        Host.storage()
        val music = File(App.musicDir)
        // Modification times 1,000,000,000,000 and 1,100,000,000,000 ms make older.mp3 the earlier
        // file, and the list is expected to show it first.
        val older = Host.tone(File(music, "older.mp3"), 2).apply { setLastModified(1_000_000_000_000) }
        val newer = Host.tone(File(music, "newer.mp3"), 2).apply { setLastModified(1_100_000_000_000) }
        for (file in listOf(older, newer)) {
            // ShadowMediaPlayer only plays data sources it has media info for; here each file gets
            // a 2000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(2000, 0))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(activity, 1)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ListFragment>().single()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.listView)
        Host.idleUntil { list.childCount == 2 }
        assertEquals(listOf("older.mp3", "newer.mp3"), names(list))

        // Row 1 is newer.mp3 and option 0 plays it, which brings up the audio controller inside
        // the list fragment.
        pick(fragment, list, 1, 0)
        val view = fragment.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.audio_controller).visibility)
        assertEquals("newer.mp3", view.findViewById<TextView>(R.id.nameText).text)
        // The 2000 ms media info shows as a total of 00:02, and the current time must reach 00:01
        // while playback runs.
        Host.idleUntil { view.findViewById<TextView>(R.id.curr_time).text == "00:01" }
        assertEquals("00:02", view.findViewById<TextView>(R.id.total_time).text)
        val playState = view.findViewById<ImageView>(R.id.play_state)
        // Each click on play_state flips its selected state; after the second flip the test also
        // waits for the time label to read 00:00 again.
        playState.performClick()
        Host.idleUntil { playState.isSelected }
        playState.performClick()
        Host.idleUntil { !playState.isSelected }
        Host.idleUntil { view.findViewById<TextView>(R.id.curr_time).text == "00:00" }
        // newer.mp3 is the last row, so next wraps around to older.mp3 at row 0.
        view.findViewById<View>(R.id.play_next).performClick()
        assertEquals("older.mp3", view.findViewById<TextView>(R.id.nameText).text)

        // Option 1 on row 0 opens the rename dialog, and confirming it must remove older.mp3 from
        // disk and show renamed.mp3 in the list.
        pick(fragment, list, 0, 1)
        val edit = (fragment.childFragmentManager.fragments.last() as DialogFragment).requireDialog()
        edit.findViewById<EditText>(R.id.edit).setText("renamed.mp3")
        edit.findViewById<TextView>(R.id.okText).performClick()
        Host.idleUntil { names(list).contains("renamed.mp3") }
        assertFalse(older.exists())

        // Option 2 asks for confirmation first: newer.mp3 still exists while the dialog is open
        // and is gone once OK is clicked.
        pick(fragment, list, 1, 2)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(newer.exists())
        confirm.findViewById<TextView>(R.id.message_ok).performClick()
        assertFalse(newer.exists())

        // Option 3 starts a chooser that wraps a share intent whose stream is a content URI from
        // the app's fileProvider authority under its music path.
        pick(fragment, list, 0, 3)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://cn.seltatra.audiosharp.fileProvider/music/renamed.mp3", uri.toString())

        // Deleting the one remaining row must leave the list empty.
        pick(fragment, list, 0, 2)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message_ok).performClick()
        Host.idleUntil { list.childCount == 0 }
    }

    @Test
    fun listTabShowsTheFilesOfSubfoldersToo() {
        Host.storage()
        // Placeholder files with text content are enough here, since only names are listed;
        // sub/b.mp3 checks that nested files under App.musicDir appear beside top-level ones.
        for (name in listOf("a.mp3", "sub/b.mp3")) File(App.musicDir, name).apply { parentFile!!.mkdirs(); writeText("x") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(activity, 1)
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        Host.idleUntil { list.childCount == 2 }
        assertEquals(setOf("a.mp3", "b.mp3"), names(list).toSet())
    }

    @Test
    fun settingFewerTabsReplacesTheOldOnes() {
        val bar = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<BottomBarLayout>(R.id.bottomBar)
        bar.setTabList(listOf(TabEntity().apply { title = "菜单"; normalIconRes = R.mipmap.icon_tab_home; selectedIconRes = R.mipmap.icon_tab_home_selected }))
        // After setTabList with one entry, the bar's first child holds exactly one tab view, so
        // the earlier tabs were removed rather than kept.
        assertEquals(1, (bar.getChildAt(0) as ViewGroup).childCount)
    }

    @Test
    fun mineTabOpensSettingsAndFeedback() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        tab(activity, 2)
        // Each launched screen is built from the intent the previous activity started, which keeps
        // the real extras.
        activity.findViewById<View>(R.id.settingLayout).performClick()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("1.0.3", settings.findViewById<TextView>(R.id.versionText).text)
        settings.findViewById<View>(R.id.yinsiLayout).performClick()
        val privacy = Robolectric.buildActivity(UserActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals("https://policy.example/privacy.txt", shadowOf(privacy.findViewById<WebView>(R.id.text_content)).lastLoadedUrl)

        activity.findViewById<View>(R.id.feedbackLayout).performClick()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val commit = feedback.findViewById<View>(R.id.commitBtn)
        // Validation runs in order: empty content, then empty contact, and only a fully filled
        // form shows the thanks toast and finishes the activity.
        commit.performClick()
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.feedbackContent).setText("很好用")
        commit.performClick()
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.editContact).setText("user@example.com")
        commit.performClick()
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }
}
