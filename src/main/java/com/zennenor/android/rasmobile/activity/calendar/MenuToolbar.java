/*
 * Builds the menu bar of labelled buttons used by the calendar screens and lets callers switch
 * those buttons on or off afterwards. The constructor adds buttons in display order: event,
 * calendar and camera always, plus layout first and PTZ last when the matching OemChecks test
 * passes. It then sizes them from screen density and picks a background. The layout and PTZ
 * setters repeat the same OemChecks test, so they only touch buttons that were actually added.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.tbeye.android.tbmobile.R;

public class MenuToolbar extends ButtonToolbar {
  private static final int BTN_LAYOUT = 11213511;
  private static final int BTN_EVENT = 11213512;
  private static final int BTN_CALENDAR = 11213513;
  private static final int BTN_CAMERA = 11213514;
  private static final int BTN_PTZ = 11213515;

  public MenuToolbar(Context context) {
    super(context);

    final Resources res = getResources();

    // Layout and PTZ are added with true and the selectable text colour, unlike the other three
    // buttons.
    if (OemChecks.isKtOrMultiChannelSearch()) {
      addTextButton(BTN_LAYOUT, R.drawable.mint_p_menu_layout, true, res.getString(R.string.RS_LAYOUT), R.color.mint_toolbar_btn_text_selectable);
    }

    addTextButton(BTN_EVENT, R.drawable.mint_s_menu_event, false, res.getString(R.string.RS_EVENT), R.color.mint_toolbar_btn_text);
    // Same button id and icon either way; only the label changes, RS_GOTO for these OEMs and
    // RS_CALENDAR otherwise.
    if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
      addTextButton(BTN_CALENDAR, R.drawable.mint_s_menu_calendar, false, res.getString(R.string.RS_GOTO), R.color.mint_toolbar_btn_text);
    } else {
      addTextButton(BTN_CALENDAR, R.drawable.mint_s_menu_calendar, false, res.getString(R.string.RS_CALENDAR), R.color.mint_toolbar_btn_text);
    }
    addTextButton(BTN_CAMERA, R.drawable.mint_s_menu_camera, false, res.getString(R.string.RS_CAMERA), R.color.mint_toolbar_btn_text);

    if (OemChecks.isIdisFamily()) {
      addTextButton(BTN_PTZ, R.drawable.mint_p_menu_ptz, true, res.getString(R.string.PTZ), R.color.mint_toolbar_btn_text_selectable);
    }

    final DisplayMetrics metrics = res.getDisplayMetrics();
    
    // Spacing in dp before scaling: 20 by default, 66 for the same OEMs that get the RS_GOTO
    // label.
    int leftPadding = 20;
    if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
      leftPadding = 66;
    }
    
    int buttonWidth = -1;
    // Heights and spacing are given in dp and scaled by density, e.g. density 2.0 gives 104 px
    // high buttons with 40 px spacing, or 132 px for the wider OEM spacing.
    int buttonHeight = (int) (52.0f * metrics.density);
    int spaceBetween = (int) (leftPadding * metrics.density);
    layoutButtons(buttonWidth, buttonHeight, spaceBetween);

    if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
      setBackgroundColor(Color.TRANSPARENT);
    } else {
      setBackgroundResource(R.drawable.live_p_menuback);
    }
  }

  /**
   * Passes the flag to setButtonEnabled.
   */
  public void setEventVisible(boolean visible) {
    setButtonEnabled(BTN_EVENT, visible);
  }

  public void setCalendarVisible(boolean visible) {
    setButtonEnabled(BTN_CALENDAR, visible);
  }

  public void setCameraVisible(boolean visible) {
    setButtonEnabled(BTN_CAMERA, visible);
  }

  public void setLayoutVisible(boolean visible) {
    if (OemChecks.isKtOrMultiChannelSearch()) {
      setButtonEnabled(BTN_LAYOUT, visible);
    }
  }

  public void setPtzVisible(boolean visible) {
    if (OemChecks.isIdisFamily()) {
      setButtonEnabled(BTN_PTZ, visible);
    }
  }

  /**
   * Uses the same id whether or not the PTZ button was added.
   */
  public ToolbarButton getPtzButton() {
    return getButton(BTN_PTZ);
  }
}
