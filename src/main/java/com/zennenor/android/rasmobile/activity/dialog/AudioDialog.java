/*
 * Shows a single-choice dialog through DialogManager for picking Camera or NVR as the audio
 * source, and reports a pick, a Cancel or a plain dismissal to an AudioCallback. The list is built
 * from AudioOption.values() in declaration order, so a row position is the same index that
 * fromInteger decodes. A chosen flag shared by the click listeners stops the dismiss listener from
 * reporting a second cancel after a pick or Cancel.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.tbeye.android.tbmobile.R;

public class AudioDialog {
	private static String tag = AudioDialog.class.getSimpleName();
	private static boolean debug = false;
	
	public enum AudioOption {
		Camera, NVR;
		
		/**
		 * Decodes a list position back to an option; any position other than 0 or 1 gives null,
		 * and the click handler then calls nothing but still dismisses.
		 */
		public static AudioOption fromInteger(int i) {
			switch (i) {
			case 0:
				return Camera;
			case 1:
				return NVR;
			default:
				return null;
			}			
		}
		
		/**
		 * Only the Camera label comes from string resources; the NVR label is a fixed string.
		 */
		public String translation(Context ctx) {
			switch (this) {
			case Camera:
				return ctx.getString(R.string.RS_CAMERA);
			case NVR:
				return "NVR";
			}
			return "";
		}
	}

	public interface AudioCallback {
		public void onCamera();
		public void onNvr();
		public void onCancel();
	}
	
	public static void show(final Context ctx, final AudioCallback cb) {
		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			// Set on both button paths before dismiss() so the dismiss listener can tell an
			// explicit answer from a back press or an outside touch.
			private boolean chosen = false;
			
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
			public Dialog create() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setTitle(ctx.getString(R.string.RS_AUDIO));
				
				final AudioOption[] audioOptions = AudioOption.values(); 
				final String[] choices = new String[audioOptions.length];
				for (int i = 0; i < audioOptions.length; i++) {
					choices[i] = audioOptions[i].translation(ctx);
				}
				
				// A checked index of -1 means no row starts selected.
				builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AudioOption selected = AudioOption.fromInteger(which);
						if (selected == AudioOption.Camera) {
							cb.onCamera();
							chosen = true;
						}
						else if (selected == AudioOption.NVR) {
							cb.onNvr();
							chosen = true;
						}
						dialog.dismiss();
					}
				});
				
				builder.setNegativeButton(ctx.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (debug) {
							Log.i(tag, "CANCEL button clicked");
						}
						if (cb != null) {
							cb.onCancel();
						}
						chosen = true;
						dialog.dismiss();
					}
				});
				
				// The dismiss listener is attached only on Jelly Bean MR1 and later, so on older
				// devices a plain dismissal reports no cancel.
				if (DeviceUtil.isJellyBeanMr1OrLater()) {
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (cb != null && !chosen) {
								cb.onCancel();
							}
						}
					});
				}
				
				AlertDialog alert = builder.create();
				return alert;
			}
		});
	}
}
