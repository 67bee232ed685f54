/*
 * Holds two image marks side by side, listen then talk, each hidden until setListening or
 * setTalking shows it. A tap on a visible mark only forwards its command to the PtzControlListener
 * with a null argument. The mark stays shown until the caller changes its state. The constructor
 * ends with reset, so a new indicator shows nothing.
 */
package com.zennenor.android.rasmobile.activity.livecontrol;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.common.PtzControlListener;

/**
 * Listen and talk marks shown over the video while audio is on. Tapping a mark turns that
 * direction off (11213121 listen, 11213122 talk).
 */
public class AudioIndicator
	extends LinearLayout
{
	private static final String TAG = AudioIndicator.class.getSimpleName();

	private ImageView listenView = null;
	private ImageView talkView = null;

	public AudioIndicator(Context context, final PtzControlListener listener)
	{
		super(context);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(Color.TRANSPARENT);

		this.listenView = new ImageView(context);
		this.listenView.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
		this.listenView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With a null listener a tap does nothing.
				if (listener != null)
				{
					listener.onControlCommand(11213121, null);
				}
			}
		});
		this.addView(this.listenView);

		this.talkView = new ImageView(context);
		this.talkView.setImageResource(android.R.drawable.ic_btn_speak_now);
		this.talkView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onControlCommand(11213122, null);
				}
			}
		});
		this.addView(this.talkView);

		// Both marks start GONE rather than INVISIBLE, so hidden marks take no room in the row.
		this.reset();
	}

	public void setListening(boolean listening)
	{
		this.listenView.setVisibility(listening ? View.VISIBLE : View.GONE);
	}

	public void setTalking(boolean talking)
	{
		this.talkView.setVisibility(talking ? View.VISIBLE : View.GONE);
	}

	public void reset()
	{
		this.setListening(false);
		this.setTalking(false);
	}
}
