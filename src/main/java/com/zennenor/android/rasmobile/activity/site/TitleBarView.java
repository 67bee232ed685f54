/*
 * Builds a transparent title bar in code. A left group holds an optional app icon and optional app
 * name. A chain of 40dp buttons runs from the right edge: an optional menu, then settings,
 * two-factor and push messages, each placed LEFT_OF the previous one by id. OemFeatures and
 * OemChecks decide which parts exist or are visible. Every click goes through actionListener
 * behind a null check, so the listener can be set or replaced at any time with setOnTitleListener.
 * setPushOn swaps the push button's icon using the bar's own BitmapCache.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.OemIdType;
import com.zennenor.android.rasmobile.activity.theme.BitmapCache;
import com.zennenor.android.rasmobile.activity.theme.BitmapLoader;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.PushableButton;
import com.tbeye.android.tbmobile.R;

@SuppressLint("ViewConstructor")
public class TitleBarView extends RelativeLayout {
	static final String TAG = TitleBarView.class.getSimpleName();

	/**
	 * This cache supplies the two-factor and event icons and is reused by setPushOn when swapping
	 * the event icon.
	 */
	private BitmapCache iconFactory = new BitmapCache();

	public interface ActionListener {
		void onTwoFactorAuthClicked();
		void onPushMessageClicked();
		void onSettingsClicked();
		void onMenuClicked();
		void onCopyrightClicked();
	}

	ActionListener actionListener = null;

	public TitleBarView(Context context, ActionListener listener) {
		super(context);

		this.init(context, listener);
	}

	private void init(Context context, ActionListener listener) {
		DisplayMetrics dm = this.getResources().getDisplayMetrics();

		// Screens above density 1.5 get larger margins. At density 2: menu 16 px, left 29 px. At
		// density 1.5: menu (int) 7.5 = 7 px, left 12 px.
		final float menu_margin_right = (dm.density > 1.5) ? 8 : 5;
		final float left_margin = (dm.density > 1.5) ? 14.5f : 8;
		final float button_margin_right = (dm.density > 1.5) ? 8 : 5;

		int id = 11211100;
		this.setId(id);

		this.setOnTitleListener(listener);

		id = 11211111;
		// This second setId replaces the one above, so the bar's id ends up 11211111.
		this.setId(id);
		this.setBackgroundColor(Color.TRANSPARENT);

		LinearLayout title_view = new LinearLayout(context);
		title_view.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		par.setMargins((int)(left_margin * dm.density), 0, 0, 0);
		this.addView(title_view, par);

		// title_id stays 0 unless the icon is added, and the text block uses it to decide whether
		// the text itself is clickable.
		int title_id = 0;
		if (OemFeatures.showTitleIcon()) {
			// Title icon
			PushableButton iv = new PushableButton(context);
			PushableButton.ViewParams vpar = new PushableButton.ViewParams();
			vpar.mode = PushableButton.ViewParams.MODE_SHADING;
			vpar.normalImage = BitmapLoader.loadBitmap(OemFeatures.useListLogo() ? R.drawable.list_btn_logo : R.mipmap.icon);
			iv.setPushableViewParams(vpar);
			iv.setPadding(0, 0, 0, 0);
			iv.setId(11211114);
			iv.setBackgroundColor(Color.TRANSPARENT);
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TitleBarView.this.actionListener != null) {
						TitleBarView.this.actionListener.onCopyrightClicked();
					}
				}
			});
			LinearLayout.LayoutParams rp = null;
			// Two OEM ids get a wider 68x40dp icon; all others get a square 48x48dp icon.
			if (BuildInfo.getOemId() == OemIdType.OEM_ID_IDIS || BuildInfo.getOemId() == OemIdType.OEM_ID_IDIS_KOREA) {
				rp = new LinearLayout.LayoutParams((int)(68 * dm.density), (int)(40 * dm.density));
			} else {
				rp = new LinearLayout.LayoutParams((int)(48 * dm.density), (int)(48 * dm.density));
			}
			rp.gravity = Gravity.CENTER_VERTICAL;
			title_view.addView(iv, rp);

			title_id = 11211114;
		}

		if (OemFeatures.showTitleText()) {
			float scale = OemFeatures.useSmallTitleText() ? 0.75f : 1;
			TextView tv = new TextView(context);
			tv.setId(11211114);
			tv.setTextColor(ThemeColors.getColor(11210112));
			// setTextSize without a unit takes sp. With useSmallTitleText, a theme size of 20
			// becomes 0.75 × 20 = 15 sp.
			tv.setTextSize((float)(scale * FontStyles.getTextSize(11210112)));
			tv.setTypeface(FontStyles.getTypeface(0));
			tv.setText(context.getString(R.string.APP_NAME));
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setSingleLine();
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setPadding(0, 0, 0, 0);
			// The text is clickable only when there is no icon, so exactly one title element calls
			// onCopyrightClicked.
			if (title_id == 0) {
				tv.setClickable(true);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TitleBarView.this.actionListener != null) {
							TitleBarView.this.actionListener.onCopyrightClicked();
						}
					}
				});
			}
			// The title text line is 41dp tall with wrap-content width, centred vertically next to
			// the icon if there is one.
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(41 * dm.density));
			rp.gravity = Gravity.CENTER_VERTICAL;
			title_view.addView(tv, rp);
		}

		// menu_id stays 0 when the menu button is not built, and the settings button below uses
		// that to pick its anchor.
		int menu_id = 0;
		if (OemChecks.supportsMenuButton()) {
			menu_id = 11211115;

			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setText(context.getString(R.string.RS_MENU));
			tv.setPadding(0, 0, 0, 0);
			tv.setId(menu_id);
			tv.setBackgroundColor(Color.TRANSPARENT);
			tv.setClickable(true);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TitleBarView.this.actionListener != null) {
						TitleBarView.this.actionListener.onMenuClicked();
					}
				}
			});
			// The menu is a 40x40dp text button at the right edge, so everything else in the chain
			// sits to its left.
			RelativeLayout.LayoutParams par1 = new RelativeLayout.LayoutParams((int)(40 * dm.density), (int)(40 * dm.density));
			par1.setMargins(0, 0, (int)(menu_margin_right * dm.density), 0);
			par1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			par1.addRule(RelativeLayout.CENTER_VERTICAL);
			this.addView(tv, par1);
		}

		PushableButton iv = new PushableButton(context);
		PushableButton.ViewParams vpar = new PushableButton.ViewParams();
		vpar.mode = PushableButton.ViewParams.MODE_SHADING;
		vpar.normalImage = BitmapLoader.loadBitmap(R.drawable.list_btn_setup);
		iv.setPushableViewParams(vpar);
		iv.setPadding(0, 0, 0, 0);
		iv.setId(11211113);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setClickable(true);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TitleBarView.this.actionListener != null) {
					TitleBarView.this.actionListener.onSettingsClicked();
				}
			}
		});
		RelativeLayout.LayoutParams par1 = new RelativeLayout.LayoutParams((int)(40 * dm.density), (int)(40 * dm.density));
		// Without a menu, settings takes the right edge with the menu's margin; otherwise it sits
		// left of the menu with the narrower button margin.
		if (menu_id == 0) {
			par1.setMargins(0, 0, (int)(menu_margin_right * dm.density), 0);
			par1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			par1.setMargins(0, 0, (int)(button_margin_right * dm.density), 0);
			par1.addRule(RelativeLayout.LEFT_OF, menu_id);
		}
		par1.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(iv, par1);

		iv = new PushableButton(context);
		vpar = new PushableButton.ViewParams();
		vpar.mode = PushableButton.ViewParams.MODE_SHADING;
		// The two-factor and event icons come from the cache, unlike the logo and settings icons,
		// which are loaded directly.
		vpar.normalImage = this.iconFactory.getBitmap(R.drawable.common_btn_tfa);
		iv.setPushableViewParams(vpar);
		iv.setId(11211116);
		iv.setPadding(0, 0, 0, 0);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setClickable(true);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TitleBarView.this.actionListener != null) {
					TitleBarView.this.actionListener.onTwoFactorAuthClicked();
				}
			}
		});
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int)(40 * dm.density), (int)(40 * dm.density));
		rp.setMargins(0, 0, (int)(button_margin_right * dm.density), 0);
		// The two-factor button is anchored left of settings by id, so the settings id here must
		// match the one set above.
		rp.addRule(RelativeLayout.LEFT_OF, 11211113);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(iv, rp);
		// The button is always added and only hidden. RelativeLayout follows a GONE anchor's own
		// rule, so the push button anchored to it lands directly left of settings.
		if (!OemChecks.supportsTfa()) {
			iv.setVisibility(View.GONE);
		}

		iv = new PushableButton(context);
		vpar = new PushableButton.ViewParams();
		vpar.mode = PushableButton.ViewParams.MODE_SHADING;
		vpar.normalImage = this.iconFactory.getBitmap(R.drawable.list_btn_event);
		iv.setPushableViewParams(vpar);
		iv.setId(11211112);
		iv.setPadding(0, 0, 0, 0);
		iv.setBackgroundColor(Color.TRANSPARENT);
		iv.setClickable(true);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TitleBarView.this.actionListener != null) {
					TitleBarView.this.actionListener.onPushMessageClicked();
				}
			}
		});
		rp = new RelativeLayout.LayoutParams((int)(40 * dm.density), (int)(40 * dm.density));
		rp.setMargins(0, 0, (int)(button_margin_right * dm.density), 0);
		// The push button is anchored to the two-factor button's id, making it the leftmost button
		// in the right-hand chain.
		rp.addRule(RelativeLayout.LEFT_OF, 11211116);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(iv, rp);
		if (!OemChecks.isLegacyOemSupported()) {
			iv.setVisibility(View.GONE);
		}
	}

	public void setOnTitleListener(ActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Looks up the push button by id and does nothing if it is absent. True shows the new-event
	 * icon and false restores the plain one, both taken from the bar's cache.
	 */
	public void setPushOn(boolean isOn) {
		PushableButton iv = (PushableButton) this.findViewById(11211112);
		if (iv != null) {
			if (isOn) {
				iv.setIconBitmap(this.iconFactory.getBitmap(R.drawable.list_btn_event_new));
				iv.requestLayout();
			} else {
				iv.setIconBitmap(this.iconFactory.getBitmap(R.drawable.list_btn_event));
			}
		}
	}
}
