/*
 * Base for items in a sortable list, tagged as a device, layout or temporal device, and carrying a
 * name plus pinned, locked and favorite flags. Ordering goes through compareTo, which uses the
 * item's own comparator when one is set and otherwise plain name order.
 */
package com.zennenor.android.rasmobile.data;

public abstract class ListItem implements Comparable
{
	public enum ItemType {
		DEVICE,
		LAYOUT,
		TEMPORAL_DEVICE,
	}

	private ItemType type = ItemType.DEVICE;
	private String name = "";
	private ItemComparator comparator;
	private boolean pinned = false;
	private boolean locked = false;
	private boolean favorite = false;

	protected ListItem(ItemType p_type)
	{
		type = p_type;
	}


	public int compareWith(ListItem rhs)
	{
		// Only this item's comparator counts; the other item's comparator is ignored.
		if(comparator != null)
			return comparator.compare(this, rhs);
		return this.getName().compareTo(rhs.getName());
	}

	public ItemType getType()
	{
		return type;
	}

	public void setComparator(ItemComparator comp)
	{
		comparator = comp;
	}

	public void setName(String p_name)
	{
		name = p_name;
	}
	public void setPinned(boolean p_pinned)
	{
		pinned = p_pinned;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public int compareTo(Object another) {
		return compareWith((ListItem)another);
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return this.locked;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isFavorite() {
		return this.favorite;
	}

	public boolean isTemporary() {
		// Matches, ignoring case, the name that TemporalSiteInfo.scanSite gives a scanned one-off
		// site.
		return getName().equalsIgnoreCase("##TEMPORARY##");
	}

	public abstract int getRowType();

}
