/*
 * Builds a title bar with an event control on the left and a search control on the right. It
 * chooses one of two looks when it is constructed. When OemBranding.OemFeatures.isKtBrand() is
 * true, both controls are labelled text Buttons. Otherwise both are icon-only PushableButtons with
 * shading on touch. Every click is passed to the one EventSearchListener stored by
 * setOnTitleEventListener. The field is read only when a click happens, so the listener can be
 * attached or replaced after construction.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class EventSearchBar extends TitleBar {
	
	public interface EventSearchListener {
		public void onEventClick();
		public void onSearchClick();
	}

	/**
	 * Stays null until setOnTitleEventListener is called. The click handlers check it, so clicks
	 * with no listener are ignored.
	 */
	private EventSearchListener listener = null;

	public EventSearchBar(Context context) {
		super(context);
		Resources res = getResources();
		// Pixel sizes below are dp times this density, truncated by the int cast. For example, 8
		// dp at density 1.5 gives 12 px.
		DisplayMetrics metrics = res.getDisplayMetrics();
		
		// Event button (left)
		if (OemBranding.OemFeatures.isKtBrand()) {
			Button backButton = new Button(context, null, android.R.attr.textAppearanceButton);
			// Both branches of the left control share this id, so a lookup by id works for either
			// look.
			backButton.setId(11210411);
			backButton.setBackgroundColor(Color.TRANSPARENT);
			backButton.setClickable(true);
			backButton.setTextColor(res.getColorStateList(R.color.mint_title_btn_text));
			backButton.setText(context.getString(R.string.RS_EVENT));
			backButton.setGravity(Gravity.CENTER);
			backButton.setTypeface(FontStyles.getTypeface(1));
			// Unlike the search button, the text version of the event button uses the arrow-button
			// background.
			backButton.setBackgroundResource(R.drawable.common_prearrow_btn);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onEventClick();		
					}	
				}
			});
			backButton.setMinWidth((int)(48 * metrics.density));
			// Uses 10 dp of left padding against 4 dp on the right. Together with the 48 dp
			// minimum width, this sets the smallest button size.
			backButton.setPadding(DisplayUtil.dpToPixels2(10), 0, DisplayUtil.dpToPixels2(4), 0);
			RelativeLayout.LayoutParams bbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Adds an 8 dp margin on the left, top and bottom only.
			bbParams.setMargins((int)(8 * metrics.density), (int)(8 * metrics.density), 0, (int)(8 * metrics.density));
			bbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(backButton, bbParams);
		} else {
			PushableButton backButton = new PushableButton(context);
			PushableButton.ViewParams bbV = new PushableButton.ViewParams();
			bbV.mode = PushableButton.ViewParams.MODE_SHADING;
			// When isOtherOem() is true, the gray arrow is used instead of the default arrow.
			bbV.normalImage = BitmapLoader.loadBitmap(OemBranding.OemFeatures.isOtherOem() ? R.drawable.common_prearrow_gray : R.drawable.common_prearrow);
			backButton.setPushableViewParams(bbV);
			backButton.setId(11210411);
			backButton.setBackgroundColor(Color.TRANSPARENT);
			backButton.setClickable(true);
			backButton.setPadding(0, 0, 0, 0);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onEventClick();		
					}	
				}
			});
			// The icon box is 24x24 dp by default and 32x40 dp when isOtherOem() or isHdpro() is
			// true. At density 2.0 the larger box is 64x80 px.
			int width = 24, height = 24;
			if (OemBranding.OemFeatures.isOtherOem() || OemBranding.OemFeatures.isHdpro()) {
				width = 32;
				height = 40;
			}
			RelativeLayout.LayoutParams bbParams = new RelativeLayout.LayoutParams((int)(width * metrics.density),
					(int)(height * metrics.density));
			// Only the left margin is set here. The CENTER_VERTICAL rule handles vertical
			// placement.
			bbParams.setMargins((int)(14.5 * metrics.density), 0, 0, 0);
			bbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(backButton, bbParams);
		}
		
		// Search button
		if (OemBranding.OemFeatures.isKtBrand()) {
			Button searchButton = new Button(context, null, android.R.attr.textAppearanceButton);
			// This id is distinct from the left control's id and is the same in both branches.
			searchButton.setId(11210412);
			searchButton.setBackgroundColor(Color.TRANSPARENT);
			searchButton.setClickable(true);
			searchButton.setTextColor(res.getColorStateList(R.color.mint_title_btn_text));
			searchButton.setText(context.getString(R.string.RS_SEARCH));
			searchButton.setGravity(Gravity.CENTER);
			searchButton.setTypeface(FontStyles.getTypeface(1));
			searchButton.setBackgroundResource(R.drawable.common_title_btn);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onSearchClick();		
					}	
				}
			});
			searchButton.setMinWidth((int)(48 * metrics.density));
			searchButton.setPadding(DisplayUtil.dpToPixels2(4), 0, DisplayUtil.dpToPixels2(4), 0);
			RelativeLayout.LayoutParams bbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Mirrors the left control's margins, with 8 dp on the right edge instead of the left.
			bbParams.setMargins(0, (int)(8 * metrics.density), (int)(8 * metrics.density), (int)(8 * metrics.density));
			bbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(searchButton, bbParams);
		} else {
			PushableButton filterButton = new PushableButton(context);
			PushableButton.ViewParams fbV = new PushableButton.ViewParams();
			fbV.mode = PushableButton.ViewParams.MODE_SHADING;
			fbV.normalImage = BitmapLoader.loadBitmap(R.drawable.common_search);
			filterButton.setPushableViewParams(fbV);
			filterButton.setId(11210412);
			filterButton.setBackgroundColor(Color.TRANSPARENT);
			filterButton.setClickable(true);
			filterButton.setPadding(0, 0, 0, 0);
			filterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != listener) {
						listener.onSearchClick();		
					}	
				}
			});
			// The box is a fixed 36x40 dp regardless of the OEM checks.
			RelativeLayout.LayoutParams fbParams = new RelativeLayout.LayoutParams((int)(36*metrics.density),
					(int)(40*metrics.density));
			fbParams.setMargins(0, 0, (int)(14.5 * metrics.density), 0);
			fbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			fbParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(filterButton, fbParams);
		}
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops clicks from being forwarded.
	 */
	public void setOnTitleEventListener(EventSearchListener listener) {
		this.listener = listener;
	}
}
