/*
 * Stores each widget's WidgetInfo in its own SharedPreferences file, named from a fixed prefix
 * plus the widget id, with one key per PrefKey constant name. loadWidget and saveWidget read and
 * write the same seven keys, and clearWidget empties that widget's file.
 */
package com.zennenor.android.widgetx.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennenor.android.redx.util.DateConverter;

class WidgetPreferences
{
	/**
	 * The constant names are the stored key strings, so renaming a constant leaves existing values
	 * unread.
	 */
	private enum PrefKey 
	{siteName, selectedCamera, cameraTitle, cameraStatus, cameraCount, dateTime, imageUpdated}
	
	public static WidgetInfo loadWidget(Context context, int widgetId)
	{
		WidgetInfo info = null;
		
		SharedPreferences prefs = context.getSharedPreferences(prefsName(widgetId), Context.MODE_PRIVATE);
		if (prefs != null)
		{
			String siteName = prefs.getString(PrefKey.siteName.name(), null);
			// A missing siteName key means there is no record, so null is returned even if other
			// keys exist; other absent keys fall back to 0, empty or false.
			if(siteName != null)
			{
				info = new WidgetInfo(widgetId);
				info.setSiteName(siteName);
				info.setSelectedCamera(prefs.getInt(PrefKey.selectedCamera.name(), 0));
				info.setCameraTitle(prefs.getString(PrefKey.cameraTitle.name(), ""));
				info.setCameraStatus(prefs.getInt(PrefKey.cameraStatus.name(), 0));
				info.setCameraCount(prefs.getInt(PrefKey.cameraCount.name(), 0));
				// A missing dateTime is read as 0 millis before conversion.
				info.setDateTime(DateConverter.fromMillis(prefs.getLong(PrefKey.dateTime.name(), 0)));
				info.setImageUpdated(prefs.getBoolean(PrefKey.imageUpdated.name(), false));
			}
		}
		return info;
	}

	private static final String prefsName(int widgetId)
	{
		return "RASPlus_Android_Widget" + widgetId;
	}

	public static void saveWidget(Context context, WidgetInfo widgetInfo)
	{
		SharedPreferences prefs = context.getSharedPreferences(prefsName(widgetInfo.getWidgetId()), Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PrefKey.siteName.name(), widgetInfo.getSiteName());
				editor.putInt(PrefKey.selectedCamera.name(), widgetInfo.getSelectedCamera());
				editor.putString(PrefKey.cameraTitle.name(), widgetInfo.getCameraTitle());
				editor.putInt(PrefKey.cameraStatus.name(), widgetInfo.getCameraStatus());
				editor.putInt(PrefKey.cameraCount.name(), widgetInfo.getCameraCount());
				editor.putLong(PrefKey.dateTime.name(), DateConverter.toMillis(widgetInfo.getDateTime()));
				editor.putBoolean(PrefKey.imageUpdated.name(), widgetInfo.isImageUpdated());
				// commit writes synchronously, so the record is stored by the time saveWidget
				// returns.
				editor.commit();
			}
		}
	}

	public static void clearWidget(Context context, int widgetId) 
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName(widgetId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
		if (editor != null) 
        {
			editor.clear();
			editor.commit();
        }
	}
}
