/*
 * Wraps a native renderer object that draws camera views into a screen rectangle. Configuration
 * calls set the screen rect, the camera list and per-camera rectangles, and draw and capture calls
 * act by camera key. The listener is kept in a field annotated for the native side. The
 * constructor creates the native object; release destroys it, and finalize logs and then calls
 * release.
 */
package com.zennenor.android.redx.renderer;

import android.graphics.RectF;
import android.util.Log;

import com.zennenor.android.redx.NativeLoader;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RRenderer
{
	static
	{
		NativeLoader.ensureLoaded();
	}
	
	private static final String logTag = RRenderer.class.getSimpleName();
	
	@JNIimplement
	public RRenderer()
	{
		_peer = create();
	}
	
	public void release()
	{
		destroy(_peer);
		_peer = 0;
	}
    
	public void captureCamera(int key)
	{
		nativeCaptureCamera(key);
	}
	
	public void setCameraRect(int key, RectF rect, RectF source_rect)
	{
		// A zero RectF is passed as the zoom argument, so this method always sends an empty zoom
		// rectangle.
		nativeSetCameraRect(key, rect, source_rect, new RectF(0, 0, 0, 0));
	}
	
	public void draw(int key, boolean top_most)
	{
		nativeDraw(key, top_most);
	}
	
	public void setScreenRect(RectF rect)
	{
		nativeSetScreenRect(rect);
	}
	
	public void setListener(RRendererListener listener)
	{
		// Only stores the listener in the field; nothing here passes it to a native call.
		_listener = listener;
	}
	
	public void setPiPEnable(boolean enable)
	{
		nativeSetPiPEnable(enable);
	}
	
	public void setCameraList(int[] camera_list)
	{
		// The native call takes the array and its count separately; a null list throws on length.
		nativeSetCameraList(camera_list, camera_list.length);
	}
	
	public void reset()
	{
		nativeReset();
	}
	
	public void captureScreen()
	{
		// Passes a 0 by 0 size and a frame count of 0 to the native capture.
		nativeCaptureScreen(new RSize(0, 0), 0);
	}
	
	@Override
    protected final void finalize() throws Throwable 
    {
    	Log.v(logTag, "finalize");
    	
    	try
    	{
    		this.release();
    	} 
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	} 
    	finally 
    	{
    		super.finalize();
    	}
    }
	
	@JNIimplement
	private long _peer = 0;
	
	@JNIimplement
	private RRendererListener _listener = null;
	
	@JNIimplement
	private native long create();
	
	@JNIimplement
	private native void destroy(long native_core);
	
	@JNIimplement
	private native void nativeClearScreen();
	
	@JNIimplement
	private native void nativeCaptureCamera(int key);
	
	@JNIimplement
	private native void nativeSetCameraRect(int key, RectF rect, RectF source_rect, RectF zoom_info);
	
	@JNIimplement
	private native void nativeSetPiPEnable(boolean enable);
	
	@JNIimplement
	private native void nativeDraw(int key, boolean top_most);
	
	@JNIimplement
	private native void nativeSetScreenRect(RectF rect);
	
	@JNIimplement
	private native void nativeDrawScreen();
	
	@JNIimplement
	private native void nativeSetCameraList(int[] camera_list, int size);
	
	@JNIimplement
	private native void nativeReset();
	
	@JNIimplement
	private native void nativeCaptureScreen(RSize frame_size, int frame_count);
}
