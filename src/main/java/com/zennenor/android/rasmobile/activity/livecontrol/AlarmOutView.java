package com.zennenor.android.rasmobile.activity.livecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tbeye.android.tbmobile.R;

/**
 * Check list of the device's alarm outputs, with a beep switch below when the device has one.
 * Each change is reported at once through the callback.
 */
@SuppressLint("ViewConstructor")
public class AlarmOutView
	extends ScrollView
{
	private static final String TAG = AlarmOutView.class.getSimpleName();

	public interface Callback
	{
		public void onAlarmChanged(int alarm, boolean isChecked);
		public void onBeepChanged(boolean isChecked);
	}

	/**
	 * @param alarmList	alarm output numbers, or null when alarm out is not supported
	 * @param checked	state of each alarm output, indexed by its number
	 */
	public AlarmOutView(Context context, int[] alarmList, final boolean[] checked, boolean beepSupported, final Callback callback)
	{
		super(context);

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		this.addView(list);

		if (alarmList != null)
		{
			for (final int alarm : alarmList)
			{
				CheckBox box = new CheckBox(context);
				// Outputs are numbered from 1 on screen, e.g. output 0 is "Alarm Out 1".
				box.setText(context.getString(R.string.RS_ALARM_OUT) + " " + (alarm + 1));
				box.setChecked(checked != null && checked[alarm]);
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (checked != null)
						{
							checked[alarm] = isChecked;
						}
						if (callback != null)
						{
							callback.onAlarmChanged(alarm, isChecked);
						}
					}
				});
				list.addView(box);
			}
		}

		if (beepSupported)
		{
			CheckBox beep = new CheckBox(context);
			beep.setText("Beep");
			beep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (callback != null)
					{
						callback.onBeepChanged(isChecked);
					}
				}
			});
			list.addView(beep);
		}
	}
}
