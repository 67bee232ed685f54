/*
 * Holds the details of one captured image: index, file path, converted and original sizes, a
 * timestamp, the pixel format, an estimated buffer size, and the capture time both as an RDateTime
 * and as ticks. Both constructors fill the same fields and differ only in whether the path arrives
 * as an RString or a String.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.PixelFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.DateConverter;

import java.util.Locale;

public class CaptureInfo {
	public int			index = 0;
	public String 		path = "";
	public RSize 		convertedSize = new RSize();
	public RSize 		originalSize = new RSize();
	public long 		timestamp = 0;
	public int 			type = 0;
	public long 		dataSize = 0;
	public long 		ticks = 0;
	public RDateTime 	dateTime = new RDateTime();

	// Estimated buffer size for the given image format; 0 for unknown formats
	private static long estimateSize(RSize size, int type) {
		long dataSize = 0;
		if (type == 1) {
			// Two bytes per pixel: 640 x 480 gives 614400.
			dataSize = size.getWidth() * size.getHeight() * 2;
		}
		else if (type == 2) {
			// Halving comes before multiplying by three. So 640 x 480 gives 460800, and an odd
			// pixel count loses its remainder first: 3 x 3 gives 4 x 3 = 12.
			dataSize = size.getWidth() * size.getHeight() / 2 * 3;
		}
		
		return dataSize;
	}
	
	public CaptureInfo(int index, RString path, RDateTime dateTime, long timestamp, RSize size, RSize originalSize) {
		this.index = index;
		this.path = path.toString();
		// Sizes and date are written into this object's own RSize and RDateTime instances through
		// set(), rather than replacing the fields.
		this.convertedSize.set(size);
		this.originalSize.set(originalSize);
		this.timestamp = timestamp;
		// The format is read from the shared core at construction, not passed in. The estimate
		// uses the converted size, not the original.
		type = RCore.getInstance().getImageFormat();
		dataSize = estimateSize(size, type);
		ticks = DateConverter.toTicks(dateTime);
		this.dateTime.set(dateTime);
	}
	public CaptureInfo(int index, String path, RDateTime dateTime, long timestamp, RSize size, RSize originalSize) {
		this.index = index;
		this.path = path;
		this.convertedSize.set(size);
		this.originalSize.set(originalSize);
		this.timestamp = timestamp;
		type = RCore.getInstance().getImageFormat();
		dataSize = estimateSize(size, type);
		ticks = DateConverter.toTicks(dateTime);
		this.dateTime.set(dateTime);
	}

	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "[%d] cvt=%s, org=%s, type=%s, %s",
				index, convertedSize.toString(), originalSize.toString(), PixelFormat.formatName(type), dateTime.toString());
	}
}
