/*
 * Shows the image for a key's button id over the video. showKey sets the image and shows the view,
 * and a one-shot key also schedules hideRunnable to hide it after 500 ms. clearKey hides it at
 * once. Both calls cancel any pending hide first, so an old timer never hides a newer key.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.tbeye.android.tbmobile.R;

/**
 * Shows which PTZ or lens key is being sent, in the middle of the video. A one-shot key shows
 * briefly; a held key shows until clearKey.
 */
public class PlaybackMenu extends ImageView {
	private static final String TAG = PlaybackMenu.class.getSimpleName();

	/**
	 * One shared instance, so removeCallbacks can find and cancel it; a new runnable for each key
	 * could never be removed.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public PlaybackMenu(final Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		// Starts hidden until the first showKey.
		setVisibility(View.GONE);
	}

	public void showKey(final int buttonId, final boolean oneShot) {
		// Without this, a held key shown within 500 ms of a one-shot key would vanish when the
		// older timer fired.
		removeCallbacks(hideRunnable);
		setImageResource(imageOf(buttonId));
		setVisibility(View.VISIBLE);
		if (oneShot) {
			postDelayed(hideRunnable, 500);
		}
	}

	public void clearKey() {
		removeCallbacks(hideRunnable);
		setVisibility(View.GONE);
	}

	/**
	 * Any id not listed, including every direction key, falls back to the arrow image, so an
	 * unknown id still shows a picture.
	 */
	private static int imageOf(final int buttonId) {
		switch (buttonId) {
		case 11213331: return R.drawable.mint_p_ptz_zoom_in;
		case 11213332: return R.drawable.mint_p_ptz_zoom_out;
		case 11213333: return R.drawable.mint_p_ptz_focus_in;
		case 11213334: return R.drawable.mint_p_ptz_focus_out;
		case 11213335: return R.drawable.mint_p_ptz_iris_close;
		case 11213336: return R.drawable.mint_p_ptz_iris_open;
		// Falls through, so both ids share the autofocus image.
		case 11213337:
		case 11213338: return R.drawable.mint_p_ptz_autofocus;
		// direction keys 11213311..11213319
		default:       return R.drawable.mint_p_ptz_8arrow;
		}
	}
}
