/*
 * Builds the header strip above the site list: a favorite button pinned to the right edge and, to
 * its left, a container holding a registered-site count label and a sort-order arrow button.
 * Clicks go to the OnHeaderListener given at construction. The arrow flips the class-wide expanded
 * flag and reports the new value, while the favorite button reports the current value unchanged.
 * Colors and text sizes come from ThemeColors and FontStyles keyed by the numeric view ids, so
 * each id also serves as a theme lookup key. refreshRegisteredCount re-reads SiteManager to update
 * the label.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.PushableButton;
import com.zennenor.android.rasmobile.activity.widget.PushableButton.ViewParams;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.tbeye.android.tbmobile.R;

@SuppressLint("ViewConstructor")
public class SiteHeaderView extends RelativeLayout {
	static final String TAG = SiteHeaderView.class.getSimpleName();
	/**
	 * Static, so the sort direction is shared by every instance and survives when the header is
	 * rebuilt; it starts true, which shows the arrow in its unselected state.
	 */
	private static boolean expanded = true;

	OnHeaderListener listener = null;

	public interface OnHeaderListener {
		void onSortByFavoriteSelected(boolean state);
		void onSortByNameSelected(boolean expanded);
	}

	public SiteHeaderView(Context context, OnHeaderListener listener) {
		super(context);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		// The id has to be set before the background color, because ThemeColors.getColor is looked
		// up by getId().
		setId(11211200);
		setOnHeaderListener(listener);
		setBackgroundColor(ThemeColors.getColor(getId()));

		PushableButton favoriteButton = new PushableButton(context);
		ViewParams favParams = new ViewParams();
		favParams.normalImage = BitmapLoader.loadBitmap(R.drawable.list_btn_favorit_n);
		favParams.pressedImage = BitmapLoader.loadBitmap(R.drawable.list_btn_favorit_f);
		favoriteButton.setPushableViewParams(favParams);
		favoriteButton.setId(11211216);
		favoriteButton.setBackgroundColor(Color.TRANSPARENT);
		favoriteButton.setClickable(true);
		favoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SiteHeaderView.this.listener != null) {
					// Sends the shared expanded flag rather than any favorite state, so the value
					// is whatever the arrow last left it at.
					SiteHeaderView.this.listener.onSortByFavoriteSelected(expanded);
				}
			}
		});

		// Sizes are in dp scaled by density; at density 2.0 this button is 88 by 64 pixels.
		LayoutParams params = new LayoutParams((int) (44 * metrics.density), (int) (32 * metrics.density));
		params.setMargins(0, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(favoriteButton, params);

		RelativeLayout btnContainer = new RelativeLayout(context);
		btnContainer.setId(11211201);
		btnContainer.setBackgroundColor(ThemeColors.getColor(btnContainer.getId()));
		// Two pixels shorter than the 32dp row, so the 1px top and bottom margins keep the
		// container within the header's height.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (32 * metrics.density) - 2);
		params.setMargins(1, 1, 0, 1);
		params.addRule(ALIGN_PARENT_LEFT);
		// Refers to the favorite button by id 11211216, so this rule only works because that
		// button was given that id above.
		params.addRule(LEFT_OF, 11211216);
		addView(btnContainer, params);

		final PushableButton arrowButton = new PushableButton(context);
		final ViewParams arwParams = new ViewParams();
		arwParams.position = 1;
		arwParams.mode = PushableButton.ViewParams.MODE_DEFAULT;
		arwParams.hasPressedImage = true;
		arwParams.normalImage = BitmapLoader.loadBitmap(R.drawable.list_arrow_down_n);
		arwParams.pressedImage = BitmapLoader.loadBitmap(R.drawable.list_arrow_down_p);
		arwParams.selectedNormalImage = BitmapLoader.loadBitmap(R.drawable.list_arrow_up_n);
		arwParams.selectedPressedImage = BitmapLoader.loadBitmap(R.drawable.list_arrow_up_p);
		arwParams.hasText = true;
		arwParams.text = getResources().getString(R.string.RS_ARRANGEMENT);
		arwParams.textColor = ThemeColors.getColor(11211213);
		arwParams.pressedTextColor = ThemeColors.getColor(11211214);
		arwParams.textSize = FontStyles.getTextSize(11211215);
		arwParams.alignRule = RelativeLayout.ALIGN_PARENT_RIGHT;
		arwParams.gravity = Gravity.RIGHT;
		arwParams.textMargins = new Rect(0, 0, (int) (16 * metrics.density), 0);
		arwParams.width = (int) (128 * metrics.density);

		arrowButton.setId(11211215);
		arrowButton.setPushableViewParams(arwParams);
		// Pressed means not expanded, so the up-arrow images show while expanded is false;
		// showPressed redraws the button with that state.
		arrowButton.setPressedState(!expanded);
		arrowButton.showPressed();
		arrowButton.setClickable(true);

		arrowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipped before the redraw and the callback, so the listener receives the new
				// direction.
				expanded = !expanded;

				arrowButton.setPressedState(!expanded);
				arrowButton.showPressed();

				if (SiteHeaderView.this.listener != null) {
					SiteHeaderView.this.listener.onSortByNameSelected(expanded);
				}
			}
		});

		params = new LayoutParams((int) (120 * metrics.density),
				LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, (int) (8 * metrics.density), 0);
		// Anchored to the container's right edge with an 8dp gap and centered vertically.
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_RIGHT);
		btnContainer.addView(arrowButton, params);


		TextView countText = new TextView(context);

		countText.setId(11211211);
		// The label is the RS_REGISTERED string, a space, and the current site count, so with 3
		// sites it ends in " 3".
		countText.setText(getResources().getString(R.string.RS_REGISTERED) + " "
				+ SiteManager.getInstance().size());
		countText.setTextSize(FontStyles.getTextSize(countText.getId()));
		countText.setTextColor(ThemeColors.getColor(countText.getId()));
		countText.setTypeface(FontStyles.getTypeface(Typeface.NORMAL));
		countText.setFocusable(true);

		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (12 * metrics.density), 0, 0, 0);
		params.addRule(CENTER_VERTICAL);
		params.addRule(ALIGN_PARENT_LEFT);
		// Staying LEFT_OF the arrow's id keeps a long label from running under the sort button.
		params.addRule(LEFT_OF, 11211215);
		btnContainer.addView(countText, params);


	}

	public void refreshRegisteredCount() {
		// Looked up by id 11211211 instead of being kept in a field; if no such child is found,
		// the label is left as it is.
		TextView countText = (TextView) findViewById(11211211);
		if (countText != null)
			countText.setText(getResources().getString(R.string.RS_REGISTERED) + " "
					+ SiteManager.getInstance().size());
	}

	public void setOnHeaderListener(OnHeaderListener listener) {
		this.listener = listener;
	}
}
