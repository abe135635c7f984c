/*
 * Sink for JLogger's level calls and source of its log root directory.
 */
package com.velvono.log;

public interface Output
{

	public abstract String getRootFilePath();

	public abstract void log(String tag, String msg, Throwable th, char level);

}
