/*
 * Owns one PtzButton and switches its touch handling between a ControlPanel (panel mode) and a
 * repeat listener for ids 11213311 to 11213318 (arrow mode). Taps report the view id, or 11213360
 * for a view with no id. A long press on one of those ids whose PtzCommandButton command is 0 to 7
 * sends REPEAT true, and the next release or cancel sends REPEAT false. pressable records the
 * current mode and touchEnabled gates both switches, so setTouchEnabled(true) must come before
 * enableTouch or restorePanelTouch can take effect.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zennenor.android.rasmobile.activity.common.MotionHandler;
import com.zennenor.android.rasmobile.activity.common.PtzControlListener;

@SuppressLint({ "ClickableViewAccessibility" })
public class PtzRepeatController {

	@SuppressWarnings("unused")
	private static final String TAG = PtzRepeatController.class.getSimpleName();
	
	private PtzControlListener listener = null;
	private PtzButton button = null;
	
	// Set by a qualifying long press and cleared by release or cancel; the touch listener ignores
	// events while it is false.
	private boolean repeating = false;

	private View.OnClickListener clickListener = null;
	private View.OnLongClickListener longClickListener = null;
	private View.OnTouchListener touchListener = null;
	
	private ControlPanel panel = null;
	
	// True in panel mode and false in arrow mode. It starts true, so the first
	// setTouchEnabled(true) enters panel mode.
	private boolean pressable = true;
	private boolean touchEnabled = false;
	
	private boolean moveEnabled   = false;
	private boolean zoomEnabled   = false;
	private boolean pagingEnabled = false;
	
	
	public PtzRepeatController(
			Context context, 
			PtzControlListener controlListener, 
			MotionHandler motionHandler
	) {
		listener = controlListener;
		
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* a click outside of any direction button is reported with its own command id */
				if(v.getId() == View.NO_ID) {
					// Both paths pass null arguments, unlike the repeat messages, which carry a
					// REPEAT flag.
					listener.onControlCommand(11213360, null);
				}
				else {
					listener.onControlCommand(v.getId(), null);
				}
			}
		};
		
		longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean handleLongClick = false;
				
				int id = v.getId();
				
				switch(id) {
				case 11213311:
				case 11213312:
				case 11213313:
				case 11213314:
				case 11213315:
				case 11213316:
				case 11213317:
				case 11213318:
					// Any view with one of these ids must be a PtzCommandButton or the cast throws
					// ClassCastException.
					PtzCommandButton ptzCommandButton = (PtzCommandButton)v;
					if(ptzCommandButton != null) {
						int pid = ptzCommandButton.getPtzCommand();
						// A command outside 0 to 7 leaves the long press unhandled, so the
						// framework may still report a click on release.
						if(pid >= 0 && pid <= 7) {
							handleLongClick = true;
							repeating = true;
							Bundle args = new Bundle();
							args.putBoolean("REPEAT", true);
							listener.onControlCommand(id, args);
						}
					}
					break;
				default:
					break;
				}
				
				return handleLongClick;
			}
		};
		
		touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(repeating) {
					int id = v.getId();
					switch(id) {
					case 11213311:
					case 11213312:
					case 11213313:
					case 11213314:
					case 11213315:
					case 11213316:
					case 11213317:
					case 11213318:
						if(event.getAction() == MotionEvent.ACTION_UP   ||
						   event.getAction() == MotionEvent.ACTION_CANCEL 
						) {
							repeating = false;
							
							Bundle args = new Bundle();
							args.putBoolean("REPEAT", false);
							listener.onControlCommand(id, args);
						}
						break;
					default:
						break;
					}					
				}
				
				// Returning false lets the button keep processing the event, which it needs in
				// order to detect clicks and long presses.
				return false;
			}
		};
		
		panel = new ControlPanel(context, motionHandler);
		// These options hold until the first restorePanelTouch, which replaces them with the move,
		// zoom and paging fields. Those fields default to false, so restoring before any setter
		// gives setOptions(true, false, false, false).
		panel.setOptions(true, true, true, false);
		
		
		button = new PtzButton(context);
		button.initialize();
		// Starts hidden; callers reveal it through setButtonVisibility.
		button.setVisibility(View.INVISIBLE);
		button.setOnClickListener(clickListener);
		button.setOnLongClickListener(longClickListener);
	}
	
	public void setButtonVisibility(int visibility) {
		button.setVisibility(visibility);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void enableTouch(boolean b) {
		// Does nothing unless touch was enabled first, leaving the mode and listener unchanged.
		if(touchEnabled) {
			pressable = false;
			button.setOnTouchListener(touchListener);
			button.switchToArrowMode(b);
		}
	}
	
	public boolean isTouchMode(){
		return !pressable;
	}
	
	public View getButton() {
		return button;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public void restorePanelTouch(boolean b) {
		if(touchEnabled) {
			pressable = true;
			
			// The option flags are re-read on every restore, so setter changes take effect only at
			// the next restore.
			panel.setOptions(true, moveEnabled, zoomEnabled, pagingEnabled);
			button.setOnTouchListener(panel);
			button.switchToPanelMode(b);
		}
	}
	
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
		
		// Reapplies the current mode with false as the switch argument. Disabling detaches the
		// touch listener but keeps pressable, so enabling again returns to the same mode.
		if(this.touchEnabled) {
			if(isPressable()) {
				restorePanelTouch(false);
			}
			else {
				enableTouch(false);				
			}
		}
		else { 
			button.setOnTouchListener(null);
		}
	}
	
	public boolean isPressable() {
		return pressable;
	}
	
	public void setMoveEnabled(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
	}
	
	public boolean isMoveEnabled() {
		return moveEnabled;
	}
	
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}
	
	public boolean isZoomEnabled() {
		return zoomEnabled;
	}
	
	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

}
