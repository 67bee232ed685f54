package com.zennenor.android.rasmobile.activity.livecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.tbeye.android.tbmobile.R;

/**
 * Bottom toolbar of the live screen: layout menu (11213110), camera list (11213111), audio on/off
 * (11213112), PTZ lens toolbar (11213113) and alarm out (11213114).
 */
public class LiveToolbar
	extends ButtonToolbar
{
	private static final String TAG = LiveToolbar.class.getSimpleName();

	public LiveToolbar(Context context)
	{
		super(context);

		final Resources res = this.getResources();

		// The layout menu closes when another plain button is pressed; audio and PTZ keep their
		// own on/off state in groups of their own.
		this.addTextButtonWithOptions(11213110, R.drawable.mint_p_menu_layout, true, res.getString(R.string.RS_LAYOUT), R.color.mint_toolbar_btn_text_selectable, false, 0);
		this.addTextButton(11213111, R.drawable.mint_s_menu_camera, false, res.getString(R.string.RS_CAMERA), R.color.mint_toolbar_btn_text);
		this.addTextButtonWithOptions(11213112, android.R.drawable.ic_lock_silent_mode_off, false, res.getString(R.string.RS_AUDIO), R.color.mint_toolbar_btn_text_selectable, true, 1);
		this.addTextButtonWithOptions(11213113, R.drawable.mint_p_menu_ptz, false, res.getString(R.string.PTZ), R.color.mint_toolbar_btn_text_selectable, true, 2);
		this.addTextButton(11213114, android.R.drawable.ic_lock_idle_alarm, false, res.getString(R.string.RS_ALARM_OUT), R.color.mint_toolbar_btn_text);

		final DisplayMetrics metrics = res.getDisplayMetrics();

		// The height is the fixed control bar height in dp, e.g. 52 dp at density 2.0 gives 104 px.
		int buttonHeight = (int) (LiveControlLayout.getFixedHeight() * metrics.density);
		int spaceBetween = (int) (10 * metrics.density);
		this.layoutButtons(-1, buttonHeight, spaceBetween);
		this.setBackgroundResource(R.drawable.live_p_menuback);
	}

	public ToolbarButton getPtzButton()
	{
		return this.getButton(11213113);
	}

	/**
	 * Shows and enables the PTZ button, or removes it.
	 */
	public void setPtzAvailable(boolean available)
	{
		this.setPtzVisible(available);
		this.setPtzSelectable(available);
	}

	public void setPtzVisible(boolean visible)
	{
		this.setButtonVisibility(11213113, visible ? View.VISIBLE : View.GONE);
	}

	public void setPtzSelectable(boolean selectable)
	{
		this.setButtonEnabled(11213113, selectable);
	}

	/**
	 * Marks the PTZ button as also offering the preset list (activated state).
	 */
	public void setPresetEnabled(boolean enabled)
	{
		this.getPtzButton().setActivated(enabled);
	}

	public boolean isPtzActive()
	{
		return this.getPtzButton().isSelected();
	}

	/**
	 * Every button but PTZ, so an open lens toolbar can still be closed.
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		this.setButtonEnabled(11213110, enabled);
		this.setButtonEnabled(11213111, enabled);
		this.setButtonEnabled(11213112, enabled);
		this.setButtonEnabled(11213114, enabled);
	}
}
