/*
 * Lays out a strip of four image buttons over a site row: live, play/search, edit and a narrow
 * arrow, each forwarding its click to one OnControlListener method. buildControls adds them in
 * that order, and layoutButtons places them by child index: the first three spread across the
 * width, the last pinned to the right edge. onLayout repeats the placement whenever the bounds
 * change, since getWidth is zero before the frame has been laid out. setNonEditable and
 * setNonSearchable hide the edit and play buttons with INVISIBLE, so their slots stay reserved and
 * the other buttons don't shift.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.theme.BitmapCache;
import com.zennenor.android.rasmobile.activity.widget.PushableButton;
import com.zennenor.android.rasmobile.activity.widget.PushableButton.ViewParams;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.tbeye.android.tbmobile.R;

public class SiteItemControlsView extends FrameLayout {
	/**
	 * Static, so every instance draws its buttons from one shared bitmap cache.
	 */
	private static BitmapCache iconFactory = new BitmapCache();

	public interface OnControlListener {
		void onLive();
		void onPlay();
		void onEdit();
		void onArrow();
	}

	OnControlListener listener = null;

	public SiteItemControlsView(Context context, OnControlListener listener) {
		super(context);
		buildControls(context, listener);
	}

	/**
	 * Width in dp of both the side margin in layoutButtons and the right-most arrow button: 24 for
	 * the two OEM cases checked here, otherwise 18.
	 */
	private static final int edgeMarginDp = (
			OemFeatures.isOtherOem() || OemFeatures.isHdpro()) ? 24 : 18;

	private void buildControls(Context context, OnControlListener listener) {

		// Used only as a flag: nonzero for the same OEM cases, where pressed buttons get a
		// half-transparent black filter.
		final int edgeMargin = (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) ? 1 : 0;

		this.listener = listener;

		LayoutParams frmParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 4dp of padding at the top and bottom; the sides have none, so the button placement spans
		// the full width.
		setPadding(0, DisplayUtil.dpToPixels2(4.0f), 0, DisplayUtil.dpToPixels2(4.0f));
		setLayoutParams(frmParam); // set frmParam[match_parent, match_parent];
		setBackgroundResource(R.drawable.list_cell_bg);
		setId(11211500);

		PushableButton liveButton = new PushableButton(context);
		ViewParams liveParm = new ViewParams();
		liveParm.mode = PushableButton.ViewParams.MODE_SHADING;
		if(edgeMargin != 0)
			liveParm.pressedColorFilter = 0x80000000;
		liveParm.normalImage = iconFactory.getBitmap(R.drawable.list_cell_btn_live);
		liveParm.hasText = true;
		liveParm.text = OemLabels.getWatchOrLiveLabel();
		liveParm.textColor = 0xffeeeeee;
		liveParm.pressedTextColor = 0xaabbbbbb;
		liveButton.setPushableViewParams(liveParm);
		liveButton.setId(11211511);
		liveButton.setBackgroundColor(Color.TRANSPARENT);
		liveButton.setClickable(true);
		liveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SiteItemControlsView.this.listener != null) {
					SiteItemControlsView.this.listener.onLive();
				}
			}
		});

		LayoutParams liveParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The margins, width and gravity given here are replaced by layoutButtons; only the order
		// in which buttons are added matters.
		addView(liveButton, liveParam);

		{
			PushableButton playButton = new PushableButton(context);
			ViewParams playParm = new ViewParams();
			playParm.mode = PushableButton.ViewParams.MODE_SHADING;
			if(edgeMargin != 0)
				playParm.pressedColorFilter = 0x80000000;
			playParm.normalImage = iconFactory.getBitmap(R.drawable.list_cell_btn_play);
			playParm.hasText = true;
			playParm.text = OemLabels.getSearchOrPlayLabel();
			playParm.textColor = 0xffeeeeee;
			playParm.pressedTextColor = 0xaabbbbbb;
			playButton.setPushableViewParams(playParm);
			playButton.setId(11211512);
			playButton.setBackgroundColor(Color.TRANSPARENT);
			playButton.setClickable(true);
			playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SiteItemControlsView.this.listener != null) {
						SiteItemControlsView.this.listener.onPlay();
					}
				}
			});

			LayoutParams playParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(playButton, playParam);
		}

		{
			PushableButton editButton = new PushableButton(context);
			ViewParams editParm = new ViewParams();
			editParm.mode = PushableButton.ViewParams.MODE_SHADING;
			if(edgeMargin != 0)
				editParm.pressedColorFilter = 0x80000000;
			editParm.normalImage = iconFactory.getBitmap(R.drawable.list_cell_btn_edit);
			editParm.hasText = true;
			editParm.text = StringUtil.getString(R.string.RS_EDIT);
			editParm.textColor = 0xffeeeeee;
			editParm.pressedTextColor = 0xaabbbbbb;
			editButton.setPushableViewParams(editParm);
			editButton.setId(11211514);
			editButton.setBackgroundColor(Color.TRANSPARENT);
			editButton.setClickable(true);
			editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SiteItemControlsView.this.listener != null) {
						SiteItemControlsView.this.listener.onEdit();
					}
				}
			});

			LayoutParams editParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(editButton, editParam);

		}

		{
			PushableButton arrowButton = new PushableButton(context);
			ViewParams wrapParm = new ViewParams();
			wrapParm.mode = PushableButton.ViewParams.MODE_SHADING;
			if(edgeMargin != 0)
				wrapParm.pressedColorFilter = 0x80000000;
			wrapParm.normalImage = iconFactory.getBitmap(R.drawable.list_cell_arrow);
			// This button has no text, unlike the other three, and layoutButtons narrows it to the
			// edge margin width.
			arrowButton.setPushableViewParams(wrapParm);
			arrowButton.setId(11211515);
			arrowButton.setBackgroundColor(Color.TRANSPARENT);
			arrowButton.setClickable(true);
			arrowButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SiteItemControlsView.this.listener != null) {
						SiteItemControlsView.this.listener.onArrow();
					}
				}
			});

			LayoutParams wrapParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(arrowButton, wrapParam);

		}
		// The first call may see a width of 0; onLayout recomputes once the real size is known.
		layoutButtons();
	}


	// spreads the buttons evenly over the width; the last one sits at the right edge
	protected void layoutButtons()
	{
		int btnWidth = DisplayUtil.dpToPixels2(80);
		int margin = DisplayUtil.dpToPixels2(SiteItemControlsView.edgeMarginDp);
		final int myWidth = getWidth();

		int childCount = getChildCount();
		// One slot for each button except the last. For example, with a width of 400px, a margin
		// of 18px, an 80px button and 4 children: slot = 364/3 = 121, delta = (121-80)>>1 = 20.
		int slotWidth = (myWidth - (margin << 1)) / (childCount - 1);
		int delta = slotWidth - btnWidth;
		delta >>= 1;
		// The middle term adds back the remainder lost by integer division, so the leftover pixels
		// go to the left. Continuing the example: 18 + (364-363) + 20 = 39, so the buttons start
		// at 39, 159 and 279.
		int itemStartX = margin + ((myWidth - (margin << 1)) - (childCount-1) * slotWidth) + delta;

		for (int i = 0; i < childCount; i++)
		{
			View v = getChildAt(i);
			LayoutParams param = (LayoutParams) v.getLayoutParams();
			// Reset before each pass so margins from an earlier layout do not carry over.
			param.setMargins(0, 0, 0, 0);
			boolean isRightMost = (i + 1) == childCount;
			if (isRightMost == false)
			{
				param.leftMargin = itemStartX;
				param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				param.width = DisplayUtil.dpToPixels2(80);
				// Advances by a full slot, the gap on both sides (2*delta) plus the button width:
				// 39 + 40 + 80 = 159.
				itemStartX += delta << 1;
				itemStartX += btnWidth;

			}
			else
			{
				param.leftMargin = 0;
				param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				// The right-most button is exactly the edge margin wide, so it fills the margin
				// area at the right edge.
				param.width = DisplayUtil.dpToPixels2(SiteItemControlsView.edgeMarginDp);
			}

			v.setLayoutParams(param);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Runs only when the bounds changed and before super, so the children are positioned with
		// the updated params.
		if (changed)
			layoutButtons();
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setNonEditable(boolean nonEditable) {
		View view = findViewById(11211514);
		if (view != null)
			view.setVisibility(nonEditable ? View.INVISIBLE : View.VISIBLE);
	}
	public void setNonSearchable(boolean nonSearchable) {
		View view = findViewById(11211512);
		if (view != null)
			view.setVisibility(nonSearchable ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}
}
