package com.zennenor.android.rasmobile.util;

import android.content.Context;

import com.zennenor.android.rasmobile.MainApp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class StringUtil {
    private static final String logTag = StringUtil.class.getSimpleName();	//class name  
	private static Context context = null;

	static {
		context = MainApp.getAppContext(); 			
	}
	
	
	// string 리소스의 값이 들어있는 string 부분을 얻어와 return 해준다. 즉 locale 별 string 값을 뽑아서 쓸수 있다!
	public static String getString(int resourceId) {
		String resourceStr = null;

		ensureContext();

		if (context != null) {
			resourceStr = context.getString(resourceId);
		}
		
		return resourceStr;
	}

	// Formats the string resource with the given arguments, like Context.getString. Null without a
	// context.
	public static String getString(int resourceId, Object... formatArgs) {
		String resourceStr = null;

		ensureContext();

		if (context != null) {
			resourceStr = context.getString(resourceId, formatArgs);
		}

		return resourceStr;
	}


	// 바이트형 값들에서 스트링만 뽑아내는 역할!
	public static String bytesToString(byte[] bytes, boolean trim) {
		String encoding = null;
		
		// With trim, bytes are decoded as UTF-8 up to the first zero byte. Otherwise all bytes,
		// zeros included, use the code page charset.
		if (!trim) {
			encoding = CodePageUtil.currentCodePage().toWindowsDefaultCharSetString();
		} else {
			encoding = "UTF-8";
		}
		
		try {
			// trim 이면 첫 번째 0 바이트 앞까지만 문자열로 변환한다.
			if (trim) {
				int length = bytes.length;			//bytes 배열의 길이를 얻어온다.
				int i;
				
				// With no zero byte the whole array is kept. {0x41, 0x42, 0, 0x43} gives "AB".
				for (i = 0; i < length; i++) {
					if (bytes[i] == 0) {
						break;
					}
				}
				
				if (i == 0) {
					return "";
				}
				
				// 0 바이트 앞까지 복사한다.
				byte[] realBytes = Arrays.copyOf(bytes, i);	// 복사할 원본, 복사할 길이
				return new String(realBytes, encoding);
			
			} else {
				return new String(bytes, encoding); 
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to the platform default charset.
			return new String(bytes);
		} catch (NullPointerException e) {	// bytes 배열이 null 일때 예외처리
			e.printStackTrace();
			// A null array yields an empty string in either branch.
			return new String();
		}
	}
	
	
	private static void ensureContext() {
		if (context == null) {
			context = MainApp.getAppContext();
		}
	}
}
