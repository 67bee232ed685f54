package com.zennenor.android.rasmobile.util;

import android.util.Base64;

/**
 * Base64 text form of byte arrays, one line with no line breaks. Each call with a null output
 * array only returns the size the output needs.
 */
public class ByteArrayUtil {
	// Writes the Base64 text of in to out and returns its length.
	public static int encode(byte[] out, byte[] in) {
		byte[] encoded = Base64.encode(in, Base64.NO_WRAP);

		if (out != null) {
			System.arraycopy(encoded, 0, out, 0, encoded.length);
		}

		return encoded.length;
	}

	// Writes the bytes of the Base64 text in to out and returns their count.
	public static int decode(byte[] out, byte[] in) {
		// The decoded form is never longer than the text, so the text length is enough room.
		if (out == null) {
			return in.length;
		}

		byte[] decoded = Base64.decode(in, Base64.NO_WRAP);
		System.arraycopy(decoded, 0, out, 0, decoded.length);

		return decoded.length;
	}

	public static int copyInto(byte[] out, byte[] in) {
		return encode(out, in);
	}

	public static int fillFrom(byte[] out, byte[] in) {
		return decode(out, in);
	}
}
