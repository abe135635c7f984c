/*
 * Shows a PDF named by a URL from the launching intent. The code prefers a cached copy on local
 * storage and falls back to streaming it over the network. start packs the URL, title and start
 * page into the bundle that readBundle reads back. initContentView sets the loading or error
 * state, and initContentData either calls download or asks for write-storage permission first.
 * download reuses or fills a cache file. downloadAndShowPdfView streams without caching and serves
 * retries, permission denial and failed cache writes. Both display paths end in showPdfViewBy, and
 * every failure ends in showErrorMessage, which shows a tap-to-retry message.
 */
package com.dz.app.main.web.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.common.PermissionUtils
import com.dz.common.ThemeUtil
import com.velvono.common.Callback
import com.velvono.util.FileUtils
import com.velvono.util.IOUtil
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/*
   有缓存时： UI -> 工具类 -> 本地 -> [文件读取] -> close
   无缓存时： UI -> 工具类 -> 新缓存文件 -> 写数据 -> close -> [文件读取] -> close
*/
class PdfActivity : AppBaseActivity() {
    private var pdfTitle: String? = null
    private var pdfUrl: String? = null
    /**
     * Page to open first, read from the "currentBtnIndex" extra and passed to defaultPage when the
     * PDF loads.
     */
    private var pagerNum = 0
    /**
     * Picks the traditional or simplified wording of every message; stays true until
     * initContentData reads ThemeUtil.isTW.
     */
    private var isTW = true

    companion object {
        const val TAG = "PdfActivity"
        const val REQUEST_CODE = 12345
        /**
         * Both checks lowercase with Locale.CHINA, so "REPORT.PDF" matches; the file-name check
         * also accepts ".pdf" anywhere in the extracted name, not just at its end.
         */
        fun isPdfUrl(url:String):Boolean{
            val fileName = FileUtils.getFileName(url).lowercase(Locale.CHINA)
            return fileName.contains(".pdf") || url.lowercase(Locale.CHINA).endsWith(".pdf")
        }

        /**
         * 查看（离线）文件时，可先下载，然后使用文件缓存引擎，从本地加载显示
         * */
        fun start(context: Context, pdfUrl: String?, title: String?, pager: Int = 0) {
            val intent = Intent()
            intent.setClass(context, PdfActivity::class.java)
            // NEW_TASK lets a non-activity Context start this screen; the bundle keys must match
            // those read in readBundle.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putString("url", pdfUrl)
            bundle.putString("title", title)
            bundle.putInt("currentBtnIndex", pager)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }




    override fun initContentView(contentView: View?) {
        // An empty URL skips loading entirely: the spinner is hidden and the error text shows the
        // bad URL.
        if (TextUtils.isEmpty(pdfUrl)) {
            findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
            findViewById<TextView>(R.id.pdf_error_id).apply {
                visibility = View.VISIBLE
                text = UIUtils.getString(mActivity, R.string.err_bad_url) + " URL=" + pdfUrl
            }
        } else {
            findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE
        }
        // Tapping the error text retries only for a non-empty URL, and always by streaming rather
        // than through the cache.
        findViewById<TextView>(R.id.pdf_error_id).setOnClickListener {
            if (!TextUtils.isEmpty(pdfUrl)) {
                LogUtils.DEBUG.d(TAG, "重新下载pdf文件");
                findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.VISIBLE
                downloadAndShowPdfView()
            }
        }
        title = pdfTitle
        UIUtils.setProgressBarAnimation(
            this,
            findViewById<ProgressBar>(R.id.progress_bar_id),
            R.drawable.loading_anim
        )
    }

    private fun createFile(fileName:String):File{
        // Only builds the path under the app's "/pdf" directory; the file itself is created when
        // FileUtils.writeFile writes it.
        val filePath = File("${FileUtils.getFileDir(mActivity,"/pdf")}/$fileName")
        return filePath
    }

    private fun download() {
        // An empty URL has lastIndex -1 and is skipped; callers only reach here after checking the
        // URL is non-empty.
        if (pdfUrl?.lastIndex != -1) {
            // For a URL whose hash is 12345 and whose file name is "a.pdf", the cache name is
            // "12345_a.pdf".
            val fileName = pdfUrl.hashCode().toString() + "_" + FileUtils.getFileName(pdfUrl);
            val remoteFile = createFile(fileName);
            // The cached file name carries a hash of the whole URL, so two URLs with the same final
            // file name keep separate cached files.
            if (remoteFile.exists()) {
                // An existing cache file is shown as is, without downloading again.
                showPdfView(remoteFile);
            } else {
                FileUtils.download(pdfUrl) { inputStream, resultCode, message ->
                    if (inputStream != null) {
                        try {
                            // A false result is turned into an exception so it takes the same
                            // cleanup path as other failures.
                            if (!FileUtils.writeFile(remoteFile,inputStream)) {
                                throw IOException("write $remoteFile failed")
                            }
                            // The viewer reads from the cache file, so the download stream is no
                            // longer needed once showPdfView is called.
                            showPdfView(remoteFile);
                            IOUtil.closeSafely(inputStream);
                        } catch (e: Exception) {
                            LogUtils.ERROR.e(
                                TAG,
                                "(无缓存时)写缓存or展示PDF失败，原因>>" + message + "，" + e
                            );
                            // If writing the cache file or opening it fails, the partial cache
                            // file is removed and the PDF is downloaded again and shown straight
                            // from the new stream.
                            remoteFile.delete()
                            IOUtil.closeSafely(inputStream);
                            downloadAndShowPdfView()
                        }
                    } else {
                        LogUtils.ERROR.e(TAG, "(无缓存时)下载PDF失败，原因>>" + message);
                        // With no message from the downloader, a generic download-failed text is
                        // used instead.
                        if (TextUtils.isEmpty(message)) {
                            showErrorMessage(Exception(if (isTW) "下載失敗" else "下载失败"));
                        } else {
                            showErrorMessage(RuntimeException(message));
                        }
                    }
                }
            }
        }
    }

    override fun initContentData() {
        // Read before any download starts so all later messages use the right wording.
        isTW = ThemeUtil.isTW(mActivity)
        if (!TextUtils.isEmpty(pdfUrl)) {
            if (PermissionUtils.hasWriteStoragePermission(mActivity)) {
                download()
            } else {
                PermissionUtils.requestWriteStoragePermission(mActivity, REQUEST_CODE)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Other request codes are passed straight through to super.
        if (requestCode == REQUEST_CODE){
            // An empty result array counts as denied; without the permission the PDF is still
            // shown, but streamed and not cached.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                download()
            }else{
                downloadAndShowPdfView()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_pdf
    }

    override fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            pdfUrl = bundle.getString("url")
            pdfTitle = bundle.getString("title")
            // getInt yields 0 when the extra is missing, so the first page is shown by default.
            pagerNum = bundle.getInt("currentBtnIndex")
        }
    }


    // 工具类实现
    private fun downloadAndShowPdfView() {
        LogUtils.DEBUG.d(TAG, "（下载并展示）pdf地址>>" + pdfUrl)
        // Shows the stream directly and never writes the cache; used for retries, denied
        // permission and failed cache writes.
        FileUtils.download(pdfUrl) { stream, code, message ->
            if (stream != null) {
                try {
                    showPdfView(stream);
                } catch (e: Exception) {
                    showErrorMessage(e);
                }
            } else {
                LogUtils.ERROR.e(TAG, "（在线查看）下载PDF失败，原因>>" + message);
                if (TextUtils.isEmpty(message)) {
                    showErrorMessage(Exception(if (isTW) "下載失敗" else "下载失败"));
                } else {
                    showErrorMessage(RuntimeException(message));
                }
            }
        }
    }

    /**
     * The stream is closed from the listener that onLoad calls, after the document has loaded.
     */
    private fun showPdfView(inputStream: InputStream) {
        runOnUiThread {
            val pdfView = findViewById<PDFView>(R.id.pdf_view_id)
            val fromStream = pdfView.fromStream(inputStream)
            showPdfViewBy(fromStream) { code, message ->
                // 结束流
                IOUtil.closeSafely(inputStream)
            }
        }
    }

    private fun showPdfView(file: File) {
        runOnUiThread {
            val pdfView = findViewById<PDFView>(R.id.pdf_view_id)
            // A file source needs no closing, so no listener is passed.
            val fromFile = pdfView.fromFile(file)
            showPdfViewBy(fromFile, null)
        }
    }

    private fun showPdfViewBy(
        fromSource: PDFView.Configurator,
        listener: Callback?
    ) {
        // Shared viewer setup for file and stream sources. On load it hides the spinner and error
        // text, then calls the listener with code 0 and an empty message; on error it shows the
        // message. load starts rendering at pagerNum.
        fromSource
            .enableAnnotationRendering(true)
            .scrollHandle(DefaultScrollHandle(this))
            .onLoad { numOfPages ->
                runOnUiThread {
                    findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
                    listener?.nextStep(0, "");
                }
            }
            .onError { e ->
                showErrorMessage(e)
                LogUtils.ERROR.e(TAG, "展示PDF内容失败，原因>>" + e)
            }
            .spacing(10)
            .defaultPage(pagerNum)
            .load()
    }

    private fun showErrorMessage(e: Throwable) {
        runOnUiThread {
            // The suffix invites a tap because the error view's click handler from initContentView
            // retries the download.
            val errorSuffix = if (isTW) "\n\n點擊重試" else "\n\n点击重试"
            // FileNotFoundException extends IOException, so it must be tested first or it would
            // get the general read-failure text.
            if (e is FileNotFoundException) {
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "無法讀取文件，文件不存在" else "无法读取文件，文件不存在") + errorSuffix
            } else if (e is IOException) {
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "讀取文件失敗" else "读取文件失败") + errorSuffix
            } else if (e is SecurityException) {
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "無讀寫文件權限" else "无读写文件权限") + errorSuffix
            } else {
                // Any other error shows its own message; a throwable without one prints as "null".
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "加載失敗，原因：" else "加载失败，原因：") + e.message + errorSuffix
            }
            // Every error path ends with the error text visible and the spinner hidden, whichever
            // branch set the text.
            findViewById<TextView>(R.id.pdf_error_id).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
        }
    }

    override fun getDefaultAppTitle(): String {
        // The visible title comes from the intent's title extra, set in initContentView, not from
        // this default.
        return "";
    }
}
