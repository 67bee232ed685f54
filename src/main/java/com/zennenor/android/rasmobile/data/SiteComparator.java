/*
 * Orders ListItems for a site list. Locked items come first; the rest compare by name, or in
 * FAVORITE mode by a key made of a pinned digit, the name and zero padding. One shared instance
 * holds the sort key and direction, which sortBy sets before sorting. It takes effect only for
 * items whose comparator is set to it, since Collections.sort goes through ListItem.compareTo.
 */
package com.zennenor.android.rasmobile.data;

import java.util.Collections;
import java.util.List;

public class SiteComparator implements ItemComparator
{
	public enum SortKey {
		NAME,
		FAVORITE,
	}

	private static SiteComparator instance = new SiteComparator();
	private static String PADDING = "0000000000000000000000000000000000000000";
	private SortKey sortKey = SortKey.NAME;
	private boolean ascending = true;

	private SiteComparator()
	{
	}

	public static SiteComparator getInstance()
	{
		return instance;
	}

	private String sortValue(ListItem item, SortKey sortKey) {
		String sortValue;
		
		if (sortKey == SortKey.FAVORITE) {
			int order = 0;

			if (item.isPinned()) {
				// pinned = 0;
				order = 0;
			}
			else {
				// not pinned = 1;
				order = 1;
			}

			synchronized (PADDING) {
				// Grows the shared padding until it is longer than the name plus one, so the
				// substring below always has characters to cut.
				while (PADDING.length() - 1 <= item.getName().length()) {
					PADDING = PADDING + "0000000000000000000000000000000000000000";
				}
			}
			String padding = PADDING;

			// For any name of one or more characters, the key length comes to the padding length
			// plus two. A 40-zero padding and pinned name "Cam" give "0Cam" followed by 38 zeros:
			// 42 characters.
			int paddingLen = item.getName().length() - 1;
			if (paddingLen <= 0) {
				sortValue = "" + (ascending ?  order : -order) + item.getName() + padding;
			}
			else {
				sortValue = "" + (ascending ?  order : -order) + item.getName() + padding.substring(paddingLen);
			}
		}
		else{
			sortValue = item.getName();
		}
		
		return sortValue;
	}
	
	private static int paddingLength() {
		synchronized (PADDING) {
			return PADDING.length();
		}
	}

	@Override
	public int compare(ListItem lhs, ListItem rhs)
	{
		if(lhs == null || rhs == null) {
			return 0;
		}
		else if(lhs.isLocked() && !rhs.isLocked()) {
			return -1;
		}
		else if(rhs.isLocked() && !lhs.isLocked()) {
			return 1;
		}
		
		String lhsName = sortValue(lhs, sortKey);
		String rhsName = sortValue(rhs, sortKey);

		if (ascending) {
			return lhsName.compareTo(rhsName);
		}
		else {
			return rhsName.compareTo(lhsName);
		}
	}
	
	/**
	 * Uses whatever key and direction the last sortBy left.
	 */
	public synchronized <T extends Comparable<? super T>> List<T> sort(List<T> arr) {
		Collections.sort(arr);
		return arr;
	}
	
	// Sorts again if the padding grew during the first pass
	public synchronized <T extends Comparable<? super T>> List<T> sortBy(List<T> arr, SortKey key, boolean ascending) {
		sortKey = key;
		this.ascending = ascending;
		int paddingLen = SiteComparator.paddingLength();
		Collections.sort(arr);
		if (paddingLen != SiteComparator.paddingLength()) {
			Collections.sort(arr);
		}
		return arr;
	}
}
