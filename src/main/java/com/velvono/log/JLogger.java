/*
 * Keeps one logger per tag in a shared map and gives each logger two routes. The d, e, i, v and w
 * calls funnel into a private synchronized method that hands tag, message, throwable and a level
 * letter to the Output. The logd, logi, logw and loge calls build a level-prefixed line and write
 * it through a java.util.logging FileHandler into a per-tag, per-day file under the Output's root
 * directory. Before each file write the day is checked and the handler is rebuilt when the date
 * has changed. If no file handler can be opened, the line goes to d instead, and delete prunes old
 * day directories.
 */
package com.velvono.log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JLogger implements ILog
{

	private static final String DEBUG_TAG = "ILog";
	/**
	 * Registry of created loggers keyed by upper-cased tag; every read and write locks on the map
	 * itself.
	 */
	private static final HashMap<String, ILog> loggerMap = new HashMap<String, ILog>();

	/**
	 * 是否开启调试
	 */
	private boolean debug = true;

	/**
	 * 是否可写
	 */
	private boolean isWritable = true;

	/**
	 * 标记
	 */
	private String tag = DEBUG_TAG;

	/**
	 * 当前日期
	 */
	private String strCurrentDay = "";

	/**
	 * 分隔符
	 */
	private String strPathSplit = "/";

	/**
	 * Logger obtained by tag from java.util.logging; only its handlers carry the file output, and
	 * they are swapped on a day change, on an output change and on release.
	 */
	private Logger logger = null;

	/**
	 * Receives every d/e/i/v/w call and also supplies the log root directory, so file paths and
	 * handler rebuilds depend on it.
	 */
	private Output mOutput;

	/**
	 * 构造方法
	 *
	 * @param tag              标记
	 * @param debug            是否开启调试
	 * @param isWritable       是否可以记录到本地
	 * @param mOutput          输出对象，为空时使用默认输出
	 */
	private JLogger(String tag, boolean debug, boolean isWritable, Output mOutput)
	{
		this.debug = debug;
		this.tag = checkTag(tag);
		this.mOutput = mOutput;
		strCurrentDay = Utils.getSimpleDate();
		this.isWritable = isWritable;

		// The output must be set before initHandler runs, because the log file path comes from its
		// root directory and a handler failure is reported through e, which writes to the output.
		if (this.mOutput == null)
		{
			initOutputObject();
		}

		// java.util.logging returns the same Logger for the same name, so handlers added here
		// attach to that shared logger.
		logger = Logger.getLogger(this.tag);
		if (isWritable)
		{
			logger.addHandler(initHandler());
		}
	}

	/**
	 * 检查路径
	 *
	 * @param strDirPath
	 * @return
	 */
	private String checkRootFilePath(String strDirPath)
	{
		// Blank input, or a path with no separator, falls back to "/" without changing
		// strPathSplit or creating anything.
		if (strDirPath == null || "".equals(strDirPath.trim()) || (!strDirPath.contains("\\") && !strDirPath.contains("/")))
		{
			strDirPath = "/";
			return strDirPath;
		}

		// The separator chosen here is kept in strPathSplit and reused by getLogFilePath for the
		// tag and day segments; for example, "/data/logs" becomes "/data/logs/" with separator
		// "/".
		if (strDirPath.contains("\\"))
		{
			strPathSplit = "\\";
			strDirPath.replace('/', '\\');
		}
		else
		{
			strPathSplit = "/";
		}

		if (!strPathSplit.equals(strDirPath.substring(strDirPath.length() - 1)))
		{
			strDirPath += strPathSplit;
		}

		File file = new File(strDirPath);
		if (!file.exists())
		{
			file.mkdirs();
		}

		return strDirPath;
	}

	public static ILog create(String tag, boolean debug)
	{
		return create(tag, debug, true);
	}

	public static ILog create(String tag, boolean debug, boolean isWritable)
	{
		return create(tag, debug, isWritable, null);
	}

	public static ILog create(String tag, boolean debug, boolean isWritable, Output mOutput)
	{
		// Tags match case-insensitively, so "net" and "NET" share the first instance and its
		// debug, writable and output settings, and later arguments are ignored. The second lookup
		// inside the lock makes the check and the insert one step, so two threads cannot both
		// create a logger for one tag.
		ILog j = getExistsLog(tag);
		if (j == null)
		{
			synchronized (loggerMap)
			{
				j = getExistsLog(tag);
				if (j == null)
				{
					j = new JLogger(tag, debug, isWritable, mOutput);
					// The key comes from getName, which holds the tag after checkTag, so a null or
					// blank tag is stored under "ILOG".
					loggerMap.put(j.getName().toUpperCase(Locale.CHINA), j);
				}
			}
		}
		return j;
	}

	public static boolean exists(String tag)
	{
		return getExistsLog(tag) != null;
	}

	private static ILog getExistsLog(String tag)
	{
		tag = checkTag(tag);
		tag = tag.toUpperCase(Locale.CHINA);
		synchronized (loggerMap)
		{
			return loggerMap.get(tag);
		}
	}

	/**
	 * 获取日志文件
	 *
	 * @return
	 */
	private String getLogFilePath()
	{
		String rootPath = getRootFilePath();
		rootPath = checkRootFilePath(rootPath);
		// Builds root + tag + day + separator; for example, root "/data/logs/" and tag "net" give
		// "/data/logs/net/<day>/<day>.txt". The directories are created, and the file is created
		// if absent, with a creation failure only printed.
		rootPath += tag + strPathSplit + strCurrentDay + strPathSplit;
		File file = new File(rootPath);
		file.mkdirs();
		rootPath += strCurrentDay + ".txt";
		file = new File(rootPath);
		if (!file.exists())
		{
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return rootPath;
	}

	private String getLogMessage(String level, String msg, Throwable th)
	{
		String thMsg;
		thMsg = Utils.getThrowableMessage(th);

		if (level == null || "".equals(level.trim()))
		{
			level = logger.getLevel().toString();
		}

		// Produces "LEVEL：message" with a full-width colon, adding the throwable text on a new
		// CRLF line when Utils returns one; a blank message leaves only the prefix.
		msg = level + "：" + (msg == null || "".equals(msg.trim()) ? "" : msg)
		        + (thMsg != null ? "\r\n" + thMsg : "");
		return msg;
	}

	private String getRootFilePath()
	{
		return mOutput.getRootFilePath();
	}

	private Handler initHandler()
	{
		Handler handler = null;
		try
		{
			// Appends to the day's file, and the INFO handler level matches the logger.info call
			// in logi. On any failure a ConsoleHandler is returned and the logger is marked
			// unwritable, so logi then routes lines to d.
			handler = new FileHandler(getLogFilePath(), true);
			handler.setLevel(Level.INFO);
			handler.setFormatter(new LogFormatter());
			this.setWritable(true);
		}
		catch (Exception e)
		{
			this.e(tag, "初始化日志控制器失败，原因是：" + e.getMessage());
			handler = new ConsoleHandler();
			this.setWritable(false);
		}
		return handler;

	}

	private void initOutputObject()
	{
		mOutput = new AndroidOutput();
	}


	/**
	 * 检查今天是否已经到了明天
	 *
	 * @return
	 */
	private boolean isNextDay()
	{
		try
		{
			// A null day or a changed date string switches to the new day. A file handler is
			// re-added only if one was attached, so a logger created unwritable stays without
			// handlers.
			if (strCurrentDay == null
			        || !strCurrentDay.equals(Utils.getSimpleDate()))
			{
				strCurrentDay = Utils.getSimpleDate();
				boolean hasHandler = logger.getHandlers().length > 0;
				removeAllHandlers();
				if (hasHandler)
				{
					logger.addHandler(initHandler());
				}
				// True tells logi to record the rollover line; an exception here is sent to e and
				// the method reports no change.
				return true;
			}
		}
		catch (Exception e)
		{
			this.e(Utils.getThrowableMessage(e));
		}
		return false;
	}

	private static String checkTag(String tag)
	{
		// Null or blank tags become "ILog".
		return (tag == null || "".equals(tag.trim()) ? DEBUG_TAG : tag);
	}

	/**
	 * 移除所有日志处理器
	 */
	private void removeAllHandlers()
	{
		Handler[] handlers = logger.getHandlers();
		if (handlers == null)
		{
			return;
		}
		for (int i = 0; i < handlers.length; i++)
		{
			logger.removeHandler(handlers[i]);
		}
	}

	/*------------------------------------------------------*
	 * d
	 *------------------------------------------------------*/
	public final void d(String msg)
	{
		sd(this.tag, msg);
	}

	public final void d(String tag, String msg)
	{
		d(tag, msg, null);
	}

	public final void d(String tag, String msg, Throwable th)
	{
		i(tag, msg, th, 'd');
	}

	public final void d(String msg, Throwable th)
	{
		d(this.tag, msg, th);
	}

	/**
	 * 按 3072 个字符分段处理长日志
	 *
	 * @param tag
	 * @param msg
	 */
	public static void sd(String tag, String msg)
	{
		// An empty tag or message returns at once. The loop strips 3072-character prefixes until
		// at most 3072 remain; a 7000-character message with no repeated chunk goes to 3928 and
		// then 856 characters.
		if (tag == null || tag.length() == 0 || msg == null
		        || msg.length() == 0)
		{
			return;
		}

		long length = msg.length();
		String log = msg;
		while (length > 3072)
		{
			String logContent = log.substring(0, 3072);
			log = log.replace(logContent, "");
			length = log.length();
		}
	}

	/*------------------------------------------------------*
	 * e
	 *------------------------------------------------------*/

	public final void e(String msg)
	{
		e(this.tag, msg);
	}

	public final void e(String tag, String msg)
	{
		e(tag, msg, null);
	}

	public final void e(String tag, String msg, Throwable th)
	{
		i(tag, msg, th, 'e');
	}

	public final void e(String msg, Throwable th)
	{
		e(this.tag, msg, th);
	}

	/*------------------------------------------------------*
	 * i
	 *------------------------------------------------------*/
	public final void i(String msg)
	{
		i(tag, msg);
	}

	public final void i(String tag, String msg)
	{
		i(tag, msg, null);
	}

	public final void i(String tag, String msg, Throwable th)
	{
		i(tag, msg, th, 'i');
	}

	public final void i(String msg, Throwable th)
	{
		i(tag, msg, th);
	}

	/**
	 * 记录操作
	 *
	 * @param tag
	 * @param msg
	 * @param th
	 * @param level
	 */
	private synchronized void i(String tag, String msg, Throwable th, char level)
	{
		// With debug off, every d/e/i/v/w call is dropped. A blank tag falls back to this logger's
		// tag and a null or blank message becomes "", so the output never receives a null message;
		// synchronized keeps calls on one instance in order.
		if (!debug)
		{
			return;
		}

		tag = (tag == null || "".equals(tag.trim()) ? this.tag : tag);
		msg = (msg == null || "".equals(msg.trim()) ? "" : msg);
		mOutput.log(tag, msg, th, level);
	}

	@Override
	public void setOutput(Output mOutput)
	{
		// A null output is ignored. Handlers are rebuilt only when the root path changes, ignoring
		// case; unlike isNextDay, a handler is added here even if none was attached before.
		if (mOutput == null)
		{
			return;
		}

		String oldRootPath = this.mOutput.getRootFilePath();
		this.mOutput = mOutput;
		String newRootPath = this.mOutput.getRootFilePath();

		if (!oldRootPath.equalsIgnoreCase(newRootPath))
		{
			removeAllHandlers();
			logger.addHandler(initHandler());
		}
	}

	/*------------------------------------------------------*
	 * p
	 *------------------------------------------------------*/

	public final void p(String msg)
	{
		// p, pl, pe and pel print to standard out or standard error only while debug is on, and
		// they bypass both the output and the file.
		if (debug)
		{
			System.out.print(msg);
		}
	}

	/*------------------------------------------------------*
	 * pl
	 *------------------------------------------------------*/

	public final void pl(String msg)
	{
		if (debug)
		{
			System.out.println(msg);
		}
	}

	public void pe(String msg)
	{
		if (debug)
		{
			System.err.print(msg);
		}

	}

	public void pel(String msg)
	{
		if (debug)
		{
			System.err.print(msg);
		}
	}

	/*------------------------------------------------------*
	 * v
	 *------------------------------------------------------*/

	public final void v(String msg)
	{
		v(tag, msg);
	}

	public final void v(String tag, String msg)
	{
		v(tag, msg, null);
	}

	public final void v(String tag, String msg, Throwable th)
	{
		i(tag, msg, th, 'v');
	}

	public final void v(String msg, Throwable th)
	{
		v(tag, msg, th);
	}

	/*------------------------------------------------------*
	 * w
	 *------------------------------------------------------*/

	public final void w(String msg)
	{
		w(tag, msg);
	}

	public final void w(String tag, String msg)
	{
		w(tag, msg, null);
	}

	public final void w(String tag, String msg, Throwable th)
	{
		i(tag, msg, th, 'w');
	}

	public final void w(String msg, Throwable th)
	{
		w(tag, msg, th);
	}

	/*------------------------------------------------------*
	 * Public method
	 *------------------------------------------------------*/
	@Override
	public void delete(int day)
	{
		try
		{
			String rootPath = getRootFilePath();
			rootPath = checkRootFilePath(rootPath);
			// Targets root/tag, the directory whose children are the per-day folders that
			// getLogFilePath creates.
			rootPath += this.getName();

			DeleteHistoryLog deleteUtil = new DeleteHistoryLog(rootPath, day);
			deleteUtil.delete();
		}
		catch (Exception e)
		{
			// Failures are logged through logd, so they reach the log file when it is writable.
			this.logd("删除" + day + "天前的日志失败。", e);
		}
	}

	@Override
	public String getName()
	{
		return tag;
	}

	@Override
	public Output getOutput()
	{
		return mOutput;
	}

	@Override
	public boolean isDebug()
	{
		return debug;
	}

	@Override
	public boolean isWritable()
	{
		return isWritable;
	}

	@Override
	public void release()
	{
		// Only detaches handlers; the instance stays in loggerMap, so create with the same tag
		// still returns it.
		removeAllHandlers();
	}

    private void setWritable(boolean isWritable) {
        this.isWritable = isWritable;
    }

	@Override
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	@Override
	public void logd(String msg)
	{
		logi("DEBUG", msg, null);
	}

	@Override
	public void logd(String msg, Throwable th)
	{
		logi("DEBUG", msg, th);
	}

	@Override
	public void logi(String msg)
	{
		logi("INFO", msg, null);
	}

	@Override
	public void logi(String msg, Throwable th)
	{
		logi("INFO", msg, th);
	}

	@Override
	public void logw(String msg)
	{
		logi("WARN", msg, null);
	}

	@Override
	public void logw(String msg, Throwable th)
	{
		logi("WARN", msg, th);
	}

	@Override
	public void loge(String msg)
	{
		logi("ERROR", msg, null);
	}

	@Override
	public void loge(String msg, Throwable th)
	{
		logi("ERROR", msg, th);
	}

	private synchronized void logi(String level, String msg, Throwable th)
	{
		// Debug off also suppresses file logging.
		if (!debug)
		{
			return;
		}

		// The rollover runs before the write, so this line lands in the new day's file.
		if (isNextDay())
		{
			d("日志跨天了，新的日期是：" + strCurrentDay);
		}
		// isWritable is false after a failed handler setup, so lines then go to d instead of the
		// file.
		if (isWritable())
		{
			logger.info(getLogMessage(level, msg, th));
		}
		else
		{
			d(getLogMessage(level, msg, th));
		}
	}

	private static class LogFormatter extends Formatter
	{
		@Override
		public String format(LogRecord record)
		{
			// Each file line is "<time> <message>" ended by CRLF, with the time taken from
			// Utils.getSimpleTime.
			return "" + Utils.getSimpleTime() + " " + record.getMessage()
			        + "\r\n";
		}
	}

	private static class DeleteHistoryLog
	{
		/* 日志根目录 */
		private final File mRootFile;
		/* 清除多少天前的日志 */
		private final long mDays;

		DeleteHistoryLog(String path, int day)
		{
			// Counts below 1 become 1 day. The long cast keeps the product from overflowing int:
			// 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
			if (day <= 0)
			{
				day = 1;
			}
			mRootFile = new File(path);
			mDays = (long) day * 24 * 60 * 60 * 1000;
		}

		/**
		 * 获取当前时间
		 *
		 * @return yyyy-MM-dd
		 */
		private String getCurrentDate()
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			String strDate = f.format(new Date());
			return strDate;
		}

		private long getTime(String strDate)
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			try
			{
				Date sDate = f.parse(strDate);
				return sDate.getTime();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			// An unparsable name yields the current time, which gives a zero or negative age, so
			// that directory is never old enough to delete.
			return new Date().getTime();
		}

		public void delete()
		{
			if (!mRootFile.exists() || !mRootFile.isDirectory())
			{
				return;
			}
			File[] files = mRootFile.listFiles();
			if (files == null || files.length <= 0)
			{
				return;
			}
			String strDate = getCurrentDate();

			for (File file : files)
			{
				delete(file, strDate);
			}
		}

		private void delete(File file, String currentDate)
		{
			if (file.isDirectory())
			{
				// Directories are aged by parsing their own name as yyyy-MM-dd against today's
				// date; with day 2, a folder named three days before today is 3 days old and is
				// removed with its contents. Plain files met anywhere in the walk are deleted
				// whatever their age.
				if (getTime(currentDate) - getTime(file.getName()) >= this.mDays)
				{
					File[] files = file.listFiles();
					if (files != null && files.length > 0)
					{
						for (File subFile : files)
						{
							delete(subFile, currentDate);
						}
					}
					file.delete();
				}
			}
			else
			{
				file.delete();
			}
		}
	}

}
