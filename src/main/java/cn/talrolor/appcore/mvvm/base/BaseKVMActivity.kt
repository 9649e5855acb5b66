/*
 * Sets the subclass layout in onCreate, then calls the view, data and listener hooks in that
 * order, after first binding a DialogHelper to this activity. Runtime permission results go to
 * EasyPermissions, which calls back onPermissionsGranted or onPermissionsDenied. A permanent
 * denial opens the app-settings dialog. The soft keyboard is hidden whenever the activity pauses.
 */
package cn.talrolor.appcore.mvvm.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.KeyboardUtils
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import kotlin.properties.Delegates

abstract class BaseKVMActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initData()

    abstract fun setListeners()

    private val settingsRequestCode = 10011

    /**
     * Invoked for every grant, whatever the request code; it starts as a no-op.
     */
    private var permissionsGrantedCallback: () -> Unit = {}

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // 这是权限被拒绝的回调。
        // 处理可能的"拒绝并不再询问"
        // 这将导致一个打开一个对话框，通知用户他们可能想手动打开应用程序设置。
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setRequestCode(settingsRequestCode)
                .build()
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        permissionsGrantedCallback()
    }

    /**
     * The notNull delegate throws if this is read before onCreate assigns it.
     */
    var systemUi: DialogHelper by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before any hook runs, so initViews, initData and setListeners can already use
        // it.
        systemUi = DialogHelper(this)

        setContentView(getLayoutId())
        initViews()
        initData()
        setListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideSoftInput(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions needs the raw results here to decide which of the two callbacks above to
        // call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
