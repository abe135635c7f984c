/*
 * Downloads an upgrade APK into the app's private files directory, with resume support and a
 * progress dialog, then launches the package installer; a URL that does not end in "apk" is opened
 * in a browser instead. show() runs deleteHistoryApkFile and then startLoading on a background
 * executor. startLoading compares the requested URL and version with the url, file_length and
 * percent saved in SharedPreferences to decide whether to reuse, resume or restart, and
 * startDownload then runs loadFile on its own thread. loadFile reports through sendMsg to
 * UpdateHandler on the main looper, and finishThread or dismiss stop the worker through
 * thread_stop and an interrupt.
 */
package com.dz.app.main.launcher.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dz.app.R;
import com.dz.common.AppUtil;
import com.velvono.util.CommonUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.IOUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.StringUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class UpgradeDownloadingHandler {

    private static final String TAG = "Upgrade";
    private UpdateProgressDialog mDialog;
    private final Context mContext;

    /**
     * Message what codes sent from the download thread to UpdateHandler; the two FAIL_ values
     * travel in arg1 with DOWNLOAD_FAIL, and the handler does not read them.
     */
    private static final int DOWNLOAD_FAIL = -1;
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_SUCCESS = 2;
    private static final int DOWNLOAD_PAUSE = 3;
    private static final int FAIL_FILE_CREATE = -2;
    private static final int FAIL_DOWNLOAD = -3;

    /**
     * Bound to the main looper, so progress and completion callbacks touch the dialog on the UI
     * thread.
     */
    private Handler handler = null;

    /**
     * 下载文件的地址
     */
    private final String newUrl;
    /**
     * 下载文件的名称
     */
    private String fileName;
    /**
     * 更新的版本
     */
    private final String newVersion;

    /**
     * 下载的地址
     */
    private String url;
    /**
     * 下载的进度百分比
     */
    private int percent = 0;
    /**
     * 下载的apk
     */
    private File apkFile;

    /**
     * Worker running loadFile; null means none is running, which lets startDownload create a new
     * one after finishThread clears it.
     */
    private Thread thread;
    /**
     * Polled after each written chunk in loadFile; setting it makes the loop throw
     * InterruptedException, so the pause path stores the current percent.
     */
    private boolean thread_stop = false;

    /**
     * Computed once in the constructor; when false no dialog is created and show() only opens the
     * URL in a browser.
     */
    private final boolean isApkUrl;
    private static final String ACTION_INSTALL = "dz.gdd.broadcast.install";
    private UpgradeBroadcastReceiver downBroadCastReceiver = null;

    private static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    public static final String ACTION_DOWNLOAD_FINISH = "action.DOWNLOAD_FINISH";
    public static final String ACTION_CANCEL_DOWNLOADING = "action.CANCEL_DOWNLOADING";

    /**
     * The dialog exists only for APK URLs, so mDialog stays null otherwise and later uses check it
     * for null. Cancel stops the worker, closes the dialog and passes ACTION_CANCEL_DOWNLOADING to
     * AppUtil.sendLocalBroadcast.
     */
    public UpgradeDownloadingHandler(Context mContext, String newUrl, String newVersion) {
        this.mContext = mContext;
        this.newUrl = newUrl;
        this.newVersion = newVersion;

        handler = new UpdateHandler(this);

        isApkUrl = isApkUrl(newUrl);

        if(isApkUrl) {
            mDialog = new UpdateProgressDialog(mContext);
            mDialog.setCancelable(false);
            mDialog.setCancelClickListener(v -> {
                finishThread();
                mDialog.dismiss();
                AppUtil.sendLocalBroadcast(mContext, ACTION_CANCEL_DOWNLOADING);
            });
        }
    }

    /**
     * 重新读取并写回已下载的文件
     */
    private void changePermission() {
        // Reads the whole downloaded file into memory, then writes the same bytes back through
        // openFileOutput with MODE_PRIVATE; openFileInput resolves fileName in the same
        // getFilesDir() directory as apkFile. Any failure is only logged, and install still runs
        // afterwards.
        try {
            FileInputStream in = mContext.openFileInput(fileName);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bs.write(buf, 0, len);
            }
            in.close();
            FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(bs.toByteArray());
            fos.flush();
            fos.close();
            bs.close();
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "检测权限异常。", e);
        }
    }

    /**
     * Inserts '_' and today's date before the last dot, e.g. "app.apk" becomes "app_<date>.apk".
     * With no dot, lastIndexOf gives -1, substring throws, the error is logged and the name comes
     * back unchanged.
     */
    private String createNewName(String oldName) {
        String name = oldName;
        try {
            //在扩展名前加上日期
            int index = name.lastIndexOf('.');
            name = name.substring(0, index) + '_' + DateTimeUtils.getTimeWithYMD() + name.substring(index);
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG, "重新设置文件名失败， name=" + name + "，原因=" + e.toString(), e);
        }
        return name;
    }

    /**
     * 根据url删除对应的文件
     */
    private void deleteFileByUrl(String url) {
        // Rebuilds the same dated name that initParams uses, so only a file saved under today's
        // date is found; files from earlier days are left for deleteHistoryApkFile.
        String name = url.substring(url.lastIndexOf("/") + 1);
        name = createNewName(name);
        File file = new File(getApkStorageDirectory(), name);
        if (file.exists()) {
            if (file.delete()) {
                LogUtils.DEBUG.i(TAG, "0已删除当前文件 " + fileName);
            }
        }
    }

    /**
     * Deletes every .apk in the files directory except names ending with today's date plus ".apk",
     * so a partial download started today survives for resuming.
     */
    private void deleteHistoryApkFile() {
        try {
            File storageDirectory = getApkStorageDirectory();
            File[] files = storageDirectory.listFiles();
            if(files != null) {
                String str = DateTimeUtils.getTimeWithYMD();
                for (File f : files) {
                    String filePath = f.getAbsolutePath();
                    if(f.exists() && f.isFile() && filePath.endsWith("apk") && !filePath.endsWith(str + ".apk")) {
                        if(f.delete()) {
                            LogUtils.DEBUG.i(TAG, "删除以前的下载apk文件：" + filePath);
                        } else {
                            LogUtils.DEBUG.i(TAG, "删除以前的下载apk文件失败：" + filePath);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.DEBUG.i(TAG, "删除以前的下载apk文件异常：" + ex.toString(), ex);
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered; the catch logs that, and
     * the field is cleared only when unregistering succeeds or no receiver was set.
     */
    private void destroyBroadcastReceiver() {
        try {
            if (downBroadCastReceiver != null) {
                mContext.unregisterReceiver(downBroadCastReceiver);
            }
            downBroadCastReceiver = null;
        } catch (Exception e) {
            LogUtils.DEBUG.d(TAG, "destroyBroadcastReceiver 异常。", e);
        }
    }

    /**
     * Treats the stored file as complete only when its size equals the saved file_length. A file
     * of another size is deleted when the saved percent is 0 or 100, since no resumable progress
     * is recorded; otherwise it is kept for loadFile to resume.
     */
    private boolean downloadIsSuccess(String url) {
        boolean isSuccess = false;
        String name = url.substring(this.url.lastIndexOf("/") + 1);
        name = createNewName(name);
        File file = new File(getApkStorageDirectory(), name);
        if (file.exists()) {
            //判断文件大小
            if (file.length() == getFileLength()) {
                isSuccess = true;
            } else {
                //判断进度==0或100且文件没下载完，删除文件重新下载
                if ((getPercent() == 0 || getPercent() == 100) && file.delete()) {
                    LogUtils.DEBUG.i(TAG, "下载失败，已删除当前文件 " + name);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Sets the flag that the write loop polls and interrupts the thread to break its sleep; either
     * route ends in the pause handler of loadFile. Clearing thread lets startDownload create a
     * fresh worker later.
     */
    private void finishThread() {
        thread_stop = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Defaults apply when nothing has been saved yet; file_length, percent and url together
     * describe the last download.
     */
    private int getFileLength() {
        return getSharedPreferences().getInt("file_length", 0);
    }

    private int getPercent() {
        return getSharedPreferences().getInt("percent", 0);
    }

    private String getUrl() {
        return getSharedPreferences().getString("url", "");
    }

    /**
     * Takes the last path segment of url, e.g. ".../app.apk" gives app_<date>.apk, and points
     * apkFile at it; url must be set before this runs.
     */
    private void initParams() {
        fileName = url.substring(url.lastIndexOf("/") + 1);

        fileName = createNewName(fileName);

        apkFile = new File(getApkStorageDirectory(), fileName);
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // From API 24 a file URI may not be handed to another app, so a content URI from
        // AppUtil.createUri is used with a read grant; older versions pass the file URI directly.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
        if (UIUtils.isAPILevelUp24()) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = AppUtil.createUri(mContext, apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    /**
     * 下载文件
     */
    private void loadFile(String downloadUrl) {
        // Runs on the worker thread: resumes from the bytes already on disk, reads the content
        // length, and requests the rest with a Range header; every outcome goes back through
        // sendMsg.
        try {
            File target = new File(getApkStorageDirectory(), fileName);
            if(!target.exists()) {
                boolean flag = target.createNewFile();
                LogUtils.DEBUG.i(TAG, "创建指定文件：" + fileName + (flag ? " 成功" : "失败"));
            }

            long alreadyDownloadLength = target.length();

            //本地文件存在，进度为0， 删除文件重新下载
            if (alreadyDownloadLength > 0L && getPercent() == 0) {
                if (target.delete()) {
                    LogUtils.DEBUG.i(TAG, "已下载过部分内容，但缓存进度为0，重新开始下载 " + fileName);
                }
                alreadyDownloadLength = 0L;
            }
            URL url = new URL(downloadUrl);
            // This first connection only reads the length; -1 means the server did not report one.
            int totalLength = url.openConnection().getContentLength();
            // Checked before the -1 test below, so totalLength != -1 guards the comparison; a
            // stale file longer than the new length restarts from 0.
            if (alreadyDownloadLength > totalLength && totalLength != -1) {
                //如果文件太大，重新下载
                if (target.delete()) {
                    LogUtils.DEBUG .i(TAG, "文件长度超过可下载大小，删除文件重新开始下载 " + fileName);
                }
                alreadyDownloadLength = 0L;
            }
            // A file already equal to the reported length counts as finished without any transfer,
            // e.g. 5,242,880 bytes on disk against a length of 5,242,880.
            if (totalLength == alreadyDownloadLength) {
                sendMsg(DOWNLOAD_SUCCESS, 0);
                return;
            }
            if (totalLength == -1) {
                //无法获取文件长度
                sendMsg(DOWNLOAD_FAIL, FAIL_FILE_CREATE);
                return;
            }
            // Saved before the transfer so startLoading and downloadIsSuccess can compare against
            // it on a later run.
            saveFileLength(totalLength);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // Requests the bytes from the current offset onward, e.g. 1,000,000 bytes on disk out
            // of 5,000,000 gives bytes=1000000-5000000.
            connection.addRequestProperty("Range", "bytes=" + alreadyDownloadLength + "-" + totalLength);

            InputStream inputStream = connection.getInputStream();
            // Any response other than 206 carries the whole file, so writing restarts at offset 0
            // over the old bytes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                //服务器未按范围返回，从头写入
                alreadyDownloadLength = 0L;
            }

            RandomAccessFile threadFile = null;
            if (inputStream != null) {
                // Mode "rw" creates the file again if it was deleted above, and seek places the
                // new bytes after the kept prefix.
                threadFile = new RandomAccessFile(target, "rw");
                threadFile.seek(alreadyDownloadLength);

                byte[] b = new byte[1024 * 2];
                int len;
                // Float keeps currentDownloadLength * 100 from overflowing int on large files;
                // e.g. 2,500,000 of 5,000,000 bytes gives percent 50.
                float currentDownloadLength = alreadyDownloadLength;
                while ((len = inputStream.read(b)) != -1) {
                    threadFile.write(b, 0, len);
                    currentDownloadLength += len;
                    percent = (int) ((currentDownloadLength * 100) / totalLength);
                    sendMsg(DOWNLOADING, percent);
                    //每次写入后短暂休眠
                    TimeUnit.MICROSECONDS.sleep(10);
                    // The sleep also throws InterruptedException when finishThread interrupts the
                    // thread, so both stop routes reach the pause handler.
                    if (thread_stop) {  //文件停止写入
                        throw new InterruptedException();
                    }
                }
            }

            IOUtil.closeSafely(inputStream);

            if (threadFile != null) {
                threadFile.close();
            }

            connection.disconnect();

            // The success message is posted before percent 100 is stored; the handler then
            // rewrites the file, dismisses and installs on the main thread.
            sendMsg(DOWNLOAD_SUCCESS, 0);
            savePercent(100);
        } catch (InterruptedException e) {
            // Pause keeps the last percent, so a later run resumes from the partial file instead
            // of deleting it.
            sendMsg(DOWNLOAD_PAUSE, 0);
            savePercent(percent);
            destroyBroadcastReceiver();
            LogUtils.DEBUG.e(TAG, "下载中断。", e);
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before its superclass IOException; both failure
            // paths store the percent so the partial file stays resumable.
            sendMsg(DOWNLOAD_FAIL, FAIL_FILE_CREATE);
            savePercent(percent);
            destroyBroadcastReceiver();
            LogUtils.DEBUG.e(TAG, "下载文件找不到异常。", e);
        } catch (IOException e) {
            sendMsg(DOWNLOAD_FAIL, FAIL_DOWNLOAD);
            savePercent(percent);
            destroyBroadcastReceiver();
            LogUtils.DEBUG.e(TAG, "IO异常。", e);
        }
    }

    private void saveFileLength(int fileLength) {
        // Writes only when the value changes.
        if (getFileLength() != fileLength) {
            getSharedPreferences()
                    .edit()
                    .putInt("file_length", fileLength)
                    .apply();
        }
    }

    private void savePercent(int percent) {
        getSharedPreferences()
                .edit()
                .putInt("percent", percent)
                .apply();
    }

    private void saveUrl(String url) {
        getSharedPreferences()
                .edit()
                .putString("url", url)
                .apply();
    }

    private void sendMsg(int what, int position) {
        //定义一个msg，传递给handler 更新ui
        Message msg = handler.obtainMessage();
        // arg1 carries the percent for DOWNLOADING and a FAIL_ code for DOWNLOAD_FAIL.
        msg.what = what;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    private void startDownload() {
        if (thread == null) {
            thread = new Thread(() -> {
                // Returns at once if the thread was interrupted before it ran; otherwise it clears
                // a thread_stop left over from an earlier stop.
                if (Thread.interrupted()) {
                    return;
                }
                thread_stop = false;
                loadFile(url);
            });
            thread.start();
        }
    }

    private void startLoading() {
        // The saved url is read first; every branch that does not report an already complete file
        // falls through to initParams and startDownload.
        url = getUrl();
        if (StringUtils.isEmpty(newUrl)) {  //没有新的地址
            // With no new URL, a complete saved file goes straight to the success message;
            // otherwise the saved URL is downloaded or resumed.
            if (downloadIsSuccess(url)) {
                initParams();
                sendMsg(DOWNLOAD_SUCCESS, 0);
                return;
            }
        } else {
            //新的下载地址和原地址不一致，或服务器返回的新版本与已保存的版本不一致
            String sp_version = PreferencesUtils.getString(mContext, "sp_config", "download_version");
            // The URL is compared ignoring case and the version exactly against download_version
            // in sp_config; e.g. the same URL with a different version takes the restart branch.
            boolean isSame = newUrl.equalsIgnoreCase(url) && newVersion.equals(sp_version);
            if (isSame) {
                try {
                    URL url1 = new URL(url);
                    URLConnection connection = url1.openConnection();
                    connection.setConnectTimeout(10 * 1000);
                    //文件长度与已保存的不一致时，丢弃之前已下载的内容
                    int fileLength = connection.getContentLength();
                    // A changed server length discards the old file and resets percent to 0, so
                    // loadFile starts over. A failed length check is only logged, and the download
                    // still starts.
                    if (fileLength != getFileLength()) {
                        deleteFileByUrl(url);
                        saveFileLength(fileLength);
                        savePercent(0);
                    } else {
                        if (downloadIsSuccess(url)) {
                            initParams();
                            sendMsg(DOWNLOAD_SUCCESS, 0);
                            return;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.DEBUG.e(TAG, "下载异常了。", e);
                }
            } else {
                // Removes the file for the old URL and stores -1 and 0 so no earlier length or
                // percent carries over before switching to newUrl.
                deleteFileByUrl(url);

                saveFileLength(-1);
                savePercent(0);

                url = newUrl;
                saveUrl(url);
            }
        }
        initParams();
        startDownload();
    }

    /**
     * Called on success and by the receiver; it releases the dialog so the showing checks turn
     * false, then stops the worker through finishThread.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        destroyBroadcastReceiver();
        finishThread();
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        if(isApkUrl) {
            //下载apk
            mDialog.show();

            // startLoading opens network connections, so it and the cleanup run on the ThreadUtils
            // executor; cleanup runs first so today's file is the only APK left.
            ThreadUtils.getService().execute(() -> {
                deleteHistoryApkFile();
                startLoading();
            });
        } else {
            AppUtil.startBrowserActivity(mContext, newUrl, null);
        }
    }

    private static class UpdateHandler extends Handler {
        UpgradeDownloadingHandler mParentObj;

        UpdateHandler(UpgradeDownloadingHandler parentObj) {
            super(Looper.getMainLooper());
            this.mParentObj = parentObj;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Progress only updates the bar; success rewrites the file, dismisses, installs and
            // broadcasts ACTION_DOWNLOAD_FINISH; failure shows a toast and stops the worker; pause
            // leaves the dialog as it is.
            switch (msg.what) {
                case DOWNLOADING:
                    if (mParentObj.mDialog != null) {
                        mParentObj.mDialog.setProgress(msg.arg1);
                    }
                    break;
                case DOWNLOAD_SUCCESS:
                    if (mParentObj.mDialog != null) {
                        mParentObj.mDialog.setProgress(100);
                    }
                    mParentObj.changePermission();
                    mParentObj.dismiss();
                    mParentObj.install();
                    AppUtil.sendLocalBroadcast(mParentObj.mContext, ACTION_DOWNLOAD_FINISH);
                    break;
                case DOWNLOAD_FAIL:
                    CommonUtils.showToast(mParentObj.mContext, R.string.download_fail);
                    mParentObj.finishThread();
                    break;
                case DOWNLOAD_PAUSE:
                    break;
                default:
                    mParentObj.dismiss();
                    break;
            }
        }
    }

    private boolean isApkUrl(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase().endsWith("apk");
    }

    private File getApkStorageDirectory() {
        return mContext.getFilesDir();
    }

    private String getPackageName() {
        return mContext.getPackageName();
    }

    private SharedPreferences getSharedPreferences() {
        // One preferences file named after the package holds url, percent and file_length.
        return mContext.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    private class UpgradeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_INSTALL dismisses and then installs the current apkFile; when any package is
            // added, the downloaded apkFile is deleted if it exists.
            if (ACTION_INSTALL.equals(action)) {
                dismiss();
                install();
            }else if(ACTION_PACKAGE_ADDED.equals(action)){ //安装成功后删除
                if(apkFile.exists() && apkFile.delete()){
                    LogUtils.DEBUG.i(TAG, "安装包已存在，删除 " + apkFile.getName());
                }

            }
        }
    }
}
