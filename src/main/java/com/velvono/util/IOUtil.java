/*
 * Stream, cursor and file helpers: closing without throwing, reading a stream into bytes or a
 * string, writing a string, copying, reading a byte range after a skip, and deleting a directory
 * tree. The reading, writing and copying methods wrap streams in buffers where needed but leave
 * the caller's streams open, so closing them stays the caller's job, for example through
 * closeSafely in a finally block.
 */
package com.velvono.util;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class IOUtil {

    /**
     * Ignores null and prints, rather than rethrows, any Throwable from close, so it can run in a
     * finally block without hiding an earlier exception.
     */
    public static void closeSafely(Cursor closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void closeSafely(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks; an empty stream gives an empty array.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        OutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int readed;
            while ((readed = in.read(buf)) != -1) {
                out.write(buf, 0, readed);
            }
        } finally {
            closeSafely(out);
        }
        // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
        // returns the collected bytes after the finally block.
        return ((ByteArrayOutputStream) out).toByteArray();
    }

    public static String readStr(InputStream in) throws IOException {
        return readStr(in, "UTF-8");
    }

    public static void writeStr(OutputStream out, String str) throws IOException {
        writeStr(out, str, "UTF-8");
    }

    /**
     * A null or empty charset falls back to UTF-8. The decoded text is trimmed, so input "  ab \n"
     * returns "ab".
     */
    public static String readStr(InputStream in, String charset) throws IOException {
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        Reader reader = new InputStreamReader(in, charset);
        StringBuilder sb = new StringBuilder();
        char[] cbuf = new char[1024];
        int len;
        // Reader.read returns -1 only at end of input, which ends the loop.
        while ((len = reader.read(cbuf)) >= 0) {
            sb.append(cbuf, 0, len);
        }
        return sb.toString().trim();
    }

    public static void writeStr(OutputStream out, String str, String charset) throws IOException {
        if (TextUtils.isEmpty(charset)) {
            charset = "UTF-8";
        }
        // The writer is flushed so the encoded characters reach out, but not closed, which would
        // also close out.
        Writer writer = new OutputStreamWriter(out, charset);
        writer.write(str);
        writer.flush();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        if (!(in instanceof BufferedInputStream)) {
            in = new BufferedInputStream(in);
        }
        if (!(out instanceof BufferedOutputStream)) {
            out = new BufferedOutputStream(out);
        }
        byte[] buf = new byte[1024];
        int readed;
        while ((readed = in.read(buf)) != -1) {
            out.write(buf, 0, readed);
        }
        // Without this flush, bytes still held in the BufferedOutputStream wrapper would never
        // reach the caller's stream.
        out.flush();
    }

    public static byte[] readBytes(InputStream ins, long offset, long length) throws IOException {
        ByteArrayOutputStream bos = null;
        try {
            if (offset > 0) {
                long skiped = 0;
                // skip may skip fewer bytes than asked, so it repeats: an offset of 5000 might go
                // 4096 then 904. A skip of 0 or less stops the loop early.
                while (offset > 0) {
                    skiped = ins.skip(offset);
                    if (skiped > 0) {
                        offset -= skiped;
                    } else {
                        break;
                    }
                }
            }
            bos = new ByteArrayOutputStream();
            // Reads exactly length single bytes with read(), one write per byte.
            for (int i = 0; i < length; i++) {
                bos.write(ins.read());
            }
            return bos.toByteArray();
        } finally {
            closeSafely(bos);
        }

    }

    /**
     * 删除文件或者文件夹
     */
    public static boolean deleteFileOrDir(File file) {
        // A null or missing file counts as already deleted and returns true.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // Children are deleted first because File.delete only removes empty directories; their
        // results are ignored, so a leftover child shows up as false from the final delete.
        File[] subFiles = file.listFiles();
        if (subFiles != null)
            for (File subFile : subFiles) {
                deleteFileOrDir(subFile);
            }
        return file.delete();
    }

}
