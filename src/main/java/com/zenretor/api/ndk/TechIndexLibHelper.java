/*
 * Loads the native TechIndex library and imports an index definition XML into it, read from a
 * caller-supplied stream or the bundled asset "sys_index.xml". load and reload both run
 * System.loadLibrary and then loadResources, which reads the text through getInputString and
 * passes it to createTechIndex. The result sets the shared isLoadOk flag, and computeTechIndex
 * reads that flag before calling native code. Every method that reads or writes isLoadOk is
 * synchronized on the class or is called only from one that is. setCallback must be called before
 * load or reload for its stream to be used.
 */
package com.zenretor.api.ndk;

import android.app.Activity;
import android.text.TextUtils;

import com.velvono.util.LogUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TechIndexLibHelper {
    /**
     * Optional stream source set by setCallback; when it is null, returns null or throws,
     * loadTechIndexLib falls back to the bundled asset.
     */
    private static OpenInputStream mCallback;

    public static final int EIDSDrawTitle = -1;
    public static final int EIDSDrawLine2 = 0;
    public static final int EIDSStickLineVol = 1; // 柱线
    public static final int EIDSStickLine2 = 2;
    public static final int EIDSDrawPoint = 3;
    public static final int EIDSDrawLine4 = 4;
    public static final int EIDSDrawSingleDot = 5;
    public static final int EIDSThickStickLine = 6; // 粗柱子
    public static final int EIDSDrawPoint2 = 8;
    public static final int EIDSDrawLine = 9;
    public static final int EIDSPolyLine = 10; // 拆线 线段
    public static final int EIDSStickLine = 11;
    public static final int EIDSDrawIcon = 12; // 图标
    public static final int EIDSDrawText = 13;
    public static final int EIDSDrawKline = 14;
    public static final int EIDSDrawNum = 15;
    public static final int EIDSNotDrawLine = 15;
    public static final int EIDSNotDrawTitle = 16;
    public static final int EIDSDrawBand = 20;
    public static final int EIDSDrawTitleEx = 21;

    /**
     * Any Throwable, including an UnsatisfiedLinkError from loadLibrary, is caught and leaves
     * isLoadOk false, so computeTechIndex refuses work instead of crashing.
     */
    public static synchronized void load(final Activity activity) {
        try {
            System.loadLibrary("TechIndex");
            // False when the XML text was empty, could not be read, or createTechIndex threw.
            isLoadOk = loadResources(activity);
        } catch (Throwable e) {
            isLoadOk = false;
            LogUtils.ERROR.e("TechIndexLibHelper","无法加载指标库", e);
        }
    }
    private static final String TAG = "TechIndexLibHelper";
    /**
     * 加载并导入指标库xml文件
     *
     * @return 如果加载成功返回true，否则返回false
     */
    private static boolean loadTechIndexLib(Activity activity) {
        // The callback stream is tried first and then the asset, and an IOException from the
        // callback counts as no stream. Only non-empty text reaches createTechIndex (with extra id
        // "0"); every other path returns false.
        try {
            InputStream is = null;
            if (mCallback != null) {
                try {
                    is = mCallback.getInputStream();
                } catch (IOException e) {
                    LogUtils.ERROR.e("指标","获取指标文件失败："+e.toString(),e);
                }
            }
            //若获取不到 使用预置的文件
            if (is == null) {
                is = openDefaultIndex(activity);
            }
            // If both sources gave null, getInputString fails on the null stream, catches that
            // itself and returns null, so control takes the failure branch below.
            String index = getInputString(is);
            if (!TextUtils.isEmpty(index)) {
                TechIndexLib.createTechIndex(index, "0");
                LogUtils.ERROR.i(TAG,"导入指标库完成");
                return true;
            }else {
                LogUtils.ERROR.e(TAG,"导入指标库失败，index="+index);
            }
        } catch (Throwable e) {
            LogUtils.ERROR.e(TAG,"导入指标库失败",e);
        }
        return false;
    }

    /**
     * 打开系统默认指标信息文件
     *
     * @param activity Activity
     * @return InputStream
     */
    private static InputStream openDefaultIndex(Activity activity) {
        // A missing asset is logged and gives null, which getInputString then turns into a null
        // result.
        try {
            return activity.getAssets().open("sys_index.xml");
        } catch (IOException e) {
            LogUtils.ERROR.loge("读取系统默认指标文件失败。",e);
        }
        return null;
    }

    /**
     * 获得InputStream流的内容
     *
     * @param is InputStream
     * @return 内容字符串
     */
    private static String getInputString(InputStream is) {
        try {
            // readLine drops line terminators and the lines are appended with no separator, so
            // "<a>\n<b/>" becomes "<a><b/>"; the XML reaches the native side as one line.
            StringBuilder sb = new StringBuilder();
            InputStreamReader inputStreamReader = new InputStreamReader(is,StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            // A failure while closing is only printed and does not discard the text already read.
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.ERROR.e("TechIndexLibHelper","获取指标库xml文件内容失败。",e);
        }
        return null;
    }

    /**
     * 重新加载xml文件
     */
    public static synchronized void reload(Activity activity) {
        // Only a library that loaded successfully is torn down first. isLoadOk is then recomputed
        // from a fresh import, so a callback set since the last load takes effect here.
        try {
            LogUtils.ERROR.i(TAG,"重新加载指标库xml开始");
            if (isLoadOk) {
                LogUtils.ERROR.i(TAG,"销毁指标库前");
                destroyTechIndexInterface();
                LogUtils.ERROR.i(TAG,"销毁指标库后");
            }

            System.loadLibrary("TechIndex");
            isLoadOk = loadResources(activity);
            LogUtils.ERROR.i(TAG,"重新加载指标库xml完成");
        } catch (Throwable e) {
            isLoadOk = false;
            LogUtils.ERROR.e(TAG,"无法加载指标库", e);
        }
    }

    /**
     * isLoadOk is cleared before the native call, so computeTechIndex refuses work even if that
     * call throws.
     */
    private static void destroyTechIndexInterface() {
        try {
            isLoadOk = false;
            TechIndexLib.getTechIndexXml();
            LogUtils.ERROR.i(TAG,"销毁已加载指标库文件" + System.currentTimeMillis());
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG,"销毁已加载指标库文件异常\n", e);
        }
    }

    public static synchronized void destroyTechIndexLib() {
        // A second call only logs, because the first call already cleared isLoadOk.
        if (isLoadOk) {
            destroyTechIndexInterface();

        } else {
            LogUtils.ERROR.e(TAG,"指标库文件已经被销毁了！" + System.currentTimeMillis());
        }
    }

    /**
     * LinkageError covers an UnsatisfiedLinkError when the library never loaded, and the method
     * then returns null. It does not check isLoadOk, so it still reaches native code after
     * destroyTechIndexLib.
     */
    public static synchronized String getTechIndexInfo(String tips) {
        try {
            return TechIndexLib.getTechIndexInfo(tips);
        } catch (LinkageError e) {
            LogUtils.ERROR.e(TAG,"指标库未加载", e);
            return null;
        }
    }

    public static synchronized String getTechIndexList() {
        try {
            return TechIndexLib.getTechIndexList();
        } catch (LinkageError e) {
            LogUtils.ERROR.e(TAG,"指标库未加载", e);
            return null;
        }
    }

    /**
     * Returns null when nothing is loaded or the call throws, "" for null or empty input, and
     * otherwise the native result.
     */
    public static synchronized String computeTechIndex(String strInfo) {
        try {
            if (isLoadOk) {
                if (TextUtils.isEmpty(strInfo)) {
                    LogUtils.DEBUG.e(TAG,"开始进行指标计算，传入的指标数据是空！");
                    return "";
                } else {
                    return TechIndexLib.computeTechIndex(strInfo);
                }
            } else {
                LogUtils.ERROR.e(TAG,"不计算指标，指标库未初始化");
            }
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG,"计算指标异常。", e);
        }
        return null;
    }

    public static synchronized boolean isLoadOk() {
        return isLoadOk;
    }

    /**
     * 对外接口，外部设置指标数据输入接口对象
     *
     * @param callback 指标数据输入接口对象
     */
    public static void setCallback(OpenInputStream callback) {
        // Not synchronized; it affects only the next load or reload, never an index that is
        // already imported.
        mCallback = callback;
    }

    private static boolean loadResources(Activity activity) {
        return loadTechIndexLib(activity);
    }

    /**
     * A FileNotFoundException thrown here is an IOException, so loadTechIndexLib catches it and
     * falls back to the asset.
     */
    public interface OpenInputStream {
        InputStream getInputStream() throws FileNotFoundException;
    }

    /**
     * Set by load and reload and cleared by destroyTechIndexInterface; read by computeTechIndex
     * and isLoadOk().
     */
    private static boolean isLoadOk = false;
}
