/*
 * Answers questions about the running device: its Android API level, screen size class, tablet
 * flag, display name and OpenGL ES support. Version checks compare the SDK_INT value cached in
 * SdkLevel against Build.VERSION_CODES constants. The "Supported", "Device" and "Capable" methods
 * pass those answers through unchanged. The screen layout and the GL check read the application
 * context that the static block stores when the class loads.
 */
package com.zennenor.android.rasmobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.zennenor.android.rasmobile.MainApp;
import com.tbeye.android.tbmobile.R;

// 현재 api 버전 확인 클래스
public class DeviceUtil {
	private static final String logTag = DeviceUtil.class.getSimpleName();

	public static class SdkLevel {
		/**
		 * Captured once at class load; the value does not change while the process runs.
		 */
		public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	}


	public static class ScreenLayout {
		/**
		 * As a nested holder, this is evaluated on first use, after the outer class has stored
		 * context. The value is the screen size bucket, where 3 is large and 4 is extra-large.
		 */
		public static final int screenLayoutSize = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) & 0x0000000F);
	}
	
	private static Context context = null;
	
	static {
		// Taken once here; ScreenLayout and supportsOpenGlEs2 read this field instead of asking
		// MainApp again.
		context = MainApp.getAppContext();
	}

	public static boolean isHoneycombSizedScreen() {
		boolean isHoneycombSized = false;

		if (SdkLevel.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			// Large (3) and extra-large (4) layouts count; below Honeycomb the method returns
			// false without reading the layout.
			isHoneycombSized = (ScreenLayout.screenLayoutSize >= 3 ? true : false);
		}

		return isHoneycombSized;
	}

	public static boolean isTablet() {
		// Read from a boolean resource, so the answer depends on which resource qualifiers supply
		// IS_TABLET for this screen.
		boolean isTablet = MainApp.getAppContext().getResources().getBoolean(R.bool.IS_TABLET);

		return isTablet;
	}


	public static String getDipDescription() {
		String dipDesc = MainApp.getAppContext().getResources().getString(R.string.DIP_DESCRIPSION);
		return dipDesc;
	}
	
	// 3.x
	public static boolean isHoneycombSeries() {
		return (SdkLevel.sdkVersion == Build.VERSION_CODES.HONEYCOMB ||
				SdkLevel.sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1 ||
				SdkLevel.sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR2);
	}
	
	
	// 3.0 & up
	public static boolean isHoneycombOrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.HONEYCOMB);
	}
	
	
	// 3.1 & up
	public static boolean isHoneycombMr1OrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1);
	}
	
	
	// 3.2 & up
	public static boolean isHoneycombMr2OrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2);
	}
	
	
	// 4.0 & up
	public static boolean isIceCreamSandwichOrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
	
	
	// 4.1 & up
	public static boolean isJellyBeanOrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN);
	}

	// 4.2 & up
	public static boolean isJellyBeanMr1OrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	}


	// 4.4 & up
	public static boolean isKitKatOrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.KITKAT);
	}


	public static boolean isLollipopOrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.LOLLIPOP);
	}


	public static boolean isMarshmallowOrLater() {
		return (SdkLevel.sdkVersion >= Build.VERSION_CODES.M);
	}


	public static class DeviceName {
		public static String getDeviceName() {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;

			// The prefix check is case-sensitive. With manufacturer "abc", model "abc X1" gives
			// "Abc X1", while model "Z9" gives "Abc Z9".
			if (model.startsWith(manufacturer)) {
				return capitalizeFirst(model);
			} else {
				return capitalizeFirst(manufacturer) + " " + model;
			}
		}


		private static String capitalizeFirst(String name) {
			char firstChar;

			// Null or empty names return "", so charAt is never called on an empty string.
			if (name == null || name.length() == 0) {
				return "";
			}

			firstChar = name.charAt(0);

			if (Character.isUpperCase(firstChar) == false) {
				return Character.toUpperCase(firstChar) + name.substring(1);
			} else {
				return name;
			}
		}
	}

	/**
	 * OPEN GL ES 2.0 이상을 지원하는지 확인한다.
	 */
	public static boolean supportsOpenGlEs2()
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0, and a
		// 3.0 device (0x30000) also passes.
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}


	/**
	 * aka 3.2; aka 13; aka MR2
	 */
	public static boolean isHoneycombMr2Supported() {
		return isHoneycombMr2OrLater();
	}

	/**
	 * aka 4.2; aka 17; aka JB_MR1
	 */
	public static boolean isJellyBeanMr1Supported() {
		return isJellyBeanMr1OrLater();
	}

	/**
	 * aka 4.0; aka 14;
	 */
	public static boolean isIceCreamSandwichSupported() {
		return isIceCreamSandwichOrLater();
	}

	/**
	 * aka 4.4; aka 19;
	 */
	public static boolean isKitKatSupported() {
		return isKitKatOrLater();
	}


	/**
	 * aka 3.0; aka 11;
	 */
	public static boolean isHoneycombSupported() {
		return isHoneycombOrLater();
	}

	/**
	 * aka 4.0; aka 14; aka ICS
	 */
	public static boolean isIceCreamSandwichDevice() {
		return isIceCreamSandwichOrLater();
	}


	/**
	 * OPEN GL ES 2.0 support
	 */
	public static boolean isOpenGlEs2Capable() {
		return supportsOpenGlEs2();
	}


	/**
	 * 현재는 항상 false 를 반환한다.
	 */
	public static boolean isJellyBeanBlocked()
	{
		// 일단 비활성
		if (isJellyBeanOrLater())
		{
		}
		return false;
	}
}
