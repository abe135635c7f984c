/*
 * Loads a statement PDF and shows it in this fragment. readBundle stores the date and type
 * arguments. initData then observes the activity-scoped view model and asks it to download,
 * switching the screen between a progress bar and an error text. On a successful result the reply
 * message is used as a file path and rendered through PDFView. Once the document loads, both
 * status views are hidden; if rendering fails, the error text is shown and the cached file is
 * deleted.
 */
package com.dz.app.main.market.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.service.viewmodel.TradeVerifyViewModel
import com.dz.common.PermissionUtils
import com.velvono.common.Callback
import com.velvono.util.IOUtil
import com.velvono.util.LogUtils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.File
import java.io.InputStream

class StatementFragment : BaseFragment() {

    /**
     * Filled from the "what" argument; if it stays empty, initData reports failure and makes no
     * download request.
     */
    private var date: String = ""

    private var type: String = ""

    /**
     * Scoped to the host activity, so the download LiveData is shared with other users of this
     * view model in that activity. It is lazy because requireActivity only works once the fragment
     * is attached.
     */
    private val pdfViewModel: TradeVerifyViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeVerifyViewModel::class.java)
    }

    override fun initLayout(view: View?) {
    }

    override fun getLayoutResource(): Int = R.layout.activity_pdf

    override fun initData() {
        // Registered on the fragment's own lifecycle before the argument check. Because LiveData
        // keeps its last value, a result already held by the shared view model is delivered to
        // this observer when it starts.
        pdfViewModel.downloadResult.observe(this@StatementFragment) { displayResp ->
            if (displayResp.isSuccessful) {
                onDownloadFinish("")
                // On success the reply message holds the local path of the downloaded PDF.
                showPdfView(File(displayResp.message))
            } else {
                onDownloadFinish(displayResp.message)
            }
        }
        // If either argument is missing, the failure text is shown and no request is made.
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(type)) {
            onDownloadFinish(getString(R.string.download_fail))
            return
        }
        onDownloading()
        // The third argument passes whether write-storage permission is currently granted.
        pdfViewModel.downloadStatement(
            date,
            type,
            PermissionUtils.hasWriteStoragePermission(requireActivity())
        )
    }

    override fun readBundle(data: Bundle?) {
        super.readBundle(data)
        data?.let {
            date = it.getString("what", "")
            type = it.getString("type","")
        }
    }

    /**
     * Always makes the error text visible. On success it is called with "", which leaves an empty,
     * visible label until onLoad hides it.
     */
    private fun onDownloadFinish(msg: String) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.pdf_error_id).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.pdf_error_id).text = msg
    }

    private fun onDownloading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE

    }

    /**
     * The stream is closed in the callback, which showPdfViewBy invokes on both load and error, so
     * it is released either way.
     */
    private fun showPdfView(inputStream: InputStream) {
        showPdfViewBy(requireView().findViewById<PDFView>(R.id.pdf_view_id)
            .fromStream(inputStream)) { _, _ ->
            IOUtil.closeSafely(inputStream)
        }
    }

    private fun showPdfView(file: File) {
        showPdfViewBy(requireView().findViewById<PDFView>(R.id.pdf_view_id)
            .fromFile(file)) { i, _ ->
            // 展示PDF异常后，删除该缓存文件
            if (i == -1) {
                // A code of -1 is sent only from the onError path of showPdfViewBy.
                file.delete()
            }
        }
    }

    /***
     * 展示PDF，外加设置以及基础封装
     ***/
    private fun showPdfViewBy(
        configurator: PDFView.Configurator,
        callback: Callback?
    ) {
        // onLoad switches to the UI thread before it touches views. The callback receives 0 after
        // a successful load and -1 after an error.
        configurator
            .enableAnnotationRendering(true)
            .scrollHandle(DefaultScrollHandle(context))
            .onLoad {
                requireActivity().runOnUiThread {
                    requireView().findViewById<TextView>(R.id.pdf_error_id).visibility =
                        View.GONE
                    requireView().findViewById<ProgressBar>(R.id.progress_bar_id).visibility =
                        View.GONE
                    callback?.nextStep(0, "")
                }
            }
            .onError { t ->
                callback?.nextStep(-1, "")
                // Falls back to the generic download-failure string when the throwable is null or
                // has no message.
                onDownloadFinish(t?.message ?: getString(R.string.download_fail))
                LogUtils.ERROR.e(
                    "StatementFragment", "展示PDF内容失败，原因" +
                            ">>$t"
                )
            }
            .spacing(10) // in dp
            .defaultPage(0)
            .load()
    }
}
