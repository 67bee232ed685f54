/*
 * Wraps a native admin object through a handle kept in _peer. The constructor creates the native
 * object, release destroys it and zeroes the handle, and finalize calls release if the caller has
 * not. The static block loads the native library before any native method can run.
 */
package com.zennenor.android.redx.admin;

import com.zennenor.android.redx.NativeLoader;
import com.zennenor.android.redx.annotation.JNIimplement;

import java.nio.ByteBuffer;

@JNIimplement
public class RAdmin
{
	static
	{
		NativeLoader.ensureLoaded();
	}
	
	private static final String logTag = RAdmin.class.getSimpleName();
	
	@JNIimplement
	public RAdmin()
	{
		_peer = create();
		
		this.ready = true;
	}

	public final synchronized void release()
	{
		// A zero handle means the object was already released, so calls from code and then from
		// finalize destroy it only once.
		if(_peer != 0)
		{
			destroy(_peer);
			_peer = 0;
		}
	}    
    
	@JNIimplement
	private native long create();
	
	@JNIimplement
	private native void destroy(long native_core);
    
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
	
	public boolean ready = true;
	
	@JNIimplement
	private long _peer = 0;
	
	@JNIimplement
	private RAdminListener _listener = null;

	@JNIimplement
	private native int nativeConnect(int mode, String server_ip, int server_port, 
			ByteBuffer session_key, String id);
	
	@JNIimplement
	private native void nativeDisconnect();
	
	@JNIimplement
	private native void nativeRequestRemoteConfiguration();
	
	@JNIimplement
	private native void nativeRequestModifyRemoteConfiguration(int camera_id, int command_id, boolean enable, boolean save);
}
