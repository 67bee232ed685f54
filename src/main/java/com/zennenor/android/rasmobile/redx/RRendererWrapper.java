/*
 * Sits between UI code and a single RRenderer. Commands enter through setters that take a grid id
 * and are passed on only for the selected grid. Renderer events come back through the
 * RRendererListener methods. Render status and dewarp events are first written to the shared
 * RendererStatusStore and then handed to the current callback; the other events are only handed
 * on. A typical order is setSelectedGridId, then setRendererCallback, then startRenderer, which
 * attaches this object as the renderer's listener until stopRenderer detaches it.
 */
package com.zennenor.android.rasmobile.redx;

import android.graphics.RectF;
import android.util.Log;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.renderer.RRenderer;
import com.zennenor.android.redx.renderer.RRendererListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Forwards renderer events to one RendererCallback and caches render status and dewarp info per
 * index. Every setter acts only when its grid id equals the selected grid id. That id starts
 * at -1, so nothing reaches the renderer before setSelectedGridId.
 */
public class RRendererWrapper implements RRendererListener {
	/**
	 * Receives renderer events through setRendererCallback; every forwarding method checks for
	 * null first, so events arriving with no callback set are dropped.
	 */
	public interface RendererCallback {
		void onRenderStatusChanged(int index, int renderStatus);
		void onVideoDewarpInfoLoaded(int index, RVideoDewarpInfo dewarpInfo);
		void onScreenCaptured(int cameraIndex, long address, int maxBufferSize, RSize screenSize);
		void onTextureUpdated(int cameraIndex);
		void onTextureUpdateFailed(int cameraIndex);
	}

	private static final String TAG = RRendererWrapper.class.getSimpleName();
	/**
	 * Created lazily on the first getInstance call; the constructor is public, so separately built
	 * wrappers each own their own RRenderer and store.
	 */
	private static RRendererWrapper instance = null;

	private RRenderer renderer = null;
	private RendererStatusStore statusStore = new RendererStatusStore();
	private RendererCallback listener = null;
	/**
	 * Held in an AtomicInteger so a change made on one thread is seen by the gate checks running
	 * on others.
	 */
	private AtomicInteger selectedGridId = new AtomicInteger(-1);

	/**
	 * Valid indexes run from 0 to 63; any other index is logged, and the write is ignored or the
	 * read is answered with a default. Each array is locked on its own, so a status write does not
	 * wait for a dewarp read.
	 */
	public class RendererStatusStore {
		/**
		 * Slots that were never written read back as 0.
		 */
		private int[] renderStatuses = new int[64];
		private RVideoDewarpInfo[] dewarpInfos = new RVideoDewarpInfo[64];

		public void setRenderStatus(int index, int renderStatus) {
			synchronized (renderStatuses) {
				if (renderStatuses == null || index >= renderStatuses.length || index < 0) {
					Log.w(TAG, "wrong call for setRenderStatus with " + index);
				}
				else {
					renderStatuses[index] = renderStatus;
				}
			}
		}

		public void setDewarpInfo(int index, RVideoDewarpInfo dewarpInfo) {
			synchronized (dewarpInfos) {
				if (dewarpInfos == null || index >= dewarpInfos.length || index < 0) {
					Log.w(TAG, "wrong call for setVideoDewarpInfo with " + index);
				}
				else {
					dewarpInfos[index] = dewarpInfo;
				}
			}
		}

		/**
		 * Answers -1 for an index outside 0..63, so -1 means a bad index while an unwritten slot
		 * gives 0.
		 */
		public final int getRenderStatus(int index) {
			int ret = -1;

			synchronized (renderStatuses) {
				if (renderStatuses == null || index >= renderStatuses.length || index < 0) {
					Log.w(TAG, "wrong call for getRenderStatus with " + index);
				}
				else {
					ret = renderStatuses[index];
				}
			}

			return ret;
		}

		/**
		 * True only when dewarp info was stored for the index and reports itself enabled; e.g.
		 * index 5 with no info yet gives false, as does index 64.
		 */
		public final boolean isDewarpEnabled(int index) {
			boolean ret = false;

			synchronized (dewarpInfos) {
				if (dewarpInfos == null || index >= dewarpInfos.length || index < 0) {
					Log.w(TAG, "wrong call for getDewarpingEnabled with " + index);
				}
				else {
					if (dewarpInfos[index] != null && dewarpInfos[index].isEnabled()) {
						ret = true;
					}
				}
			}

			return ret;
		}
	}

	/**
	 * The renderer is built here, so every setter can call it without a null check.
	 */
	public RRendererWrapper() {
		renderer = new RRenderer();
	}
	
	public static final RRendererWrapper getInstance() {
		if (instance == null) {
			instance = new RRendererWrapper();
		}
		
		return instance;
	}

	/**
	 * After setSelectedGridId(3), a call such as captureCamera(2, 0) is dropped silently.
	 */
	public void setSelectedGridId(int gridId) {
		selectedGridId.set(gridId);
	}

	public void captureCamera(int gridId, int cameraIndex) {
		if (selectedGridId.get() == gridId) {
			renderer.captureCamera(cameraIndex);
		}
	}

	public void setRenderRegion(int gridId, int cameraIndex, RectF srcRect, RectF dstRect) {
		if (selectedGridId.get() == gridId) {
			renderer.setCameraRect(cameraIndex, srcRect, dstRect);
		}
	}

	public void setRenderFlag(int gridId, int cameraIndex, boolean render) {
		if (selectedGridId.get() == gridId) {
			renderer.draw(cameraIndex, render);
		}
	}

	public void setDisplayRect(int gridId, RectF rect) {
		if (selectedGridId.get() == gridId) {
			renderer.setScreenRect(rect);
		}
	}

	/**
	 * A call for a non-selected grid id keeps the previous callback.
	 */
	public void setRendererCallback(int gridId, RendererCallback callback) {
		if (selectedGridId.get() == gridId) {
			listener = callback;
		}
	}

	public void setRenderEnabled(int gridId, boolean enable) {
		if (selectedGridId.get() == gridId) {
			renderer.setPiPEnable(enable);
		}
	}

	public void setRenderTargets(int gridId, int[] targetIndices) {
		if (selectedGridId.get() == gridId) {
			renderer.setCameraList(targetIndices);
		}
	}

	// 512 when dewarping is enabled for the render target, otherwise 0
	public int getDewarpFlag(int gridId, int renderTarget) {
		if (selectedGridId.get() != gridId) {
			return 0;
		}
		// The id was just checked, so getStatusStore returns the store unless the selected id
		// changes in between; e.g. selected id 1 and target 2 with enabled dewarp info gives 512.
		return getStatusStore(gridId).isDewarpEnabled(renderTarget) ? 512 : 0;
	}

	/**
	 * Returns null for any grid id other than the selected one, so callers must check.
	 */
	public RendererStatusStore getStatusStore(int gridId) {
		if (selectedGridId.get() != gridId) {
			return null;
		}
		return statusStore;
	}

	/**
	 * The renderer is reset before the listener is attached; stopRenderer mirrors this by
	 * detaching first and resetting afterwards.
	 */
	public void startRenderer(int gridId) {
		if (selectedGridId.get() == gridId) {
			renderer.reset();
			renderer.setListener(this);
		}
	}

	public void stopRenderer(int gridId) {
		if (selectedGridId.get() == gridId) {
			renderer.setListener(null);
			renderer.reset();
		}
	}

	/**
	 * The store is written before the callback runs, so a callback reading the store sees the new
	 * value. Renderer events are not gated by grid id.
	 */
	public void onRenderStatusLoaded(int index, int renderStatus) {
		statusStore.setRenderStatus(index, renderStatus);
		if (listener != null) {
			listener.onRenderStatusChanged(index, renderStatus);
		}
	}

	public void onVideoDewarpInfoLoaded(int index, RVideoDewarpInfo dewarpInfo) {
		statusStore.setDewarpInfo(index, dewarpInfo);
		if (listener != null) {
			listener.onVideoDewarpInfoLoaded(index, dewarpInfo);
		}
	}

	/**
	 * Capture results are not cached in the store; with no callback set they are dropped.
	 */
	public void onScreenCaptured(int cameraIndex, long address, int maxBufferSize, RSize screenSize) {
		if (listener != null) {
			listener.onScreenCaptured(cameraIndex, address, maxBufferSize, screenSize);
		}
	}

	public void onTextureUpdated(int cameraIndex) {
		if (listener != null) {
			listener.onTextureUpdated(cameraIndex);
		}
	}

	public void onTextureUpdateFailed(int cameraIndex) {
		if (listener != null) {
			listener.onTextureUpdateFailed(cameraIndex);
		}
	}
}
