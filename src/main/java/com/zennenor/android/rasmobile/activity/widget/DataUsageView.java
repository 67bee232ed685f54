/*
 * Shows a single right-aligned line of received-data text that a background thread refreshes once
 * a second. Each pass asks the DataUsageProvider delegate for a byte count and formats it with a
 * binary unit. Depending on DebugFlags, it can add the ratio and a connection-type name. The text
 * is handed to the UI thread with post. startUpdating and stopUpdating drive the loop through the
 * running flag and the updateThread field. setVisibility pauses the loop when the view is hidden
 * and restarts it when the view is shown again.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.tbeye.android.tbmobile.R;

import java.util.Locale;

public class DataUsageView extends FrameLayout {
	
	private TextView valueView = null;
	/**
	 * Built once in the constructor from a string resource and placed before every non-empty byte
	 * reading.
	 */
	private String prefix = "";

	private DataUsageView.DataUsageProvider delegate = null;
	
	private boolean resumeOnShow = false;
	private boolean running = false;
	/**
	 * The loop compares this field with its own thread, so only the most recently started thread
	 * keeps running.
	 */
	private volatile Thread updateThread = null;

	public interface DataUsageProvider {
		public long getTotalBytes();
		public float getRatio();
		public int getConnectionType();
	}
	
	public DataUsageView(Context context) {
		super(context);

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();

		this.prefix = res.getString(R.string.RS_RECEIVED_DATA) + " : ";
		
		valueView = new TextView(context);
		valueView.setTypeface(FontStyles.getTypeface(0));
		valueView.setSingleLine();
		valueView.setBackgroundColor(Color.TRANSPARENT);
		valueView.setTextColor(Color.WHITE);
		valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The text view is as wide as the screen and 20 dp tall, with its text pushed to the
		// right.
		FrameLayout.LayoutParams params0 = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidth(), DisplayUtil.dpToPixels2(20));
		params0.gravity = Gravity.RIGHT | Gravity.CENTER;
		params0.setMargins((int)(2 * metrics.density), (int)(2 * metrics.density), (int)(2 * metrics.density), (int)(2 * metrics.density));
		addView(valueView, params0);
	}

	private String formatRatio( float ratio ){
		return  String.format(Locale.getDefault(), "(%.2f)", ratio);
	}

	private String connectionTypeName( int type ){
		// Any type outside 1 to 4 keeps this default label.
		String str = "Unkown";
		switch(type){
			case 1:	str = "TCP Direct External"; break;
			case 2:	str = "TCP Direct Internal"; break;
			case 3:	str = "UDP Hole Punching"; break;
			case 4:	str = "Relay"; break;
		}
		return str;
	}

	@SuppressLint("DefaultLocale")
	private String formatBytes( long totalBytes ){
		float bytes;
		String unit;
		// The comparisons are strict, so exactly 1024 bytes shows as 1024.0 in the byte unit. For
		// example, 1572864 bytes is over 1048576, so it shows as 1.5 with the megabyte unit.
		if(totalBytes > (1024 * 1024 * 1024)){
			bytes = totalBytes / (float)(1024 * 1024 * 1024);
			unit = StringUtil.getString( R.string.GIGA_BYTE);
		}else if(totalBytes > (1024 * 1024)){
			bytes = totalBytes / (float)(1024 * 1024);
			unit = StringUtil.getString( R.string.MEGA_BYTE);
		}else if(totalBytes > (1024)){
			bytes = totalBytes / (float)(1024);
			unit = StringUtil.getString( R.string.KILO_BYTE);
		}else{
			bytes = totalBytes;
			unit = StringUtil.getString( R.string.BYTE);
		}

		String str = "";
		// A count of zero or less gives an empty string, so no prefix or number is shown.
		if(bytes > 0){
			str = prefix + String.format("%.1f%s", bytes, unit);
		}
		return str;
	}

	/**
	 * Each call starts a new thread. The loop sets running itself and ends within about a second
	 * after stopUpdating clears it or a later call starts another thread.
	 */
	public void startUpdating(){
		Thread thdUpdate = new Thread(){
			@Override
			public void run() {
				// The flag is set inside the new thread, so running can still read false for a
				// moment after startUpdating returns.
				running = true;

				while(running && updateThread == this){
					if(delegate != null){
						StringBuilder message = new StringBuilder();
						message.append( formatBytes( delegate.getTotalBytes() ));
						if (DebugFlags.showDataRatio) {
							message.append( formatRatio( delegate.getRatio() ));
						}
						if( DebugFlags.showConnectionType ) {
							message.append( " " );
							message.append( connectionTypeName(delegate.getConnectionType()));
						}
						final String text = message.toString();

						// Empty text skips the post, so the label keeps showing whatever it showed
						// last.
						if (0 < text.length()) {
							// The TextView is updated through post so that the change runs on the
							// view's UI thread rather than on this worker thread.
							post(new Runnable() {
								public void run() {
									valueView.setText(text);
								}
							});
						}
					}
					try {
						// An interrupt only cuts the sleep short. The loop then checks running and
						// updateThread again.
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		updateThread = thdUpdate;
		thdUpdate.setPriority(Thread.MIN_PRIORITY);
		thdUpdate.start();
	}
	
	public void stopUpdating(){
		// Only clears the flag. The thread notices on its next check, so a value can still be
		// posted after this call.
		running = false;
	}
	
	public void setDataUsageUpdateDelegate(DataUsageProvider delegate){
		this.delegate = delegate;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE){
			// Restarts only when the loop was running at the moment the view was last hidden.
			if(resumeOnShow && !running){
				startUpdating();
			}
		} else {
			// Records whether the loop was active so that the next VISIBLE call knows whether to
			// restart it. Hiding an idle view stores false.
			resumeOnShow = running;
			if(resumeOnShow){
				stopUpdating();
			}
		}
	}
}
