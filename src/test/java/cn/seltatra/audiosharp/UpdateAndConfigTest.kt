/*
 * Tests of the app update flow, request parameters that persist, and the offline fallback for the
 * remote config. The update test serves fixed APK bytes from a local HTTP server and pushes
 * VersionData into MainViewModel to raise the update dialog. It then runs the service the dialog
 * queued and reads UpdateService.versionLiveData to see whether the download was accepted. The
 * config test stores an AES-encrypted copy of the config in SPUtils and checks that it is loaded
 * when no remote answer comes.
 */
package cn.seltatra.audiosharp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.util.Base64
import android.view.View
import android.widget.TextView
import cn.seltatra.audiosharp.app.AppState
import cn.seltatra.audiosharp.ui.main.MainActivity
import cn.seltatra.audiosharp.ui.main.MainViewModel
import cn.talrolor.appcore.mvvm.model.ApiClient
import cn.talrolor.appcore.update.UpdateService
import cn.talrolor.appcore.update.Version
import cn.talrolor.appcore.update.VersionData
import cn.talrolor.appcore.update.getDir
import com.blankj.utilcode.util.SPUtils
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ThreadPoolExecutor
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class UpdateAndConfigTest : AppTest() {

    @Test
    fun updateDownloadsTheApkAndAcceptsItOnlyWhenItsMd5Matches() {
        val apk = "a new version of the app".toByteArray()
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, apk.size.toLong())
            exchange.responseBody.use { it.write(apk) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/app.apk"
        // Lower-case hex MD5 of the served bytes, two digits per byte, in the form the Version's
        // digest field is given.
        val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
        val accepted = UpdateService.versionLiveData
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Setting versionData raises the update dialog. The helper checks its content text, clicks
        // the chosen button, and then lets queued work run.
        fun offer(version: VersionData, button: Int) {
            activity.getViewModel<MainViewModel>().versionData.value = version
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("修复问题", dialog.findViewById<TextView>(cn.talrolor.appcore.R.id.update_content).text)
            dialog.findViewById<View>(button).performClick()
            Host.idleUntil { true }
        }
        fun download(md5: String) {
            offer(VersionData(false, UpdateService.apkPath, Version("修复问题", md5, url, "", "1.0.4", 0), true), R.id.update_ok)
            // The stale file is deleted first so that the length check below can only pass after a
            // fresh download.
            val file = File(UpdateService.apkPath).apply { delete() }
            // Robolectric records started services without running them, so the intent the dialog
            // queued is run through a service built by hand.
            Robolectric.buildService(UpdateService::class.java, shadowOf(Host.app).nextStartedService).create().startCommand(0, 1)
            val executor = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
            // Waiting for both the full length and an idle AsyncTask pool means the digest check
            // after writing has finished before versionLiveData is read.
            Host.idleUntil { file.length() == apk.size.toLong() && executor.activeCount == 0 }
            Host.idleUntil { true }
        }

        offer(VersionData(false, "", Version("修复问题", md5, url, "", "1.0.4", 0), true), R.id.update_cancel)
        // Cancelling queues no download service.
        assertNull(shadowOf(Host.app).nextStartedService)
        // A digest that cannot match the served bytes leaves versionLiveData null, which means the
        // download is rejected.
        download("0123456789abcdef0123456789abcdef")
        assertNull(accepted.value)
        // With the matching digest, the download is accepted, isDownload turns true, and the
        // dialog's button switches to the install label.
        download(md5)
        assertEquals(true, accepted.value!!.isDownload)
        assertEquals("立即安装", ShadowDialog.getLatestDialog().findViewById<TextView>(cn.talrolor.appcore.R.id.update_ok).text)
        server.stop(0)

        val downloaded = File(getDir(), "app.apk").apply { parentFile!!.mkdirs(); writeBytes(apk) }
        // With isDownload true and an existing file, the ok button skips the download and opens an
        // ACTION_VIEW install intent through the app's FileProvider URI.
        offer(VersionData(true, downloaded.path, Version("修复问题", md5, url, "", "1.0.4", 0), true), R.id.update_ok)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("content://cn.seltatra.audiosharp.fileProvider/download/app.apk", install.data.toString())
    }

    @Test
    fun anAddedRequestParameterOutlivesGarbageCollection() {
        // String(charArray) makes a key that equals "channel" but is a separate object that
        // nothing else references. Looking it up with the literal after gc shows the entry is
        // neither tied to that object nor dropped.
        ApiClient.getQueryParams()[String("channel".toCharArray())] = "store"
        System.gc()
        // remove also clears the parameter so that it does not leak into other tests.
        assertEquals("store", ApiClient.getQueryParams().remove("channel"))
    }

    @Test
    fun offlineTheRemoteConfigFallsBackToTheCachedOne() {
        // copyOf(16) pads or cuts the bytes to 16, the AES-128 key size. The same bytes serve as
        // the CBC IV.
        val key = "YOUR_CONFIG_KEY".toByteArray().copyOf(16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key))
        val cached = """{"adShow":1,"adCount":3,"qcodeUrl":"https://example.com/q"}"""
        // The cached config is stored as Base64 without line breaks under the "coit" key.
        SPUtils.getInstance().put("coit", Base64.encodeToString(cipher.doFinal(cached.toByteArray()), Base64.NO_WRAP))
        // Clearing the in-memory config makes the assertions depend on a new load.
        AppState.instance.setConfig(null)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(Host.app).grantPermissions(*storage)
        // Calling onRequestPermissionsResult directly with both permissions granted stands in for
        // the user's answer, which triggers the config load.
        activity.onRequestPermissionsResult(10011, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        Host.idleUntil { AppState.instance.config != null }
        // adCount 3 and qcodeUrl match the cached JSON, which shows the config came from the
        // stored copy.
        assertEquals(3, AppState.instance.config.adCount)
        assertEquals("https://example.com/q", AppState.instance.config.qcodeUrl)
    }
}
