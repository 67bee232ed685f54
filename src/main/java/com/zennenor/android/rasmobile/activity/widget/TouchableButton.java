/*
 * A left image and a right text in one row that report press and release to an
 * OnTouchableButtonListener, showing a custom touched drawable state while held. onTouchEvent sets
 * the touched flag on down and clears it on up or cancel. setTouched then refreshes the container
 * and both children, each of which adds state_touched through an onCreateDrawableState override
 * that reads the same flag. Without a listener, touches are not consumed.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class TouchableButton extends RelativeLayout {
	private static final String TAG = TouchableButton.class.getSimpleName();

	/**
	 * A one-element state set merged into the drawable state while touched, so selectors can style
	 * views through the state_touched attribute.
	 */
	private static final int[] TOUCHED_STATE_SET = {R.attr.state_touched};

	private OnTouchableButtonListener touchListener = null;

	private ImageView imageView;
	private TextView textView;
	
	/**
	 * Shared by this view and both anonymous children, and changed only through setTouched, so all
	 * three refresh together.
	 */
	private boolean touched = false;

	public TouchableButton(final Context context) {
		super(context);
		
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageViewParams.addRule(RelativeLayout.ALIGN_LEFT);
		imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		imageView = new ImageView(context) {
    		@Override
    		public int[] onCreateDrawableState(int extraSpace) {
    			final int[] drawableState;
    			if (touched) {
    				// One extra slot is reserved first because mergeDrawableStates writes into the
    				// unused tail of the array that super returns.
    				drawableState = super.onCreateDrawableState(extraSpace+1);
    				mergeDrawableStates(drawableState, TOUCHED_STATE_SET);
    			} else {
    				drawableState = super.onCreateDrawableState(extraSpace);
    			}
    			return drawableState;
    		}
		};
		imageView.setId(50);
		imageView.setLayoutParams(imageViewParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(imageViewParams);
		addView(imageView);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The text sits to the right of the image (id 50) and reaches the parent's right edge;
		// setMaxWidth caps it at 100dp.
		params.addRule(RelativeLayout.RIGHT_OF, 50);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		textView = new TextView(context) {
    		@Override
    		public int[] onCreateDrawableState(int extraSpace) {
    			final int[] drawableState;
    			if (touched) {
    				drawableState = super.onCreateDrawableState(extraSpace+1);
    				mergeDrawableStates(drawableState, TOUCHED_STATE_SET);
    			} else {
    				drawableState = super.onCreateDrawableState(extraSpace);
    			}
    			return drawableState;
    		}
		};
		textView.setTypeface(FontStyles.getTypeface(0));
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine();
		textView.setLayoutParams(params);
		textView.setMaxWidth(DisplayUtil.dpToPixels2(100f));
		addView(textView);
	}

	public final ImageView getImageView() {
		return imageView;
	}

	public final TextView getTextView() {
		return textView;
	}
	
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (touched) {
            drawableState = super.onCreateDrawableState(extraSpace+1);
            mergeDrawableStates(drawableState, TOUCHED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
    
	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		return super.onInterceptHoverEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		// Events are consumed only when a listener is set; consuming ACTION_DOWN is what keeps the
		// rest of the gesture, including the up or cancel, coming to this view.
		if (touchListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setTouched(true);
				touchListener.onPressed();
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
			// Cancel is handled like up so the touched look is cleared and onReleased still fires
			// when a parent takes over the gesture.
			case MotionEvent.ACTION_CANCEL:
				setTouched(false);
				touchListener.onReleased();
				handled = true;
				break;
			}
		}
		
		return handled;
	}

	/**
	 * TouchableButton provides its own listener, so don't use this version of setOnTouchListener.
	 * 
	 * Only 2 methods are provided, onPressed and onReleased.
	 * onPressed will be called on ACTION_DOWN in onTouchEvent,
	 * onReleased will be called on ACTION_UP and ACTION_CANCEL in onTouchEvent. 
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
	}

	public void setOnTouchableButtonListener(OnTouchableButtonListener listener) {
		this.touchListener = listener;
	}
    
    public void setTouched(boolean touched) {
    	// Skips the refresh when the state is unchanged. The children are refreshed explicitly
    	// because their override reads the flag only when their own state is rebuilt.
    	if (this.touched != touched) {
	    	this.touched = touched;
	    	refreshDrawableState();
	    	textView.refreshDrawableState();
	    	imageView.refreshDrawableState();
    	}
    }
    
	public static interface OnTouchableButtonListener {
		public void onPressed();
		public void onReleased();
	}
	
}
