package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;
import com.zennenor.android.rasmobile.activity.layout.ChannelLayoutView;
import com.zennenor.android.rasmobile.activity.layout.LayoutCalculator;
import com.zennenor.android.rasmobile.activity.layout.LayoutCell;
import com.zennenor.android.rasmobile.activity.layout.MotionListener;
import com.zennenor.android.rasmobile.activity.layout.OverlayItem;
import com.zennenor.android.rasmobile.activity.layout.PagedScrollView;
import com.zennenor.android.rasmobile.activity.layout.ScreenCapture;
import com.zennenor.android.rasmobile.activity.layout.ScreenLayout;
import com.zennenor.android.rasmobile.activity.layout.ScreenPane;
import com.zennenor.android.rasmobile.activity.layout.VideoGridPanel;
import com.zennenor.android.rasmobile.activity.layout.VideoGridRegistry;
import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.util.PeerMemory;

import java.nio.ByteBuffer;

/**
 * Paged grid of camera panes for live watch and for playback. The panes come from the
 * VideoGridPanel registered under the grid id; each page is a ChannelLayoutView inside a
 * PagedScrollView. The video is drawn by the renderer of the grid id: this view tells it which
 * cameras the current page shows, where each pane lies and which part of the picture a digital
 * zoom shows.
 */
public class VideoScreenView extends FrameLayout implements OverlayItem.PageController {
    // =========================================================================
    private static final String TAG = VideoScreenView.class.getSimpleName();

    /** Digital zoom stops at four times. */
    private static final float          MAX_ZOOM = 4.0f;

    private final int                   gridId;
    private final VideoGridPanel        grid;
    private final PagedScrollView       scrollView;
    private final LinearLayout          pageContainer;

    private int[]                       cameras = new int[0];
    private int                         pageType = 0;
    private int                         currentPage = 0;
    /** Set while showPage waits for the scroll view to reach the page. */
    private boolean                     jumping = false;
    private int[]                       renderTargets = new int[0];

    private ScreenLayout.OnScreenChangedListener screenListener = null;
    private MotionListener              scaleDelegate = null;

    private boolean                     zoomEnabled = true;
    /** The lock last asked for through setScrollLock; a zoom holds paging besides it. */
    private boolean                     scrollLockRequested = false;
    private float                       zoomLevel = 1.0f;
    /** Centre of the zoomed part of the picture, 0..1 on both axes. */
    private final PointF                zoomCenter = new PointF(0.5f, 0.5f);
    /** Where each camera is drawn in its page, by camera id. */
    private final SparseArray<RectF>    paneRects = new SparseArray<RectF>();

    private volatile long               lastFrameTime = 0;

    /** Kept so panes attached later, by a new page type, show them too. */
    private String[]                    cameraNames = null;
    private CameraStatus[]              cameraStates = null;
    private int[]                       cameraLabels = null;
    private boolean                     live = true;

    private Context                     captureContext = null;
    private String                      captureName = null;
    private VideoGridPanel.ResultCallback captureCallback = null;

    // =========================================================================
    public VideoScreenView(final int gridId, final Context context) {
        super(context);

        this.gridId = gridId;
        this.grid = VideoGridRegistry.getInstance().getGrid(gridId);

        scrollView = new PagedScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setPageWidth(getCanvasWidth(LayoutCalculator.getCell(pageType)));
        pageContainer = new LinearLayout(context);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(pageContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.setOnPageChangedListener(new PagedScrollView.OnPageChangedListener() {
            @Override
            public void onPageChanged(final int pageFrom, final int pageTo) {
                final boolean byUser;
                if (jumping) {
                    // A page asked for by showPage; the requested page stands even if the scroll
                    // view was not laid out far enough yet.
                    jumping = false;
                    byUser = false;
                } else if (pageTo != currentPage) {
                    currentPage = pageTo;
                    byUser = true;
                } else {
                    return;
                }
                resetZoom();
                updateRenderTargets();
                if (screenListener != null) {
                    screenListener.onPageChanged(pageType, getFirstPaneInCurrentPage(), byUser);
                }
            }
        });

        if (grid != null) {
            grid.setListener(new ScreenPane.ScreenPaneListener() {
                @Override
                public void onScreenSelected(final int screenIndex) {
                    if (screenListener != null) {
                        screenListener.onPaneTapped(screenIndex);
                    }
                }

                @Override
                public void onScreenDoubleTapped(final int screenIndex) {
                    if (screenListener != null) {
                        screenListener.onPaneDoubleTapped(screenIndex);
                    }
                }

                @Override
                public void onScreenLongPressed(final int screenIndex) {
                    if (screenListener != null) {
                        screenListener.onPaneLongPressed(screenIndex);
                    }
                }
            });
            grid.setCallback(new OverlayItem.OverlayListener() {
                @Override
                public void onCameraRectChanged(final int screenIndex, final RectF paneBounds, final RectF contentRect) {
                    final Integer camera = grid.getId(screenIndex);
                    if (camera == null) {
                        return;
                    }
                    // The content is centred in the pane.
                    final float left = paneBounds.left + (paneBounds.width() - contentRect.width()) / 2;
                    final float top = paneBounds.top + (paneBounds.height() - contentRect.height()) / 2;
                    final RectF rect = new RectF(left, top, left + contentRect.width(), top + contentRect.height());
                    synchronized (paneRects) {
                        paneRects.put(camera, rect);
                    }
                    applyRenderRegion(camera);
                }
            });
            grid.setMotionListener(paneMotionListener);
        }

        RRendererWrapper.getInstance().startRenderer(gridId);
    }

    // =========================================================================
    /**
     * Gestures of the single pane: a pinch, or a drag while zoomed, zooms the picture here when
     * zoom is enabled; other steps go to the delegate, which sends them to the recorder.
     */
    private final MotionListener paneMotionListener = new MotionListener() {
        @Override
        public boolean canScale() {
            return (scaleDelegate != null) ? scaleDelegate.canScale() : !isZoomed();
        }

        @Override
        public boolean onScale(final TouchPoint first, final TouchPoint second) {
            final PointF delta = first.getPosition();
            final PointF scale = second.getPosition();
            if (zoomEnabled && pageType == 0 && (isZoomed() || scale.x != 1.0f)) {
                zoomBy(scale.x, delta);
                return true;
            }
            return (scaleDelegate != null) && scaleDelegate.onScale(first, second);
        }

        @Override
        public boolean reset() {
            resetZoom();
            return (scaleDelegate != null) && scaleDelegate.reset();
        }
    };

    // =========================================================================
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private int getCanvasWidth(final LayoutCell cell) {
        if (cell == null) {
            return 1;
        }
        final int width = isPortrait() ? cell.portraitCanvasSize.x : cell.landscapeCanvasSize.x;
        // The scroll view divides by the page width, so it never becomes 0.
        return Math.max(width, 1);
    }

    // =========================================================================
    /**
     * Registers the cameras and shows the first page of the largest layout they need.
     */
    public void setCameras(final int[] cameras) {
        registerCameras(cameras);
        int type = 0;
        for (Integer available : getAvailablePageTypes()) {
            type = available;
        }
        showPage(type, 0);
    }

    /**
     * Registers the cameras and shows the page of the given layout that holds the camera; with no
     * camera chosen (-1, as search passes it) the first page.
     */
    public void setCameras(final int[] cameras, final int pageType, final int camera) {
        registerCameras(cameras);
        showPage(pageType, getPageIndex(pageType, Math.max(camera, 0)));
    }

    /**
     * False for playback, whose panes show no live mark. Pages laid out from then on take it, so
     * it is set before the cameras.
     */
    public void setLive(final boolean live) {
        this.live = live;
    }

    private void registerCameras(final int[] cameras) {
        this.cameras = (cameras != null) ? cameras : new int[0];
        if (grid != null) {
            grid.registerChannels(this.cameras);
        }
    }

    // =========================================================================
    /**
     * Lays out the pages of the page type when it changes, and scrolls to the page.
     */
    public void showPage(final int pageType, final int page) {
        final LayoutCell cell = LayoutCalculator.getCell(pageType);
        if (pageType != this.pageType || pageContainer.getChildCount() == 0
                || pageContainer.getChildCount() != LayoutCalculator.getPageCount(pageType, cameras.length)) {
            buildPages(pageType, cell);
        }
        this.pageType = pageType;
        currentPage = page;
        resetZoom();
        scrollView.setPageWidth(getCanvasWidth(cell));
        jumping = true;
        scrollView.jumpToPage(page);
    }

    private void buildPages(final int pageType, final LayoutCell cell) {
        for (int i = 0; i < pageContainer.getChildCount(); i++) {
            final ChannelLayoutView oldPage = (ChannelLayoutView) pageContainer.getChildAt(i);
            oldPage.removeCells();
            oldPage.removeAllViews();
        }
        pageContainer.removeAllViews();
        synchronized (paneRects) {
            paneRects.clear();
        }

        final int pageCount = LayoutCalculator.getPageCount(pageType, cameras.length);
        final boolean portrait = isPortrait();
        for (int page = 0; page < pageCount; page++) {
            pageContainer.addView(new ChannelLayoutView(getContext(), gridId, page, cell, portrait));
        }

        if (grid != null) {
            grid.setTexts(cameraNames);
            grid.setFrames(cameraStates);
            grid.setAllFlags(cameraLabels);
            grid.setAllActive(live);
        }
    }

    @Override
    public void setPage(final int page) {
        showPage(pageType, page);
    }

    // =========================================================================
    private void updateRenderTargets() {
        final int[] targets = getCameraListInCurrentPage();
        final RRendererWrapper renderer = RRendererWrapper.getInstance();
        for (int camera : renderTargets) {
            renderer.setRenderFlag(gridId, camera, false);
        }
        renderer.setRenderTargets(gridId, targets);
        for (int camera : targets) {
            renderer.setRenderFlag(gridId, camera, true);
            applyRenderRegion(camera);
        }
        renderTargets = targets;
    }

    /**
     * Sends the part of the picture to draw and the place to draw it. Only the first camera of the
     * single-pane page is zoomed.
     */
    private void applyRenderRegion(final int camera) {
        final RectF rect;
        synchronized (paneRects) {
            rect = paneRects.get(camera);
        }
        if (rect == null) {
            return;
        }
        RectF source = new RectF(0, 0, 1, 1);
        if (pageType == 0 && camera == getFirstCameraInCurrentPage() && isZoomed()) {
            final float half = 0.5f / zoomLevel;
            source = new RectF(zoomCenter.x - half, zoomCenter.y - half, zoomCenter.x + half, zoomCenter.y + half);
        }
        RRendererWrapper.getInstance().setRenderRegion(gridId, camera, rect, source);
    }

    // =========================================================================
    private void zoomBy(final float factor, final PointF delta) {
        final float level = Math.max(1.0f, Math.min(MAX_ZOOM, zoomLevel * factor));
        final float width = Math.max(getWidth(), 1);
        final float height = Math.max(getHeight(), 1);
        // A finger moving right shows more of the left side of the picture.
        float x = zoomCenter.x - (delta.x / width) / level;
        float y = zoomCenter.y - (delta.y / height) / level;
        final float half = 0.5f / level;
        x = Math.max(half, Math.min(1.0f - half, x));
        y = Math.max(half, Math.min(1.0f - half, y));

        zoomLevel = level;
        zoomCenter.set(x, y);
        // Paging is held while zoomed, and also while the screen asks for the lock;
        // setScrollLock(false) resets the zoom.
        scrollView.setScrollLock(isZoomed() || scrollLockRequested);
        RRendererWrapper.getInstance().setRenderEnabled(gridId, isZoomed());
        applyRenderRegion(getFirstCameraInCurrentPage());
    }

    public boolean isZoomed() {
        return zoomLevel > 1.0f;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void resetZoom() {
        final boolean wasZoomed = isZoomed();
        zoomLevel = 1.0f;
        zoomCenter.set(0.5f, 0.5f);
        if (wasZoomed) {
            scrollView.setScrollLock(scrollLockRequested);
            RRendererWrapper.getInstance().setRenderEnabled(gridId, false);
            applyRenderRegion(getFirstCameraInCurrentPage());
        }
    }

    public void setZoomEnabled(final boolean enabled) {
        zoomEnabled = enabled;
        if (!enabled) {
            resetZoom();
        }
        if (grid != null) {
            grid.setVisible(getFirstCameraInCurrentPage(), enabled);
        }
    }

    /**
     * Unlocking also ends a digital zoom, since a zoomed page cannot scroll.
     */
    public void setScrollLock(final boolean locked) {
        scrollLockRequested = locked;
        if (!locked) {
            resetZoom();
        }
        scrollView.setScrollLock(locked);
    }

    // =========================================================================
    public int getGridId() {
        return gridId;
    }

    public int getPageType() {
        return pageType;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageIndex(final int pageType, final int pane) {
        return (grid != null) ? grid.getPageIndex(pageType, pane) : 0;
    }

    public Iterable<Integer> getAvailablePageTypes() {
        return LayoutCalculator.getCellIds(cameras.length);
    }

    public int getPaneCapacityInCurrentPage() {
        return LayoutCalculator.getCell(pageType).paneCount;
    }

    public int getFirstPaneInCurrentPage() {
        return (grid != null) ? grid.getPageStartId(pageType, currentPage) : 0;
    }

    public int getFirstCameraInCurrentPage() {
        return (grid != null) ? grid.getIdAt(pageType, currentPage) : -1;
    }

    public int[] getPaneListInCurrentPage() {
        return (grid != null) ? grid.getActiveIdsOfPage(pageType, currentPage) : new int[0];
    }

    public int[] getCameraListInCurrentPage() {
        return (grid != null) ? grid.getIdsOfPage(pageType, currentPage) : new int[0];
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }

    // =========================================================================
    public void setOnVideoScreenChangedListener(final ScreenLayout.OnScreenChangedListener listener) {
        screenListener = listener;
    }

    public void setVideoScaleDelegate(final MotionListener delegate) {
        scaleDelegate = delegate;
    }

    // =========================================================================
    public void setCameraNames(final String[] names) {
        cameraNames = names;
        if (grid != null) {
            grid.setTexts(names);
        }
    }

    public void setCameraStatus(final int camera, final CameraStatus status) {
        if (grid != null) {
            grid.setFrame(camera, status);
        }
    }

    public void setCameraStates(final CameraStatus[] states) {
        cameraStates = states;
        if (grid != null) {
            grid.setFrames(states);
        }
    }

    /**
     * PTZ capability bits per camera; a nonzero entry marks the pane as PTZ.
     */
    public void setCameraLabels(final int[] labels) {
        cameraLabels = labels;
        if (grid != null) {
            grid.setAllFlags(labels);
        }
    }

    public void setListenIndicator(final int camera, final boolean listening) {
        if (grid != null) {
            grid.setMuted(camera, !listening);
        }
    }

    public void setTalkIndicator(final int camera, final boolean talking) {
        if (grid != null) {
            grid.setHighlighted(camera, talking);
        }
    }

    public void setRenderStatus(final int camera, final int status) {
        if (grid != null) {
            grid.setLevel(camera, status);
        }
    }

    public void setDewarpInfo(final int camera, final RVideoDewarpInfo dewarpInfo) {
        if (grid != null) {
            grid.setDewarpInfo(camera, dewarpInfo);
        }
    }

    /**
     * Switches the panes between keeping the video's aspect ratio and filling the pane.
     */
    public void toggleOverlay() {
        if (grid != null) {
            grid.toggleAspectRatio();
        }
    }

    // =========================================================================
    public void showFrame(final CaptureInfo info) {
        lastFrameTime = info.ticks;
        if (grid != null) {
            grid.setCaptureInfo(info);
        }
    }

    public void updateFrame(final int camera, final String name) {
        if (grid != null) {
            grid.setText(camera, name);
        }
    }

    public void onTextureUpdated(final int camera) {
        if (grid != null) {
            final Integer slot = grid.getSlot(camera);
            if (slot != null) {
                grid.refresh(slot);
            }
        }
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }

    public long getFrameTime(final int camera) {
        return (grid != null) ? grid.getChannelState(camera).getTimestamp() : 0;
    }

    // =========================================================================
    /**
     * Asks the renderer for the picture of the first camera on the page; onScreenCaptured saves it
     * and reports to the callback.
     */
    public void saveImage(final Context context, final String siteName, final VideoGridPanel.ResultCallback callback) {
        captureContext = context;
        captureName = siteName;
        captureCallback = callback;
        RRendererWrapper.getInstance().captureCamera(gridId, getFirstCameraInCurrentPage());
    }

    /**
     * The renderer's answer to saveImage: the captured picture, size pixels large, lies in native
     * memory at address as the renderer draws it, four bytes a pixel.
     */
    public void onScreenCaptured(final int camera, final long address, final int maxBufferSize, final RSize size) {
        final VideoGridPanel.ResultCallback callback = captureCallback;
        captureCallback = null;
        if (callback == null || grid == null) {
            return;
        }
        final int width = size.getWidth();
        final int height = size.getHeight();
        final ByteBuffer pixels = ByteBuffer.wrap(PeerMemory.allocateByteArray(address, width * height * 4));

        final ScreenCapture capture = new ScreenCapture(captureContext, captureName, this,
                grid.getChannelState(camera), callback);
        capture.captureFrame(width, height, Bitmap.Config.ARGB_8888, pixels);
    }

    // =========================================================================
    /**
     * Stops the renderer and gives the grid id back, so a later screen can register a grid.
     */
    public void release() {
        RRendererWrapper.getInstance().stopRenderer(gridId);
        pageContainer.removeAllViews();
        if (grid != null) {
            grid.reset();
        }
        VideoGridRegistry.getInstance().removeGrid(gridId);
    }

    // =========================================================================
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RRendererWrapper.getInstance().setDisplayRect(gridId, new RectF(0, 0, w, h));
        scrollView.realignToPageWidth(getCanvasWidth(LayoutCalculator.getCell(pageType)));
    }
}
