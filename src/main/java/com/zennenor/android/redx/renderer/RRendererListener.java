package com.zennenor.android.redx.renderer;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;

/**
 * Callbacks of the renderer. The native side calls them through RRenderer's _listener field.
 */
public interface RRendererListener {

    void onRenderStatusLoaded(int index, int renderStatus);

    void onVideoDewarpInfoLoaded(int index, RVideoDewarpInfo dewarpInfo);

    void onScreenCaptured(int cameraIndex, long timestamp, int maxBufferSize, RSize screenSize);

    void onTextureUpdated(int direction);

    void onTextureUpdateFailed(int index);
}
