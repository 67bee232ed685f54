/*
 * Encrypts and decrypts strings with AES, producing and accepting uppercase hex text; strings
 * become bytes through the platform default charset. The key comes from getOrCreateKey. The first
 * call derives a 128-bit key from a SecureRandom seeded with the given key string's bytes and
 * stores it as hex under RAW_KEY. Later calls reuse that stored key and no longer use the passed
 * string. A round trip therefore depends on the same CRYPTO_PREFS data being present for both
 * calls.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennenor.android.rasmobile.MainApp;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

	public static String encrypt(String encriptionKey, String cleartext) throws 
															InvalidKeyException, NoSuchAlgorithmException, 
															BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
	{
		byte [] aesKey = getOrCreateKey(encriptionKey.getBytes());
		byte [] rawData = cleartext.getBytes();   //Encryptable data
		byte [] encryptData = aesEncrypt(aesKey , rawData);
		
		return toHexString(encryptData);
	}
	
	public static String decrypt (String encriptionKey, String encrypted) throws 
																	InvalidKeyException, NoSuchAlgorithmException, 
																	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException 
	{
		byte [] aesKey = getOrCreateKey(encriptionKey.getBytes());
		byte [] rawData  = hexToBytes(encrypted);
		byte [] decryptData = aesDecrypt(aesKey , rawData);

		return new String(decryptData);
	}
	
	
	// Loads the stored key, or generates one from the seed and stores it
	private static byte[] getOrCreateKey(byte[] seedKey) throws NoSuchAlgorithmException {
		// Needs MainApp's application context, so this runs only after the app has set it up.
		SharedPreferences mPrefs = MainApp.getAppContext().getSharedPreferences("CRYPTO_PREFS", Context.MODE_PRIVATE);
		String defaultKey = "";
		byte[] aesKey = null;
		
		defaultKey = mPrefs.getString("RAW_KEY", defaultKey);

		// An empty stored value means no key exists yet; otherwise the stored hex is decoded back
		// to key bytes.
		if (defaultKey.length() != 0) {
			aesKey = hexToBytes(defaultKey);
		}
		else {
			KeyGenerator kg = KeyGenerator.getInstance("AES"); 
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG"); 

			sr.setSeed(seedKey);
			kg.init(128, sr); 
			SecretKey sk = kg.generateKey(); 
			aesKey= sk.getEncoded();	

			SharedPreferences.Editor dataEditor = mPrefs.edit();
			dataEditor.putString("RAW_KEY", toHexString(aesKey));
			// commit writes synchronously, so the key is persisted before it is returned and used.
			dataEditor.commit();
			
		}
		
		return aesKey;
	}
	
	
	
	
	/**
	 * Reads two hex digits per byte, in upper or lower case. For example, "0AFF" gives {0x0A,
	 * (byte)0xFF} through 255's byteValue of -1. A trailing odd character is ignored, and non-hex
	 * text throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String stringValue) {
	    int stringLength = stringValue.length() / 2;
	    byte[] bytes = new byte[stringLength];

	    for (int i = 0; i < stringLength; i++)
	    {
	        bytes[i] = Integer.valueOf(stringValue.substring(2 * i, 2 * i + 2), 16).byteValue();
	    }

	    return bytes;
	}
	
	/**
	 * Returns "" for null. Each byte becomes exactly two uppercase digits, so the output is always
	 * twice the input length.
	 */
	public static String toHexString(byte[] rawData) { 
		if (rawData == null) {
			return "";
		}
		final int len = rawData.length; 
		StringBuffer hexString = new StringBuffer(2 * len);
		for (int i  = 0; i < len; ++i) { 
			appendHexByte(hexString, rawData[i]);
		} 
		return hexString.toString(); 
	}

	private static void appendHexByte(StringBuffer sb, byte b) { 
		String hexChars = "0123456789ABCDEF";
		// The mask after the shift keeps the high nibble in 0..15 for negative bytes. For example,
		// (byte)0xAB >> 4 is -6, and -6 & 0xf is 10, giving 'A'.
		sb.append(hexChars.charAt((b >> 4) & 0xf)).append(hexChars.charAt(b & 0xf)); 
	}
	/**
	 * AES 암호화하기(Encript) 
	 */
	static private byte [] aesEncrypt(byte[] aesKey , byte [] rawData) 
			throws InvalidKeyException,
			NoSuchAlgorithmException,
			BadPaddingException,
			IllegalBlockSizeException,
			NoSuchPaddingException
	{
		SecretKeySpec secretkeySpec = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		
		//Initialize the cipher for encryption
		cipher.init(Cipher.ENCRYPT_MODE , secretkeySpec);
		
		//Get the ciphered binary data
		byte [] encryptData = cipher.doFinal(rawData);
		
		return encryptData;
	}
	/**
	 * AES 복호화 하기(decript) 
	 */
	static private byte [] aesDecrypt( byte[] aesKey , byte [] encryptData)
			throws InvalidKeyException , 
			NoSuchAlgorithmException ,
			BadPaddingException , 
			IllegalBlockSizeException ,
			NoSuchPaddingException 
	{
		SecretKeySpec secretkeySpec=new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		
		//Initialize the cipher for decryption
		cipher.init(Cipher.DECRYPT_MODE , secretkeySpec);
		// Input that does not match the stored key or the cipher's block format fails here with
		// one of the declared exceptions.
		byte [] decryptData = cipher.doFinal(encryptData);
		
		return decryptData;
	}
}
