/*
 * Loads and saves the indicator definition XML through a lazily created singleton, configured by
 * setters before use. openIndexFile uses the saved user file only when it exists and its cached
 * version equals the packaged version; otherwise it opens the bundled sys_index.xml. getGroup
 * parses that stream with a SAX XMLContentHandler built with the isTW flag. putGroup serialises a
 * Group, passes it through LanguageTransfer.TRANSFER_TOCN and overwrites the user file, reporting
 * the result through a Callback.
 */
package com.velvono.quote.index;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.velvono.common.Callback;
import com.velvono.quote.index.entity.Group;
import com.velvono.util.FileUtils;
import com.velvono.util.LanguageTransfer;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class IndexManager {

    private static IndexManager manager;
    private boolean isTW;
    /**
     * Default name of the saved user file, resolved through FileUtils.getFileDir. setIndexFileName
     * changes it for every later read and write.
     */
    private String indexFileName = "user_index.xml";
    private String indexVersionName;
    private String accountName;

    private IndexManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized IndexManager getManager() {
        if (manager == null) {
            manager = new IndexManager();
        }
        return manager;
    }

    private String getFileName() {
        return this.indexFileName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setIndexFileName(String indexFileName) {
        this.indexFileName = indexFileName;
    }

    public void setIndexVersionName(String indexVersionName) {
        this.indexVersionName = indexVersionName;
    }

    public void setTW(boolean isTW) {
        this.isTW = isTW;
    }

    /**
     * Logs the failure and returns null; the SAX parse that follows then throws on the null
     * stream, and each caller falls back to its error result.
     */
    private InputStream openDefaultIndex(Activity activity) {
        try {
            AssetManager assetMgr = activity.getAssets();
            return assetMgr.open("sys_index.xml");
        } catch (IOException e) {
            LogUtils.ERROR.loge("读取系统默认指标文件失败。", e);
            return null;
        }
    }

    /**
     * Creates the file if it is missing. A failed create is only logged, because opening the
     * FileOutputStream either creates the file or fails by itself. Callback codes are 200 after a
     * full write and close, 404 when the stream cannot be opened, and 501 on other write errors.
     */
    private void writeIndexFile(File indexFile, String indexStr, Callback indexCb) {
        if (!indexFile.exists()) {
            try {
                if (!indexFile.createNewFile()) {
                    throw new IOException("createNewFile()接口返回false");
                }
            } catch (IOException e) {
                LogUtils.ERROR.loge("创建指标缓存文件失败，无法更新缓存指标文件。", e);
            }
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(indexFile);
            byte[] bytes = indexStr.getBytes(StandardCharsets.UTF_8);
            os.write(bytes, 0, bytes.length);
            os.flush();
            os.close();
            if (indexCb != null) {
                indexCb.nextStep(200, "Success");
            }
        } catch (FileNotFoundException e1) {
            LogUtils.ERROR.loge("无法找到缓存文件，无法更新缓存指标文件。", e1);
            if (indexCb != null) {
                indexCb.nextStep(404, e1.getMessage());
            }
        } catch (IOException e) {
            if (indexCb != null) {
                indexCb.nextStep(501, e.getMessage());
            }
            LogUtils.ERROR.loge("写入缓存文件异常，无法更新缓存指标文件。", e);
        } finally {
            try {
                if (os != null) {
                    // A second close after a successful write has no effect on a FileOutputStream.
                    // This close matters when write or flush threw.
                    os.close();
                }
            } catch (IOException e) {
                LogUtils.ERROR.loge("关闭输出流异常，", e);
            }
        }
    }

    /**
     * Any failure, including a missing asset or malformed XML, yields an empty Group rather than
     * null.
     */
    public Group getGroup(Activity activity) {
        try {
            InputStream infile = openIndexFile(activity);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser parse = spf.newSAXParser();
            XMLContentHandler xmlContentHandler = new XMLContentHandler(isTW);
            parse.parse(infile, xmlContentHandler);
            infile.close();
            xmlContentHandler.release();
            return xmlContentHandler.getGroup();
        } catch (Exception e) {
            e.printStackTrace();
            return new Group();
        }
    }

    /**
     * Parses the bundled asset without looking at the saved file or versions, and returns null on
     * any failure, unlike getGroup.
     */
    public Group getGroupFromAssets(Activity activity) {
        try {
            InputStream infile = openDefaultIndex(activity);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser parse = spf.newSAXParser();
            XMLContentHandler xmlContentHandler = new XMLContentHandler(isTW);
            parse.parse(infile, xmlContentHandler);
            xmlContentHandler.release();
            return xmlContentHandler.getGroup();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public InputStream openIndexFile(Activity activity) throws FileNotFoundException {
        File indexFile = FileUtils.getFileDir(activity, getFileName());
        String cacheVersion = IndexCacheUtils.readIndexFileVersion(activity, accountName, this.indexVersionName);
        double oldVersion = NumberUtils.toDouble(cacheVersion);
        double newVersion = NumberUtils.toDouble(indexVersionName);
        LogUtils.DEBUG.d("IndexManager", "打包版本：" + newVersion + ", 缓存版本：" + oldVersion);
        if (indexFile.exists() && oldVersion == newVersion) {
            return new FileInputStream(indexFile);
        }
        LogUtils.DEBUG.d("IndexManager", "使用默认指标文件");
        return openDefaultIndex(activity);
    }

    /**
     * A null group is ignored and the callback is never called.
     */
    public void putGroup(Context context, Group group, Callback callback) {
        if (group != null) {
            String groupStr = LanguageTransfer.TRANSFER_TOCN.formatValue(group.toXmlString());
            File indexFile = FileUtils.getFileDir(context, getFileName());
            writeIndexFile(indexFile, groupStr, callback);
        }
    }
}
