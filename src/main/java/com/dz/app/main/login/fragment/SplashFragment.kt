/*
 * Shows one splash image and reports through a callback when it is done. With no splash item in
 * the arguments, it shows a bundled background chosen by screen proportions. With an item whose
 * image URL is non-empty, it asks a view model to load the image. The view model answers through
 * two observed results, a GIF file or a bitmap, which are put on the GIF view on the UI thread
 * before success is reported. A result with no data and code -1 reports failure instead.
 */
package com.dz.app.main.login.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.launcher.LauncherHandler
import com.dz.app.main.service.viewmodel.SplashViewModel
import com.velvono.common.Callback
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * 开屏图片fragment
 */
class SplashFragment : BaseFragment() {
    companion object Splash {
        /**
         * @param callback 开屏图片显示完成或加载失败后回调
         */
        fun getInstance(iconType: String?, splashIconItem: LauncherHandler.SplashIconItem?, position: Int = 0, length: Int = 0, callback: Callback?): SplashFragment {
            val progressFragment = SplashFragment()
            val args = Bundle()
            args.putString("arg", iconType)
            args.putInt("arg1", position)
            args.putInt("arg2", length)
            args.putParcelable("object", splashIconItem)
            progressFragment.setDownloadFinishCallback(callback)
            progressFragment.arguments = args
            return progressFragment
        }
    }

    private val splashViewModel: SplashViewModel by lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }
    private var mGifTv: GifImageView? = null
    private var mDefIv: ImageView? = null
    private var mDownloadFinishedCallback: Callback? = null
    private var mSplashIconItem: LauncherHandler.SplashIconItem? = null
    private var strIconType: String = "*"
    private var iPosition = 0
    private var iLength = 0

    private fun getImageResource(): Int {
        val rate = UIUtils.calculateWidthHeightRate(context)
        // For example, if the pair is (1080, 1920), first < second and app_bg4620 is chosen; an
        // equal or wider pair picks app_bg5625.
        return if (rate.first < rate.second) R.drawable.app_bg4620 else R.drawable.app_bg5625
    }

    override fun initData() {
        if (mSplashIconItem != null) {
            mGifTv?.visibility = View.VISIBLE
            mDefIv?.visibility = View.GONE
            val item = mSplashIconItem!!
            val itemUrl = item.imageUrl
            // With a null or empty URL no load is requested here, and the default image stays
            // hidden because the branch above set it to GONE.
            if (itemUrl != null && itemUrl.isNotEmpty()) {
                showSplashView(itemUrl)
            }
        } else {
            mGifTv?.visibility = View.GONE
            mDefIv?.visibility = View.VISIBLE
            mDefIv?.setImageResource(getImageResource())
        }
        // Both observers are registered on every call, whichever branch ran above.
        splashViewModel.gitFile.observe(this) {
            val gitFile = it.data
            if (gitFile != null) {
                setBitmap(null, gitFile)
            } else if (it.code == -1) {
                mDownloadFinishedCallback?.nextStep(-1, "failed")
            }
        }
        splashViewModel.splashBitmap.observe(this) {
            val bitmap = it.data
            if (bitmap != null) {
                setBitmap(bitmap, null)
            } else if (it.code == -1) {
                mDownloadFinishedCallback?.nextStep(-1, "failed")
            }
        }
    }

    override fun initLayout(view: View?) {
        mGifTv = view?.findViewById(R.id.splash_gif_iv_id)
        mDefIv = view?.findViewById(R.id.splash_def_iv_id)
        mDefIv?.visibility = View.GONE
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        iPosition = bundle?.getInt("arg1", 0) ?: 0
        iLength = bundle?.getInt("arg2", 0) ?: 0
        strIconType = bundle?.getString("arg", "*") ?: "*"
        mSplashIconItem = bundle?.getParcelable("object")
    }

    private fun setBitmap(bitmap: Bitmap?, gitFile: File? = null) {
        // Runs through the host activity; if myActivity is null, nothing is shown and the callback
        // is not called.
        myActivity?.runOnUiThread {
            if (gitFile != null) {
                try {
                    val gifDrawable = GifDrawable(gitFile)
                    mGifTv?.setImageDrawable(gifDrawable)
                    gifDrawable.start()
                } catch (e: Exception) {
                    // A GIF that fails to decode is only logged; the callback below still reports
                    // success.
                    LogUtils.DEBUG.e("SplashFragment", "设置GIF文件异常，原因是：$e", e)
                }

            } else {
                mGifTv?.setImageBitmap(bitmap)
            }
            // Success is reported once the image is set, whether it is a GIF or a bitmap; a null
            // bitmap still counts.
            mDownloadFinishedCallback?.nextStep(0, "success")
        }
    }


    /**
     * 显示联网获取到的开屏
     *
     * @param splashUrl 开屏URL
     */
    private fun showSplashView(splashUrl: String) {
        // Passes the position from the arguments along with the URL.
        splashViewModel.getSplashView(requireActivity(), splashUrl, iPosition)
    }

    override fun getLayoutResource(): Int = R.layout.fragment_splash

    fun setDownloadFinishCallback(callback: Callback?) {
        mDownloadFinishedCallback = callback
    }

}
