/*
 * An ImageButton that darkens its image with a color filter while a finger is down. It also
 * remembers the last drawable given to setImageDrawable so that setEnabled(true) can show it
 * again.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class ColorFilterImageButton extends ImageButton {
	
	private Drawable disabledDrawable;
	private Drawable enabledDrawable;
	
	private float xOffset = 0f;
	private float yOffset = 0f;

	public ColorFilterImageButton(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		
		// Shading is applied only on API level 8 (FROYO) and later, and only while the button is
		// enabled. Other actions, such as MOVE, leave the filter unchanged.
		if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
			if (this.isEnabled()) {
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					setColorFilter(0xAA111111);	
				} else if (MotionEvent.ACTION_UP == event.getAction() ||
						MotionEvent.ACTION_CANCEL == event.getAction()) {
					setColorFilter(0x00000000);
				}
			}
		}

		// The result of super is ignored, so the parent always sees the event as consumed.
		super.dispatchTouchEvent(event);

		return true;
	}
	
	public float getXOffset(){
		return xOffset;
	}
	
	public float getYOffset(){
		return yOffset;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if(enabled){
			if(enabledDrawable != null){
				super.setImageDrawable(enabledDrawable);
			}
		} else{
			if(disabledDrawable != null){
				super.setImageDrawable(disabledDrawable);
			}
		}
		super.setEnabled(enabled);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// The drawable is recorded here so that setEnabled(true) can restore it after a disabled
		// image was shown.
		enabledDrawable = drawable;
		super.setImageDrawable(drawable);
	}
}
