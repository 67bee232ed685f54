/*
 * Holds one native core object, reached through getInstance, which on its first call also installs
 * a delegate so EventType translates push event codes through this core. Most public methods pass
 * their argument straight to a native setter or getter on that core. Starting, cleaning up and
 * querying the client manager share one lock. setDvrnsServer forwards the server only when the
 * manager reports started, so startFenClientManager has to run before it. release destroys the
 * native core once, and finalize calls release as a fallback.
 */
package com.zennenor.android.redx.core;

import android.util.Log;

import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.NativeLoader;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RCore
{
	static
	{
		NativeLoader.ensureLoaded();
	}
	
	private static final String logTag = RCore.class.getSimpleName();
	private static RCore instance = null;
	
	/**
	 * The instance is created lazily and then stored. The delegate calls back into getInstance,
	 * which returns this stored instance once it is set.
	 */
	public static RCore getInstance()
	{
		if (instance == null)
		{
			instance = new RCore();
			
			EventType.setEventCompatDelegate(new EventType.EventCompatDelegate()
			{
				@Override
				public int toCompatibleEvent(int px_event_type)
				{
					return RCore.getInstance().convertPushEvent(px_event_type);
				}
			});
		}
		
		return instance;
	}
	
	@JNIimplement
	private RCore()
	{
		_peer = create();
	}

	public final synchronized void release()
	{
		// A zero handle means already destroyed, so a second release, or finalize after release,
		// does nothing.
		if(_peer != 0)
		{
			destroy(_peer);
			_peer = 0;
		}
	}

	public void setImageFormat(int format)
	{
		nativeSetImageFormat(format);
	}
    
	public void setImageSize(RSize size)
	{
		// Splits the size into width and height ints for the native call; a null size throws
		// before reaching native code.
		nativeSetImageSize(size.getWidth(), size.getHeight());
	}
    
	public void setDefaultCharSet(CodePage code_page)
	{
		// The native side takes the code page as its integer index, not as the enum.
		nativeSetDefaultCharSet(code_page.toIndex());
	}
	
	public void setClientDeviceId(String id)
	{
		nativeSetClientDeviceId(id);
	}
    
	/**
	 * If the manager is not started, the server is dropped without error and nothing is kept on
	 * the Java side to apply later.
	 */
	public void setDvrnsServer(String server_ip, int server_port)
	{
		if (this.isFenClientManagerStarted())
			nativeSetDvrnsServer(server_ip, server_port);
	}
	
	public void setLowNetwork(boolean is_low_network_condition)
	{
		nativeSetLowNetwork(is_low_network_condition);
	}
	
	public int convertPushEvent(int px_event_type)
	{
		return nativeGetEventFromUnknownPushEvent(px_event_type);
	}
	
	public int getLocalNatType(String manage_server)
	{
		return nativeGetLocalNatType(manage_server);
	}
	
	public void setDewarpingEnable(boolean enable)
	{
		nativeSetDewarpingEnable(enable);
	}
	
	public RSize getImageSize()
	{
		return nativeGetImageSize();
	}
	
	public void setOEM(int oem)
	{
		nativeSetOEM(oem);
	}
	
	public int getImageFormat()
	{
		return nativeGetImageFormat();
	}
	
	public void setDecodedBufferSize(int size)
	{
		nativeSetDecodedBufferSize(size);
	}
	
	public void startFenClientManager()
	{
		// The shared lock keeps start, cleanup and the started check from interleaving with each
		// other.
		synchronized(lock)
		{
			Log.d(logTag, "startupFenClientManager");
			nativeStartupFenClientManager();
		}
	}
	
	public void setDecodedBufferPoolSize(int size)
	{
		nativeSetDecodedBufferPoolSize(size);
	}
	
	public void cleanupFenClientManager()
	{
		synchronized(lock)
		{
			Log.d(logTag, "cleanupFenClientManager");
			nativeCleanupFenClientManager();
		}
	}
	
	@Override
    protected final void finalize() throws Throwable 
    {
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
	
	public boolean isFenClientManagerStarted()
	{
		synchronized(lock)
		{
			return nativeIsFenClientManagerStarted();
		}
	}
	
	@JNIimplement
	private native long create();
	
	@JNIimplement
	private native void destroy(long native_core);
	
	@JNIimplement
	private native String nativeGetClientDeviceId();
	
	@JNIimplement
	private native String nativeDvrnsServerAddress();
	
	@JNIimplement
	private native int nativeDvrnsServerPort();
	
	@JNIimplement
	private native void nativeSetDvrnsServer(String server_ip, int server_port);
	
	@JNIimplement
	private native void nativeSetClientDeviceId(String id);
	
	@JNIimplement
	private native void nativeSetDefaultCharSet(int code_page);
	
	@JNIimplement
	private native int nativeSetDefaultCharSetByRegion(String language, String country);
    
	@JNIimplement
	private native void nativeSetImageSize(int w, int h);
	
	@JNIimplement
	private native void nativeSetImageFormat(int format);
	
	@JNIimplement
	private native int nativeGetEventFromUnknownPushEvent(int event_type);
	
	@JNIimplement
	private native int nativeGetLocalNatType(String manage_server);
	
	@JNIimplement
	private native void nativeSetDewarpingEnable(boolean enable);
	
	@JNIimplement
	private native void nativeSetLowNetwork(boolean is_low_network_condition);
	
	@JNIimplement
	private native RSize nativeGetImageSize();
	
	@JNIimplement
	private native void nativeSetOEM(int oem);
	
	@JNIimplement
	private native int nativeGetImageFormat();
	
	@JNIimplement
	private native void nativeSetDecodedBufferSize(int size);
	
	@JNIimplement
	private native void nativeStartupFenClientManager();
	
	@JNIimplement
	private native void nativeSetDecodedBufferPoolSize(int size);
	
	@JNIimplement
	private native void nativeCleanupFenClientManager();
	
	@JNIimplement
	private native boolean nativeIsFenClientManagerStarted();
	
	@JNIimplement
	private native int nativeGetNatType();
	
	@JNIimplement
	private native int nativeGetLastConnectionType();
	
	@JNIimplement
	private long _peer = 0;
	
	/**
	 * A private monitor for the client manager calls, separate from the object monitor that
	 * release synchronizes on.
	 */
	private final Object lock = new Object();

	public int getNatType()
	{
		return nativeGetNatType();
	}

	public int getLastConnectionType()
	{
		return nativeGetLastConnectionType();
	}
}
