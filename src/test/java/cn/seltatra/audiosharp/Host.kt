package cn.seltatra.audiosharp

import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.core.content.FileProvider
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.service.MessengerService
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The host's part under Robolectric (what Android does for the app on a device) and media made with ffmpeg.
 */
object Host {
    /**
     * Robolectric's application is the manifest's App class.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Android binds MessengerService through the system: here the host hands its binder to bindService. */
    fun bindMessengerService(): MessengerService {
        // Robolectric creates the service. Its binder is then registered, so bindService for this
        // intent connects to it.
        val service = Robolectric.buildService(MessengerService::class.java).create().get()
        val intent = Intent(app, MessengerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(intent.component, service.onBind(intent))
        return service
    }

    /** Shared storage with the public folders a device has, and the app's Music folder. */
    fun storage(): File {
        val root = File(PathUtils.getExternalStoragePath())
        for (dir in listOf(Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_MUSIC,
                Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_DOWNLOADS)) {
            File(root, dir).mkdirs()
        }
        // Tests read processed output from App.musicDir, so it has to exist.
        File(App.musicDir).mkdirs()
        return root
    }

    /** Runs the main looper until [done] holds, while ffmpeg and IO work go on in their own threads. */
    fun idleUntil(timeoutMs: Long = 60000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advances the paused main looper's clock by 20 ms and runs whatever falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            // Once the real-time deadline passes, check throws IllegalStateException and the test
            // fails.
            check(System.currentTimeMillis() < end) { "timed out" }
            // The real sleep gives worker threads time, since idleFor only moves the looper's
            // clock.
            Thread.sleep(20)
        }
    }

    /**
     * ffmpeg's lavfi sine source makes a tone of [seconds] length. ffmpeg must be on the PATH.
     */
    fun tone(file: File, seconds: Int, frequency: Int = 440, rate: Int = 44100): File =
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=$frequency:duration=$seconds:sample_rate=$rate", file.path)

    /**
     * Test pattern plus sine. -shortest ends the output at the shorter stream; both are [seconds]
     * long.
     */
    fun video(file: File, seconds: Int): File = ffmpeg(
        "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=$seconds",
        "-f", "lavfi", "-i", "sine=duration=$seconds", "-shortest", file.path)

    /** ffprobe's reading of a file: format duration, first stream's sample rate and channels. */
    fun probe(file: File): List<String> = run("ffprobe", "-v", "error", "-show_entries",
        "format=duration:stream=sample_rate,channels,bit_rate", "-of", "default=nw=1", file.path).lines()

    fun duration(file: File): Double =
        probe(file).first { it.startsWith("duration=") }.substringAfter("=").toDouble()

    private fun ffmpeg(vararg args: String): File {
        // -y overwrites output from earlier runs. The output file is always the last argument.
        run("ffmpeg", "-y", "-v", "error", *args)
        return File(args.last())
    }

    private fun run(vararg command: String): String {
        // stderr is merged into stdout and read in full before waitFor, so the child never blocks
        // on a full pipe.
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        // A non-zero exit fails with the tool's output as the message.
        check(process.waitFor() == 0) { out }
        return out
    }
}

/** Each test runs as a fresh app process would: the static state one process leaves behind goes with it. */
abstract class AppTest {
    @After
    fun endProcess() {
        // Koin is global; left running, it would clash with the next test's App starting it again.
        stopKoin()
        // Preferences and App's static file lists would otherwise carry over into the next test.
        SPUtils.getInstance().clear()
        App.fileItems.clear()
        App.otherFileItems.clear()
        // FileProvider keeps the paths of the process's storage, which is new in each test
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}
