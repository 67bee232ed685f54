package com.zennenor.android.rasmobile.data;

/**
 * Order of two list items, used by ListItem.compareWith. SiteComparator is the one in use.
 */
public interface ItemComparator
{
	public int compare(ListItem lhs, ListItem rhs);
}
