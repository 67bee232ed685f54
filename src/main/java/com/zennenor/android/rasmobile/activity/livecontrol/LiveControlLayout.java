/*
 * Builds the live-view control overlay: a layout toolbar and a lens toolbar, both placed above a
 * bottom PTZ toolbar inside this view. It also adds a key repeater, the PTZ touch panel, a mini
 * PTZ bar and an audio indicator to the separate playback menu layout that is passed in. Toolbar
 * taps arrive through onButtonSelected and onButtonDeselected, which show or hide toolbars, switch
 * focus mode and pass commands to onControlCommand. onControlCommand shows key feedback and then
 * forwards every command to the outer listener. inFocusMode, locked and toolbarState together
 * decide whether the toolbars are enabled and whether the overlay counts as showing.
 */
package com.zennenor.android.rasmobile.activity.livecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.activity.common.MotionHandler;
import com.zennenor.android.rasmobile.activity.common.PtzControlListener;
import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ViewAnimator;
import com.zennenor.android.rasmobile.activity.ptz.PlaybackMenu;
import com.zennenor.android.rasmobile.activity.ptz.PtzButton;
import com.zennenor.android.rasmobile.activity.ptz.PtzPanel;
import com.zennenor.android.rasmobile.activity.ptz.PtzRepeatController;
import com.zennenor.android.rasmobile.activity.ptz.PtzToolbarView;
import com.zennenor.android.rasmobile.util.DisplayUtil;

@SuppressLint("ViewConstructor")
public class LiveControlLayout
	extends RelativeLayout
	implements PtzControlListener, ButtonToolbar.OnToolbarSelectedListener
{
	private static final String TAG = LiveControlLayout.class.getSimpleName();

	/**
	 * A thread-safe pair of flags; the toolbar counts as engaged while either flag is set. Each
	 * accessor locks on the instance, so isEngaged reads both flags together.
	 */
	public static class ToolbarState
	{
		private boolean active = false;
		private boolean pinned = false;

		/**
		 * Clears both flags under one lock, so no reader sees only one of them cleared.
		 */
		public void reset()
		{
			synchronized (this)
			{
				this.active = false;
				this.pinned = false;
			}
		}

		public void setActive(boolean active)
		{
			synchronized (this)
			{
				this.active = active;
			}
		}

		public void setPinned(boolean pinned)
		{
			synchronized (this)
			{
				this.pinned = pinned;
			}
		}

		public boolean isEngaged()
		{
			synchronized (this)
			{
				return this.pinned || this.active;
			}
		}
	}

	/**
	 * Read by refreshState, isToolbarBusy and isShowing; callers change it through
	 * getToolbarState.
	 */
	private ToolbarState toolbarState = new ToolbarState();

	private PtzControlListener listener = null;
	private LiveToolbar ptzToolbar = null;
	private PtzPanel lensToolbar = null;
	private LayoutToolbar layoutToolbar = null;
	private PtzRepeatController ptzPanel = null;
	private PlaybackMenu keyRepeater = null;
	/**
	 * True between selecting and deselecting the lens toolbar button 11213113; while it is set,
	 * setControlsEnabled is passed false.
	 */
	private boolean inFocusMode = false;
	/**
	 * Set by lockToolbars; while true, setControlsEnabled changes nothing.
	 */
	private boolean locked = false;
	private PtzToolbarView miniPtzBar = null;
	private AudioIndicator audioIndicator = null;

	public ToolbarState getToolbarState()
	{
		return this.toolbarState;
	}

	public static int getFixedHeight()
	{
		return 52;
	}

	/**
	 * Returns the smaller screen side. If width is at most height, the width comes back (w * 4 / 4
	 * is w); otherwise the height does. For 1080 by 1920 this gives 1080, and the result is used
	 * as the PTZ panel height.
	 */
	private static int getScreenHeight()
	{
		int w = DisplayUtil.getScreenWidth();
		int h = DisplayUtil.getScreenHeight();
		boolean wideScreen = (w * 4) <= (h * 4);
		if (!wideScreen)
		{
			w = h;
		}
		return wideScreen ? (w * 4) / 4 : w;
	}

	public LiveControlLayout(Context context, PtzControlListener listener, RelativeLayout playbackMenuLayout, MotionHandler motionHandler)
	{
		super(context);

		this.listener = listener;
		this.setBackgroundColor(Color.TRANSPARENT);

		// Layout Toolbar (above the PTZ Toolbar)
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Resolves against id 11213100, which the PTZ toolbar receives below, so the layout and
		// lens toolbars both stack directly over it.
		lp.addRule(RelativeLayout.ABOVE, 11213100);
		this.layoutToolbar = new LayoutToolbar(context);
		this.layoutToolbar.setId(11213200);
		this.layoutToolbar.setOnToolbarSelectedListener(this);
		// Starts invisible; onButtonSelected for 11213110 shows it.
		this.layoutToolbar.setVisibility(View.INVISIBLE);
		this.addView(this.layoutToolbar, lp);

		// Lens Toolbar (directly above PTZ Toolbar)
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE, 11213100);
		this.lensToolbar = new PtzPanel(context);
		this.lensToolbar.setOnToolbarSelectedListener(this);
		this.lensToolbar.setId(11213300);
		this.lensToolbar.setVisibility(View.INVISIBLE);
		this.addView(this.lensToolbar, lp);

		// PTZ Toolbar (sits on bottom)
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.ptzToolbar = new LiveToolbar(context);
		this.ptzToolbar.setId(11213100);
		this.ptzToolbar.setOnToolbarSelectedListener(this);
		this.ptzToolbar.getId();
		this.addView(this.ptzToolbar, lp);

		// Key Repeater
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.keyRepeater = new PlaybackMenu(context);
		this.keyRepeater.setClickable(false);
		this.keyRepeater.setFocusable(false);
		this.keyRepeater.setFocusableInTouchMode(false);
		// The key repeater, PTZ panel, mini bar and audio indicator go into playbackMenuLayout
		// rather than this view, so setting this view GONE in hideControls leaves them on screen.
		playbackMenuLayout.addView(this.keyRepeater, lp);

		// PTZ Panel
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LiveControlLayout.getScreenHeight());
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The panel height is the smaller screen side, and touch starts off until setPtzState
		// enables move or zoom.
		this.ptzPanel = new PtzRepeatController(context, this, motionHandler);
		this.ptzPanel.setTouchEnabled(false);
		playbackMenuLayout.addView(this.ptzPanel.getButton(), lp);

		// Mini PTZ Bar
		this.miniPtzBar = new PtzToolbarView(context, new PtzToolbarView.PtzToolbarCallback()
		{
			// The mini bar has something to show only while panel move is enabled (see
			// setPtzState).
			@Override
			public boolean isAnyShown()
			{
				return LiveControlLayout.this.ptzPanel.isMoveEnabled();
			}

			// Each callback maps a PtzItem to one button: PtzToolbar maps to the PTZ toolbar's PTZ
			// button, and every other listed item maps to the matching lens toolbar button, so the
			// mini bar mirrors the full toolbars' state. Items outside the switch count as hidden
			// and unselected, and set or toggle calls on them do nothing.
			@Override
			public boolean isItemShown(PtzToolbarView.PtzItem item)
			{
				ToolbarButton button = null;
				switch (item)
				{
					case PtzToolbar:
						button = LiveControlLayout.this.ptzToolbar.getPtzButton();
						break;
					case Arrow:
						button = LiveControlLayout.this.lensToolbar.getDirectionButton();
						break;
					case Preset:
						button = LiveControlLayout.this.lensToolbar.getPresetButton();
						break;
					case FocusNear:
						button = LiveControlLayout.this.lensToolbar.getFocusInButton();
						break;
					case FocusFar:
						button = LiveControlLayout.this.lensToolbar.getFocusOutButton();
						break;
					case ZoomOut:
						button = LiveControlLayout.this.lensToolbar.getZoomOutButton();
						break;
					case ZoomIn:
						button = LiveControlLayout.this.lensToolbar.getZoomInButton();
						break;
					case IrisOpen:
						button = LiveControlLayout.this.lensToolbar.getIrisOpenButton();
						break;
					case IrisClose:
						button = LiveControlLayout.this.lensToolbar.getIrisCloseButton();
						break;
					case AutoFocus:
						button = LiveControlLayout.this.lensToolbar.getAutoFocusButton();
						break;
					default:
						return false;
				}
				return button.isEnabled();
			}

			@Override
			public boolean isItemSelected(PtzToolbarView.PtzItem item)
			{
				ToolbarButton button = null;
				switch (item)
				{
					case PtzToolbar:
						button = LiveControlLayout.this.ptzToolbar.getPtzButton();
						break;
					case Arrow:
						button = LiveControlLayout.this.lensToolbar.getDirectionButton();
						break;
					case Preset:
						button = LiveControlLayout.this.lensToolbar.getPresetButton();
						break;
					case FocusNear:
						button = LiveControlLayout.this.lensToolbar.getFocusInButton();
						break;
					case FocusFar:
						button = LiveControlLayout.this.lensToolbar.getFocusOutButton();
						break;
					case ZoomOut:
						button = LiveControlLayout.this.lensToolbar.getZoomOutButton();
						break;
					case ZoomIn:
						button = LiveControlLayout.this.lensToolbar.getZoomInButton();
						break;
					case IrisOpen:
						button = LiveControlLayout.this.lensToolbar.getIrisOpenButton();
						break;
					case IrisClose:
						button = LiveControlLayout.this.lensToolbar.getIrisCloseButton();
						break;
					case AutoFocus:
						button = LiveControlLayout.this.lensToolbar.getAutoFocusButton();
						break;
					default:
						return false;
				}
				return button.isSelected();
			}

			@Override
			public void setItemSelected(PtzToolbarView.PtzItem item, boolean selected)
			{
				ToolbarButton button = null;
				switch (item)
				{
					case PtzToolbar:
						button = LiveControlLayout.this.ptzToolbar.getPtzButton();
						break;
					case Arrow:
						button = LiveControlLayout.this.lensToolbar.getDirectionButton();
						break;
					case Preset:
						button = LiveControlLayout.this.lensToolbar.getPresetButton();
						break;
					case FocusNear:
						button = LiveControlLayout.this.lensToolbar.getFocusInButton();
						break;
					case FocusFar:
						button = LiveControlLayout.this.lensToolbar.getFocusOutButton();
						break;
					case ZoomOut:
						button = LiveControlLayout.this.lensToolbar.getZoomOutButton();
						break;
					case ZoomIn:
						button = LiveControlLayout.this.lensToolbar.getZoomInButton();
						break;
					case IrisOpen:
						button = LiveControlLayout.this.lensToolbar.getIrisOpenButton();
						break;
					case IrisClose:
						button = LiveControlLayout.this.lensToolbar.getIrisCloseButton();
						break;
					case AutoFocus:
						button = LiveControlLayout.this.lensToolbar.getAutoFocusButton();
						break;
					default:
						return;
				}
				button.setSelected(selected);
			}

			@Override
			public void toggleItem(PtzToolbarView.PtzItem item)
			{
				ToolbarButton button = null;
				switch (item)
				{
					case PtzToolbar:
						button = LiveControlLayout.this.ptzToolbar.getPtzButton();
						break;
					case Arrow:
						button = LiveControlLayout.this.lensToolbar.getDirectionButton();
						break;
					case Preset:
						button = LiveControlLayout.this.lensToolbar.getPresetButton();
						break;
					case FocusNear:
						button = LiveControlLayout.this.lensToolbar.getFocusInButton();
						break;
					case FocusFar:
						button = LiveControlLayout.this.lensToolbar.getFocusOutButton();
						break;
					case ZoomOut:
						button = LiveControlLayout.this.lensToolbar.getZoomOutButton();
						break;
					case ZoomIn:
						button = LiveControlLayout.this.lensToolbar.getZoomInButton();
						break;
					case IrisOpen:
						button = LiveControlLayout.this.lensToolbar.getIrisOpenButton();
						break;
					case IrisClose:
						button = LiveControlLayout.this.lensToolbar.getIrisCloseButton();
						break;
					case AutoFocus:
						button = LiveControlLayout.this.lensToolbar.getAutoFocusButton();
						break;
					default:
						return;
				}
				// performClick goes through the button's click handling as a real tap would.
				button.performClick();
			}
		});
		// Hidden until updateToolbarVisibility or hideControls shows it.
		this.miniPtzBar.setVisibility(View.GONE);
		playbackMenuLayout.addView(this.miniPtzBar);

		// Audio marks, top right over the video
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.audioIndicator = new AudioIndicator(context, this);
		playbackMenuLayout.addView(this.audioIndicator, lp);

		// Starts with PTZ and controls off and the mini bar hidden, then shows the toolbars in
		// landscape and hides them otherwise.
		this.setPtzEnabled(false);
		this.setControlsEnabled(false);
		this.setPtzSelectable(false);
		this.setPtzVisible(false);
		this.updateToolbarVisibility(false, false);
		this.setPtzPresetEnabled(false);
		if (DisplayUtil.isLandscape())
		{
			this.showControls();
		}
		else
		{
			this.hideControls();
		}
	}

	/**
	 * Mode 1 shows the toolbars and sizes the PTZ panel button to the smaller screen side. Mode 2
	 * hides the toolbars and leaves both sizes at -1. Any other mode does nothing. The minimum OSD
	 * size is scaled from dp; for example, 272 by 184 dp at density 1.5 is 408 by 276 px. Both
	 * paths cast the panel button to PtzButton, so it must be one.
	 */
	public void setLayoutMode(int mode)
	{
		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();

		if (mode == 1)
		{
			this.showControls();

			int osdMinWidth = (int) (metrics.density * 272.0f);
			int osdMinHeight = (int) (metrics.density * 184.0f);

			((PtzButton) this.ptzPanel.getButton()).applyLayout(true, -1, getScreenHeight(), osdMinWidth, osdMinHeight);
		}
		else if (mode == 2)
		{
			this.hideControls();

			// Under this OEM condition the larger 272 by 184 minimum is kept with the first flag
			// true; otherwise a 210 dp square is used with the flag false.
			if (!OemChecks.isInitOem() && (OemFeatures.isOtherOem() || OemFeatures.isHdpro()))
			{
				int osdMinWidth = (int) (metrics.density * 272.0f);
				int osdMinHeight = (int) (metrics.density * 184.0f);

				((PtzButton) this.ptzPanel.getButton()).applyLayout(true, -1, -1, osdMinWidth, osdMinHeight);
			}
			else
			{
				int osdMinWidth = (int) (metrics.density * 210.0f);
				int osdMinHeight = (int) (metrics.density * 210.0f);

				((PtzButton) this.ptzPanel.getButton()).applyLayout(false, -1, -1, osdMinWidth, osdMinHeight);
			}
		}
	}

	/**
	 * Showing fades alpha from 0 to 1 while the offset goes from 1 to 0, and hiding runs the
	 * reverse. Under the OEM condition the end alpha and offset are both set to 0.
	 */
	public void animateView(View view, boolean show)
	{
		float alpha1 = show ? 0.0f : 1.0f;
		float alpha2 = show ? 1.0f : 0.0f;
		float offset1 = show ? 1.0f : 0.0f;
		float offset2 = show ? 0.0f : 1.0f;

		if (!OemChecks.isInitOem() && (OemFeatures.isOtherOem() || OemFeatures.isHdpro()))
		{
			alpha2 = 0.0f;
			offset2 = 0.0f;
		}

		ViewAnimator.animateFadeTranslate(view, alpha1, offset1, 0.0f, 0.0f, alpha2, offset2);
	}

	/**
	 * Enables the whole PTZ toolbar view; setControlsEnabled separately toggles its buttons.
	 */
	public void setPtzEnabled(boolean enabled)
	{
		this.ptzToolbar.setEnabled(enabled);
	}

	/**
	 * The mini PTZ bar appears only when PTZ is visible, runtime is true and the screen is not
	 * landscape; every other combination hides it.
	 */
	public void updateToolbarVisibility(boolean ptzVisible, boolean runtime)
	{
		this.ptzToolbar.setPtzAvailable(ptzVisible);

		if (ptzVisible && runtime && !DisplayUtil.isLandscape())
		{
			this.miniPtzBar.setVisibility(View.VISIBLE);
		}
		else
		{
			this.miniPtzBar.setVisibility(View.GONE);
		}
	}

	public void setPtzState(boolean move, boolean zoom, boolean paging)
	{
		this.ptzPanel.setMoveEnabled(move);
		this.ptzPanel.setZoomEnabled(zoom);
		this.ptzPanel.setPagingEnabled(paging);
		// Touch input is on while move or zoom is enabled; paging alone does not
		// turn it on.
		this.ptzPanel.setTouchEnabled(move || zoom);
	}

	/**
	 * Disables the PTZ toolbar buttons and collapses the layout toolbar; from then on
	 * setControlsEnabled ignores every call.
	 */
	public void lockToolbars()
	{
		this.locked = true;
		this.ptzToolbar.setButtonsEnabled(false);
		this.layoutToolbar.setExpanded(false);
	}

	/**
	 * Replays an event as a tap on the matching toolbar button. Outside landscape, the lens
	 * toolbar event (11213113) and the direction event (11213310) go to the mini PTZ bar instead.
	 * Unknown ids are ignored.
	 */
	public void handleToolbarEvent(int eventId)
	{
		switch (eventId)
		{
			case 11213110:
			case 11213112:
				{
					this.ptzToolbar.clickButton(eventId);
				}
				break;
			case 11213113:
				{
					if (DisplayUtil.isLandscape())
					{
						this.ptzToolbar.clickButton(eventId);
					}
					else
					{
						this.miniPtzBar.pressMenu();
					}
				}
				break;
			case 11213310:
				{
					if (DisplayUtil.isLandscape())
					{
						this.lensToolbar.clickButton(eventId);
					}
					else
					{
						this.miniPtzBar.pressArrow();
					}
				}
				break;
			// layout 1x1 .. 4x4
			case 11213210:
			case 11213211:
			case 11213212:
			case 11213213:
				{
					this.layoutToolbar.clickButton(eventId);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clearing running animations first keeps a pending fade from overriding the visibility set
	 * here; the mini bar is hidden while the full toolbars are visible.
	 */
	public void showControls()
	{
		this.layoutToolbar.clearAnimation();
		this.lensToolbar.clearAnimation();
		this.setVisibility(View.VISIBLE);
		this.miniPtzBar.setVisibility(View.GONE);
	}

	public void hideControls()
	{
		this.layoutToolbar.clearAnimation();
		this.lensToolbar.clearAnimation();
		this.setVisibility(View.GONE);
		// With the toolbars gone, the mini bar takes over only if the PTZ button is enabled.
		if (this.ptzToolbar.getPtzButton().isEnabled())
		{
			this.miniPtzBar.setVisibility(View.VISIBLE);
		}
		else
		{
			this.miniPtzBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the index in the layout toolbar and immediately re-enables its buttons for that
	 * index.
	 */
	public void setLayoutSelection(int index)
	{
		this.layoutToolbar.setLayoutIndex(index);
	}

	/**
	 * When disabling, a visible layout toolbar is removed at once instead of animated.
	 * setExpanded(true) re-enables layout buttons for the stored index, while false uses index 0.
	 */
	public void setControlsEnabled(boolean enabled)
	{
		if (!this.locked)
		{
			this.ptzToolbar.setButtonsEnabled(enabled);
			if (!enabled && (this.layoutToolbar.getVisibility() == View.VISIBLE))
			{
				this.layoutToolbar.setVisibility(View.GONE);
				this.layoutToolbar.clearAnimation();
			}
			this.layoutToolbar.setExpanded(enabled);
		}
	}

	public void setLensToolbarEnabled(boolean enabled)
	{
		this.lensToolbar.setToolbarEnabled(enabled);
	}

	/**
	 * Re-sends the event for the current mode, and the first match wins. In focus mode it resends
	 * direction (11213310) if the panel is in touch mode, else the lens button. Otherwise an
	 * engaged toolbar resends 11213112, and otherwise a visible layout toolbar resends 11213110.
	 */
	public void refreshState()
	{
		if (this.inFocusMode)
		{
			if (this.ptzPanel.isTouchMode())
			{
				this.handleToolbarEvent(11213310);
			}
			else
			{
				this.handleToolbarEvent(11213113);
			}
		}
		else if (this.toolbarState.isEngaged())
		{
			this.handleToolbarEvent(11213112);
		}
		else if (this.layoutToolbar.getVisibility() == View.VISIBLE)
		{
			this.handleToolbarEvent(11213110);
		}
	}

	public boolean isToolbarBusy()
	{
		return this.toolbarState.isEngaged();
	}

	@Override
	public void onButtonSelected(int buttonId)
	{
		// Handler exceptions are caught and logged with the button id, so a failure in one
		// button's handling does not escape the toolbar callback.
		try
		{
			switch (buttonId)
			{
				// layout menu
				case 11213110:
					{
						this.layoutToolbar.setVisibility(View.VISIBLE);
						this.animateView(this.layoutToolbar, true);
					}
					break;
				case 11213111:
					{
						this.onControlCommand(buttonId, null);
					}
					break;
				case 11213112:
					{
						this.onControlCommand(buttonId, null);
					}
					break;
				// PTZ lens toolbar
				case 11213113:
					{
						// inFocusMode is set before setControlsEnabled so that isNotInFocusMode
						// passes false, disabling the PTZ toolbar buttons while the lens toolbar
						// is open.
						this.inFocusMode = true;
						this.setControlsEnabled(this.isNotInFocusMode());
						this.lensToolbar.setVisibility(View.VISIBLE);
						this.animateView(this.lensToolbar, true);
						this.ptzPanel.setButtonVisibility(View.VISIBLE);
						this.onControlCommand(buttonId, null);
					}
					break;
				case 11213114:
					{
						this.onControlCommand(buttonId, null);
					}
					break;
				// layout 1x1 .. 4x4
				case 11213210:
				case 11213211:
				case 11213212:
				case 11213213:
					{
						// The layout command goes out first; then the layout toolbar fades out if
						// it is visible, or any leftover animation is cleared.
						this.onControlCommand(buttonId, null);
						if (this.layoutToolbar.getVisibility() == View.VISIBLE)
						{
							this.layoutToolbar.setVisibility(View.INVISIBLE);
							this.animateView(this.layoutToolbar, false);
						}
						else
						{
							this.layoutToolbar.clearAnimation();
						}
					}
					break;
				// direction
				case 11213310:
					{
						// Direction mode turns panel touch on; deselecting 11213310 restores it.
						this.ptzPanel.enableTouch(true);
					}
					break;
				case 11213330:
					{
						this.onControlCommand(buttonId, null);
					}
					break;
				case 11213331:
				case 11213332:
				case 11213333:
				case 11213334:
				case 11213335:
				case 11213336:
				case 11213337:
					{
						this.onControlCommand(buttonId, null);
					}
					break;
				default:
					break;
			}
		}
		catch (Exception ex)
		{
			Log.v("Exception selected", ex.toString() + " : " + buttonId);
		}
	}

	/**
	 * Deselecting 11213110 fades the layout toolbar out; the other ids here reverse what
	 * onButtonSelected did.
	 */
	@Override
	public void onButtonDeselected(int buttonId)
	{
		try
		{
			switch (buttonId)
			{
				case 11213110:
					{
						this.layoutToolbar.setVisibility(View.INVISIBLE);
						this.animateView(this.layoutToolbar, false);
					}
					break;
				case 11213112:
					{
						this.onControlCommand(buttonId, null);
					}
					break;
				case 11213113:
					{
						// Undoes the 11213113 selection in reverse: hide the panel button and lens
						// toolbar, clear inFocusMode, then re-enable controls, since
						// isNotInFocusMode now returns true.
						this.ptzPanel.setButtonVisibility(View.GONE);
						this.ptzPanel.restorePanelTouch(false);
						this.lensToolbar.setVisibility(View.INVISIBLE);
						this.animateView(lensToolbar, false);
						this.inFocusMode = false;
						this.setControlsEnabled(this.isNotInFocusMode());
						this.onControlCommand(buttonId, null);
					}
					break;
				case 11213310:
					{
						this.ptzPanel.restorePanelTouch(true);
					}
					break;
				default:
					break;
			}
		}
		catch (Exception ex)
		{
			Log.v("Exception deselected", ex.toString() + " : " + buttonId);
		}
	}

	@Override
	public void onControlCommand(int buttonId, Bundle extras)
	{
		switch (buttonId)
		{
			case 11213311:
			case 11213312:
			case 11213313:
			case 11213314:
			case 11213315:
			case 11213316:
			case 11213317:
			case 11213318:
			case 11213319:
				{
					// Key feedback is shown only while panel zoom is disabled. With a REPEAT
					// extra, true shows the key without the one-shot flag and false clears it;
					// without the extra, the key is shown as a single press.
					if (!this.ptzPanel.isZoomEnabled())
					{
						if ((null != extras) && extras.containsKey("REPEAT"))
						{
							if (extras.getBoolean("REPEAT") == true)
							{
								this.keyRepeater.showKey(buttonId, false);
							}
							else
							{
								this.keyRepeater.clearKey();
							}
						}
						else
						{
							this.keyRepeater.showKey(buttonId, true);
						}
					}
				}
				break;
			// Same key feedback rules as the range above, for ids 11213331 to 11213338.
			case 11213331:
			case 11213332:
			case 11213333:
			case 11213334:
			case 11213335:
			case 11213336:
			case 11213337:
			case 11213338:
				{
					if (!this.ptzPanel.isZoomEnabled())
					{
						if ((null != extras) && extras.containsKey("REPEAT"))
						{
							if (extras.getBoolean("REPEAT") == true)
							{
								this.keyRepeater.showKey(buttonId, false);
							}
							else
							{
								this.keyRepeater.clearKey();
							}
						}
						else
						{
							this.keyRepeater.showKey(buttonId, true);
						}
					}
				}
				break;
			default:
				break;
		}

		// Notify listener
		if (null != this.listener)
		{
			// Every id, whether handled above or not, reaches the outer listener after the local
			// feedback.
			this.listener.onControlCommand(buttonId, extras);
		}
	}

	public void setPtzSelectable(boolean selectable)
	{
		this.ptzToolbar.setPtzSelectable(selectable);
	}

	public void setPtzPresetEnabled(boolean enabled)
	{
		this.ptzToolbar.setPresetEnabled(enabled);
	}

	public void setFocusVisible(boolean enabled)
	{
		this.lensToolbar.setFocusVisible(enabled);
	}

	public boolean isPtzActive()
	{
		return this.ptzToolbar.isPtzActive();
	}

	public boolean[] getEnabledLayout()
	{
		return this.layoutToolbar.getEnabledLayout();
	}

	/**
	 * Counts as showing while the layout toolbar is visible, focus mode is on or the toolbar state
	 * is engaged.
	 */
	public boolean isShowing()
	{
		return (this.layoutToolbar.getVisibility() == View.VISIBLE) || this.inFocusMode || this.toolbarState.isEngaged();
	}

	public void setPtzVisible(boolean enabled)
	{
		this.ptzToolbar.setPtzVisible(enabled);
	}

	/**
	 * The lens toolbar setters from here on change the visibility of its button groups, not their
	 * enabled state.
	 */
	public void setAutoFocusEnabled(boolean enabled)
	{
		this.lensToolbar.setAutoFocusVisible(enabled);
	}

	public void setFocusEnabled(boolean enabled)
	{
		this.lensToolbar.setFocusVisible(enabled);
	}

	public void setZoomEnabled(boolean enabled)
	{
		this.lensToolbar.setZoomVisible(enabled);
	}

	public void setIrisEnabled(boolean enabled)
	{
		this.lensToolbar.setIrisVisible(enabled);
	}

	public boolean isNotInFocusMode()
	{
		return !this.inFocusMode;
	}

	public AudioIndicator getAudioIndicator()
	{
		return this.audioIndicator;
	}

	/**
	 * Closes the layout toolbar, as with one camera there is no layout to choose.
	 */
	public void hideChannelPanel()
	{
		this.layoutToolbar.setVisibility(View.INVISIBLE);
		this.layoutToolbar.clearAnimation();
	}

	/**
	 * The toolbars are shown in portrait only (setLayoutMode).
	 */
	public boolean isChannelPanelShown()
	{
		return this.getVisibility() == View.VISIBLE;
	}

	/**
	 * These setters and getters reach PTZ toolbar buttons by id: 11213110 channel, 11213111 page,
	 * 11213112 audio, 11213114 aux. Audio counts as on when that button is selected.
	 */
	public void setChannelButtonEnabled(boolean enabled)
	{
		this.ptzToolbar.getButton(11213110).setEnabled(enabled);
	}

	public void setPageButtonEnabled(boolean enabled)
	{
		this.ptzToolbar.getButton(11213111).setEnabled(enabled);
	}

	public void setAudioButtonEnabled(boolean enabled)
	{
		this.ptzToolbar.getButton(11213112).setEnabled(enabled);
	}

	public void setAuxEnabled(boolean enabled)
	{
		this.ptzToolbar.getButton(11213114).setEnabled(enabled);
	}

	public boolean isAudioOn()
	{
		return this.ptzToolbar.getButton(11213112).isSelected();
	}

	public boolean isAudioEnabled()
	{
		return this.ptzToolbar.getButton(11213112).isEnabled();
	}

	/**
	 * Controls the visibility of the lens toolbar's direction button.
	 */
	public void setMoveEnabled(boolean enabled)
	{
		this.lensToolbar.setDirectionVisible(enabled);
	}

	/**
	 * Casts the panel button to PtzButton, as setLayoutMode does.
	 */
	public void setOneShotFocusEnabled(boolean enabled)
	{
		((PtzButton) this.ptzPanel.getButton()).setOneShotFocusEnabled(enabled);
	}
}
