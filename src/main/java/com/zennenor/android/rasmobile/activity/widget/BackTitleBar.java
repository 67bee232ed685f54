/*
 * Extends the title bar with a back control pinned to the left edge and vertically centered, and
 * forwards its clicks to a single BackClickListener. OemFeatures.isKtBrand() chooses between a
 * text button labelled with the home string and an image-only PushableButton. Both variants get
 * the same view id and the same click handling. The listener is read at click time, so it can be
 * set or replaced after construction.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class BackTitleBar extends TitleBar {
	/**
	 * Stays null until setOnTitleVideoListener is called; both click handlers check for null, so a
	 * click with no listener does nothing.
	 */
	private BackClickListener backClickListener = null;
	public interface BackClickListener {
		public void onBackClick();
	}
	
	public BackTitleBar(Context context) {
		super(context);
		
		// text "home" button or image-only back button, depending on the OEM build
		if (OemFeatures.isKtBrand() ) {
			final Button button = new Button(context, null, android.R.attr.textAppearanceButton);
			button.setId(11210212);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setClickable(true);
			button.setTextColor(getResources().getColorStateList(R.color.mint_title_btn_text));
			button.setText(context.getString(R.string.RS_HOME));
			button.setGravity(Gravity.CENTER);
			button.setTypeface(FontStyles.getTypeface(1));
			button.setBackgroundResource(R.drawable.common_prearrow_btn);
			button.setPadding(DisplayUtil.dpToPixels2(10f), 0, DisplayUtil.dpToPixels2(4f), 0);
			button.setMinWidth(DisplayUtil.dpToPixels2(48f));
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(backClickListener!=null)
						backClickListener.onBackClick();
				}
			});
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins are scaled from display density by hand: at density 2.0, 8dp becomes 16 px
			// on the left, top and bottom, and the right margin stays 0.
			params.setMargins((int)(8*metrics.density), (int)(8*metrics.density), 0, (int)(8*metrics.density));
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(button, params);
		} else {
			PushableButton button = new PushableButton(context);
			PushableButton.ViewParams params = new PushableButton.ViewParams();
			// Only a normal image is given, so the pressed look comes from PushableButton's
			// shading mode rather than from a second bitmap.
			params.mode = PushableButton.ViewParams.MODE_SHADING;
			params.normalImage = BitmapLoader.loadBitmap(R.drawable.common_prearrow);
			button.setPushableViewParams(params);
			button.setId(11210212);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setClickable(true);
			button.setPadding(0, 0, 0, 0);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(backClickListener!=null)
						backClickListener.onBackClick();
				}
			});
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// These sizes are in dp before scaling: 24x24 by default, or 32x40 for isOtherOem or
			// isHdpro builds. At density 2.0 that gives 48x48 px or 64x80 px, and the 14.5dp left
			// margin becomes 29 px.
			int btnWidth =24;
			int btnHeight =24;
			if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
				btnWidth =32;
				btnHeight =40;
			}
			
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(btnWidth*metrics.density), (int)(btnHeight*metrics.density));
			params2.setMargins((int)(14.5*metrics.density), 0, 0, 0);
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(button, params2);
		}
		
		// This runs after TitleBar's constructor, so it overrides the themed title color set
		// there.
		if (OemFeatures.isOtherOem() ) {
			super.setTextColor(ThemeColors.getColor(11210211));
		}
	}
	
	public void setOnTitleVideoListener(BackClickListener listener) {
		this.backClickListener = listener;
	}

}
