/*
 * Builds one fixed-height list row as a FrameLayout stacking a controls view and the info view.
 * setControlViewVisibleImmediately shows exactly one of them. bind fills the info view and chooses
 * which face shows. Taps on the info face ask the ToggleListener to expand, and the controls'
 * arrow asks it to collapse. Live, play and edit actions go to the adapter callback as an action
 * code plus a Bundle holding the bound item's key and type name. The row never switches faces
 * itself on a toggle; it only reports it.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.data.ListItem;

/**
 * Site Item View
 * 
 * Consists of SiteItemControlsView for edit or connect to site
 * and SiteInfoView for information of site
 * 
 * @see SiteItemControlsView
 * @see SiteInfoView
 */
@SuppressLint("ViewConstructor")
public class SiteItemView extends FrameLayout {
	static final String TAG = SiteItemView.class.getSimpleName();

	private SiteItemControlsView controlView = null;
	private SiteInfoView infoView = null;
	private ToggleListener toggleListener = null;

	/// @brief interface for event of toggling item view
	public interface ToggleListener {
		void onItemExpanded(SiteItemView view);
		void onItemCollapsed(SiteItemView view);
	}

	public SiteItemView(Context context, SiteListAdapter.OnItemActionListener callback) {
		super(context);

		this.init(context, callback);
	}

	private void init(Context context, SiteListAdapter.OnItemActionListener callback) {
		// The callback is stored before the children are built, though the listeners read it only
		// when an action happens.
		this.callback = callback;

		Resources res = this.getResources();

		int id = 11211300;
		this.setId(id);

		// Add control view
		controlView = new SiteItemControlsView(context, this.controlListener);
		this.addView(controlView);

		// Add info view
		infoView = new SiteInfoView(context, this.infoListener);
		this.addView(infoView);

		// Set size of SiteView
		float density = res.getDisplayMetrics().density;
		// The row is a fixed 56dp tall; AbsListView.LayoutParams is used because the row lives
		// inside a list.
		int nSiteItemViewHeight = (int)(56 * density);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nSiteItemViewHeight);
		this.setLayoutParams(lp);

		// Set background color
		if (OemFeatures.useTransparentBackground()) {
			this.setBackgroundColor(Color.TRANSPARENT);
		} else {
			this.setBackgroundColor(ThemeColors.getColor(id));
		}
	}

	/**
	 * The face is chosen before the data is filled, and the control flags are derived from the
	 * same item, so all parts of the row reflect one item after this call.
	 */
	public void bind(ListItem item, boolean controlViewVisible) {
		// Show specific page 
		this.setControlViewVisibleImmediately(controlViewVisible);

		// Set site info
		infoView.setHostInfo(item);

		// Enable or disable favorite and hide/view button
		controlView.setNonEditable(item.isFavorite());
		controlView.setNonSearchable(item.getType() == ListItem.ItemType.LAYOUT);
	}

	public SiteItemControlsView getControlView() {
		return this.controlView;
	}

	public SiteInfoView getInfoView() {
		return this.infoView;
	}

	protected void setControlViewVisibleImmediately(boolean actionsVisible) {
		this.controlView.setVisibility(actionsVisible ? View.VISIBLE : View.GONE);
		// The two visibilities are always opposite, and GONE lets the visible child take the whole
		// frame.
		this.infoView.setVisibility(actionsVisible ? View.GONE : View.VISIBLE);
	}

	public void setOnListItemToggleListener(ToggleListener listener) {
		this.toggleListener = listener;
	}

	/**
	 * Each action builds a fresh Bundle with the bound key and the type's enum name, so a receiver
	 * can restore the type with ItemType.valueOf; codes 11211511, 11211512 and 11211514 tell live,
	 * play and edit apart, and nothing is sent when no callback is set.
	 */
	SiteItemControlsView.OnControlListener controlListener = new SiteItemControlsView.OnControlListener() {
		@Override
		public void onLive() {
			if (SiteItemView.this.callback != null) {
				Bundle bundle = new Bundle();
				bundle.putString("SITE_INFO_SITEKEY", SiteItemView.this.infoView.getKey());
				bundle.putString("HOST_INFO_TYPE", SiteItemView.this.infoView.getType().name());
				SiteItemView.this.callback.onItemAction(11211511, bundle);
			}
		}

		@Override
		public void onPlay() {
			if (SiteItemView.this.callback != null) {
				Bundle bundle = new Bundle();
				bundle.putString("SITE_INFO_SITEKEY", SiteItemView.this.infoView.getKey());
				bundle.putString("HOST_INFO_TYPE", SiteItemView.this.infoView.getType().name());
				SiteItemView.this.callback.onItemAction(11211512, bundle);
			}
		}

		@Override
		public void onEdit() {
			if (SiteItemView.this.callback != null) {
				Bundle bundle = new Bundle();
				bundle.putString("SITE_INFO_SITEKEY", SiteItemView.this.infoView.getKey());
				bundle.putString("HOST_INFO_TYPE", SiteItemView.this.infoView.getType().name());
				SiteItemView.this.callback.onItemAction(11211514, bundle);
			}
		}

		@Override
		public void onArrow() {
			if (SiteItemView.this.toggleListener != null) {
				// The arrow only reports a collapse request; switching faces is left to the
				// listener, for example through bind or setControlViewVisibleImmediately.
				SiteItemView.this.toggleListener.onItemCollapsed(SiteItemView.this);
			}
		}
	};

	SiteInfoView.Listener infoListener = new SiteInfoView.Listener() {
		@Override
		public void onFavoriteClick() {
			// Reuses the favorite button's view id as the action code and passes no bundle, since
			// the info view has already toggled the pinned flag itself.
			SiteItemView.this.callback.onItemAction(11211416, null);
		}

		@Override
		public void onInfoClick() {
			if (SiteItemView.this.toggleListener != null) {
				// A tap on the info face asks the listener to expand this row, passing the row
				// itself so the listener can tell which one it is.
				SiteItemView.this.toggleListener.onItemExpanded(SiteItemView.this);
			}
		}
	};

	/**
	 * Adapter callback for row actions, assigned once in init.
	 */
	SiteListAdapter.OnItemActionListener callback = null;
}
