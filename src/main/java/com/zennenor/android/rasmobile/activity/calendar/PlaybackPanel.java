/*
 * Assembles the playback controls. A menu toolbar is pinned to the bottom, and a sliding playback
 * toolbar and a speed toolbar share the slot above it. A search-control button and a PTZ overlay
 * go into the caller's parent view. Every toolbar reports to this panel: onButtonSelected and
 * onButtonDeselected update local state, such as the searching flag and whether the speed toolbar
 * is shown, then pass ids, sometimes with a Bundle, to the listener through onControlCommand.
 * handleButton and hidePopup reach those same paths by clicking toolbar buttons or pressing
 * overlay items, not by changing state directly. The overlay's callback maps each PtzItem onto a
 * toolbar button, so overlay and toolbar share one selection state.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.activity.common.MotionHandler;
import com.zennenor.android.rasmobile.activity.common.PtzControlListener;
import com.zennenor.android.rasmobile.activity.livecontrol.LayoutToolbar;
import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.zennenor.android.rasmobile.activity.widget.ToolbarButton;
import com.zennenor.android.rasmobile.activity.widget.ViewAnimator;
import com.zennenor.android.rasmobile.activity.ptz.PlaybackMenu;
import com.zennenor.android.rasmobile.activity.ptz.PtzButton;
import com.zennenor.android.rasmobile.activity.ptz.PtzRepeatController;
import com.zennenor.android.rasmobile.activity.ptz.PtzToolbarView;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * Serves as the selection listener for its own toolbars and as the PTZ control listener for its
 * search controller, so every command leaves through onControlCommand.
 */
@SuppressLint("ViewConstructor")
public class PlaybackPanel extends RelativeLayout implements PtzControlListener, ButtonToolbar.OnToolbarSelectedListener
{
    private static final String TAG = PlaybackPanel.class.getSimpleName();

    /**
     * Receives every id this panel forwards; while it is null, onControlCommand drops events
     * without error.
     */
    private PtzControlListener   listener      = null;

    /**
     * Created once in the constructor and never replaced; the methods below use them without null
     * checks.
     */
    private MenuToolbar       controlToolbar = null;
    private SlidingToolbar    playbackToolbar = null;
    private LayoutToolbar     speedToolbar      = null;

    private PtzRepeatController searchController       = null;
    private PlaybackMenu playbackMenu = null;

    /**
     * Only setSearchState reads it, and it leaves the menu and speed toolbar untouched while it is
     * true. It starts false.
     */
    private boolean              locked            = false;
    /**
     * True from the selection of 11213515 until its deselection; isIdle, isPopupShown and
     * hidePopup all read it.
     */
    private boolean              searching = false;

    /**
     * Added to parentView rather than to this panel, so its visibility is set separately from the
     * panel's.
     */
    private PtzToolbarView ptzOverlay = null;

    public PlaybackPanel(Context context, PtzControlListener ptzListener, final RelativeLayout parentView, MotionHandler handler)
    {
        super(context);
        listener = ptzListener;
        setId(R.id.panelPlayback);

        // The playback and speed toolbars are both placed above the menu toolbar by id.
        // RelativeLayout resolves the rule by id, so adding the menu toolbar later does not
        // matter.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ABOVE, R.id.panelMenu);
        playbackToolbar = new SlidingToolbar(context);
        playbackToolbar.setId(R.id.panelSlide);
        playbackToolbar.setOnToolbarSelectedListener(this);
        this.addView(playbackToolbar, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ABOVE, R.id.panelMenu);

        speedToolbar = new LayoutToolbar(context);
        speedToolbar.setId(R.id.panelLayout);
        speedToolbar.setOnToolbarSelectedListener(this);
        // Starts hidden. Selecting id 11213511 shows it. It is hidden again by that id's
        // deselection, by ids 11213210 to 11213213, or by setSearchState(false).
        speedToolbar.setVisibility(GONE);

        this.addView(speedToolbar, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ABOVE, R.id.panelMenu);

        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);

        controlToolbar = new MenuToolbar(context);
        controlToolbar.setId(R.id.panelMenu);
        controlToolbar.setOnToolbarSelectedListener(this);

        this.addView(controlToolbar, lp);

        // The search button fills the parent's width, takes a height equal to the smaller screen
        // dimension and is centered in the parent.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getScreenHeight());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The controller reports back to this panel as its PtzControlListener, so its commands
        // reach the listener through onControlCommand. Touch stays off until id 11213310 is
        // selected.
        searchController = new PtzRepeatController(context, this, handler);
        searchController.setTouchEnabled(false);

        parentView.addView(searchController.getButton(), lp);

        // All four callbacks map a PtzItem to the same toolbar button through identical switches.
        // An item with no case, or a null button, makes the callback do nothing or return false.
        ptzOverlay = new PtzToolbarView(context, new PtzToolbarView.PtzToolbarCallback() {
            @Override
            public void toggleItem(PtzToolbarView.PtzItem item) {
                ToolbarButton button = null;

                switch (item) {
                    case ZoomIn: button = playbackToolbar.getToolbarPtz().getZoomInButton(); break;
                    case ZoomOut: button = playbackToolbar.getToolbarPtz().getZoomOutButton(); break;
                    case IrisOpen: button = playbackToolbar.getToolbarPtz().getIrisOpenButton(); break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton(); break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton(); break;
                    case FocusFar: button = playbackToolbar.getToolbarPtz().getFocusOutButton(); break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton(); break;
                    case PtzToolbar: button = controlToolbar.getPtzButton(); break;
                    case Preset: button = playbackToolbar.getToolbarPtz().getPresetButton(); break;
                    case Arrow: button = playbackToolbar.getToolbarPtz().getDirectionButton(); break;
                }

                if (button == null)
                    return;

                // Clicks the real toolbar button, so that button's own click handling runs and
                // keeps the toolbar and the overlay in step.
                button.performClick();
            }

            @Override
            public void setItemSelected(PtzToolbarView.PtzItem item, boolean selected) {
                ToolbarButton button = null;

                switch (item) {
                    case ZoomIn: button = playbackToolbar.getToolbarPtz().getZoomInButton(); break;
                    case ZoomOut: button = playbackToolbar.getToolbarPtz().getZoomOutButton(); break;
                    case IrisOpen: button = playbackToolbar.getToolbarPtz().getIrisOpenButton(); break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton(); break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton(); break;
                    case FocusFar: button = playbackToolbar.getToolbarPtz().getFocusOutButton(); break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton(); break;
                    case PtzToolbar: button = controlToolbar.getPtzButton(); break;
                    case Preset: button = playbackToolbar.getToolbarPtz().getPresetButton(); break;
                    case Arrow: button = playbackToolbar.getToolbarPtz().getDirectionButton(); break;
                }

                if (button == null)
                    return;

                button.setSelected(selected);
            }

            @Override
            public boolean isItemSelected(PtzToolbarView.PtzItem item) {
                ToolbarButton button = null;

                switch (item) {
                    case ZoomIn: button = playbackToolbar.getToolbarPtz().getZoomInButton(); break;
                    case ZoomOut: button = playbackToolbar.getToolbarPtz().getZoomOutButton(); break;
                    case IrisOpen: button = playbackToolbar.getToolbarPtz().getIrisOpenButton(); break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton(); break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton(); break;
                    case FocusFar: button = playbackToolbar.getToolbarPtz().getFocusOutButton(); break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton(); break;
                    case PtzToolbar: button = controlToolbar.getPtzButton(); break;
                    case Preset: button = playbackToolbar.getToolbarPtz().getPresetButton(); break;
                    case Arrow: button = playbackToolbar.getToolbarPtz().getDirectionButton(); break;
                }

                if (button == null)
                    return false;

                return button.isSelected();
            }

            @Override
            public boolean isItemShown(PtzToolbarView.PtzItem item) {
                ToolbarButton button = null;

                switch (item) {
                    case ZoomIn: button = playbackToolbar.getToolbarPtz().getZoomInButton(); break;
                    case ZoomOut: button = playbackToolbar.getToolbarPtz().getZoomOutButton(); break;
                    case IrisOpen: button = playbackToolbar.getToolbarPtz().getIrisOpenButton(); break;
                    case IrisClose: button = playbackToolbar.getToolbarPtz().getIrisCloseButton(); break;
                    case FocusNear: button = playbackToolbar.getToolbarPtz().getFocusInButton(); break;
                    case FocusFar: button = playbackToolbar.getToolbarPtz().getFocusOutButton(); break;
                    case AutoFocus: button = playbackToolbar.getToolbarPtz().getAutoFocusButton(); break;
                    case PtzToolbar: button = controlToolbar.getPtzButton(); break;
                    case Preset: button = playbackToolbar.getToolbarPtz().getPresetButton(); break;
                    case Arrow: button = playbackToolbar.getToolbarPtz().getDirectionButton(); break;
                }

                if (button == null)
                    return false;

                // Shown here means enabled, not visible: a button that is enabled but hidden still
                // counts as shown.
                return button.isEnabled();
            }

            @Override
            public boolean isAnyShown() {
                // Only the search controller's move flag decides this.
                return searchController.isMoveEnabled();
            }
        });
        // The overlay starts hidden in parentView; setControlVisible and setOrientation show it
        // only in portrait or in mode 2.
        ptzOverlay.setVisibility(GONE);
        parentView.addView(ptzOverlay);

        // Starts with every menu item hidden, the PTZ control off and the rewind, step, play and
        // fast-forward buttons switched off.
        setAllVisible(false);
        setControlVisible(false);
        setBackwardEnabled(false);
        setStepBackEnabled(false);
        setPlayPauseEnabled(false);
        setStepForwardEnabled(false);
        setForwardEnabled(false);

        // The menu toolbar appears only in landscape at first; setOrientation later sets it for
        // each play mode.
        if(DisplayUtil.isLandscape()){
            controlToolbar.setVisibility(VISIBLE);
        } else {
            controlToolbar.setVisibility(GONE);
        }
    }

    /**
     * Returns the constant 124 whatever the screen size or any toolbar's measured height.
     */
    public static int getFixedHeight()
    {
        return 124;
    }

    // Smaller of the screen width and height
    private static int getScreenHeight(){
        final int screenWidth = DisplayUtil.getScreenWidth();
        final int screenHeight = DisplayUtil.getScreenHeight();

        // Multiplying both sides by 4 does not change the comparison. A 1080 by 1920 screen gives
        // true and returns 1080; a 1920 by 1080 screen gives false and also returns 1080.
        boolean isVerticalMode = screenWidth * 4 <= screenHeight *4;

        final int size = isVerticalMode ? screenWidth :  screenHeight;
        return isVerticalMode ? size * 4/4 : size;
    }

    public void resetToolbar()
    {
        playbackToolbar.resetPlayButton();
    }

    /**
     * Only play modes 1 and 2 change anything. Sizes are dp values multiplied by the display
     * density, so at density 2.0 the 272 by 184 layout becomes 544 by 368 pixels. hasPtz skips the
     * PTZ steps when the menu toolbar has no PTZ button, which also keeps getPtzButton() below
     * from being dereferenced when null.
     */
    public void setOrientation(int playMode){
        final float scale = getResources().getDisplayMetrics().density;
        final boolean hasPtz = controlToolbar.getPtzButton() != null;

        if(playMode == 1){
            controlToolbar.setVisibility(VISIBLE);
            playbackToolbar.setVisibility(VISIBLE);
            playbackToolbar.setMode(playMode);
            if (hasPtz) {
                ptzOverlay.setVisibility(GONE);

                // In mode 1 the overlay is hidden and the search button gets 272 by 184 dp, with
                // getScreenHeight() passed where mode 2 passes -1.
                final int width = (int) (272 * scale);
                final int height = (int) (184 * scale);
                ((PtzButton) this.searchController.getButton()).applyLayout(true, -1, getScreenHeight(), width, height);
            }
        } else if(playMode == 2){
            controlToolbar.setVisibility(GONE);
            playbackToolbar.setMode(playMode);


            if (hasPtz) {
                // In mode 2 the overlay is shown exactly when the PTZ button is enabled.
                if (controlToolbar.getPtzButton().isEnabled())
                    ptzOverlay.setVisibility(VISIBLE);
                else
                    ptzOverlay.setVisibility(GONE);

                // With either OEM flag the button keeps 272 by 184 dp. Otherwise it becomes 210 dp
                // square, with 40 dp as the last margin argument.
                if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
                    final int width = (int) (272 * scale);
                    final int height = (int) (184 * scale);
                    ((PtzButton) this.searchController.getButton()).applyLayout(true, -1, -1, width, height);
                } else {
                    final int width = (int) (210 * scale);
                    final int height = (int) (210 * scale);
                    ((PtzButton) this.searchController.getButton()).applyLayoutWithMargins(false, -1, -1, width, height, 0, 0, 0, DisplayUtil.dpToPixels2(40));
                }
            }
        }
    }

    /**
     * Showing fades alpha from 0 to 1 and moves the x value from 1 to 0; hiding runs the reverse.
     * With either OEM flag both x values are 0, so the view only fades.
     */
    public void animateView(View view, boolean show){
        float startAlpha = show ? 0.0f :1.0f;
        float endAlpha = show ? 1.0f : 0.0f;
        float startX = show ? 1.0f : 0.0f;
        float endX = show ? 0.0f : 1.0f;

        if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
            startX = 0.0f;
            endX = 0.0f;
        }
        ViewAnimator.animateFadeTranslate(view, startAlpha, endAlpha, 0.0f, 0.0f, startX, endX);
    }

    public void setPlaybackVisible(boolean visible)
    {
        playbackToolbar.applyMode(visible);
    }

    /**
     * Sets the four menu items one by one; setAllVisible passes a single flag to all four.
     */
    public void setToolbarStates(boolean event, boolean calendar, boolean cameraList, boolean layout)
    {
        controlToolbar.setEventVisible(event);
        controlToolbar.setCalendarVisible(calendar);
        controlToolbar.setCameraVisible(cameraList);
        controlToolbar.setLayoutVisible(layout);
    }

    public void stopPlayback()
    {
        playbackToolbar.resetToPause();
    }

    /**
     * Ids with no case are still forwarded, with no data, by the default branch. Only ids 11213310
     * and 11213511 stay local and are not forwarded.
     */
    @Override
    public void onButtonSelected(int id)
    {
        switch (id)
        {
            case 11213210:
            case 11213211:
            case 11213212:
            case 11213213:
            {
                // Forwards the speed id first, then closes the speed toolbar and clears every menu
                // selection.
                onControlCommand(id, null);

                // Hide the speed toolbar if it is shown
                if (speedToolbar.getVisibility() == VISIBLE) {
                    speedToolbar.setVisibility(GONE);
                    animateView(speedToolbar, false);
                } else {
                    // When the speed toolbar is already hidden, any animation still attached to it
                    // is cleared.
                    speedToolbar.clearAnimation();
                }

                // Deselect other buttons
                controlToolbar.deselectAll(false);

                break;
            }
            case 11213310:
            {
                // Only switches on touch for the search controller and forwards nothing.
                // Deselecting this id restores the panel's touch handling.
                searchController.enableTouch(true);
                break;
            }
            case 11213330:
            {
                onControlCommand(id, null);
                break;
            }
            case 11213331:
            case 11213332:
            case 11213333:
            case 11213334:
            case 11213335:
            case 11213336:
            case 11213337:
            {
                onControlCommand(id, null);
                break;
            }
            case 11213511:
            {
                speedToolbar.setVisibility(VISIBLE);
                animateView(speedToolbar, true);
                break;
            }
            case 11213515:
            {
                // searching is set first, so setSearchState receives false: unless locked, the
                // layout item is hidden and the speed toolbar collapses and closes.
                searching = true;
                setSearchState(!searching);
                playbackToolbar.setEnabledAnimated(true);
                searchController.setButtonVisibility(View.VISIBLE);
                onControlCommand(id, null);
                break;
            }
            case 11213613:
            case 11213615:
            {
                Bundle data = new Bundle();
                // Reads the speed from the playback toolbar's play state at the moment of the
                // click and sends it under SEARCH_SPEED.
                data.putInt("SEARCH_SPEED", playbackToolbar.getPlayState().toPlaySpeed());
                onControlCommand(id, data);
                break;
            }
            case 11213614:
            {
                Bundle data = new Bundle();
                // Selecting this id sends SEARCH_PLAY_OR_PAUSE as true; deselecting the same id
                // sends false.
                data.putBoolean("SEARCH_PLAY_OR_PAUSE", true);
                onControlCommand(id, data);
                break;
            }
            default:
            {
                onControlCommand(id, null);
            }
        }
    }

    /**
     * Like the other transport setters, passes the flag to a set...Visible method of the playback
     * toolbar, not to an enabled setter.
     */
    public void setBackwardEnabled(boolean enabled)
    {
        playbackToolbar.setRewindVisible(enabled);
    }

    /**
     * Ids with no case are ignored here, so their deselection is never forwarded. Only 11213515
     * and 11213614 reach the listener.
     */
    @Override
    public void onButtonDeselected(int id)
    {
        switch(id)
        {
            case 11213310:
                searchController.restorePanelTouch(true);
                break;
            case 11213511:
                speedToolbar.setVisibility(GONE);
                animateView(speedToolbar, false);
                break;
            // Undoes the search selection in reverse: hide the button, restore panel touch,
            // disable the toolbar and clear searching. setSearchState(isIdle()) then receives true
            // and shows the layout item again, and only after that does the listener hear of the
            // deselection.
            case 11213515:
                searchController.setButtonVisibility(View.GONE);
                searchController.restorePanelTouch(false);
                playbackToolbar.setToolbarEnabled(false);
                searching = false;
                setSearchState(isIdle());
                onControlCommand(id, null);
                break;
            case 11213614:
                Bundle data = new Bundle();
                data.putBoolean("SEARCH_PLAY_OR_PAUSE", false);
                onControlCommand(id, data);
                break;
        }
    }

    /**
     * Single exit for commands from the toolbar cases above and from the search controller.
     */
    @Override
    public void onControlCommand(int id, Bundle data)
    {
        if (listener != null)
            listener.onControlCommand(id, data);
    }

    public void setStepBackEnabled(boolean enabled)
    {
        playbackToolbar.setPrevVisible(enabled);
    }

    /**
     * On search deselection, setSearchState receives this value.
     */
    public boolean isIdle()
    {
        return !searching;
    }

    /**
     * Closes at most one popup per call, checking in this order: touch mode during an active
     * search, then the search itself, then the speed toolbar. Each call checks again from the top.
     */
    public void hidePopup()
    {
        if (searching)
        {
            if (searchController.isTouchMode())
                handleButton(11213310);
            else
                handleButton(11213515);
        }
        else if (speedToolbar.getVisibility() == VISIBLE)
            handleButton(11213511);
    }

    /**
     * Clicks the button in the toolbar that owns the id, so the selection callbacks above run just
     * as they do for a user tap. Unknown ids do nothing.
     */
    public void handleButton(int resId)
    {
        switch (resId)
        {
            case 11213210:
            case 11213211:
            case 11213212:
            case 11213213:
                speedToolbar.clickButton(resId);
                break;
            case 11213310:
                // In portrait, ids 11213310 and 11213515 are pressed on the PTZ overlay instead of
                // a toolbar.
                if(DisplayUtil.isLandscape()) {
                    playbackToolbar.onButtonClick(resId);
                } else {
                    ptzOverlay.pressArrow();
                }
                break;
            case 11213511:
                controlToolbar.clickButton(resId);
                break;
            case 11213514:
                controlToolbar.clickButton(resId);
                break;
            case 11213515:
                if(DisplayUtil.isLandscape()) {
                    controlToolbar.clickButton(resId);
                } else {
                    ptzOverlay.pressMenu();
                }
                break;
            case 11213614:
                playbackToolbar.onButtonClick(resId);
                break;
        }
    }

    public void setPlayPauseEnabled(boolean enabled)
    {
        playbackToolbar.setPlayVisible(enabled);
    }

    public void setPageCount(int modeIndex)
    {
        // The index is handed to the speed toolbar as its layout index.
        speedToolbar.setLayoutIndex(modeIndex);
    }

    public void setStepForwardEnabled(boolean enabled)
    {
        playbackToolbar.setNextVisible(enabled);
    }

    /**
     * True while the speed toolbar is visible or a search is active, the same popups that
     * hidePopup closes.
     */
    public boolean isPopupShown()
    {
        return speedToolbar.getVisibility() == VISIBLE || searching;
    }

    public void setForwardEnabled(boolean enabled)
    {
        playbackToolbar.setFfVisible(enabled);
    }

    public void setLastEnabled(boolean enabled)
    {
        playbackToolbar.setLastVisible(enabled);
    }

    public void setFirstEnabled(boolean enabled)
    {
        playbackToolbar.setFirstVisible(enabled);
    }

    public boolean[] getEnabledLayout()
    {
        // Returns the speed toolbar's array as it comes.
        return speedToolbar.getEnabledLayout();
    }

    public void setAllVisible(boolean visible)
    {
        setToolbarStates(visible, visible, visible, visible);
    }

    /**
     * Does nothing while locked. Hiding also closes an open speed toolbar with no animation,
     * unlike the animated close in onButtonDeselected.
     */
    public void setSearchState(boolean visible)
    {
        if (!locked){
            controlToolbar.setLayoutVisible(visible);
            if(!visible && speedToolbar.getVisibility() == VISIBLE){
                speedToolbar.setVisibility(GONE);
                speedToolbar.clearAnimation();
            }
            speedToolbar.setExpanded(visible);
        }
    }

    public void setControlVisible(boolean visible)
    {
        // The overlay appears only when the control is switched on in portrait; in landscape it
        // stays hidden even when visible is true.
        controlToolbar.setPtzVisible(visible);

        if(visible && !DisplayUtil.isLandscape()){
            ptzOverlay.setVisibility(VISIBLE);
        } else {
            ptzOverlay.setVisibility(GONE);
        }
    }

    public void setSearchControls(boolean show)
    {
        // Move, zoom, paging and touch are always switched together.
        searchController.setMoveEnabled(show);
        searchController.setZoomEnabled(show);
        searchController.setPagingEnabled(show);
        searchController.setTouchEnabled(show);
    }
    
    /**
     * Only a view that is not zoomed in leaves the playback toolbar shown over it.
     */
    public void setZoomLevel(float zoomLevel)
    {
        // A level of 1.0 keeps the playback toolbar shown; 1.5 hides it.
        setOverlayVisible(zoomLevel <= 1.0f);
    }

    public void setOverlayVisible(boolean visible)
    {
        // Works only while the menu toolbar is not visible, as in play mode 2; otherwise the
        // playback toolbar is left as it is.
        if(controlToolbar.getVisibility() != View.VISIBLE)
            playbackToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
