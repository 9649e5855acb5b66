/*
 * Robolectric tests of MainActivity's first start: the three tab titles, the five tool cards, and
 * an agreement dialog that is shown only once. They also check that the cards request storage
 * permission before opening a file list. Once permission is granted, cards 1 to 4 open the audio
 * list with extras that depend on the card's position.
 */
package cn.seltatra.audiosharp

import android.Manifest
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seltatra.audiosharp.ui.files.AudioActivity
import cn.seltatra.audiosharp.ui.files.VideoActivity
import cn.seltatra.audiosharp.ui.main.MainActivity
import cn.seltatra.audiosharp.ui.setting.UserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * Each call builds a new MainActivity through create, start and resume, which lets the first
     * test start the app a second time.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun showsTabsCardsAndTheAgreementOnce() {
        val activity = start()
        // Tabs are found by view ids 0 to 2, so each tab view must carry its position as its id.
        val tabs = (0..2).map { activity.findViewById<android.view.View>(it).findViewById<TextView>(R.id.tv_title).text }
        assertEquals(listOf("菜单", "列表", "我的"), tabs)
        val cards = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("音频提取", "音频转换", "音频剪裁", "音频混合", "音频拼接"),
            (0 until cards.childCount).map { cards.getChildAt(it).findViewById<TextView>(R.id.text).text })

        val agreement = ShadowDialog.getLatestDialog()
        assertTrue(agreement.isShowing)
        // Tapping the protocol text opens UserActivity and leaves the dialog open. Only the agree
        // button closes it.
        agreement.findViewById<TextView>(R.id.protocolText).performClick()
        assertEquals(UserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        agreement.findViewById<TextView>(R.id.agreeBtn).performClick()
        assertFalse(agreement.isShowing)

        start()
        // After a second start there is still one shown dialog, so the agreement is remembered
        // across activity instances.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun homeCardsWaitForStoragePermission() {
        val activity = start()
        val cards = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Storage permission has not been granted yet, so the tap starts the system permission
        // request instead of a file list.
        cards.getChildAt(1).performClick()
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        // nextStartedActivity removes each entry it returns, so null here means the permission
        // request was the only activity started.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))

        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        cards.getChildAt(0).performClick()
        assertEquals(VideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Cards 1 to 4 pass their position as "index". "showSel" is 1 only for cards 3 and 4: card
        // 2 gives index 2 and showSel 0, while card 3 gives index 3 and showSel 1.
        for (card in 1..4) {
            cards.getChildAt(card).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(AudioActivity::class.java.name, intent.component!!.className)
            assertEquals(card, intent.getIntExtra("index", -1))
            assertEquals(if (card >= 3) 1 else 0, intent.getIntExtra("showSel", -1))
        }
    }
}
