/*
 * A logger that runs only when CoreConstants.IS_DEBUG is set and forwards to Android's Log methods
 * by reflection. Each message is prefixed with the calling class, method and line. If
 * android.util.Log cannot be loaded, or the reflective call fails, the exception is printed and
 * nothing is logged.
 */
package com.galtevel.core.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 로깅작업 관리 클래스
 * */

public class CLog {
	private static final String NAME = "Galtevel ";
	
	// 현재 실행중인 곳의 위치를 알려주는 곳에 사용한다.
	static final int depth = 4;

	public static void d() {
		if (CoreConstants.IS_DEBUG)
			callLogger("d", NAME, "");
	}

	public static void e() {
		if (CoreConstants.IS_DEBUG)
			callLogger("e", NAME, "");
	}

	public static void w() {
		if (CoreConstants.IS_DEBUG)
			callLogger("w", NAME, "");
	}

	public static void i() {
		if (CoreConstants.IS_DEBUG)
			callLogger("i", NAME, "");
	}

	/**
	 * msg + "" turns a null message into the text "null" rather than passing null on.
	 */
	public static void d(String TAG, String msg) {
		if (CoreConstants.IS_DEBUG)
			callLogger("d", NAME + "" + TAG, msg + "");
	}

	public static void e(String TAG, String msg) {
		if (CoreConstants.IS_DEBUG)
			callLogger("e", NAME + "" + TAG, msg + "");
	}

	public static void i(String TAG, String msg) {
		if (CoreConstants.IS_DEBUG)
			callLogger("i", NAME + "" + TAG, msg + "");
	}
	
	public static void w(String TAG, String msg) {
		if (CoreConstants.IS_DEBUG)
			callLogger("w", NAME + "" + TAG, msg + "");
	}

	/// LOGGER Methods
	public static void callLogger(String methodName, String tag, String msg) {
		// The frame at depth is counted from the top of this array, so the right caller is found
		// only when it goes through one public log method. Calling callLogger directly shifts the
		// reported location.
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();

		try {
			Class<?> loggerClass = Class.forName("android.util.Log");

			Method logMethod = loggerClass.getMethod(methodName, String.class, String.class);

			// Null receiver because Log's methods are static; with "d" this is Log.d(tag, trace +
			// msg).
			logMethod.invoke(null, tag, getTrace(ste) + msg);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public static String getTrace(StackTraceElement[] ste) {
		return "[" + getClassName(ste) + "]" + "[" + getMethodName(ste) + "][" + getLineNumber(ste) + "] ";
	}

	public static String getClassPackage(StackTraceElement[] ste) {
		return ste[depth].getClassName();
	}

	public static String getClassName(StackTraceElement[] ste) {
		// Splits on literal dots and keeps the last part, so a nested class still shows as
		// Outer$Inner.
		String[] temp = ste[depth].getClassName().split("\\.");
		return temp[temp.length - 1];
	}

	public static String getMethodName(StackTraceElement[] ste) {
		return ste[depth].getMethodName();
	}

	public static int getLineNumber(StackTraceElement[] ste) {
		return ste[depth].getLineNumber();
	}
}
