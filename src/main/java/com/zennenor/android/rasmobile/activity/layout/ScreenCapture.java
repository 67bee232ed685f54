/*
 * Saves one video frame as a JPEG image. captureFrame copies the raw pixels into a Bitmap on the
 * calling thread, then an AsyncTask scales the copy to the channel's display size, optionally
 * mirrors it, and writes it to an app-named folder in the public Pictures directory. The file name
 * joins the site name, the 1-based channel number and the frame timestamp with a two-digit suffix
 * that rises until an unused name is found. The background work stores its outcome in
 * saveSucceeded, and onPostExecute passes that flag and the path to resultListener.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.layout.VideoGridPanel.ChannelState;
import com.zennenor.android.rasmobile.activity.layout.VideoGridPanel.ResultCallback;
import com.zennenor.android.rasmobile.activity.layout.OverlayItem.PageController;
import com.zennenor.android.redx.util.DateConverter;
import com.tbeye.android.tbmobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;

public class ScreenCapture {
	private static final String 				TAG = ScreenCapture.class.getSimpleName();

	private final Context						context;
	private final ChannelState					frame;
	private final String						siteName;

	private final ResultCallback				resultListener;
	private final PageController				pageController;

	// =========================================================================
	/**
	 * Assign initial values
	 */
	public ScreenCapture(final Context context, final String siteName, final PageController pageController, final ChannelState frame, final ResultCallback resultListener) {
		this.context = context;
		this.frame   = frame;
		this.siteName = siteName;
		this.resultListener = resultListener;
		this.pageController = pageController;
	}

	/**
	 * Only moves the page controller back to page 0; no capture state is touched.
	 */
	public void resetState() {
		pageController.setPage(0);
	}

	/**
	 * 1 mirrors left to right, 2 mirrors top to bottom, and any other value applies only the
	 * scale.
	 */
	private int mirrorMode = 0;
	private boolean saveSucceeded = false;

	/**
	 * Capture frame and convert to bitmap
	 */
	public void captureFrame(final int videoWidth, final int videoHeight, final Bitmap.Config colorFormat, final Buffer dataBuffer) {
		// The buffer must hold at least videoWidth x videoHeight pixels in colorFormat, or
		// copyPixelsFromBuffer throws on the calling thread before any task starts.
		final Bitmap frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, colorFormat);
		frameBitmap.copyPixelsFromBuffer(dataBuffer);

		new AsyncTask<ChannelState, Void, String>() {
			// =================================================================
			@Override
			protected String doInBackground(final ChannelState... params) {
				final ChannelState 		frame = params[0];

				// The scale maps source pixels to the channel's display size: a 1920x1080 frame
				// shown at 640x360 gets 1/3 on both axes.
				final float 			scaleX = (float)frame.getSize().x / frameBitmap.getWidth();
				final float 			scaleY = (float)frame.getSize().y / frameBitmap.getHeight();

				final Matrix 			scaleTrans = new Matrix();
				
				if (mirrorMode==1) {
					// 좌우
					scaleTrans.postScale(-1, 1); // 좌우 반전들
					scaleTrans.postTranslate(frameBitmap.getWidth(), 0); // 플립된 좌표계 복원
					
				} else if (mirrorMode==2) {
					// 상하
					scaleTrans.postScale(1, -1); // 상하 반전
					scaleTrans.postTranslate(0, frameBitmap.getHeight());				
				}
				// The flip comes first, in source coordinates, so its translation uses the
				// bitmap's own width or height before the scale is applied.
				scaleTrans.postScale(scaleX, scaleY);

				Bitmap 					rescaledBitmap;
				try {
					rescaledBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), scaleTrans, true);
				} catch (final Exception e) {
					// If the transformed copy cannot be made, the unscaled frame is saved instead.
					rescaledBitmap = frameBitmap;
				}

				// The path is filled in before writing, so a failed write can still report a
				// non-empty path with saveSucceeded false; only running out of names returns an
				// empty path.
				String 					absolutePath = "";

				try {
					// Create directory
					final File	      	path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
																		context.getResources().getString(R.string.APP_NAME));
					if (!path.exists()) {
						path.mkdirs();
					}

					// Create new file name
					// => keep only a-z, A-Z, 0-9, dot and hyphen(-); replace the rest with '_'
					String 				targetSiteName = siteName.replaceAll("[^a-zA-Z0-9.-]", "_");

					// Each character maps to exactly one character, so only an empty site name
					// reaches this default.
					if (targetSiteName.length() == 0) {
						targetSiteName = "SiteName";
					}

					// For example, site "North Gate" on channel 0 gives "North_Gate_1_", the
					// formatted timestamp, and then a suffix such as "00.jpg".
					final String 		strPrefix = 
												targetSiteName + "_" +
												(frame.getChannelId() + 1) + "_" +
												(DateConverter.convert(frame.getTimestamp()).format());

					int 				fileNameExtCount = 0;
					boolean 			createResult = false;
					File 				file = null;

					// Find a free file name by bumping the two-digit suffix
					while (!createResult) {
						String 			strFilePath = strPrefix + String.format("%02d", fileNameExtCount) + ".jpg";
						absolutePath = path.getAbsolutePath() + "/" + strFilePath;
						file = new File(path, strFilePath);

						try {
							// createNewFile returns false when the name already exists; an
							// IOException counts as a failure as well.
							createResult = file.createNewFile();
						} catch (final IOException e) {
							e.printStackTrace();
						} finally {
							if (!createResult) {
								// Suffixes 00 to 10, eleven names in all, are tried before the
								// task gives up.
								if (fileNameExtCount < 10) {
									fileNameExtCount++;
								} else {
									saveSucceeded = false;
									return "";
								}
							}
						}
					}

					// Create JPG file
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(file);
						rescaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();

						// The bitmap is recycled only after a successful write.
						if (!rescaledBitmap.isRecycled()) {
							rescaledBitmap.recycle();
						}

						saveSucceeded = true;
					} catch (final Exception e) {
						e.printStackTrace();
						saveSucceeded = false;
						if (fOut != null) {
							try {
								fOut.close();
							} catch (final IOException closeError) {
								closeError.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "captureLastFrame : " + e.toString());
					saveSucceeded = false;
				}

				return absolutePath;
			}

			// =================================================================
			@Override
			protected void onPostExecute(final String absolutePath) {
				super.onPostExecute(absolutePath);
				// Runs on the main thread after the background work, so saveSucceeded holds that
				// task's outcome.
				resultListener.onResult(saveSucceeded, absolutePath);
			};
		}.execute(frame);
	}
}
