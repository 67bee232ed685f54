/*
 * Wraps a native push object and registers this device with push servers. Each of the three
 * register methods follows one pattern. It rejects a null or empty first argument, calls the
 * native routine, logs codes -1 to -4 as connect, send, receive and socket failures, and returns
 * true only for a positive result. registerDeviceToken also requires a non-empty watch manager id
 * and push key that differ. release destroys the native object once, and finalize calls release.
 */
package com.zennenor.android.redx.push;

import android.util.Log;

import com.zennenor.android.redx.NativeLoader;
import com.zennenor.android.redx.RPushDevice;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RPush
{
	static
	{
		NativeLoader.ensureLoaded();
	}
	
	private static final String logTag = RPush.class.getSimpleName();
	
	@JNIimplement
	public RPush()
	{
		_peer = create();
	}
	
	public final synchronized void release()
	{
		// The zero check makes release idempotent between explicit calls and finalize.
		if(_peer != 0)
		{
			destroy(_peer);
			_peer = 0;
		}
	}
	
	public void setPushManageServer(String server_ip, int server_port)
	{
		nativeSetPushManageServer(server_ip, server_port);
	}
	
	public boolean registerDeviceToken(String device_token, String watch_manager_id, 
										final String push_key, String register_server_address)
	{
		boolean ret_val = false;
		
		// A null or empty token returns false without touching the native side.
		if (device_token == null || device_token.isEmpty()) return ret_val;
		
		// If watch_manager_id and push_key are both "abc", compareTo gives 0, so the native call
		// is skipped and false is returned. A null or empty value in either also skips the call.
		if (	push_key != null && !push_key.isEmpty() 
			 &&	watch_manager_id != null
			 &&	push_key != null
			 && !watch_manager_id.isEmpty() 
			 && !push_key.isEmpty() 			
			 && 0 != watch_manager_id.compareTo(push_key))
		{			
			final int result = nativeRegisterDeviceToken(device_token, watch_manager_id, push_key, register_server_address);
		
			switch (result)
			{
				case -4:
					Log.e(logTag, "FAILED_SOCKET_EXCEPTION");
					break;
				case -3:
					Log.e(logTag, "FAILED_TO_RECEVIE_PACKET");
					break;
				case -2:
					Log.e(logTag, "FAILED_TO_SEND_PACKET");
					break;
				case -1:
					Log.e(logTag, "FAILED_TO_CONNECT");
					break;
			}
		
			// A result of 0, or any negative code including ones not matched above, leaves ret_val
			// false; only a positive result counts as success.
			if (result > 0)
			{
				ret_val = true;
			}
		}
		
		return ret_val;
	}

	public boolean registerPushService(String device_token, String push_key, String dvrns_server_address, 
			byte[] event_Filter, boolean enable_evt_img, String push_register_server) 
	{
		boolean ret_val = false;
		
		// Only the token gates the call; push_key and the other arguments are passed through
		// unchecked.
		if (device_token == null || device_token.isEmpty()) return ret_val;
		
		{
			final int result = nativeRegisterPushService(device_token, push_key, dvrns_server_address, event_Filter, enable_evt_img, push_register_server);
		
			switch (result)
			{
				case -4:
					Log.e(logTag, "FAILED_SOCKET_EXCEPTION");
					break;
				case -3:
					Log.e(logTag, "FAILED_TO_RECEVIE_PACKET");
					break;
				case -2:
					Log.e(logTag, "FAILED_TO_SEND_PACKET");
					break;
				case -1:
					Log.e(logTag, "FAILED_TO_CONNECT");
					break;
			}
		
			if (result > 0)
			{
				ret_val = true;
			}
		}
		
		return ret_val;
	}

	public boolean registerPushOnDeviceList(String dvrns_server_address, String push_key, String push_register_server,
			RPushDevice[] device_list) 
	{
		boolean ret_val = false;
		
		// Here the DVRNS server address is the required argument, and it fills the native
		// routine's first parameter.
		if (dvrns_server_address == null || dvrns_server_address.isEmpty()) return ret_val;
		
		{
			final int result = nativeRegisterPushOnDeviceList(dvrns_server_address, push_key, push_register_server, device_list);
		
			switch (result)
			{
				case -4:
					Log.e(logTag, "FAILED_SOCKET_EXCEPTION");
					break;
				case -3:
					Log.e(logTag, "FAILED_TO_RECEVIE_PACKET");
					break;
				case -2:
					Log.e(logTag, "FAILED_TO_SEND_PACKET");
					break;
				case -1:
					Log.e(logTag, "FAILED_TO_CONNECT");
					break;
			}
		
			if (result > 0)
			{
				ret_val = true;
			}
		}
		
		return ret_val;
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
	
	@JNIimplement
	private native long create();
	
	@JNIimplement
	private native void destroy(long native_core);
	
	@JNIimplement
	private native int nativeRegisterDeviceToken(String device_token, String watch_manager_id, String push_key, String register_server_address);

	@JNIimplement
	private native int nativeRegisterPushService(String device_token, String push_key, String dvrns_server_address, byte[] event_Filter, boolean enable_evt_img, String push_register_server);	

	@JNIimplement
	private native int nativeRegisterPushOnDeviceList(String device_token, String push_key, String push_register_server, RPushDevice[] device_list);
	
	@JNIimplement
	private native String nativeServerAddress();
	
	@JNIimplement
	private native int nativeServerPort();
	
	@JNIimplement
	private native void nativeSetPushManageServer(String server_ip, int server_port);
	
	@JNIimplement
	private long _peer = 0;
}
