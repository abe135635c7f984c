/*
 * Loads a splash image for a URL on the IO dispatcher and publishes it through LiveData: GIFs as
 * files in gitFile, other images as decoded bitmaps in splashBitmap. getSplashView picks the path
 * from the URL suffix, checks BitmapCacheMap first, then calls downloadFile. downloadFile hands
 * the response stream to a TCallback together with a status code and the content length as text.
 * The callback must read the stream before returning, because downloadFile closes it in its
 * finally block. A cached GIF is reused only when its length matches a size stored in preferences
 * under the URL.
 */
package com.dz.app.main.service.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dz.app.main.service.remote.RetrofitBuilder
import com.dz.common.BitmapCacheMap
import com.dz.common.saveImage
import com.velvono.common.TCallback
import com.velvono.util.FileUtils
import com.velvono.util.LogUtils
import com.velvono.util.PreferencesUtils
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashViewModel : ViewModel() {

    /**
     * Posted as status 0 with a bitmap on success, or -1 with null on failure.
     */
    val splashBitmap = MutableLiveData<Result<Bitmap>>()
    val gitFile = MutableLiveData<Result<File>>()
    /**
     * Emptied in onCleared when the ViewModel is destroyed.
     */
    private val mBitmapCacheMap = BitmapCacheMap(1,true)

    /**
     * Null is ignored and a failing close only prints the trace; downloadFile and both callbacks
     * call it on the same stream.
     */
    private fun close(`is`: InputStream?) {
        if (null != `is`) {
            try {
                `is`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reports -1 when there is no body, -2 when reading throws, and 0 with the stream and the
     * content length as text, which OkHttp gives as -1 when unknown.
     */
    private suspend fun downloadFile(filePath: String, callback: TCallback<InputStream?>?) {
        val responseBody = RetrofitBuilder.apiService.downloadFile(filePath)
        if (null == responseBody) {
            callback?.nextStep(null, -1, "<<download failed>>")
            return
        }
        var inputStream: InputStream? = null
        try {
            inputStream = responseBody.byteStream()
            val contentLength = responseBody.contentLength()
            LogUtils.DEBUG.e("LauncherActivity", "广告图下载保存至缓存：${filePath}, len=$contentLength")
            callback?.nextStep(inputStream, 0, contentLength.toString())
        } catch (e: Exception) {
            LogUtils.DEBUG.e("download", e.message)
            // An exception thrown by the callback itself also lands here, so the callback is
            // invoked a second time with a null stream and posts a failure.
            callback?.nextStep(null, -2, "an io exception occurs while reading file>>" + e.message)
        } finally {
            //关闭连接和流
            close(inputStream)
        }
    }

    override fun onCleared() {
        super.onCleared()
        mBitmapCacheMap.clear()
    }

    /**
     * Sizes are stored under the URL in the "splash_file_size" preferences; 0 means no verified
     * cache.
     */
    private fun getCacheFileSize(context: Context, url: String): Long {
        return PreferencesUtils.getLong(context, "splash_file_size", url, 0)
    }

    private fun saveCacheFileSize(context: Context, url: String, size: Long) {
        PreferencesUtils.putLong(context, "splash_file_size", url, size)
    }

    fun getSplashView(context: Context, imageUrl: String,position: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val fileName = FileUtils.getFileNameSuffix(imageUrl)
            // Dots are removed and case is lowered, so a suffix such as ".GIF" still matches
            // "gif".
            val suffix = fileName.replace(".","").lowercase(Locale.CHINA)
            if ("gif" == suffix) {
                // The context is cast to Activity here and in the callbacks, so any other context
                // throws.
                val cacheFile = mBitmapCacheMap.getGif(context as Activity, imageUrl)
                val cacheSize = getCacheFileSize(context, imageUrl)
                // For example, a stored size of 20480 and a file of 20480 bytes reuse the cache; a
                // partial file or a missing record falls through to a download.
                if (null != cacheFile && cacheSize > 0 && cacheSize == cacheFile.length()) {
                    val finalName = FileUtils.getFileName(imageUrl)
                    val finalFile = FileUtils.getFileDir(context, finalName)
                    // Observers receive the copy named after the URL, not the cache file itself.
                    FileUtils.copyFile(cacheFile.path, finalFile.path)

                    LogUtils.DEBUG.e("LauncherActivity", "广告图使用gif缓存：${imageUrl}, file=${finalFile.absolutePath}")
                    gitFile.postValue(Result(0,"",finalFile))
                    return@launch
                }
                val callback = TCallback<InputStream?>{ `is`, _, size ->
                    if (null != `is`) {
                        LogUtils.DEBUG.e("LauncherActivity", "广告图下载保存至缓存：${imageUrl}, len=$size")
                        val cacheFile = mBitmapCacheMap.putGif(context as Activity, imageUrl, `is`)
                        // When the length differs, for example because the content length was -1,
                        // nothing is posted and no size is recorded.
                        if (cacheFile.length() == size.toLong()) {
                            saveCacheFileSize(context, imageUrl, size.toLong())
                            gitFile.postValue(Result(0, "", cacheFile))
                        }
                    } else {
                        // Resetting to 0 keeps a stale cache file from passing the size check
                        // later.
                        saveCacheFileSize(context, imageUrl, 0L)
                        gitFile.postValue(Result(-1, "", null))
                    }
                    close(`is`)
                }
                downloadFile(imageUrl, callback)
            } else {
                val cache = mBitmapCacheMap.get(context as Activity, imageUrl)
                // The download still runs after a cache hit, so observers may see the cached
                // bitmap and then a fresh bitmap or a -1 failure.
                if (null != cache) {
                    LogUtils.DEBUG.e("LauncherActivity", "广告图使用缓存：${imageUrl}")
                    splashBitmap.postValue(Result(0, "", cache))
                }
                val callback = TCallback<InputStream?>{ `is`, _, size ->
                    if (null != `is`) {
                        val bitmap = BitmapFactory.decodeStream(`is`)
                        if (null != bitmap) {
                            splashBitmap.postValue(Result(0, "", bitmap))
                            // Only position 0 also writes the bitmap to "first_start_up.jpg".
                            if (position == 0){
                                val file = FileUtils.getFileDir(context, "first_start_up.jpg")
                                bitmap.saveImage(file)
                                LogUtils.DEBUG.e("LauncherActivity", "保存启动图==>>${position}")
                            }
                            mBitmapCacheMap.put(context as Activity, imageUrl, bitmap,suffix)
                        } else {
                            splashBitmap.postValue(Result(-1, "", null))
                        }
                    } else {
                        splashBitmap.postValue(Result(-1, "", null))
                    }
                    close(`is`)
                }
                downloadFile(imageUrl, callback)
            }
        }

    }

}
