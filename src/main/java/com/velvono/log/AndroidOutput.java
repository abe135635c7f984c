/*
 * Log output that forwards only 'e'-level entries to Logcat, with or without a throwable, and
 * drops every other level. Its root file path is the app's files directory with a fixed relative
 * path appended. The package-private constructor takes its Context from AppContext.
 */
package com.velvono.log;

import android.content.Context;
import android.util.Log;

import com.velvono.app.AppContext;
import com.velvono.util.FileUtils;

/**
 * 输出到Logcat的日志实现类。
 */
public class AndroidOutput implements Output {
	private final String rootFilePath;

	private AndroidOutput(Context context) {
		if (context != null) {
			// Without a Context the prefix is empty, so getRootFilePath returns only the relative
			// path.
			rootFilePath = FileUtils.getFileDir(context, "/files/").getPath() + "/";
		} else rootFilePath = "";
	}

	AndroidOutput() {
		this(AppContext.getInstance().getContext());
	}

	private static String getOutputPath() {
		return "csci/release/1.x";
	}

	/**
	 * 日志信息的输出实现。仅将error级别的日志输出到Logcat。
	 *
	 * @param tag   日志关键字。
	 * @param message   日志信息。
	 * @param t     异常信息。
	 * @param level 日志级别。
	 */
	@Override
	public void log(String tag, String message, Throwable t, char level) {
		// Both branches handle only 'e', so other levels produce no output.
		if (t == null) {
			switch (level) {
				case 'e':
					Log.e(tag, message);
					break;
			}
		} else {
			switch (level) {
				case 'e':
					Log.e(tag, message, t);
					break;
			}
		}
	}

	@Override
	public String getRootFilePath() {
		return rootFilePath + getOutputPath();
	}
}
