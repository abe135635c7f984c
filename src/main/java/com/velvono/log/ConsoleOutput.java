package com.velvono.log;

/**
 * 输出到控制台的日志实现类。
 */
public class ConsoleOutput implements Output {
	/**
	 * 日志信息的输出实现。仅输出到控制台。
	 * @param tag   日志关键字。
	 * @param msg   日志信息。
	 * @param t     异常信息。
	 * @param level 日志级别。
	 */
	@Override
	public void log(String tag, String msg, Throwable t, char level) {
		// A leading line break is added only when the throwable text is non-empty, so plain
		// messages stay on one line.
		String exception = Utils.getThrowableMessage(t);
		if(!"".equals(exception)) {
			exception = "\r\n"+exception;
		}
		System.out.println(tag + "(" + level + ")：" + msg +exception );
	}

	@Override
	public String getRootFilePath() {
		return  "D:\\dz\\wjy\\dcb\\log\\";
	}
}
