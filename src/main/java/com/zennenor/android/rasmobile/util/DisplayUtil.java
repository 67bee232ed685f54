/*
 * Reports screen dimensions and converts dp to pixels through the application context. The context
 * is taken at class load and fetched again in each method while it is still null. Without a
 * context the size helpers return 0 or a (0, 0) point instead of failing. getShortestSide and
 * isLandscape build on getScreenWidth and getScreenHeight, which read display metrics, while
 * getRealScreenSize and getRawScreenSize query the default Display directly.
 */
package com.zennenor.android.rasmobile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.zennenor.android.rasmobile.MainApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtil {
	private static final String logTag = DisplayUtil.class.getSimpleName();	//class name
	private static Context context = null;
	/**
	 * Nothing in this class assigns these offsets, so getBaseOffsetX and getBaseOffsetY return 0.
	 */
	private static int baseOffsetX = 0;
	private static int baseOffsetY = 0;
	private static int defaultWidthDp = 48;
	private static int defaultHeightDp = 42;


	static {
		context = MainApp.getAppContext();
	}


	// 기기의 screen 너비를 반환한다.. 해상도로 확인해 온다.
	public static int getScreenWidth() {
		if (context == null) {
			context = MainApp.getAppContext();
		}

		return (context != null ? context.getResources().getDisplayMetrics().widthPixels : 0);
	}

	// 기기의 screen 높이를 반환한다.. 해상도로 확인해 온다.
	public static int getScreenHeight() {
		if (context == null) {
			context = MainApp.getAppContext();
		}

		return (context != null ? context.getResources().getDisplayMetrics().heightPixels : 0);
	}


	// DPI, DP 해상도를 이용해 픽셀 단위로 계산해 온다. 
	public static int dpToPixels2(float dp) {
		if (context == null) {
			context = MainApp.getAppContext();
		}

		// The cast truncates: at density 1.5, 15 dp gives 22.5, returned as 22, and 48 dp gives
		// 72.
		return (context != null ? (int)(context.getResources().getDisplayMetrics().density * dp) : 0);
	}

	// DPI, DP 해상도를 이용해 픽셀 단위로 계산해 온다. dpToPixels2 함수와 동일한 기능을 한다..
	public static int dpToPixels(float dp) {
		return dpToPixels2(dp);
	}

	// 실제 화면 크기를 얻어온다. (API 17 이상)
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point getRealScreenSize() {
		if (context == null) {
			context = MainApp.getAppContext();
		}
		if (context == null) {
			return new Point(0, 0);
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point realSize = new Point();

		// getRealSize reports the full display including the areas used by system decorations, so
		// it can exceed the getScreenWidth and getScreenHeight values.
		display.getRealSize(realSize);
		return realSize;
	}


	// 리플렉션으로 getRawWidth / getRawHeight 를 호출해 raw 화면 크기를 얻어온다.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Point getRawScreenSize() {
		if (context == null) {
			context = MainApp.getAppContext();
		}
		if (context == null) {
			return new Point(0, 0);
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rawWidth = 0;
		int rawHeight = 0;

		Method rawWidthMethod = null;
		Method rawHeightMethod = null;

		try {
			// If either method is missing, the exception is logged and both sizes stay 0.
			rawWidthMethod = Display.class.getMethod("getRawWidth");
			rawHeightMethod = Display.class.getMethod("getRawHeight");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if (rawWidthMethod != null && rawHeightMethod != null) {
			try {
				// If the call fails after the width is read, the width keeps its value and the
				// height stays 0.
				rawWidth = (Integer) rawWidthMethod.invoke(display);
				rawHeight = (Integer) rawHeightMethod.invoke(display);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return new Point(rawWidth, rawHeight);
	}


	// 더 짧은 길이 얻어오기
	public static int getShortestSide() {
		int height = getScreenHeight();
		int width = getScreenWidth();

		// When the sides are equal, the height is returned, which is the same number.
		return (width >= height ? height : width);
	}


	public static int getBaseOffsetX() {
		return baseOffsetX;
	}


	public static int getBaseOffsetY() {
		return baseOffsetY;
	}


	// 높이가 너비보다 크면 true 를 반환한다.
	public static boolean isLandscape() {
		// True when the metrics are taller than they are wide; a square screen gives false.
		if (getScreenHeight() > getScreenWidth()) {
			return true;
		} else {
			return false;
		}
	}
}
