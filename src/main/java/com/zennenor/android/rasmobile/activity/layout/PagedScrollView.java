/*
 * Turns a horizontal scroll view into a pager made of fixed-width pages. The page under the
 * viewport is recomputed on every scroll change by rounding to the nearest page. When a finger
 * lifts, a CountDownTimer animates the view to a page boundary in the direction of the drag, while
 * jumpToPage and realignToPageWidth move without animation. Both paths record the page at their
 * start and, once the scroll has been handled, give the OnPageChangedListener the page before and
 * after; skipNotify can suppress this notice on the animated path only. The page width must be set
 * to a positive value before any scroll, because every page calculation divides by it.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

//=============================================================================
public class PagedScrollView extends HorizontalScrollView implements View.OnTouchListener {
	// =========================================================================
	private static final String TAG = PagedScrollView.class.getSimpleName();

	static public interface OnPageChangedListener {
		public void onPageChanged(final int pageFrom, final int pageTo);
	}

	private AtomicBoolean		scrollLocked    = new AtomicBoolean(false);
	private AtomicBoolean		skipNotify      = new AtomicBoolean(false);
	private CountDownTimer		scrollTimer     = null;
	/**
	 * Scroll position of the page last snapped to; on touch release it is compared with the
	 * current position to choose the snap direction.
	 */
	private AtomicInteger		scrollTarget    = new AtomicInteger(0);
	private AtomicInteger		pageWidth       = new AtomicInteger(0);
	private AtomicInteger		pageAtScrollStart = new AtomicInteger(0);
	private AtomicInteger		currentPage     = new AtomicInteger(0);
	private OnPageChangedListener pageListener = null;

	// =========================================================================
	public PagedScrollView(final Context context) {
		super(context);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		setClickable(false);
		setFocusable(false);
		setLongClickable(false);
		setOnTouchListener(this);
	}

	// =========================================================================
	private void animateScrollTo(final int toScrollX, final int millisFuture, final int countDownInterval) {
		// The start position is read before the old animation is cancelled, so a new animation
		// continues from wherever the previous one stopped.
		final int 					sx = this.getScrollX();
		final int 					sy = this.getScrollY();

		// Only one timer may drive the scroll at a time, so a running one is stopped first.
		cancelScrollAnimation();

		pageAtScrollStart.set(currentPage.get());
		final int					pageFrom = pageAtScrollStart.get();
		scrollTimer = new CountDownTimer(millisFuture, countDownInterval) {
			// =================================================================
			// currentX = initialX + (finalX - initialX) * (initialV-remainingV) / initialV
			@Override
			public void onTick(final long millisUntilFinished) {
				// Linear interpolation by elapsed time, computed in long arithmetic because
				// millisUntilFinished is long: from 0 to 720 over 250 ms, a tick with 125 ms left
				// lands at 360.
				final int newPos = (int)(sx + (toScrollX-sx) * (millisFuture-millisUntilFinished) / millisFuture);
				PagedScrollView.this.scrollTo(newPos, sy);
			}

			// =================================================================
			@Override
			public void onFinish() {
				// Ticks can stop short of the end, so the final position is set exactly here.
				PagedScrollView.this.scrollTo(toScrollX, sy);
				if (!skipNotify.get()) {	
					// Posting defers the notice until this scroll has been handled, so currentPage
					// reflects the final position.
					post(new Runnable() {
						@Override
						public void run() {
							final int pageTo = currentPage.get();
							if (pageListener!=null) {
								pageListener.onPageChanged(pageFrom, pageTo);
							}
						}
					});
				}
			}
		}.start();
	}

	// =========================================================================
	private void cancelScrollAnimation() {
		if (scrollTimer!=null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	// =========================================================================
	private void scrollToPageNow(final int scrollX) {
		// Unlike the animated path, this notice is sent whatever skipNotify holds.
		pageAtScrollStart.set(currentPage.get());
		final int				pageFrom = pageAtScrollStart.get();
		final int				scrollY = this.getScrollY();

		this.post(new Runnable() {
			@Override
			public void run() {
				// Recording the target stops a later touch release from treating this position as
				// a drag that needs snapping.
				scrollTarget.set(scrollX);
				PagedScrollView.this.scrollTo(scrollX, scrollY);
				// The second post reads currentPage only after the scroll above has gone through
				// onScrollChanged.
				PagedScrollView.this.post(new Runnable() {
					@Override
					public void run() {
						final int 			pageTo = currentPage.get();
						// jumpToPage hides the view; it is made visible again here, before the
						// notice.
						setVisibility(View.VISIBLE);
						if (pageListener!=null) {
							pageListener.onPageChanged(pageFrom, pageTo);
						}
					}
				});
			}
		});
	}

	// =========================================================================
	private void animateToPage(final int scrollX) {
		// Every snap animation lasts 250 ms with a tick every 10 ms.
		final int				duration = 250; /* millis */
		animateScrollTo(scrollX, duration, 10);
	}

	// =========================================================================
	public void realignToPageWidth(final int newWidth) {
		// Keeps the same page index under a new width: page 2 at 600 px moves to scrollX 1600 when
		// the width becomes 800. An unchanged width does nothing.
		if (pageWidth.get()!=newWidth) {
			pageWidth.set(newWidth);
			scrollToPageNow(currentPage.get() * newWidth);
		}
	}

	// =========================================================================
	public boolean isScrollLocked() {
		return (scrollLocked.get());
	}

	// =========================================================================
	public void jumpToPage(final int newPage) {
		// Page n starts at n times the page width.
		final int				scrollX = pageWidth.get() * newPage;

		setVisibility(View.INVISIBLE);
		scrollToPageNow(scrollX);
	}

	// =========================================================================
	public int getCurrentPage() {
		return currentPage.get();
	}

	// =========================================================================
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		// While locked, touches are not intercepted, so they still reach the children.
		if (scrollLocked.get()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	// =========================================================================
	@Override
	protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Reaching an edge stops the animation, so the timer does not keep pushing against the
		// clamp.
		if (clampedX) {
			cancelScrollAnimation();
		}
	}

	// =========================================================================
	@Override
	protected void onScrollChanged (final int scrollX, final int scrollY,
									final int oldScrollX, final int oldScrollY) {
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
		final int 			width = pageWidth.get();
		// Adding half a width rounds to the nearest page: at width 720, scrollX 359 is page 0 and
		// 360 is page 1.
		final int 			newPage = (scrollX + (width>>1)) / width;
		currentPage.set(newPage);
	}

	// =========================================================================
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// While locked, every event is consumed here, so the scroll view never handles it and the
		// content does not move.
		if (scrollLocked.get()) {
			return true;
		}

		// Only release and cancel are handled; other actions return false so the normal drag
		// scrolling runs.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Posted so the snap reads the scroll position after the view has processed this
			// event.
			post(new Runnable() {
				@Override
				public void run() {
					final int target = scrollTarget.get();
					if (target == PagedScrollView.this.getScrollX()) {
						// already in correct position
						return;
					}

					final int width = pageWidth.get();
					final int x = PagedScrollView.this.getScrollX();

					// Rounds down when the view sits left of the last target and up otherwise:
					// with width 720 and target 720, a release at 900 snaps to 1440 and a release
					// at 600 snaps to 0.
					final int dir = (x < target ? 0 : (width-1));
					final int page = (x + dir) / width;

					final int dx = (page*width);
					animateToPage(dx);
					scrollTarget.set(page*width);
				}
			});
			// Returning true from the touch listener consumes the release, so the view's own touch
			// handling, including its fling, does not run for it.
			return true;
		}
		return false;
	}

	// =========================================================================
	public void setOnPageChangedListener(final OnPageChangedListener newPage) {
		pageListener = newPage;
	}

	// =========================================================================
	public void setPageWidth(final int newPage) {
		// Divisor for all page calculations; it must be positive before scrolling starts.
		pageWidth.set(newPage);
	}

	// =========================================================================
	public void setScrollLock(final boolean newPage) {
		scrollLocked.set(newPage);
	}

	// =========================================================================
	public void setSkipNotifyListener(final boolean newPage) {
		// Suppresses only the notice sent after an animated snap.
		skipNotify.set(newPage);
	}
}
