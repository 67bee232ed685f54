/*
 * Keeps the set of known widget ids in a shared preferences file and hands each widget's fields to
 * WidgetPreferences. Every instance method holds lock. loadWidget, getWidgetIds and hasWidget
 * first merge the stored ids into widgetIds rather than replacing it, and removeWidget is the only
 * way an id leaves the set.
 */
package com.zennenor.android.widgetx.data;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;
import java.util.TreeSet;

public class WidgetRepository
{
	private static final String TAG = WidgetRepository.class.getSimpleName();
	
	private static WidgetRepository instance = null;

	private enum IdKey
	{
		WidgetIDs
	}
	
	/**
	 * Ids only accumulate here between removals. getWidgetCount reports this set without
	 * reloading, so it counts only ids loaded or saved so far.
	 */
	private TreeSet<Integer> widgetIds = new TreeSet<Integer>();
	private final Object lock = new Object();

	private WidgetRepository()
	{}

	public static WidgetRepository getInstance()
	{
		if (instance == null) 
		{
			instance = new WidgetRepository();
		}
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void loadIds(Context context, Set<Integer> ids)
	{
		SharedPreferences prefs = context.getSharedPreferences("WidgetInfoRepository", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			TreeSet<String> set = new TreeSet<String>();
			// A missing key yields the empty default set; each stored string must parse as an int,
			// or parseInt throws NumberFormatException.
			for (String s : prefs.getStringSet(IdKey.WidgetIDs.name(), set))
			{
				ids.add(Integer.parseInt(s));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void saveIds(Context context, Set<Integer> ids)
	{
		SharedPreferences prefs = context.getSharedPreferences("WidgetInfoRepository", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				TreeSet<String> set = new TreeSet<String>();
				for(Integer id : ids)
				{
					set.add(Integer.toString(id));
				}
				editor.putStringSet(IdKey.WidgetIDs.name(), set);
				editor.commit();
			}
		}
	}

	public WidgetInfo loadWidget(Context context, int widgetId)
	{
		synchronized(lock)
		{
			loadIds(context, widgetIds);
			WidgetInfo info = WidgetPreferences.loadWidget(context, widgetId);
			// Reading a stored widget also records its id, so a record written without the id list
			// becomes known here.
			if(info != null)
			{
				widgetIds.add(widgetId);
				saveIds(context, widgetIds);
			}
			return info;
		}
	}

	public final Set<Integer> getWidgetIds(Context context, Set<Integer> ids)
	{
		synchronized(lock)
		{
			loadIds(context, widgetIds);
			ids.addAll(widgetIds);
			return ids;
		}
	}

	public void saveWidget(Context context, int widgetId, WidgetInfo info)
	{
		synchronized(lock)
		{
			widgetIds.add(widgetId);
			saveIds(context, widgetIds);
			WidgetPreferences.saveWidget(context, info);
		}
	}

	public int getWidgetCount()
	{
		synchronized(lock)
		{
			return widgetIds.size();
		}
	}

	public void removeWidget(Context context, int widgetId)
	{
		synchronized(lock)
		{
			// The id leaves memory and its preferences file before the list is rewritten; an id
			// that is not present still has its file cleared.
			widgetIds.remove(widgetId);
			WidgetPreferences.clearWidget(context, widgetId);
			saveIds(context, widgetIds);
		}
	}

	public boolean hasWidget(Context context, int widgetId)
	{
		synchronized(lock)
		{
			loadIds(context, widgetIds);
			return widgetIds.contains(widgetId);
		}
	}
}
