package com.gartenex.android.core.util;

public class CallerMethodInfo {

	/**
	 * @return caller class name, method name and line number
	 */
	public static String getCallerMethodInfo() {
		String callerClassMethodName = Thread.currentThread()
				.getStackTrace()[4].getClassName()
				+ ".("
				+ Thread.currentThread().getStackTrace()[4].getMethodName()
				+ "):["
				+ Thread.currentThread().getStackTrace()[4].getLineNumber()
				+ "]";

		return callerClassMethodName;
	}
}
