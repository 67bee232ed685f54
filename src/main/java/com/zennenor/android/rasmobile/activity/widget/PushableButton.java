/*
 * A FrameLayout button made of an image and an optional text label whose look changes on touch.
 * initChildViews creates all the children hidden: an image (id 8193) and a RelativeLayout (id
 * 8195) that holds a TextView (id 8194). It also registers the button as its own touch listener.
 * setPushableViewParams stores a ViewParams, sets the normal image, positions the image and text,
 * and makes them visible. After that, onTouch maps touch-down to -1 and touch-up or cancel to 1,
 * and applyState either swaps bitmaps or changes the image's color filter, and updates the text
 * color when hasText is set. The ViewParams object is held by reference. Changes to its image,
 * color or mode fields show at the next applyState, but its layout fields take effect only at the
 * next setPushableViewParams.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;

public class PushableButton extends FrameLayout implements View.OnTouchListener {

	public static class ViewParams {

		public static final int MODE_DEFAULT = 0;
		public static final int MODE_SHADING = 1;

		/**
		 * Defines the mode of the button. <p>
		 * 0 : image mode <p>
		 * 1 : shading filter mode <p>
		 */
		public int mode = MODE_DEFAULT;

		/**
		 * Defines the positon of the button. <p>
		 * 0 : horizontally center <p>
		 * 1 : text on left, image on right <p>
		 */
		public int position = 0;

		/**
		 * Defines whether the selected images are used while the pressed state is set
		 */
		public boolean hasPressedImage = false;
		
		/**
		 * Bitmap drawn in the normal state.
		 */
		public Bitmap normalImage = null;

		/**
		 * Bitmap drawn while touched down.
		 */
		public Bitmap pressedImage = null;
		
		/**
		 * Bitmap drawn in the normal state while the pressed state is set.
		 */
		public Bitmap selectedNormalImage = null;

		/**
		 * Bitmap drawn while touched down and the pressed state is set.
		 */
		public Bitmap selectedPressedImage = null;

		/**
		 * A fully transparent filter leaves the image unchanged, because
		 * ImageView.setColorFilter(int) draws the color SRC_ATOP.
		 */
		public int colorFilter = 0x00000000;
		public int pressedColorFilter = 0xAA111111;

		public boolean hasText = false;
		public int textColor = 0;
		public int pressedTextColor = 0;
		public float textSize = 0;
		public int typefaceStyle = 0;
		public String text = "";
		public int alignRule = RelativeLayout.ALIGN_PARENT_LEFT;
		public int gravity = 0;
		public Rect textMargins = null;
		public int width = LayoutParams.WRAP_CONTENT;
		public int height = LayoutParams.WRAP_CONTENT;
	} 

	/**
	 * The default parameters have no images and no text. The children stay hidden until
	 * setPushableViewParams is called.
	 */
	private ViewParams viewParams = new ViewParams();

	/**
	 * In MODE_DEFAULT, and only when hasPressedImage is set, this flag switches applyState to the
	 * selected image pair.
	 */
	public boolean pressed = false;
	public boolean hovered = false;

	public PushableButton(Context context) {
		super(context);
		initChildViews(context);
	}
	
	/**
	 * A selected value of 1 applies the normal look and -1 applies the pressed look. Any other
	 * value changes nothing. The method expects the child views created by initChildViews to
	 * exist.
	 */
	private void applyState(int selected) {
		switch (viewParams.mode) {
		case ViewParams.MODE_DEFAULT: {
			Bitmap normal = viewParams.normalImage;
			Bitmap pressed = viewParams.pressedImage;
			
			// For example, if hasPressedImage is true and pressed is true, touching down shows
			// selectedPressedImage instead of pressedImage.
			if (viewParams.hasPressedImage == true && this.pressed == true) {
				normal = viewParams.selectedNormalImage;
				pressed = viewParams.selectedPressedImage;
			}
			
			ImageView background = (ImageView)findViewById(8193);
			if (selected == 1) {
				background.setImageBitmap(normal);
			} else if (selected == -1) {
				background.setImageBitmap(pressed);
			}
		}
			break;
		case ViewParams.MODE_SHADING: {
			ImageView background = (ImageView)findViewById(8193);
			// In shading mode the bitmap is never swapped. Only the color filter on the same image
			// changes.
			if (selected == 1) {
				background.setColorFilter(viewParams.colorFilter);
			} else if (selected == -1) {
				background.setColorFilter(viewParams.pressedColorFilter);
			}	
		}
			break;
		default:
			break;
		};

		if (viewParams.hasText) {
			TextView txt = (TextView)findViewById(8194);
			if (txt != null) {
				if (selected == 1) {
					txt.setTextColor(viewParams.textColor);
				} else if (selected == -1) {
					// A pressedTextColor of 0 keeps the current text color while the button is
					// down.
					if (viewParams.pressedTextColor != 0) txt.setTextColor(viewParams.pressedTextColor);
				}
			}
		}
	}
	
	public void showPressed() {
		// Applies state 1, the same normal look that touch-up restores.
		applyState(1);
	}
	
	protected void initChildViews(Context context) {
		ImageView view = new ImageView(context);
		view.setId(8193);
		// The image starts GONE and only setPushableViewParams makes it visible.
		view.setVisibility(View.GONE);
		view.setPadding(0, 0, 0, 0);	
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(view, params);
		
		RelativeLayout rv = new RelativeLayout(context);
		rv.setId(8195);
		rv.setBackgroundColor(Color.TRANSPARENT);
		rv.setVisibility(View.GONE);
		addView(rv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TextView text = new TextView(context, null, android.R.attr.textAppearanceSmall);
		text.setId(8194);
		text.setPadding(0, 0, 0, 0);
		text.setSingleLine();
		rv.addView(text, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// The button listens to its own touches, which keeps the visual state in step with
		// touch-down and touch-up.
		this.setOnTouchListener(this);
	}

	/**
	 * Sets the normal image and shows it.
	 */
	public void setIconBitmap(Bitmap image) {
		// Updates normalImage in the shared ViewParams as well. Visibility is not changed, so the
		// image stays hidden unless setPushableViewParams has already run.
		ImageView background = (ImageView)findViewById(8193);
		if (background != null) {
			viewParams.normalImage = image;
			background.setImageBitmap(viewParams.normalImage);
		}
	}
	

	/**
	 * Sets the pressed state, which selects the selected images when hasPressedImage is set.
	 */
	public void setPressedState(boolean pressed){
		// Nothing is redrawn here. The flag affects only the next applyState call.
		this.pressed = pressed;
	}
	
	public ViewParams getViewParams() {
		// Returns the live object, not a copy, so edits made through it reach applyState.
		return this.viewParams;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Actions other than down, up and cancel, such as MOVE, keep state at 0, which leaves the
		// look as it is.
		int state = 0;
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			state = -1;	
		} else if (MotionEvent.ACTION_UP == event.getAction() ||
				MotionEvent.ACTION_CANCEL == event.getAction()) {
			state = 1;
		}
		applyState(state);
		// Returning false lets the view's own touch handling run, so click listeners still fire.
		return false;
	}

	public void setPushableViewParams(ViewParams params) {
		// A null argument keeps the current parameters but still applies them again below.
		if (null != params) {
			this.viewParams = params;
		} 

		ImageView background = (ImageView)findViewById(8193);
		if (background != null) {
			background.setImageBitmap(viewParams.normalImage);
			FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)background.getLayoutParams();
			if (params1 == null) {
				params1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// With position 1 and text, the image is centered vertically on the right. With
			// position 0 and text, it is centered horizontally at the top. Without text, only the
			// centering part is applied.
			params1.gravity = viewParams.position == 1 ? Gravity.CENTER_VERTICAL | (viewParams.hasText ? Gravity.RIGHT : Gravity.NO_GRAVITY) : Gravity.CENTER_HORIZONTAL | (viewParams.hasText ? Gravity.TOP : Gravity.NO_GRAVITY);
			background.setLayoutParams(params1);
			background.setVisibility(View.VISIBLE);
		}

		if (viewParams.hasText) {
			TextView txt = (TextView)findViewById(8194);
			if (txt != null) {
				txt.setId(8194);
				txt.setText(viewParams.text);
				// A textSize of 0 or less keeps the TextView's default size. Positive values are
				// read as sp.
				if (viewParams.textSize > 0) {
					txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewParams.textSize);
				}
				txt.setTextColor(viewParams.textColor);
				txt.setTypeface(FontStyles.getTypeface(viewParams.typefaceStyle));
				txt.setSingleLine();
				if (viewParams.gravity != 0) {
					txt.setGravity(viewParams.gravity);
				}
				RelativeLayout.LayoutParams params2 =
						new RelativeLayout.LayoutParams(viewParams.width, viewParams.height);
				// An alignRule of 0 adds no rule. The default value pins the text to the
				// container's left.
				if (viewParams.alignRule != 0) params2.addRule(viewParams.alignRule);
				if (viewParams.textMargins != null) {
					params2.setMargins(viewParams.textMargins.left, viewParams.textMargins.top,
							viewParams.textMargins.right, viewParams.textMargins.bottom);
				}
				if (params2 != null) {
					txt.setLayoutParams(params2);
				}
			}
				
			RelativeLayout rv = (RelativeLayout)findViewById(8195);
			if (rv != null) {
				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)rv.getLayoutParams();
				if (params3 == null) {
					params3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// Position 1 puts the text container on the left, centered vertically. Otherwise
				// it sits at the bottom, centered horizontally, below an image that is at the top.
				params3.gravity = viewParams.position == 1 ? Gravity.LEFT|Gravity.CENTER_VERTICAL : Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
				rv.setLayoutParams(params3);
				rv.setVisibility(View.VISIBLE);
			}
		}
	}
}
