/*
 * Builds the collapsed information face of one list row in code. It has a name column on the left,
 * a middle column for the address or layout label and push status, and a favorite toggle on the
 * right. Each part is found again later by its fixed numeric view id. init creates the views once,
 * and setHostInfo then fills them for either a single site or a site group. setHostInfo also
 * records the item's type and name so the click handlers can look the item up again through
 * SiteManager or SiteGroupManager. The name column's width follows the screen width and is
 * recomputed on configuration change.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.PushSourceCache;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class SiteInfoView extends RelativeLayout {
	/**
	 * hostType and hostKey are written only by setHostInfo, so any handler that runs before the
	 * first bind looks up a device under this default key.
	 */
	private ListItem.ItemType hostType = ListItem.ItemType.DEVICE;
	private String hostKey = "";
	private Listener listener = null;

	interface Listener {
		void onInfoClick();
		void onFavoriteClick();
	}

	public SiteInfoView(Context context, Listener listener) {
		super(context);

		this.init(context, listener);
	}

	private void init(Context context, Listener listener) {
		this.listener = listener;

		DisplayMetrics dm = this.getResources().getDisplayMetrics();

		// The view id also serves as the key for ThemeColors and FontStyles lookups, here and for
		// every child below, so an id change also changes its color and text size.
		int id = 11211400;
		this.setId(id);
		if (OemFeatures.useTransparentBackground()) {
			this.setBackgroundColor(Color.TRANSPARENT);
		} else {
			this.setBackgroundColor(ThemeColors.getColor(id));
		}

		// A tap anywhere on the row that is not taken by the favorite button is reported as
		// onInfoClick; the owning row uses that to ask for expansion.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onInfoClick();
				}
			}
		});

		// Add long click listener if URI scheme is created
		if (DebugFlags.uriSchemeCreated) {
			// Only device rows copy anything: for a group, site stays null and nothing is copied,
			// but the press is still consumed.
			this.setLongClickable(true);
			this.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SiteInfo site = null;

					if (hostType == ListItem.ItemType.DEVICE) {
						site = SiteManager.getInstance().getSite(hostKey);
					}

					if (site != null) {
						// The built URL is used both as the clip label and as the clip text, and
						// it is shown again in the toast.
						String url = TemporalSiteInfo.buildSiteUrl(site);

						// Copy URI to clipboard
						ClipboardManager clipboard = (ClipboardManager) SiteInfoView.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(url, url);
						clipboard.setPrimaryClip(clip);

						// Toast message
						Toast.makeText(SiteInfoView.this.getContext(), url, Toast.LENGTH_SHORT).show();
					}

					// Returning true consumes the long press, so no ordinary click fires when the
					// finger lifts.
					return true;
				}
			});
		} else {
			// Long press is switched off explicitly so the row keeps a single behaviour per build
			// setting.
			this.setLongClickable(false);
			this.setOnLongClickListener(null);
		}

		// Favorite button
		int fb_size = (int) (44 * dm.density);
		int tv_size = (int) (120 * dm.density);
		int space = (int) (28 * dm.density);
		// Widths are dp values scaled by density. For example, at density 2 on a 1080 px wide
		// screen: 1080 - 88 - 240 - 56 = 696 px for the name column.
		int nt_size = DisplayUtil.getScreenWidth() - fb_size - tv_size - space;

		id = 11211416;
		Button fav_btn = new Button(context);
		fav_btn.setId(id);
		fav_btn.setBackgroundColor(Color.TRANSPARENT);
		fav_btn.setFocusable(true);
		fav_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up again by key on every tap, so the pinned flag is flipped
				// on whatever object the manager currently holds for that key; any non-DEVICE type
				// goes to the group manager.
				ListItem item = null;

				if (hostType == ListItem.ItemType.DEVICE) {
					item = SiteManager.getInstance().getSite(hostKey);
				} else {
					item = SiteGroupManager.getInstance().getGroup(hostKey);
				}

				if (item != null) {
					// Flips the stored flag and swaps the drawable at once, so the icon reflects
					// the new state without waiting for a rebind.
					boolean pinned = !item.isPinned();
					item.setPinned(pinned);
					v.setBackgroundResource(pinned ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
				}

				// The listener is notified even when the lookup returned null and nothing was
				// toggled.
				if (listener != null) {
					listener.onFavoriteClick();
				}
			}
		});
		int fbh = (int) (32 * dm.density);
		// The favorite button is 44dp wide and 32dp tall, pinned to the right edge and centred
		// vertically.
		RelativeLayout.LayoutParams fb_param = new RelativeLayout.LayoutParams(fb_size, fbh);
		fb_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fb_param.addRule(RelativeLayout.CENTER_VERTICAL);
		this.addView(fav_btn, fb_param);

		// Site text
		id = 11211418;
		LinearLayout host_nt = new LinearLayout(context);
		host_nt.setOrientation(LinearLayout.VERTICAL);
		host_nt.setId(id);
		RelativeLayout.LayoutParams nt_param = new RelativeLayout.LayoutParams(tv_size, ViewGroup.LayoutParams.WRAP_CONTENT);
		nt_param.addRule(RelativeLayout.CENTER_VERTICAL);
		// The middle column is a fixed 120dp and sits left of the favorite button by its id, so
		// the literal here must match the button's id.
		nt_param.addRule(RelativeLayout.LEFT_OF, 11211416);
		this.addView(host_nt, nt_param);

		// Layout text
		id = 11211414;
		// First line of the middle column: the address for a site (possibly made invisible for
		// locked sites) or the grid label for a group.
		TextView layt = new TextView(context);
		layt.setId(id);
		layt.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(id));
		layt.setTextColor(ThemeColors.getColor(id));
		layt.setTypeface(FontStyles.getTypeface(0));
		layt.setSingleLine();
		layt.setEllipsize(TextUtils.TruncateAt.END);
		layt.setPadding(0, 0, 0, 0);
		host_nt.addView(layt);

		// Push Text
		id = 11211415;
		// Second middle line for push status; it starts GONE and is shown only when setSiteInfo
		// finds push enabled.
		TextView tv = new TextView(context);
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setId(id);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(id));
		tv.setTextColor(ThemeColors.getColor(id));
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(0, 0, 0, 0);
		host_nt.addView(tv);
		tv.setVisibility(View.GONE);

		LinearLayout name_nt = new LinearLayout(context);
		name_nt.setOrientation(LinearLayout.VERTICAL);
		name_nt.setId(11211417);
		nt_param = new RelativeLayout.LayoutParams(nt_size, ViewGroup.LayoutParams.WRAP_CONTENT);
		nt_param.addRule(RelativeLayout.CENTER_VERTICAL);
		nt_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The name column is anchored to the parent's left edge and to the middle column, and it
		// also gets the explicit width nt_size with a 20dp left margin; its id is what
		// onConfigurationChanged looks for.
		nt_param.addRule(RelativeLayout.LEFT_OF, 11211418);
		nt_param.setMargins((int) (20 * dm.density), 0, 0, 0);
		this.addView(name_nt, nt_param);

		// Main name line, filled with the site or group name.
		id = 11211412;
		tv = new TextView(context);
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setId(id);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(id));
		tv.setTextColor(ThemeColors.getColor(id));
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(0, 0, 0, 0);
		name_nt.addView(tv);

		// Push source name line under the name; it starts GONE and is shown only for sites with a
		// cached source name and push enabled.
		id = 11211413;
		tv = new TextView(context);
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setId(id);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(id));
		tv.setTextColor(ThemeColors.getColor(id));
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(0, 0, 0, 0);
		name_nt.addView(tv);
		tv.setVisibility(View.GONE);
	}

	/**
	 * Run when orientation of Site Item 
	 * is changed whether landscape or
	 * portrait
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This repeats init's width formula with the same constants, so changing the column sizes
		// in one place requires the same change here.
		View nt_view = this.findViewById(11211417);
		if (nt_view != null) {
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			int fav_btn_size = (int) (44 * dm.density);
			int txt_view_size = (int) (120 * dm.density);
			int dim_width = (int) (28 * dm.density);
			int new_nt_size = DisplayUtil.getScreenWidth() - fav_btn_size
					- txt_view_size - dim_width;

			ViewGroup.LayoutParams vlp = nt_view.getLayoutParams();
			vlp.width = new_nt_size;
			// Writing the params back, rather than only mutating them, makes the view request a
			// new layout with the new width.
			nt_view.setLayoutParams(vlp);
		}
	}

	/**
	 * The item must be non-null. DEVICE items are cast to SiteInfo and every other type to
	 * SiteGroup, so an item whose type does not match its class fails at the cast. The item's name
	 * becomes the lookup key used by the click handlers and getKey.
	 */
	public void setHostInfo(ListItem item) {
		this.hostType = item.getType();
		this.hostKey = item.getName();

		if (this.hostType == ListItem.ItemType.DEVICE) {
			this.setSiteInfo((SiteInfo)item);
		} else {
			this.setSiteGroupInfo((SiteGroup)item);
		}
	}

	private void setSiteInfo(SiteInfo site) {
		View tv = null;

		// Site name
		tv = findViewById(11211412);
		if (tv != null) {
			((TextView) tv).setText(site.getName());
		}

		// Push source name
		tv = findViewById(11211413);
		if (tv != null) {
			// A source name is shown only when both conditions hold: the cache has an entry for
			// the site address and the site uses push; otherwise the line is cleared and
			// collapsed.
			if (PushSourceCache.getInstance().containsName(site.getAddress()) && site.isUsePushService()) {
				((TextView) tv).setText(PushSourceCache.getInstance().getValueName(site.getAddress()));
				((TextView) tv).setVisibility(View.VISIBLE);
			} else {
				((TextView) tv).setText("");
				((TextView) tv).setVisibility(View.GONE);
			}
		}

		// Layout text
		tv = findViewById(11211414);
		if (tv != null) {
			// INVISIBLE rather than GONE keeps the line's space in the vertical column, so the
			// push line below does not move up for locked sites.
			int visibility = (site.isLocked()) && OemFeatures.hidesHiddenSiteDetails() ? View.INVISIBLE : View.VISIBLE;

			tv.setVisibility(visibility);
			((TextView) tv).setText(site.getAddress());
		}

		// Push text
		tv = findViewById(11211415);
		if (tv != null) {
			if (site.isUsePushService()) {
				((TextView) tv).setText(this.getResources().getString(R.string.RS_PUSH_ON));
				((TextView) tv).setVisibility(View.VISIBLE);
			} else {
				((TextView) tv).setText("");
				((TextView) tv).setVisibility(View.GONE);
			}
		}

		// Favorite button
		tv = this.findViewById(11211416);
		if (tv != null) {
			// Visibility is touched only under this OEM feature; setSiteGroupInfo always sets it
			// VISIBLE, so a reused row that showed a locked site gets the button back.
			if (OemBranding.OemFeatures.hidesHiddenSiteDetails()) {
				tv.setVisibility(!site.isLocked() ? View.VISIBLE : View.INVISIBLE);
			}

			((Button) tv).setBackgroundResource(site.isPinned() ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
		}
	}

	private void setSiteGroupInfo(SiteGroup group) {
		View tv = null;

		// Site name
		tv = this.findViewById(11211412);
		if (tv != null) {
			((TextView) tv).setText(group.getName());
		}

		// Push source name
		tv = this.findViewById(11211413);
		if (tv != null) {
			((TextView) tv).setText("");
			((TextView) tv).setVisibility(View.GONE);
		}

		// Layout text
		tv = this.findViewById(11211414);
		if (tv != null) {
			// Maps the group's last index to a grid label: 0 → 1x1, 1 → 2x2, 2 → 3x3, and anything
			// else, including negatives or 7, falls to 4x4.
			int layout = group.getLastIndex();
			Context context = this.getContext();
			switch (layout) {
			case 0:
				((TextView) tv).setText(context.getResources().getString(R.string.RS_LAYOUT_1X1));
				break;
			case 1:
				((TextView) tv).setText(context.getResources().getString(R.string.RS_LAYOUT_2X2));
				break;
			case 2:
				((TextView) tv).setText(context.getResources().getString(R.string.RS_LAYOUT_3X3));
				break;
			default:
				((TextView) tv).setText(context.getResources().getString(R.string.RS_LAYOUT_4X4));
				break;
			}
		}

		// Push view
		tv = this.findViewById(11211415);
		// Groups never show push status, so both push lines are cleared and collapsed in case the
		// row last showed a site.
		if (tv != null) {
			((TextView) tv).setText("");
			((TextView) tv).setVisibility(View.GONE);
		}

		// Site group does not have hide/view option
		tv = this.findViewById(11211416);
		if (tv != null) {
			// Forced VISIBLE because this row may earlier have hidden the button for a locked
			// site.
			tv.setVisibility(View.VISIBLE);
			((Button)tv).setBackgroundResource(group.isPinned() ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
		}
	}

	/**
	 * Returns the name recorded by setHostInfo, which the row passes on as the item key in its
	 * action bundles.
	 */
	public String getKey() {
		return this.hostKey;
	}

	public ListItem.ItemType getType() {
		return this.hostType;
	}
}
