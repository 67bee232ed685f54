/*
 * Converts the site list between Java objects and a JSON document holding a version, the DVRNS
 * address and port, and an array of site entries. parseSiteList reads the version first, rejects
 * versions ordered after "4001", and picks legacyCodec or currentCodec to decrypt each password;
 * buildSiteListJson writes version "4001" and encrypts with currentCodec. Both directions map
 * device type numbers to product-info strings with the same five pairs. Both codecs key on the
 * brand label and prefix the password with the site name; legacyCodec goes through the private AES
 * helpers, while currentCodec hands the work to REncryptor.
 */
package com.zennenor.android.rasmobile.data;

import android.annotation.SuppressLint;

import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.util.ByteArrayUtil;
import com.zennenor.android.redx.util.REncryptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the site list to and from a JSON document. Site passwords are
 * stored encrypted with a codec chosen by the document's version.
 */
public class SiteListCodec {
	private static final String CLASS_NAME = SiteListCodec.class.getName();

	/** Encrypts and decrypts a site password prefixed with the site name. */
	public interface PasswordCodec {
		String encrypt(final String siteName, final String password);
		String decrypt(final String siteName, final String encrypted);
	}

	/** Result of parsing a site-list document. */
	public static class SiteListData {
		public String dvrnsAddress = "";
		public int dvrnsPort = 0;
		public ArrayList<SiteInfo> sites = new ArrayList<>();
		/**
		 * Sites that parsed but failed a check (empty user id, empty address, or a password that
		 * is not Base64) land here instead of in sites.
		 */
		public ArrayList<SiteInfo> invalidSites = new ArrayList<>();
	}

	/** Thrown when the document version is newer than this app supports. */
	public static class UnsupportedVersionException extends Exception {}

	public static SiteListData parseSiteList(final String xml)
		throws UnsupportedVersionException, JSONException, IOException
	{
		final JSONObject body = new JSONObject(xml);
		final int dvrnsPort = Integer.parseInt(body.getString("KEY_DvrnsPort"));
		final String dvrnsAddress = body.getString("KEY_DvrnsAddress");
		final String version = body.getString("KEY_Version");

		// Versions are compared as strings, not numbers: "4002" sorts after "4001" and throws,
		// while "4000" passes and selects legacyCodec below.
		if ("4001".compareTo(version) < 0) {
			throw new UnsupportedVersionException();
		}

		PasswordCodec decryptor = version.compareTo("4001") < 0
			? legacyCodec
			: currentCodec;

		SiteListData data = new SiteListData();
		final JSONArray entries = body.getJSONArray("KEY_SiteList");
		// A missing key other than the camera count makes getString or getBoolean throw
		// JSONException, and a non-numeric port throws NumberFormatException; either one aborts
		// the whole parse rather than marking one site invalid.
		for (int i = 0; i < entries.length(); i++) {
			final JSONObject entry = entries.getJSONObject(i);
			final SiteInfo site = SiteInfo.createEmpty();
			boolean hasError = false;

			site.setUsedVrns(entry.getBoolean("KEY_SiteUseDvrns"));
			site.setModel(entry.getString("KEY_SiteMemo"));
			site.setSearchPort(Integer.parseInt(entry.getString("KEY_SiteSearchPort")));
			site.setPort(Integer.parseInt(entry.getString("KEY_SiteWatchPort")));
			site.setAudioPort(Integer.parseInt(entry.getString("KEY_SiteAudioPort")));
			site.setName(entry.getString("KEY_SiteName"));
			site.setUserId(entry.getString("KEY_SiteUserId"));
			if (site.getUserId().isEmpty()) hasError = true;

			// A missing count key is caught and, like an empty value, yields 0; a present but
			// non-numeric value still throws.
			String countStr = null;
			try {
				countStr = entry.getString("KEY_SiteCameraCount");
			} catch (Exception e) { }
			site.setCameraCount(
				(countStr != null && !countStr.isEmpty())
					? Integer.parseInt(countStr)
					: 0
			);

			final String passwordRaw = entry.getString("KEY_SitePassword");
			// Matches only non-empty standard Base64 whose length is a multiple of 4 with correct
			// padding: "abc=" passes, while "abc" and an empty string fail, so such a password is
			// not decrypted and the site is flagged invalid.
			if (passwordRaw.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")) {
				site.setPassword(decryptor.decrypt(site.getName(), passwordRaw));
			} else {
				hasError = true;
			}
			site.setDevicePort(Integer.parseInt(entry.getString("KEY_SiteAdminPort")));

			// An unrecognised product string leaves the type at -1; buildSiteListJson writes an
			// empty string for any type outside the five, so such a site reads back as -1 again.
			int deviceType = -1;
			final String productInfo = entry.getString("KEY_SiteProductInfo");
			if (productInfo.equals("SiteInfo_ProductInfo_DVR")) {
				deviceType = 0;
			} else if (productInfo.equals("SiteInfo_ProductInfo_INT")) {
				deviceType = 1;
			} else if (productInfo.equals("SiteInfo_ProductInfo_HYBRID_DVR")) {
				deviceType = 6;
			} else if (productInfo.equals("SiteInfo_ProductInfo_IPCAMERA")) {
				deviceType = 3;
			} else if (productInfo.equals("SiteInfo_ProductInfo_NVR")) {
				deviceType = 7;
			}
			site.setDeviceType(deviceType);

			site.setUnity(entry.getBoolean("KEY_SiteUseUnityPort"));
			site.setFavorite(entry.getBoolean("KEY_SiteIsFavorite"));
			site.setDevicePort(Integer.parseInt(entry.getString("KEY_SiteAdminPort")));
			site.setAddress(entry.getString("KEY_SiteAddress"));
			if (site.getAddress().isEmpty()) hasError = true;

			// Flagged sites are still fully populated, so a caller can show or repair them.
			if (hasError) {
				data.invalidSites.add(site);
			} else {
				data.sites.add(site);
			}
		}

		data.dvrnsAddress = dvrnsAddress;
		data.dvrnsPort = dvrnsPort;
		return data;
	}

	public static String buildSiteListJson(final List<SiteInfo> sites)
		throws JSONException, IOException
	{
		// Both operands are the literal "4001", so the comparison is false and currentCodec is
		// used, matching the version written below.
		PasswordCodec encryptor = "4001".compareTo("4001") < 0
			? legacyCodec
			: currentCodec;

		final JSONObject body = new JSONObject();
		// Ports are written as decimal strings because parseSiteList reads them back with
		// getString and Integer.parseInt.
		body.put("KEY_DvrnsPort", String.format("%d", AppSettings.getInstance().getDvrnsPort()));
		body.put("KEY_DvrnsAddress", AppSettings.getInstance().getDvrnsAddress());
		body.put("KEY_Version", "4001");

		final JSONArray entries = new JSONArray();
		// Counts only the entries actually written, so skipped sites leave no gaps in the array
		// indices.
		int entryIndex = 0;
		for (final SiteInfo site: sites) {
			// Sites whose isEnabled() returns true are left out of the document.
			if (site.isEnabled()) continue;

			final String name = site.getName();
			final String encrypted = encryptor.encrypt(name, site.getPassword());
			String productInfo = "";
			switch (site.getDeviceType()) {
				case 0: productInfo = "SiteInfo_ProductInfo_DVR"; break;
				case 1: productInfo = "SiteInfo_ProductInfo_INT"; break;
				case 6: productInfo = "SiteInfo_ProductInfo_HYBRID_DVR"; break;
				case 3: productInfo = "SiteInfo_ProductInfo_IPCAMERA"; break;
				case 7: productInfo = "SiteInfo_ProductInfo_NVR"; break;
			}

			JSONObject entry = new JSONObject();
			entry.put("KEY_SiteUseDvrns", site.isUsedVrns());
			entry.put("KEY_SiteMemo", site.getModel());
			entry.put("KEY_SiteSearchPort", String.format("%d", site.getSearchPort()));
			entry.put("KEY_SiteWatchPort", String.format("%d", site.getPort()));
			entry.put("KEY_SiteAudioPort", String.format("%d", site.getAudioPort()));
			entry.put("KEY_SiteName", name);
			entry.put("KEY_SiteUserId", site.getUserId());
			entry.put("KEY_SitePassword", encrypted);
			entry.put("KEY_SiteProductInfo", productInfo);
			entry.put("KEY_SiteCameraCount", site.getCameraCount());
			entry.put("KEY_SiteUseUnityPort", site.isUnity());
			entry.put("KEY_SiteIsFavorite", site.isFavorite());
			entry.put("KEY_SiteAdminPort", String.format("%d", site.getDevicePort()));
			entry.put("KEY_SiteAddress", site.getAddress());

			entries.put(entryIndex, entry);
			entryIndex++;
		}
		body.put("KEY_SiteList", entries);
		return body.toString();
	}

	// Codec for version 4001.

	public static PasswordCodec currentCodec = new PasswordCodec() {
		@Override
		public String encrypt(String siteName, String password) {
			final String key = OemChecks.getBrandLabel();
			// For site name "Lobby" and password "pw" the text that is encoded and encrypted is
			// "Lobbypw"; decrypt strips "Lobby" back off.
			final String raw = siteName+password;
			return REncryptor.encrypt(REncryptor.encodeBase64(raw), key);
		}
		@Override
		public String decrypt(String siteName, String encrypted) {
			final String key = OemChecks.getBrandLabel();
			final String raw = REncryptor.decodeBase64(
				REncryptor.decrypt(encrypted, key));
			// If the decoded text does not start with the site name, it is returned whole rather
			// than failing.
			return (raw.startsWith(siteName))
				? raw.substring(siteName.length()) : raw;
		}
	};

	// Codec for versions before 4001: AES keyed with the zero-padded brand label.

	public static PasswordCodec legacyCodec = new PasswordCodec() {
		@Override
		public String encrypt(String siteName, String password) {
			final String key = OemChecks.getBrandLabel();
			String raw = siteName+password;
			String utf8;
			try {
				utf8 = new String(raw.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				utf8 = raw;
			}

			String encrypted = raw;
			try {
				encrypted = encryptAesString(key, utf8);
			} catch (Exception e) { }
			return encrypted;
		}

		@Override
		public String decrypt(String siteName, String encrypted) {
			final String key = OemChecks.getBrandLabel();
			// If AES decryption throws, the stored text itself is kept as the result.
			String raw = encrypted;
			try {
				raw = decryptAesString(key, encrypted);
			} catch (Exception e) { }

			try {
				// Puts the name through the same byte round trip that encrypt applied to its
				// input, so the prefix test below compares text produced the same way.
				siteName = new String(siteName.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return (raw.startsWith(siteName))
				? raw.substring(siteName.length()): raw;
		}
	};

	/**
	 * The key bytes go into the front of a 32-byte array, giving a 256-bit AES key; a key longer
	 * than 32 bytes makes arraycopy throw.
	 */
	private static byte[] padKey(byte[] key) {
		byte[] paddedKey = new byte[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
		};
		System.arraycopy(key, 0, paddedKey, 0, key.length);
		return paddedKey;
	}

	@SuppressLint("TrulyRandom")
	private static byte[] encryptAes(byte[] key, byte[] input)
		throws InvalidKeyException, NoSuchAlgorithmException,
			   BadPaddingException, IllegalBlockSizeException,
			   NoSuchPaddingException
	{
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		// The bare "AES" transformation leaves mode and padding to the provider default;
		// decryptAes uses the same string, so the two must be changed together.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, spec);
		return cipher.doFinal(input);
	}

	private static byte[] decryptAes(byte[] key, byte[] input)
		throws InvalidKeyException, NoSuchAlgorithmException,
			   BadPaddingException, IllegalBlockSizeException,
			   NoSuchPaddingException
	{
		SecretKeySpec spec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, spec);
		return cipher.doFinal(input);
	}

	private static String encryptAesString(String key, String input)
		throws InvalidKeyException, NoSuchAlgorithmException,
			   BadPaddingException, IllegalBlockSizeException,
			   NoSuchPaddingException
	{
		// The cipher bytes pass through a 256-byte buffer and become a String in the platform
		// charset; len, returned by ByteArrayUtil.copyInto, trims that String.
		byte[] out = encryptAes(padKey(key.getBytes()), input.getBytes());

		byte[] outBuf = new byte[256];
		int len = ByteArrayUtil.copyInto(outBuf, out);
		return new String(outBuf).substring(0, len);
	}

	private static String decryptAesString(String key, String input)
		throws InvalidKeyException, NoSuchAlgorithmException,
			   BadPaddingException, IllegalBlockSizeException,
			   NoSuchPaddingException
	{
		// The input's bytes are copied into a buffer sized by its character count, and the count
		// returned by fillFrom trims the buffer before decryption.
		byte[] in;
		in = new byte[input.length()];
		in = Arrays.copyOfRange(in, 0, ByteArrayUtil.fillFrom(in, input.getBytes()));

		byte[] out = decryptAes(padKey(key.getBytes()), in);
		// The plain bytes become a String in the platform default charset, the same one getBytes
		// used when the text was encrypted.
		return new String(out);
	}
}
