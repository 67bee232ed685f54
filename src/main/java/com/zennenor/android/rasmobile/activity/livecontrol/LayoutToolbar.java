/*
 * Shows four layout buttons (1x1 to 4x4) in a toolbar and enables each one according to the cell
 * ids that LayoutCalculator returns for a layout index. setLayoutIndex stores the index.
 * setExpanded either reapplies the stored index or falls back to index 0. getEnabledLayout reads
 * the four enabled flags back in button order.
 */
package com.zennenor.android.rasmobile.activity.livecontrol;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.activity.layout.LayoutCalculator;
import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.tbeye.android.tbmobile.R;

import java.util.List;

public class LayoutToolbar
	extends ButtonToolbar
{
	private static final String TAG = LayoutToolbar.class.getSimpleName();

	/**
	 * The last index passed to setLayoutIndex; setExpanded(true) reapplies it.
	 */
	private int layoutIndex = 0;

	public LayoutToolbar(Context context)
	{
		super(context);

		this.addButton(11213210, R.drawable.mint_p_layout_1x1, false);
		this.addButton(11213211, R.drawable.mint_p_layout_2x2, false);
		this.addButton(11213212, R.drawable.mint_p_layout_3x3, false);
		this.addButton(11213213, R.drawable.mint_p_layout_4x4, false);

		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();

		// Button size in pixels, converted from dp: at density 2.0 this gives 96 by 36.
		int btnWidth = (int) (metrics.density * 48.0f);
		int btnHeight = (int) (metrics.density * 18.0f);

		this.layoutButtons(ViewGroup.LayoutParams.MATCH_PARENT, btnWidth, btnHeight);
		this.setBackgroundResource(R.drawable.live_p_submenubback);
	}

	private void updateLayouts(int layoutIndex)
	{
		// Button n (0 to 3) is enabled only if n is among the cell ids returned for this index.
		List<Integer> cellSizes = LayoutCalculator.getCellIds(layoutIndex);
		this.setButtonEnabled(11213210, cellSizes.contains(0));
		this.setButtonEnabled(11213211, cellSizes.contains(1));
		this.setButtonEnabled(11213212, cellSizes.contains(2));
		this.setButtonEnabled(11213213, cellSizes.contains(3));
	}

	public void setExpanded(boolean expanded)
	{
		if (expanded)
		{
			this.updateLayouts(this.layoutIndex);
		}
		else
		{
			this.updateLayouts(0);
		}
	}

	public void setLayoutIndex(int layoutIndex)
	{
		this.layoutIndex = layoutIndex;
		this.updateLayouts(this.layoutIndex);
	}

	public boolean[] getEnabledLayout()
	{
		boolean[] enabled = { this.getButton(11213210).isEnabled(), this.getButton(11213211).isEnabled(), this.getButton(11213212).isEnabled(), this.getButton(11213213).isEnabled() };
		return enabled;
	}
}
