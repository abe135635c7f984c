/*
 * Backs trade verification screens: biometric type, trade password checks, customer trade settings
 * and statement PDF downloads. Each action runs in viewModelScope, calls the Retrofit api and
 * posts a Result to its LiveData for the UI to observe. downloadStatement picks a directory,
 * reuses a non-empty cached file or hands the response body to handleResponse, which streams it to
 * disk. getTradeSetting merges the returned map into TradeManager.tradeSetting and then posts only
 * the code and message. init must run before biometricType holds a value.
 */
package com.dz.app.main.service.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dz.app.entity.TradeSettingItem
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.app.main.service.remote.UniformUserService
import com.dz.app.manager.Setting
import com.dz.app.manager.TradeManager
import com.dz.common.AccountUtil
import com.dz.common.BUtils
import com.velvono.util.FileUtils
import com.velvono.util.LogUtils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

class TradeVerifyViewModel  : ViewModel() {
    val biometricType: MutableLiveData<Int> = MutableLiveData()
    val checkPwdResult: MutableLiveData<Result<String>> = MutableLiveData()
    val settingResult: MutableLiveData<Result<String>> = MutableLiveData()
    val downloadResult: MutableLiveData<Result<String>> = MutableLiveData()

    private val api = RetrofitBuilder.apiService
    fun init(context: Context){
        biometricType.postValue(AccountUtil.getBiometricType(context, ""))
    }

    /**
     * Only saves the type; biometricType is not updated here, so observers see the change only
     * after init runs again.
     */
    fun changeBiometricType(type: Int){
        AccountUtil.saveBiometricType(BUtils.getApp(),type)
    }

    /**
     * When isResultPostNeeded is false, only the callback learns the outcome; it is called after
     * any post, and its Boolean? return value is ignored.
     */
    fun checkTradePwd(pwd: String,isResultPostNeeded: Boolean = true,submitResult: (Boolean, Int, String) -> Boolean?) {
        viewModelScope.launch {
            val result = api.checkTradePwd(pwd)
            if (isResultPostNeeded){
                checkPwdResult.postValue(result)
            }
            submitResult(result.isSuccessful,result.code,result.message)
        }
    }

    /**
     * Posts Result(0, absolutePath) on success and Result(-100, "") on failure.
     */
    fun downloadStatement(statementDate: String,statementType: String,hasWritePermission: Boolean = true) {
        viewModelScope.launch {
            val context = BUtils.getApp()
            // Without write permission it falls back to the app-specific external directory, which
            // can be null, and that case is answered with the failure result.
            val dir =  if (hasWritePermission){  //存在外部写入权限
                FileUtils.getFileDir(context, "pdf/")
            } else {
                context.getExternalFilesDir("pdf")
            }
            if (dir == null){
                downloadResult.postValue(Result(-100, ""))
                return@launch
            }
            if (dir != null && !dir.exists()){
                dir.mkdirs()
            }
            // The name joins type and date, so type "A" and date "01" give A_01.pdf, which makes
            // each pair its own cache entry.
            val file = File(dir?.path + "/${statementType}_$statementDate.pdf")
            // An existing non-empty file counts as already downloaded and is returned without a
            // request; an existing empty file is downloaded again.
            if (!file.exists()){
                LogUtils.DEBUG.e("download", "文件不存在，创建文件")
                file.createNewFile()
            }else{
                if (file.exists() && file.length() > 0){
                    downloadResult.postValue(Result(0, file.absolutePath))
                    return@launch
                }
            }
            // The request and the file write run on the IO dispatcher; a failed request deletes
            // the file so no partial copy is left behind.
            withContext(Dispatchers.IO){
                try {
                    val responseBody = api.downloadStatement(statementDate,statementType)
                    handleResponse(responseBody, file)
                } catch (e: Exception) {
                    file.delete()
                    downloadResult.postValue(Result(-100, ""))
                }
            }
        }
    }
    /**
     * Copies the body in 1024-byte chunks and posts success only after the last chunk is written;
     * on error the file is deleted so the next call does not reuse it, and both streams are closed
     * in every case.
     */
    private fun handleResponse(body: ResponseBody, savePath: File) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = body.byteStream()
            outputStream = FileOutputStream(savePath)
            val total = body.contentLength()
            var current: Long = 0
            val buffer = ByteArray(1024)
            var progress = 0
            var count = inputStream.read(buffer)
            while (count != -1) {
                outputStream.write(buffer, 0, count)
                current += count.toLong()
                val tmpPro = (current * 100 / total).toInt()
                if (tmpPro > progress) {
                    progress = (current / total * 100).toInt()
                }
                count = inputStream.read(buffer)
            }

            downloadResult.postValue(Result(0, savePath.absolutePath))
        } catch (e: Exception) {
           LogUtils.DEBUG.e("download", e.message)
            savePath.delete()
            downloadResult.postValue(Result(-100, ""))
        } finally {
            inputStream?.close()
            outputStream?.close()
        }
    }

    fun getTradeSetting() {
        viewModelScope.launch {
            // With no token or for a guest it returns before posting anything, so settingResult
            // observers get no callback.
            if (UniformUserService.token == "" || AccountUtil.isGuest(BUtils.getApp())) {
                return@launch
            }
            val result = api.getCustomerSetting(Setting.TRADE.code)
            if (result.isSuccessful && result.data != null) {
                val tradeSetting = TradeSettingItem()
                val map = result.data
                // Only keys present in the map overwrite the defaults; boolean values pass through
                // toString().toBoolean(), so Boolean true and the string "TRUE" both become true
                // and anything else becomes false.
                if (map is Map<*, *>) {
                    if (map.containsKey("idleAutoLockDuration")) {
                        tradeSetting.idleAutoLockDuration = map["idleAutoLockDuration"].toString()
                    }
                    if (map.containsKey("orderToConfirmByPwd")) {
                        tradeSetting.orderToConfirmByPwd = map["orderToConfirmByPwd"].toString().toBoolean()
                    }
                    if (map.containsKey("orderToConfirmByDialog")) {
                        tradeSetting.orderToConfirmByDialog =
                            map["orderToConfirmByDialog"].toString().toBoolean()
                    }
                    if (map.containsKey("searchMarketPreference")) {
                        tradeSetting.searchMarketPreference = map["searchMarketPreference"].toString()
                    }
                    TradeManager.tradeSetting.copy(tradeSetting)
                }
            }
            // Posted whether the request succeeded or not; the parsed settings reach callers
            // through TradeManager, not this LiveData.
            settingResult.postValue(Result<String>().apply {
                code = result.code
                message = result.message
            })
        }
    }
}
