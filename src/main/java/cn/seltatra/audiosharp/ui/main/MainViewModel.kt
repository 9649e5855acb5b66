/*
 * Fetches the app's remote configuration and version info through the repository on the IO
 * dispatcher, decrypting each payload and parsing it with Gson. getConfig stores the parsed Config
 * in AppState and caches the encrypted payload in SharedPreferences, falling back to that cache
 * when the repository returns an error. checkVersion compares the server version with the
 * installed one and, when the server's is newer, posts a VersionData saying whether the APK at
 * UpdateService.apkPath already matches the expected MD5. Both return early when
 * AppCheck.isRestricted() is true.
 */
package cn.seltatra.audiosharp.ui.main

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.talrolor.appcore.util.AppCheck
import cn.talrolor.appcore.util.Md5Util
import cn.talrolor.appcore.mvvm.base.BaseViewModel
import cn.talrolor.appcore.mvvm.model.ApiResult
import cn.talrolor.appcore.update.UpdateService
import cn.talrolor.appcore.update.Version
import cn.talrolor.appcore.update.VersionData
import cn.seltatra.audiosharp.app.App
import cn.seltatra.audiosharp.app.AppState
import cn.seltatra.audiosharp.app.Config
import cn.seltatra.audiosharp.model.remote.repository.CryptUtil
import cn.seltatra.audiosharp.model.remote.repository.CtRespository
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Both methods launch in viewModelScope, so their pending work is cancelled when the ViewModel is
 * cleared.
 */
class MainViewModel(val repository: CtRespository)  : BaseViewModel(){


    /**
     * Set on the main thread only when the server version is newer; otherwise observers receive
     * nothing.
     */
    val versionData = MutableLiveData<VersionData>()

    /**
     * callback runs on the main thread after a success or error result; it is never invoked when
     * access is restricted or the repository returns null.
     */
    fun getConfig(callback: (() -> Unit)) {

        if(AppCheck.isRestricted()){
           return
        }


        viewModelScope.launch(Dispatchers.IO) {
            val result = repository.getConfig()
            if (result != null) {
                if (result is ApiResult.Success) {
                    val data = result.data
                    try {
                        // A decryption or parse failure is caught below, so AppState keeps its
                        // previous config but the callback still runs.
                        val json = CryptUtil.decrypt(data, "YOUR_CONFIG_KEY")
                        val config = Gson().fromJson(json, Config::class.java)
                        AppState.instance.setConfig(config)
                        // The payload is cached still encrypted, and only after it decrypted and
                        // parsed, so the error branch can reuse it.
                        SPUtils.getInstance().put("coit",data)
                        viewModelScope.launch(Dispatchers.Main) {
                            callback()
                        }
                    } catch (e: Exception) {
                        viewModelScope.launch(Dispatchers.Main) {
                            callback()
                        }
                    }

                } else if (result is ApiResult.Error) {
                    result.exception.message
                    // fall back to the last cached config
                    val cached = SPUtils.getInstance().getString("coit")
                    if(!TextUtils.isEmpty(cached)){
                        val json = CryptUtil.decrypt(cached, "YOUR_CONFIG_KEY")
                        val config = Gson().fromJson(json, Config::class.java)
                        AppState.instance.setConfig(config)
                    }
                    // The callback runs whether or not a cached config existed.
                    viewModelScope.launch(Dispatchers.Main) {
                        callback()
                    }

                }
            }

        }
    }

    fun checkVersion() {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike getConfig, this restriction check runs inside the IO coroutine.
            if(AppCheck.isRestricted()){
                return@launch
            }
            val result = repository.getVersion()
            if (result != null) {

                if (result is ApiResult.Success) {
                    val data = result.data
                    val json = CryptUtil.decrypt(data, "YOUR_CONFIG_KEY")
                    val versionInfo = Gson().fromJson(json, Version::class.java)

                    // versions compare part by part, each part by its leading digits
                    val newParts = versionInfo.v.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
                    val oldParts = App.instance.versionName.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
                    // Parts are compared left to right, with missing parts treated as 0, and the
                    // first nonzero difference decides. For example, "1.10.2" against "1.9" gives
                    // [1,10,2] and [1,9]. The differences are [0,1,2], so diff is 1. A part such
                    // as "0b" reads as 0, and "b" also becomes 0.
                    val diff = (0 until maxOf(newParts.size, oldParts.size)).map { newParts.getOrElse(it) { 0 } - oldParts.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0

                    // Equal or older server versions post nothing.
                    if(diff>0){
                        try {

                            val filePath = UpdateService.apkPath
                            val f = File(filePath)
                            var downloaded = false
                            // With no APK on disk, downloaded stays false and the coroutine ends
                            // after posting.
                            if(!f.exists()){
                                viewModelScope.launch(Dispatchers.Main) {
                                    // The last argument is true whenever fc is negative.
                                    val verdat = VersionData(downloaded, filePath, versionInfo, versionInfo.fc < 0)
                                    versionData.value = verdat
                                }
                                return@launch
                            }
                            val md5V = Md5Util.getFileMd5(f)
                            // downloaded becomes true only when the server supplies a non-empty
                            // MD5 equal to the file's hash. Otherwise the same VersionData is
                            // posted with downloaded false.
                            if (!TextUtils.isEmpty(versionInfo.md5) && versionInfo.md5 == md5V) {
                                downloaded = true
                                val verdat = VersionData(downloaded, filePath, versionInfo, versionInfo.fc < 0)
                                viewModelScope.launch(Dispatchers.Main) {
                                    versionData.value = verdat
                                }
                            }else{
                                val verdat = VersionData(downloaded, filePath, versionInfo, versionInfo.fc < 0)
                                viewModelScope.launch(Dispatchers.Main) {
                                    versionData.value = verdat
                                }
                            }

                        }catch (e:Exception){
                            // A failure while reading or hashing the file is only logged, so no
                            // VersionData is posted.
                            e.printStackTrace()
                        }

                    }

                } else if (result is ApiResult.Error) {
                    result.exception.message
                }
            }
        }
    }

}
