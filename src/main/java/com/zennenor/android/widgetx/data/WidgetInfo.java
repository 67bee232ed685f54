/*
 * Holds one widget's chosen site and camera and formats timestamps for display. A new instance
 * carries only its id. Its other fields start empty or zero, with a default RDateTime and
 * imageUpdated false, until the setters fill them from stored preferences or from the camera
 * picker.
 */
package com.zennenor.android.widgetx.data;

import android.content.Context;
import android.text.format.DateFormat;

import com.zennenor.android.rasmobile.util.DateTimeFormatter;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.util.DateConverter;

import java.util.Date;
import java.util.Locale;

public class WidgetInfo
{
	private int widgetId = 0;
	private String siteName = "";
	private String cameraTitle = "";
	private int cameraCount = 0;
	private int selectedCamera = 0;
	private int cameraStatus = 0;
	private RDateTime dateTime = new RDateTime();
	private boolean imageUpdated = false;
	
	public WidgetInfo(int id)
	{
		this.widgetId = id;
	}

	/**
	 * Non-positive millis give an empty string. Otherwise the result is the context's date format,
	 * a space, then the time from DateTimeFormatter in the 12- or 24-hour form it reports.
	 */
	public static String formatDateTime(Context context, long millis)
	{
		String formattedDate = "";
		if (millis > 0)
		{
			String time = DateTimeFormatter.getInstance().formatDate(millis, DateTimeFormatter.getInstance().is24HourFormat());
			Date date = new Date(millis);
			formattedDate = DateFormat.getDateFormat(context).format(date) + " " + time;
		}
		return formattedDate;
	}

	public static String formatDateTime(Context context, RDateTime dateTime)
	{
		String formattedDate = "";

		// An invalid RDateTime yields an empty string without conversion. A valid one goes through
		// DateConverter.toMillis, so one that converts to 0 or less also yields an empty string.
		if(dateTime.isValid())
		{
			formattedDate = formatDateTime(context, DateConverter.toMillis(dateTime));
		}
		return formattedDate;
	}

	public int getWidgetId()
	{
		return widgetId;
	}

	public void setDateTime(RDateTime dateTime)
	{
		this.dateTime = dateTime;
	}

	public void setSiteName(String siteName)
	{
		this.siteName = siteName;
	}

	public void setImageUpdated(boolean updated)
	{
		this.imageUpdated = updated;
	}

	public void setCameraCount(int count)
	{
		this.cameraCount = count;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public void setCameraTitle(String cameraTitle)
	{
		this.cameraTitle = cameraTitle;
	}

	public void setSelectedCamera(int cameraId)
	{
		this.selectedCamera = cameraId;
	}

	public int getCameraCount()
	{
		return cameraCount;
	}

	public void setCameraStatus( int cameraStatus )
	{
		this.cameraStatus = cameraStatus;
	}
	
	public int getSelectedCamera()
	{
		return selectedCamera;
	}

	public String getCameraTitle()
	{
		return cameraTitle;
	}
	
	public int getCameraStatus()
	{
		return cameraStatus;
	}

	public final RDateTime getDateTime()
	{
		return dateTime;
	}

	public boolean isImageUpdated()
	{
		return imageUpdated;
	}

	@Override
	public String toString()
	{
		// Shows only the id and the selected camera, for example [7] camera = 2.
		String text = String.format(Locale.getDefault(), "[%d] camera = %d", widgetId, selectedCamera);
		return text;
	}
}
