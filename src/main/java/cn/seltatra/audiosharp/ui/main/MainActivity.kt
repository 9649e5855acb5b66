/*
 * Hosts three tab pages in a ViewPager, driven by a bottom bar, and handles user agreement, app
 * updates, storage permissions and exit. `setListeners` shows the agreement dialog until an
 * agreement flag is stored, then asks `MainViewModel` for a version check. Version data from the
 * view model and from `UpdateService` both go to `showUpdateDialog`, which replaces any open
 * update dialog. When that dialog is dismissed without being canceled, it starts `UpdateService`
 * if the network is up. Storage permission results switch on the `ResolverProvider` resolver once
 * all requested permissions are held.
 */
package cn.seltatra.audiosharp.ui.main

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import cn.talrolor.appcore.mvvm.base.BaseKVMActivity
import cn.talrolor.appcore.ui.adapter.FragmentAdapter
import cn.talrolor.appcore.update.UpdateDialog
import cn.talrolor.appcore.update.UpdateService
import cn.talrolor.appcore.update.VersionData
import cn.talrolor.appcore.widget.bottomtab.BottomBarLayout
import cn.talrolor.appcore.widget.bottomtab.TabEntity
import cn.seltatra.audiosharp.R
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.resolver.ResolverProvider
import cn.seltatra.audiosharp.ui.setting.UserActivity
import cn.seltatra.audiosharp.widget.dialog.UserProtocolDialog
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseKVMActivity(), EasyPermissions.PermissionCallbacks {

    private val mainViewModel: MainViewModel by viewModel()
    /**
     * Both views are looked up again on every access.
     */
    private val viewPagerV: ViewPager get() = findViewById(R.id.viewPagerV)
    private val bottomBar: BottomBarLayout get() = findViewById(R.id.bottomBar)

    private var updateDialog: UpdateDialog? = null

    /**
     * Both `checkStoragePermission` and `onPermissionsGranted` require the whole array to be
     * granted.
     */
    private val permissions =
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    /**
     * The same code is used for the EasyPermissions request and for the app-settings dialog.
     */
    private val permissionRequestCode: Int = 10011

    /**
     * Shared observer for both version LiveData sources, so either one can open the update dialog.
     */
    private fun onVersionData(versionData: VersionData?) {
        showUpdateDialog(versionData)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun setListeners() {
        showProtocolIfNeeded()
        mainViewModel.checkVersion()
    }

    private val tabs: MutableList<Any> = ArrayList()

    override fun initData() {
        tabs.clear()
        tabs.add(HomeFragment::class.java)
        tabs.add(ListFragment::class.java)
        tabs.add(MineFragment::class.java)
        // With three tabs this is 2, which keeps both neighbours of any page alive, so no page is
        // ever rebuilt.
        viewPagerV.offscreenPageLimit = tabs.size - 1
        val fragmentAdapter = FragmentAdapter(tabs, supportFragmentManager)
        viewPagerV.adapter = fragmentAdapter

        val mTabList = mutableListOf<TabEntity>()
        // These three arrays are indexed in parallel with `tabs`. Adding a page means extending
        // each of them and the `0..2` range below.
        val mTabNames = arrayOf("菜单", "列表", "我的")
        val mIconUnselectIds =
            intArrayOf(R.mipmap.icon_tab_home, R.mipmap.icon_tab_list, R.mipmap.icon_tab_mine)
        val mIconSelectIds = intArrayOf(
            R.mipmap.icon_tab_home_selected,
            R.mipmap.icon_tab_list_selected,
            R.mipmap.icon_tab_mine_selected
        )
        val colorNormal = resources.getColor(R.color.colormain)
        val colorSeleted = resources.getColor(R.color.colorAccent)
        for (i in 0..2) {
            val tab = TabEntity()
            tab.title = mTabNames[i]
            tab.normalIconRes = mIconUnselectIds[i]
            tab.selectedIconRes = mIconSelectIds[i]
            mTabList.add(tab)
        }

        bottomBar.setNormalTextColor(colorNormal)
        bottomBar.setSelectTextColor(colorSeleted)
        bottomBar.setTabList(mTabList)

        // The bar position is used directly as the pager index, which relies on the order matching
        // `tabs`.
        bottomBar.setOnItemClickListener { position: Int ->
            setCurrentPage(position)
        }

    }

    override fun initViews() {


        mainViewModel.versionData.observe(this, Observer(this::onVersionData))
        UpdateService.versionLiveData.observe(this, Observer(this::onVersionData))
    }

    private fun setCurrentPage(position: Int) {
        // `false` switches to the page without the scroll animation.
        viewPagerV.setCurrentItem(position, false)
    }

    private fun onUserAction(action: String) {
        // Storing any non-empty value under "user_c" stops `showProtocolIfNeeded` from showing the
        // dialog again. Other actions store nothing.
        if (action == "ok") {
            //同意用户协议并继续
            SPUtils.getInstance().put("user_c", "fffff")
        } else if (action == "protoal") {
            startActivity<UserActivity>()
        }
    }

    private fun showUpdateDialog(data: VersionData?) {
        // Only one update dialog is kept; an open one is dismissed and dropped before the new one
        // is built.
        if (updateDialog != null) {
            if (updateDialog!!.isShowing) {
                updateDialog?.dismiss()
            }
            updateDialog = null
        }
        updateDialog = UpdateDialog(this, data!!)
        // The key listener is installed only for updates that cannot be closed.
        if (!data.canClose) {
            updateDialog?.setOnKeyListener(
                DialogInterface.OnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                    consumeKeyEvent(keyCode, event)
                })
        }
        updateDialog?.setOnDismissListener { dialog: DialogInterface? ->
            onUpdateDismiss(
                dialog
            )
        }
        // Outside touches never close the dialog.
        updateDialog?.setCanceledOnTouchOutside(false)
        updateDialog?.show()
    }

    private fun consumeKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    private fun onUpdateDismiss(dialog: DialogInterface?) {
        // The dialog may already be released when the dismiss callback arrives
        if (updateDialog?.canceled == false && NetworkUtils.isConnected()) {
            // The dialog's own `versionData` is passed on under "version" for the service to use.
            val intent = Intent(this, UpdateService::class.java)
            intent.putExtra("version", updateDialog?.versionData)
            startService(intent)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // The app-settings dialog appears only for permanent denials. An ordinary denial leaves
        // nothing shown, so a later `checkStoragePermission` can ask again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            val builder = AppSettingsDialog.Builder(this)
            builder.setRequestCode(permissionRequestCode)
            builder.build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // All permissions are re-checked because the callback may report only part of the set.
        if (EasyPermissions.hasPermissions(App.instance.applicationContext, *permissions)) {
            ResolverProvider.getInstance()
                .useResolver(App.instance)

            mainViewModel.getConfig(){

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The dialog is dismissed here so it does not outlive the activity's window.
        if (updateDialog != null) {
            updateDialog?.dismiss()
            updateDialog = null
        }
    }

    private var lastBackPressTime: Long = 0
    /**
     * `lastBackPressTime` starts at 0, so the first back press always shows the toast. For
     * example, a press at t shows the toast, a press at t+1500 ms exits, and a press at t+2500 ms
     * instead shows the toast again and restarts the timing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastBackPressTime > 2000) {
                // 如果两次按下返回键的时间间隔超过2秒钟，则重新计时
                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                lastBackPressTime = currentTime
            } else {
                // 如果两次按下返回键的时间间隔不超过2秒钟，则退出应用程序 // finish()方法,可以退出当前界面
                finish()
                System.exit(0)
            }
            // The back key is consumed in both branches, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    //用户权限检查
    fun checkStoragePermission(callBack: (Boolean) -> Unit) {
        // The callback receives true only if every permission is already held. Otherwise it gets
        // false before the request is made, and the result arrives later through the
        // `onPermissions*` callbacks, not through `callBack`.
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            ResolverProvider.getInstance()
                .useResolver(App.instance)
            callBack.invoke(true)

        } else {
            callBack.invoke(false)
            val permissionsTip = getString(R.string.permission_preload)
            EasyPermissions.requestPermissions(
                this, permissionsTip, permissionRequestCode,
                *permissions
            )
        }
    }

    fun showProtocolIfNeeded() {
        // An empty or missing "user_c" means no agreement is stored, so the dialog is shown again
        // on each call.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("user_c", ""))) {
            val userProtocolDialog = UserProtocolDialog(this) { action: String ->
                onUserAction(
                    action
                )
            }
            // Like the update dialog, this one cannot be closed by touching outside it.
            userProtocolDialog.setCanceledOnTouchOutside(false)
            userProtocolDialog.show()
        }
    }
}
