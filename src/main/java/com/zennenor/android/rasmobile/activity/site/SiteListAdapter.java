/*
 * Supplies SiteItemView rows for the site list, with groups first (only when the OEM check passes)
 * and then sites. At most one row is expanded at a time: selectedKey holds that item's name, and
 * the views map from item name to the row view last bound to it lets toggleListener find and
 * collapse the previously expanded row. Expanding slides the info view away over 500 ms to reveal
 * the control panel; collapsing slides it back and hides the controls when the animation ends.
 * Each reload clears the views map because cached rows may no longer match the item names.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.SiteComparator;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SiteListAdapter extends BaseAdapter {
	private Context context = null;
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Keyed by item name, so items with the same name share one entry and the last one bound wins.
	 */
	private HashMap<String, View> views = new HashMap<String, View>();
	/**
	 * Empty when no row is expanded.
	 */
	private String selectedKey = "";

	private OnItemActionListener listener = null;

	public SiteListAdapter(Context context, OnItemActionListener listener, SiteComparator.SortKey key, boolean ascending) {
		this.context = context;
		setItemActionListener(listener);
		items.clear();
		if(OemChecks.isKtOrMultiCameraWatch())
			items.addAll(SiteGroupManager.getInstance().getSortedGroups(key, ascending));
		items.addAll(SiteManager.getInstance().getSortedSites(key, ascending));
	}

	void setItemActionListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	public interface OnItemActionListener {
		void onItemAction(int action, Bundle data);
	}

	/**
	 * Loads the same way as the constructor, sorted by key and direction; the expanded selection
	 * is kept.
	 */
	public void reloadFiltered(SiteComparator.SortKey key, boolean ascending) {
		views.clear();
		items.clear();
		if(OemChecks.isKtOrMultiCameraWatch())
			items.addAll(SiteGroupManager.getInstance().getSortedGroups(key, ascending));
		items.addAll(SiteManager.getInstance().getSortedSites(key, ascending));
		notifyDataSetChanged();
	}

	/**
	 * Unlike reloadFiltered, this takes the unsorted getGroups and getAllSites lists; the
	 * selection is kept unless clearSelection is true.
	 */
	public void refreshAll(boolean clearSelection) {
		if (clearSelection)
			selectedKey = "";
		views.clear();
		items.clear();
		if(OemChecks.isKtOrMultiCameraWatch())
			items.addAll(SiteGroupManager.getInstance().getGroups()); // keep site group list
		items.addAll(SiteManager.getInstance().getAllSites());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever the list reloads.
		return position;
	}

	private SiteItemView.ToggleListener toggleListener = new SiteItemView.ToggleListener() {
		@Override
		public void onItemExpanded(SiteItemView sivExpanding) {
			// Finds the previously expanded row; this is null when there is none or after a reload
			// cleared the map, and then onItemCollapsed only clears selectedKey.
			SiteItemView sivLast = (SiteItemView) views.get(selectedKey);
			// onItemCollapsed clears selectedKey, so the new key has to be stored after this call,
			// as it is at the end of this method.
			onItemCollapsed(sivLast);

			// show the control panel of the selected item
			final View controlView = sivExpanding.getControlView();
			controlView.setVisibility(View.VISIBLE);

			// play item-expanding animation to show the control panel
			TranslateAnimation anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			anim.setDuration(500);
			final View infoView = sivExpanding.getInfoView();
			infoView.buildDrawingCache();
			infoView.startAnimation(anim);
			// Hidden as soon as the slide starts, leaving the control panel in its place.
			infoView.setVisibility(View.GONE);

			if(OemFeatures.highlightsSelection()) {
				infoView.setBackgroundColor(ThemeColors.getColor(11211400));
			}

			selectedKey = sivExpanding.getInfoView().getKey();
		}

		@Override
		public void onItemCollapsed(SiteItemView siv) {
			if (siv != null) {
				final View infoView = siv.getInfoView();
				final View controlView = siv.getControlView();

				// Animates only a row that is currently expanded (info hidden, controls not gone);
				// any other state is reset at once without animation.
				if ((infoView.getVisibility() != View.VISIBLE) && (controlView.getVisibility() != View.GONE)) {
					TranslateAnimation anim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					anim.setDuration(500);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The controls are hidden only at the end, so they stay visible while
							// the info view slides back over them.
							if (controlView != null)
								controlView.setVisibility(View.GONE);
							if(OemFeatures.highlightsSelection()) {
								if(infoView != null)
									infoView.setBackgroundColor(Color.TRANSPARENT);
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					if (infoView != null) {
						infoView.startAnimation(anim);
						infoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null)
						infoView.setVisibility(View.VISIBLE);
					if (controlView != null)
						controlView.setVisibility(View.GONE);
				}
			}

			// Cleared even when siv is null, which marks no row as expanded.
			selectedKey = "";
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteItemView itemView = null;
		final ListItem item = items.get(position);

		if (convertView == null) {
			// New rows get the action listener and the shared toggleListener; recycled rows keep
			// the ones set when they were created.
			itemView = new SiteItemView(context, listener);
			itemView.setOnListItemToggleListener(toggleListener);
			convertView = itemView;
		} else {
			itemView = (SiteItemView) convertView;
			items.get(position);
		}

		String key = item.getName();
		// A recycled view may still be mapped under its previous item's name as well as under this
		// one.
		views.put(key, convertView);

		// A row whose name matches selectedKey is bound as expanded, so it keeps that state after
		// scrolling away and back.
		itemView.bind(item, (selectedKey.compareTo(key) == 0));

		return convertView;
	}
}
