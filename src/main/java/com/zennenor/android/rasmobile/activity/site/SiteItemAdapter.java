/*
 * Abstract adapter that shows ListItems as two-line check rows and leaves the checked state to
 * subclasses through isChecked. setItems, called from the constructor, builds a new list and drops
 * DEVICE items whose SiteInfo uses the push service. Positions passed to getView and isChecked
 * therefore index this filtered list, not the list the caller gave.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.list.TwoLineCheckView;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.SiteInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SiteItemAdapter extends BaseAdapter
{
	private static final String TAG = SiteItemAdapter.class.getSimpleName();

	private Context context = null;

	private List<ListItem> items = null;

	public SiteItemAdapter(Context ctx, List<ListItem> items)
	{
		this.context = ctx;
		setItems(items);
	}

	public List<ListItem> getItems()
	{
		return this.items;
	}

	public void setItems(List<ListItem> items)
	{
		// A fresh list is built on each call, so the caller's list is not modified; a null
		// argument fails in the for loop.
		List<ListItem> refined = new ArrayList<ListItem>();
		for(ListItem item : items)
		{
			if(item.getType() == ListItem.ItemType.DEVICE)
			{
				// Every DEVICE item is cast to SiteInfo, so a DEVICE item of another class throws
				// ClassCastException here.
				SiteInfo site = (SiteInfo)item;
				if(site.isUsePushService() == false)
					refined.add(item);
			} else {
				refined.add(item);
			}
		}
		this.items = refined;
	}

	/**
	 * pos is a position in the filtered list, not in the list passed to setItems.
	 */
	protected abstract boolean isChecked(int pos);

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids don't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View currView, ViewGroup parent) {
		TwoLineCheckView itemView = null;
		if (currView == null)
		{
			// The background is set only when a view is created; recycled views keep the color
			// they already have.
			itemView = new TwoLineCheckView(this.context);
			itemView.setBackgroundColor(ThemeColors
					.getColor(11211400));
		}
		else
		{
			itemView = (TwoLineCheckView) currView;
		}

		ListItem li = this.items.get(pos);
		itemView.getText1().setText(li.getName());
		if(li.getType() == ListItem.ItemType.DEVICE)
		{
			SiteInfo si = ((SiteInfo)li);
			itemView.getText2().setText(si.getAddress());
		}
		else
		{
			// Cleared for non-device items so a recycled row does not keep a previous device's
			// address.
			itemView.getText2().setText("");
		}

		itemView.setChecked(isChecked(pos));

		return itemView;
	}
}
