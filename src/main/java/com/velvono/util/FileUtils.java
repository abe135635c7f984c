package com.velvono.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.velvono.common.TCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app: every path handed out by getFileDir lies under the app's files directory.
 */
public class FileUtils {

    /**
     * Charset name passed to the reader and writer of the GBK variants.
     */
    private static final String GBK = "GBK";

    /**
     * The file (or directory, for a name ending in "/" or an empty name) of the given name under
     * the app's files directory; missing parent directories are created.
     */
    public static File getFileDir(Context context, String name) {
        File root = context.getFilesDir();
        // Null, empty or "/" give the files directory itself, and nothing is created.
        if (name == null || name.isEmpty() || "/".equals(name)) {
            return root;
        }
        File file = new File(root, name);
        // A trailing slash marks a directory, which is created with its parents; otherwise only
        // the parents are created, never the file.
        if (name.endsWith("/")) {
            file.mkdirs();
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return file;
    }

    /** The file's text with its line breaks kept, or null when the file can't be read. */
    public static StringBuilder readFile(String filePath, String charset) {
        File file = new File(filePath);
        // A missing path or a directory gives null without logging.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            // Read in chunks rather than lines, so line breaks come back exactly as stored.
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, len);
            }
            return builder;
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "read " + filePath + " failed", e);
            return null;
        }
    }

    public static StringBuilder readFileGBK(String filePath) {
        return readFile(filePath, GBK);
    }

    /** Writes the text in UTF-8, replacing the file. */
    public static boolean writeFile(String filePath, String content) {
        return writeFile(filePath, content, "UTF-8", false);
    }

    public static boolean writeFileGBK(String filePath, String content, boolean append) {
        return writeFile(filePath, content, GBK, append);
    }

    private static boolean writeFile(String filePath, String content, String charset, boolean append) {
        // Empty content is still written, which leaves an empty file when not appending.
        if (filePath == null || content == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // With append false the existing file is truncated first.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), charset)) {
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "write " + filePath + " failed", e);
            return false;
        }
    }

    /** Copies the stream into the file, replacing it; the stream is left open. */
    public static boolean writeFile(File file, InputStream in) {
        if (file == null || in == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "write " + file + " failed", e);
            return false;
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        // The same path is refused because opening the output would truncate the source before it
        // is read.
        if (fromPath == null || toPath == null || fromPath.equals(toPath)) {
            return false;
        }
        try (InputStream in = new FileInputStream(fromPath)) {
            // writeFile leaves the stream open; this try closes it.
            return writeFile(new File(toPath), in);
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "copy " + fromPath + " failed", e);
            return false;
        }
    }

    /** Deletes the file, or the directory with everything in it. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children go first because File.delete fails on a non-empty directory; their results are
        // ignored, so the return value is that of the top entry only.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Downloads the url on a pool thread. The callback gets the open response stream with code 0
     * and the content length as message (the receiver closes the stream), or a null stream with a
     * negative code and the reason.
     */
    public static void download(final String url, final TCallback<InputStream> callback) {
        // The callback runs on this pool thread, not the main thread.
        ThreadUtils.getService().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setDoInput(true);
                    connection.connect();
                    int code = connection.getResponseCode();
                    // Any status other than 200 reports code -1 with the status in the message.
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        if (callback != null) {
                            callback.nextStep(null, -1, "error[" + code + "], message=" + connection.getResponseMessage());
                        }
                        return;
                    }
                    in = connection.getInputStream();
                    if (callback != null) {
                        // The content length is -1 when the server sends none; the receiver must
                        // close the stream.
                        callback.nextStep(in, 0, String.valueOf(connection.getContentLength()));
                    } else {
                        in.close();
                    }
                } catch (Exception e) {
                    LogUtils.ERROR.e("FileUtils", "download " + url + " failed", e);
                    if (callback != null) {
                        callback.nextStep(null, -2, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A content uri for the file through the FileProvider whose authority is the package name
     * followed by the given suffix (e.g. ".fileProvider"); a plain file uri before Android N.
     */
    public static Uri createUri(Context context, File file, String authority) {
        // From Android N a file uri handed to another app throws FileUriExposedException, so a
        // content uri is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + authority, file);
        }
        return Uri.fromFile(file);
    }

    /** Percent-encodes (UTF-8) the characters a URL can't carry as they are: non-ASCII and spaces. */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            // Only non-ASCII characters and spaces are encoded; '%' passes through, so already
            // encoded text isn't encoded twice. E.g. ' ' gives %20 and 'é' gives %C3%A9.
            if (c > 0x7f || c == ' ') {
                int end = i + 1;
                // A surrogate pair is encoded together so UTF-8 yields its single four-byte
                // sequence.
                if (Character.isHighSurrogate(c) && end < url.length()) {
                    end++;
                }
                for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    builder.append('%').append(String.format("%02X", b & 0xff));
                }
                // Skips the low surrogate already encoded.
                i = end - 1;
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /** The part of the url after its last '/'. */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        // Without '/' the whole string comes back; a trailing '/' gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The file name's suffix with its dot, e.g. ".gif"; "" when it has none. */
    public static String getFileNameSuffix(String url) {
        String name = getFileName(url);
        // Only the name after the last '/' is searched, so dots in the host don't count;
        // "a.tar.gz" gives ".gz".
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }

    /** The text of a file in assets, "" when it can't be read. */
    public static String readAssetsTxt(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return new String(IOUtil.readBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.ERROR.e("FileUtils", "read assets " + fileName + " failed", e);
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
