/*
 * Builds the PTZ button strip, sizes its buttons from the screen, and turns long presses on the
 * zoom, focus and iris buttons into start and stop messages for a repeating command. A long press
 * sets the shared touching flag and sends the button id with REPEAT true to the toolbar's
 * selection listener. The first ACTION_UP or ACTION_CANCEL seen afterwards on a mapped button
 * clears the flag and sends REPEAT false. The setXVisible methods enable and show, or disable and
 * remove, single buttons, and the getters look buttons up by the ids used at construction.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zennenor.android.rasmobile.activity.common.PtzControlListener;
import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class PtzPanel extends ButtonToolbar implements View.OnLongClickListener, View.OnTouchListener {
	
	private static final String TAG = PtzPanel.class.getSimpleName();
	
	/**
	 * Set by onLongClick and cleared by onTouch. One flag covers all repeat buttons, so onTouch
	 * ignores events until a long press has started a repeat.
	 */
	boolean touching = false;

	public PtzPanel(Context context) {
		super(context);

		addGroupedButton(11213310, 		R.drawable.mint_p_ptz_8arrow, 	true,  	0);
		addGroupedButton(11213330, 		R.drawable.mint_p_ptz_preset, 	false, 	1);
		addGroupedButton(11213331, 		R.drawable.mint_p_ptz_zoom_in, 	false, 	2);
		addGroupedButton(11213332, 		R.drawable.mint_p_ptz_zoom_out, 	false, 	2);
		addGroupedButton(11213333, 		R.drawable.mint_p_ptz_focus_in, 	false, 	3);
		addGroupedButton(11213334, 		R.drawable.mint_p_ptz_focus_out, 	false, 	3);
		addGroupedButton(11213335, 		R.drawable.mint_p_ptz_iris_close, false, 	4);
		addGroupedButton(11213336, 		R.drawable.mint_p_ptz_iris_open, 	false, 	4);
		addGroupedButton(11213337, 		R.drawable.mint_p_ptz_autofocus, 	false, 	5);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Takes the width in landscape and the height otherwise; m is passed as the padding
		// argument to calcButtonWidth.
		int w = DisplayUtil.isLandscape() ? DisplayUtil.getScreenWidth() : DisplayUtil.getScreenHeight();
		int m = (int)(10 * metrics.density);
		// The count is read after all nine buttons are added, so adding another button changes
		// every button's width.
		int bw = calcButtonWidth(w, getBtnList().size(), m);
		int h = (int)(48 * metrics.density);
		int p = (int)(10 * metrics.density);
		layoutButtons(bw, h, p);

		setBackgroundResource(R.drawable.live_p_submenubback);
		
		/* direction, preset and auto focus buttons do not repeat */
		for(ToolbarButton button : getBtnList()) {
			int id = button.getId();
			if(id == 11213310 || 
			   id == 11213330 || 
			   id == 11213337
			) {
				continue;
			}
			else {
				// Only the zoom, focus and iris buttons reach this branch. They may take focus but
				// not in touch mode, so a tap acts at once, and long click must be enabled for
				// onLongClick to be called.
				button.setFocusableInTouchMode(false);
				button.setFocusable(true);
				button.setLongClickable(true);
				button.setOnTouchListener(this);
				button.setOnLongClickListener(this);
			}
		}
	}
	
	/**
	 * Disabling as well as hiding keeps a GONE button from reacting, and GONE also removes its
	 * space from the layout.
	 */
	public void setDirectionVisible(boolean visible) {
		setButtonEnabled(11213310, visible);
		setButtonVisibility(11213310, visible ? View.VISIBLE : View.GONE);
	}
	
	public void setPresetVisible(boolean visible) {
		setButtonEnabled(11213330,    visible);
		setButtonVisibility(11213330,    visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Uses the toolbar's own width split only when it leaves more than 64dp per button; otherwise
	 * every button is fixed at 64dp. Example at density 2, count 9, padding 20: limit is 128 and
	 * the threshold is 128*9+40 = 1192, so 1920 px defers to the superclass while 1080 px yields
	 * 128. A width exactly at the threshold also gets the limit.
	 */
	@Override
	protected int calcButtonWidth(int totalWidth, int count, int padding) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int limit = (int)(64 * metrics.density);
		
		if(totalWidth > (limit * count) + (padding * 2)) {
			return super.calcButtonWidth(totalWidth, count, padding);
		}
		else {
			return limit;
		}
	};
	
	public void setZoomVisible(boolean visible) {
		setButtonEnabled(11213331,  visible);
		setButtonEnabled(11213332, visible);
		setButtonVisibility(11213331,  visible ? View.VISIBLE : View.GONE);
		setButtonVisibility(11213332, visible ? View.VISIBLE : View.GONE);
	}

	public void setFocusVisible(boolean visible) {
		setButtonEnabled(11213333,  visible);
		setButtonEnabled(11213334, visible);
		setButtonVisibility(11213333,  visible ? View.VISIBLE : View.GONE);
		setButtonVisibility(11213334, visible ? View.VISIBLE : View.GONE);
	}
	
	public void setIrisVisible(boolean visible) {
		setButtonEnabled(11213336,  visible);
		setButtonEnabled(11213335, visible);
		setButtonVisibility(11213336,  visible ? View.VISIBLE : View.GONE);
		setButtonVisibility(11213335, visible ? View.VISIBLE : View.GONE);
	}
	
	public void setAutoFocusVisible(boolean visible) {
		setButtonEnabled(11213337,  visible);
		setButtonVisibility(11213337,  visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Applies to every button, including ones hidden by the setXVisible methods, so enabling the
	 * toolbar also enables those.
	 */
	public void setToolbarEnabled(boolean enabled) {
		for(ToolbarButton button : getBtnList()) {
			button.setEnabled(enabled);
		}
	}
	
	public ToolbarButton getAutoFocusButton() { return getButton(11213337); }
	public ToolbarButton getDirectionButton() { return getButton(11213310); }
	public ToolbarButton getFocusInButton()   { return getButton(11213333); }
	public ToolbarButton getFocusOutButton()  { return getButton(11213334); }
	public ToolbarButton getIrisCloseButton() { return getButton(11213335); }
	public ToolbarButton getIrisOpenButton()  { return getButton(11213336); }
	public ToolbarButton getPresetButton()    { return getButton(11213330); }
	public ToolbarButton getZoomInButton()    { return getButton(11213331); }
	public ToolbarButton getZoomOutButton()   { return getButton(11213332); }

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		int id = v.getId();
		// The command value only decides whether the press starts a repeat; the listener receives
		// the view id, not the command. Ids outside the switch keep 0 and fail the range check.
		int command = 0;
		switch(id) {
		case 11213331:  command = 11;  break;
		case 11213332:  command = 10;  break;
		case 11213333:  command = 12;  break;
		case 11213334:  command = 13;  break;
		case 11213335:  command = 14;  break;
		case 11213336:  command = 15;  break;
		default:
			break;
		}
		
		if(command >= 10 && command <= 19) {
			// Returning true marks the long press as consumed, so the framework does not also
			// deliver a click when the finger lifts. This is returned even when no listener is
			// set.
			handled = true;
			if(getOnToolbarSelectedListener() != null) {
				// The selection listener must implement PtzControlListener or this cast throws
				// ClassCastException.
				PtzControlListener listener = (PtzControlListener) getOnToolbarSelectedListener();
				if(listener != null) {
					touching = true;
					Bundle args = new Bundle();
					args.putBoolean("REPEAT", true);
					listener.onControlCommand(id, args);
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events before a long press, and after the release that ended it, are ignored.
		if(touching) {
			Log.v(TAG, "onTouch");
			int id = v.getId();
			int command = 0;
			switch(id) {
			case 11213331:  command = 11;  break;
			case 11213332:  command = 10;  break;
			case 11213333:  command = 12;  break;
			case 11213334:  command = 13;  break;
			case 11213335:  command = 14;  break;
			case 11213336:  command = 15;  break;
			default:
				break;
			}
			
			if(command >= 10 && command <= 19) {
				if(getOnToolbarSelectedListener() != null) {
					PtzControlListener listener = (PtzControlListener) getOnToolbarSelectedListener();
					if(listener != null) {
						// Only release or cancel ends the repeat; move events while the button is
						// held send nothing.
						if(event.getAction() == MotionEvent.ACTION_UP ||
								event.getAction() == MotionEvent.ACTION_CANCEL) {
							touching = false;
							Bundle args = new Bundle();
							args.putBoolean("REPEAT", false);
							listener.onControlCommand(id, args);
						}
					}
				}				
			}
		}
		// Returning false leaves the event to the button's own handling, which is what detects the
		// long press and clicks in the first place.
		return false;
	}
}
