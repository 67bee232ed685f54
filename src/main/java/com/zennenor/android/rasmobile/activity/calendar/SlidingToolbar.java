/*
 * Holds two control panels side by side in a horizontally scrolling row: playback controls on the
 * left and a PTZ panel on the right. The host shows one or the other by setting the scroll offset,
 * either with a jump or with a timed slide, and in landscape with the toolbar enabled the user can
 * also swipe between them. Enabling, mode changes and touches all read the shared flags enabled
 * and wide, plus the width the PTZ panel recorded at its last layout. Playback button presses keep
 * a play-speed state inside the inner toolbar and are then forwarded to the single listener set by
 * setOnToolbarSelectedListener.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.activity.calendar.PlaybackSpeeds.PlaySpeed;
import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar;
import com.zennenor.android.rasmobile.activity.widget.ButtonToolbar.OnToolbarSelectedListener;
import com.zennenor.android.rasmobile.activity.ptz.PtzPanel;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class SlidingToolbar extends HorizontalScrollView implements View.OnTouchListener {
  private static final String TAG = SlidingToolbar.class.getSimpleName();

  private static final int MODE_LIVE = 1;
  private static final int MODE_PLAYBACK = 2;

  private static final int BTN_PTZ = 11213310;
  private static final int BTN_FIRST = 11213611;
  private static final int BTN_PREV = 11213612;
  private static final int BTN_REWIND = 11213613;
  private static final int BTN_PLAY = 11213614;
  private static final int BTN_FF = 11213615;
  private static final int BTN_NEXT = 11213616;
  private static final int BTN_LAST = 11213617;
  
  /**
   * Playback button bar that tracks the current speed in playState and forwards every press it
   * accepts to the outer listener.
   */
  private class PlayControlToolbar extends ButtonToolbar implements OnToolbarSelectedListener {
    private PlaySpeed playState = PlaySpeed.PAUSE;
    
    public PlayControlToolbar(Context context) {
      super(context);
      addButton(BTN_FIRST, R.drawable.mint_s_l_control_first, false);
      addButton(BTN_REWIND, R.drawable.mint_s_control_rw, false);
      addButton(BTN_PREV, R.drawable.mint_s_control_prev, false);
      addToggleButton(BTN_PLAY, R.drawable.mint_s_control_play_and_pause, true, true);
      addButton(BTN_NEXT, R.drawable.mint_s_control_next, false);
      addButton(BTN_FF, R.drawable.mint_s_control_ff, false);
      addButton(BTN_LAST, R.drawable.mint_s_l_control_last, false);
      
      // Lays out at the shortest screen side minus 20 dp, then applyMode immediately re-lays it
      // for the current orientation.
      layoutButtons(DisplayUtil.getShortestSide() - DisplayUtil.dpToPixels(20.0f), DisplayUtil.dpToPixels(72.0f), DisplayUtil.dpToPixels(10.0f));
      setBackgroundResource(R.drawable.play_p_menuback);
      applyMode(!DisplayUtil.isLandscape());
      
      // Must come after the buttons exist; presses go first to this class so playState is updated
      // before the outer listener sees them.
      super.setOnToolbarSelectedListener(this);
    }
    
    public void refreshLayout() {
      getButton(BTN_PLAY).setSelected(false);
    }
    
    /**
     * reset true shows the first and last buttons, switches to the large icon set and a wider
     * layout; false hides first and last and uses the small icons with the portrait background.
     */
    public void applyMode(boolean reset) {
      int btnVisibility;
      
      if (reset) {
        btnVisibility = View.VISIBLE;
      } else {
        btnVisibility = View.GONE;
      }
      
      getButton(BTN_FIRST).setVisibility(btnVisibility);
      getButton(BTN_LAST).setVisibility(btnVisibility);
      
      if (reset) {
        getButton(BTN_REWIND).setButtonImageResource(R.drawable.mint_s_l_control_rw);
        getButton(BTN_PREV).setButtonImageResource(R.drawable.mint_s_l_control_prev);
        getButton(BTN_PLAY).setButtonImageResource(R.drawable.mint_s_l_control_play_and_pause);
        getButton(BTN_NEXT).setButtonImageResource(R.drawable.mint_s_l_control_next);
        getButton(BTN_FF).setButtonImageResource(R.drawable.mint_s_l_control_ff);
        if (OemFeatures.isOtherOem() || OemFeatures.isHdpro()) {
          setBackgroundResource(R.drawable.play_l_menuback);
          setInnerBackground(0);
          updateLayout(DisplayUtil.getScreenWidth() - (2 * DisplayUtil.dpToPixels(82.0f)), DisplayUtil.dpToPixels(40.0f), DisplayUtil.dpToPixels(82.0f));
        } else {
          // Example: a 1280 px wide screen gives btnWidth 299, so updateLayout gets 1280 - 598 =
          // 682 as its first argument and 299 as its third.
          int btnWidth = (int) (DisplayUtil.getScreenWidth() / 4.27f);
          setBackground(0);
          setInnerBackground(R.drawable.play_l_menuback);
          updateLayout(DisplayUtil.getScreenWidth() - (2 * btnWidth), DisplayUtil.dpToPixels(40.0f), btnWidth);
        }
      } else {
        getButton(BTN_REWIND).setButtonImageResource(R.drawable.mint_s_control_rw);
        getButton(BTN_PREV).setButtonImageResource(R.drawable.mint_s_control_prev);
        getButton(BTN_PLAY).setButtonImageResource(R.drawable.mint_s_control_play_and_pause);
        getButton(BTN_NEXT).setButtonImageResource(R.drawable.mint_s_control_next);
        getButton(BTN_FF).setButtonImageResource(R.drawable.mint_s_control_ff);
        setBackgroundResource(R.drawable.play_p_menuback);
        setInnerBackground(0);
        updateLayout(DisplayUtil.getScreenWidth() - DisplayUtil.dpToPixels(20.0f), DisplayUtil.dpToPixels(72.0f), DisplayUtil.dpToPixels(10.0f));
      }
    }
    
    public void resetToPause() {
      playState = PlaySpeed.PAUSE;
      deselectAll(false);
    }

    public void setFirstVisible(boolean visible) {
      setButtonEnabled(BTN_FIRST, visible);
    }

    /**
     * Rewind and fast-forward step through speeds when pressed again in the same direction, and
     * the first press in a direction marks the play button selected.
     */
    @Override
    public void onButtonSelected(int buttonId) {
      switch (buttonId) {
      case BTN_REWIND:
        if (playState.isRewind()) {
          playState = playState.stepDownRewind();
        } else {
          playState = PlaySpeed.REWIND;
          getButton(BTN_PLAY).setSelected(true);
        }
        break;

      case BTN_PLAY:
        // Play is only accepted from PAUSE; any other state returns early, so the outer listener
        // is not told about the press.
        if (playState == PlaySpeed.PAUSE) {
          playState = PlaySpeed.PLAY;
        } else {
          return;
        }
        break;

      case BTN_FF:
        if (playState.isFastforward()) {
          playState = playState.stepUpFastforward();
        } else {
          playState = PlaySpeed.FASTFORWARD;
          getButton(BTN_PLAY).setSelected(true);
        }
        break;
      }
      
      // Every button, including ones not handled above, reaches the outer listener here.
      SlidingToolbar.this.toolbarListener.onButtonSelected(buttonId);
    }

    public void setRewindVisible(boolean visible) {
      setButtonEnabled(BTN_REWIND, visible);
    }

    public final PlaySpeed getPlayState() {
      return playState;
    }

    /**
     * Any deselection returns the state to PAUSE; deselecting play also clears every other
     * selected button.
     */
    @Override
    public void onButtonDeselected(int buttonId) {
      playState = PlaySpeed.PAUSE;
      switch (buttonId) {
      case BTN_PLAY:
        deselectAll(false);
        break;
      }
      SlidingToolbar.this.toolbarListener.onButtonDeselected(buttonId);
    }

    public void setPrevVisible(boolean visible) {
      setButtonEnabled(BTN_PREV, visible);
    }

    public void setPlayVisible(boolean visible) {
      setButtonEnabled(BTN_PLAY, visible);
    }

    public void setNextVisible(boolean visible) {
      setButtonEnabled(BTN_NEXT, visible);
    }

    public void setFfVisible(boolean visible) {
      setButtonEnabled(BTN_FF, visible);
    }

    public void setLastVisible(boolean visible) {
      setButtonEnabled(BTN_LAST, visible);
    }
  }
  
  /**
   * PTZ panel that shows only direction and zoom, forces a fixed 72 dp button height, and records
   * its own width for the scroll maths.
   */
  public class PtzToolbar extends PtzPanel {
    private int panelWidth = 0;
    
    public PtzToolbar(Context context) {
      super(context);
      setDirectionVisible(true);
      setZoomVisible(true);
      setPresetVisible(false);
      setFocusVisible(false);
      setIrisVisible(false);
      setAutoFocusVisible(false);
      
      setBackgroundResource(R.drawable.play_p_menuback);
      setVisibility(GONE);
    }
    
    public final int getPanelWidth() {
      return panelWidth;
    }
    
    @Override
    protected void layoutButtons(int btnWidth, int btnHeight, int btnSpace) {
      super.layoutButtons(btnWidth, DisplayUtil.dpToPixels(72.0f), btnSpace);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Records the width on the first layout and on any later layout that changes bounds; until
      // then getPanelWidth returns 0.
      if (panelWidth <= 0 || changed) {
        panelWidth = right - left;
      }
    }
  }
  
  private PlayControlToolbar playControl = null;
  private PtzToolbar ptzToolbar = null;

  private LinearLayout container = null;
  private boolean enabled = false;
  /**
   * True while the PTZ panel may be shown beside the playback controls; touches and the posted
   * scroll in setMode are ignored unless it is set.
   */
  private boolean wide = false;
  
  private OnToolbarSelectedListener toolbarListener = null;
  
  public SlidingToolbar(Context context) {
    super(context);

    gestureDetector = new GestureDetector(context, gestureListener);
    
    wide = DisplayUtil.isLandscape();
    setBackgroundColor(Color.TRANSPARENT);
    setOnTouchListener(this);

    LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    container = new LinearLayout(context);
    container.setBackgroundColor(Color.TRANSPARENT);
    container.setLayoutParams(containerLp);
    addView(container);
    
    LinearLayout.LayoutParams pcLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    pcLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; 
    playControl = new PlayControlToolbar(context);
    playControl.setLayoutParams(pcLp);
    container.addView(playControl);
    
    LinearLayout.LayoutParams tlLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    tlLp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL; 
    ptzToolbar = new PtzToolbar(context);
    ptzToolbar.setLayoutParams(tlLp);
    // Constructed visible so it can be measured; setToolbarEnabled(false) at the end of the
    // constructor hides it again.
    ptzToolbar.setVisibility(VISIBLE);
    container.addView(ptzToolbar);

    setVerticalScrollBarEnabled(false);
    setHorizontalScrollBarEnabled(false);
    
    setToolbarEnabled(false);
  }
  
  /**
   * Only enabled plus landscape shows the PTZ panel and scrolls to it; any other combination hides
   * it, clears its selections and scrolls back to the playback controls.
   */
  private void applyEnabled(boolean enabled, final boolean animated) {
    this.enabled = enabled;
    if (this.enabled && DisplayUtil.isLandscape()) {
      wide = true;
      ptzToolbar.setVisibility(VISIBLE);
      // Width is not known until the PTZ panel has been laid out once
      if (ptzToolbar.getPanelWidth() == 0) {
        // Waits 20 ms so the first layout can record the panel width before scrolling.
        postDelayed(new Runnable() {
          @Override
          public void run() {
            scrollToPtz(animated);
          }
        }, 20);
      } else {
        scrollToPtz(animated);
      }
    } else {
      ptzToolbar.setVisibility(GONE);
      ptzToolbar.deselectAll(false);
      scrollToPlay(animated);
    }
  }
  
  private CountDownTimer scrollTimer = null;
  
  /**
   * Animates the scroll with a timer rather than the view's own smooth scroll; while one animation
   * is running further calls are ignored.
   */
  private synchronized void smoothScrollTo(final int endX) {
    if (scrollTimer == null) {
      cancelScroll();
      final int startX = getScrollX(); 
      final int startY = getScrollY();
      // Duration scales with distance relative to the panel width, 250 ms for one full panel: e.g.
      // a 600 px panel scrolled from 300 to 600 takes 125 ms.
      final int duration = Math.round((float) Math.abs(endX - startX) / ptzToolbar.getPanelWidth() * 250);
      scrollTimer = new CountDownTimer(duration, 10) {

        @Override
        public void onTick(long millisUntilFinished) {
          // Linear interpolation by elapsed time: with start 0, end 600, duration 250 and 125 ms
          // left, the view moves to x = 300.
          scrollTo((int) (startX + (endX - startX) * (duration - millisUntilFinished) / duration), startY);
        }

        @Override
        public void onFinish() {
          // Lands exactly on the target, since the last tick can stop short of it.
          scrollTo(endX, startY);
          cancelScroll();
        }
        
      }.start();
    }
  }
  
  private void cancelScroll() {
    if (scrollTimer != null) {
      scrollTimer.cancel();
      scrollTimer = null;
    }
  }
  
  /**
   * The target offset is the PTZ panel's recorded width, falling back to its current width before
   * one is recorded.
   */
  private void scrollToPtz(final boolean animated) {
    int destX = ptzToolbar.getPanelWidth() != 0 ? ptzToolbar.getPanelWidth() : ptzToolbar.getWidth();
    if (getScrollX() != destX) {
      if (animated) {
        if (scrollTimer == null) {
          smoothScrollTo(destX);
        }
      } else {
        // A jump cancels any running slide so the animation cannot move the view afterwards.
        cancelScroll();
        scrollTo(destX, getScrollY());
      }
    }
  }
  
  private void scrollToPlay(final boolean animated) {
    if (getScrollX() != 0) {
      if (animated) {
        if (scrollTimer == null) {
          smoothScrollTo(0);
        }
      } else {
        cancelScroll();
        scrollTo(0, getScrollY());
      }
    }
  }
  
  public void resetPlayButton() {
    playControl.refreshLayout();
  }
  
  /**
   * Live mode shows the compact controls and, if enabled, the PTZ panel; playback mode shows the
   * full controls and hides PTZ. The scroll to PTZ is posted to run after layout and checks wide,
   * enabled and landscape again because they may have changed by then.
   */
  public void setMode(int mode) {
    if (mode == MODE_LIVE) {
      playControl.applyMode(false);
      if (enabled) {
        ptzToolbar.setVisibility(VISIBLE);
        wide = true;
        post(new Runnable() {
          @Override
          public void run() {
            if (wide && enabled && DisplayUtil.isLandscape()) {
              scrollToPtz(false);
            }
          }
        });
      }
    } else if (mode == MODE_PLAYBACK) {
      playControl.applyMode(true);
      ptzToolbar.setVisibility(GONE);
      wide = false;
      scrollToPlay(false);
    }
    requestLayout();
  }
  
  public void setFirstVisible(boolean visible) {
    playControl.setFirstVisible(visible);
  }

  public void applyMode(boolean reset) {
    playControl.applyMode(reset);
  }
  
  public void resetToPause() {
    playControl.resetToPause();
  }

  /**
   * Simulates a press by id: the PTZ id goes to the PTZ panel, the seven playback ids to the
   * playback bar, and other ids do nothing.
   */
  public void onButtonClick(int buttonId) {
    switch (buttonId) {
    case SlidingToolbar.BTN_PTZ:
      ptzToolbar.clickButton(buttonId);
      break;

    case SlidingToolbar.BTN_FIRST:
    case SlidingToolbar.BTN_PREV:
    case SlidingToolbar.BTN_REWIND:
    case SlidingToolbar.BTN_PLAY:
    case SlidingToolbar.BTN_FF:
    case SlidingToolbar.BTN_NEXT:
    case SlidingToolbar.BTN_LAST:
      playControl.clickButton(buttonId);
      break;
    }
  }

  public void setRewindVisible(boolean visible) {
    playControl.setRewindVisible(visible);
  }

  public final PlaySpeed getPlayState() {
    return playControl.getPlayState();
  }

  public void setPrevVisible(boolean visible) {
    playControl.setPrevVisible(visible);
  }

  public void setPlayVisible(boolean visible) {
    playControl.setPlayVisible(visible);
  }

  public void setNextVisible(boolean visible) {
    playControl.setNextVisible(visible);
  }

  public void setFfVisible(boolean visible) {
    playControl.setFfVisible(visible);
  }

  public void setLastVisible(boolean visible) {
    playControl.setLastVisible(visible);
  }
  
  public PtzPanel getToolbarPtz() {
    return ptzToolbar;
  }

  public void setToolbarEnabled(boolean enabled) {
    applyEnabled(enabled, false);
  }
  
  public void setEnabledAnimated(boolean enabled) {
    applyEnabled(enabled, true);
  }

  private GestureDetector gestureDetector = null;

  /**
   * Handles touches only while wide and enabled; otherwise returns false and leaves the event to
   * the scroll view.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (wide && enabled) {
      if (gestureDetector.onTouchEvent(event)) {
        return true;
      } else {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
          // Snap to whichever panel is nearer
          int layoutWidth = ptzToolbar.getPanelWidth();
          int threshold = layoutWidth == 0 ? ptzToolbar.getWidth() : layoutWidth;
          // Snaps to the nearer panel: with a 600 px panel the threshold is 300, so releasing at
          // 280 returns to playback and at 320 moves to PTZ.
          if (getScrollX() < threshold >> 1) {
            scrollToPlay(true);
          } else {
            scrollToPtz(true);
          }
          return true;
        }
      }
    }
    return false;
  }

  private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (velocityX > 0) {
        scrollToPlay(true);
      } else if (velocityX < 0) {
        scrollToPtz(true);
      }
      return true;
    }

  };
  
  /**
   * Playback events reach this listener through PlayControlToolbar's forwarding, while the PTZ
   * panel is given it directly.
   */
  public void setOnToolbarSelectedListener(OnToolbarSelectedListener listener) {
    toolbarListener = listener;
    ptzToolbar.setOnToolbarSelectedListener(listener);
  }
}
