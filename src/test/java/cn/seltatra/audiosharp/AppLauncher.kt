package cn.seltatra.audiosharp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.seltatra.audiosharp.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (README: `mvn -B -q test -Dtest=AppLauncher`): Robolectric has created App;
 * MessengerService is bound as Android binds it, MainActivity is launched, and its first screen is printed
 * and saved to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        // The public folders must exist before MainActivity starts, as they would on a device.
        Host.storage()
        // Binding goes first, so the activity's bindService reaches a live service.
        Host.bindMessengerService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One pass of the main looper lets posted work settle before the views are read.
        Host.idleUntil { true }

        // The bottom bar's three tabs are found by view ids 0, 1 and 2.
        val tabs = (0..2).map { activity.findViewById<android.view.View>(it).findViewById<TextView>(R.id.tv_title).text }
        val cards = activity.findViewById<RecyclerView>(R.id.recyclerView).let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text).text }
        }
        println("AudioSharp ${Host.app.versionName}: tabs $tabs, home cards $cards")

        val screen = activity.window.decorView
        // The decor view must already be laid out. NATIVE graphics mode makes the drawn bitmap
        // hold real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }
}
