/*
 * A clickable frame that shows an image and, optionally, a text label beneath it, configured from
 * a ButtonParams object. The child views are built only in setButtonParams, so that method must be
 * called before setButtonImageResource. ButtonToolbar reads the radio, toggle and group flags
 * through isRadio, isToggle and getGroup to drive selection. setEnabled and setSelected pass their
 * state to the children so their state-dependent drawables and text colors follow the frame.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;

public class ToolbarButton extends FrameLayout {
	/**
	 * The defaults describe a plain image button in group 0 with no text; a textSize of 0 leaves
	 * the label at its default size.
	 */
	public static class ButtonParams {
		public int imageResource = 0, textColorResource = 0;
		public boolean toggleable = false, radio = false;
		public int group = 0;
		public boolean showText = false;
		public float textSize = 0.0f;
		public int fontStyle = 0;
		public String text = "";
	}
	
	private ButtonParams params = new ButtonParams();
	
	private Context context = null;
	private ImageView imageButton = null;
	private TextView label = null;
	
	public ToolbarButton(Context ctx) {
		super(ctx);
		init(ctx);
	}
	
	protected void init(Context ctx) {
		context = ctx;
		
		// A fixed default id, which ButtonToolbar replaces with the caller's id after
		// construction.
		setId(1911);
		setClickable(true);
		setFocusable(true);
	}
	
	
	public boolean isRadio() {
		return params.radio;
	}
	
	public boolean isToggle() {
		return params.toggleable;
	}
	
	public int getGroup() {
		return params.group;
	}
	
	/**
	 * Returns the live object, so changing its flags affects isRadio, isToggle and getGroup at
	 * once, but not views already built.
	 */
	public ButtonParams getViewParams() {
		return params;
	}
	
	public void setButtonImageResource(int resId) {
		params.imageResource = resId;
		imageButton.setBackgroundResource(params.imageResource);
	}
	
	public void setButtonParams(ButtonParams params) {
		// A null argument keeps the current params and still builds the views from them.
		if (params != null) {
			this.params = params;
		}
		
	    imageButton = new ImageButton(context);
	    imageButton.setId(1912);
	    // The children are not clickable, so taps reach this frame and its click listener.
	    imageButton.setClickable(false);
	    imageButton.setFocusable(true);
	    imageButton.setPadding(0, 0, 0, 0);
	    FrameLayout.LayoutParams image_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    addView(imageButton, image_params);
	    imageButton.setBackgroundResource(this.params.imageResource);
	    image_params = (LayoutParams)imageButton.getLayoutParams();
	    if (image_params == null) {
	    	image_params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    }
	    // With a label, the image sits at the top center and the label at the bottom center;
	    // without one, the image is centered.
	    image_params.gravity = (this.params.showText ? Gravity.TOP|Gravity.CENTER : Gravity.CENTER); 
	    imageButton.setLayoutParams(image_params);
	    imageButton.setVisibility(View.VISIBLE);
	    
	    if (this.params.showText) {
		    label = new TextView(context);
		    label.setId(1913);
		    label.setClickable(false);
		    label.setFocusable(true);
		    label.setPadding(0, 0, 0, 0);
		    FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    addView(label, fl_params);
		    if (this.params.text.length() > 0) {
		    	label.setText(this.params.text);
		    }
		    if (this.params.textSize > 0.0f) {
		    	label.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.params.textSize);
		    }
		    // textColorResource must name a color state list resource; Resources throws
		    // NotFoundException for an id it cannot resolve.
		    label.setTextColor(getResources().getColorStateList(this.params.textColorResource));
		    label.setTypeface(FontStyles.getTypeface(this.params.fontStyle));
		    label.setSingleLine();
		    fl_params = (LayoutParams)label.getLayoutParams();
		    if (fl_params == null) {
		    	fl_params = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		    }
		    fl_params.gravity = (this.params.showText ? Gravity.BOTTOM|Gravity.CENTER : Gravity.CENTER);
		    label.setLayoutParams(fl_params);
		    label.setVisibility(View.VISIBLE);
	    }
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	    super.setEnabled(enabled);
	    if (imageButton != null) imageButton.setEnabled(enabled);
	    if (label != null) label.setEnabled(enabled);
	}
	
	@Override
	public void setSelected(boolean selected) {
	    super.setSelected(selected);
	    if (imageButton != null) imageButton.setSelected(selected);
	    if (label != null) label.setSelected(selected);
	}
}
