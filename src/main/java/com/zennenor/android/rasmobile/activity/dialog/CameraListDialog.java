/*
 * Lets the user pick a page of cameras from a single-choice dialog shown through DialogManager,
 * and reports the page index together with the page size to a CameraListCallback. When count is
 * above 1 the rows are camera ranges built by buildLabels; otherwise each camera label is its own
 * row. A one-element flag records that a button path has already answered, so the dismiss
 * listener, added on API 17 and later, reports cancel only for other dismissals.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.tbeye.android.tbmobile.R;

public class CameraListDialog {
	private static String tag = CameraListDialog.class.getSimpleName();
	private static boolean debug = false;
	
	public interface CameraListCallback {
		public void onSelect(int page, int count);
		public void onCancel();
	}

	/**
	 * 카메라 리스트 선택
	 */
	public static void show(final Context ctx, final int from, final int count, 
		String[] camLabels, final CameraListCallback cb) {
		final CharSequence[] labels = buildLabels(count, camLabels);
		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			
			@Override
			@TargetApi(17)
			public Dialog create() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				// A one-element array lets the anonymous listeners, which can capture only final
				// locals, write the flag.
				final boolean[] handled = new boolean[1];
		
				builder.setTitle(ctx.getString(R.string.RS_CAMERA_LIST));
				
				// from/count preselects the page that holds camera index from; with from 9 and
				// count 4 that is page 2. count must be nonzero here.
				builder.setSingleChoiceItems(labels, from/count, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ctx, labels[which], Toast.LENGTH_SHORT).show();
						handled[0] = true;
						if (cb != null) {
							cb.onSelect(which, count);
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
						handled[0] = true;
						if (cb != null) {
							cb.onCancel();
						}
						dialog.dismiss();
					}
				});
				
				if (DeviceUtil.isJellyBeanMr1OrLater()) {
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (cb != null && !handled[0]) {
								// Assume cancel was pressed when the dialog was
								// dismissed without clicking the cancel button.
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
	
	/**
	 * The page count is the ceiling of camLabels.length/count: 10 labels with count 4 give 2 with
	 * remainder 2, so 3 pages.
	 */
	private static CharSequence[] buildLabels(int count, String[] camLabels) {
		if (count > 1) {
			int division = camLabels.length/count;
			int remainder = camLabels.length%count;
			if (remainder > 0) {
				division++;
			}
	
			CharSequence[] labels = new String[division];
			
			// Row i spans camera numbers i*count+1 to min(i*count+count, total); with 10 cameras
			// and count 4, row 2 runs from 9 to 10.
			for (int i = 0; i < labels.length; ++i) {
				labels[i] = StringUtil.getString(R.string.RS_CAM) +
					((i*count) + 1) + "~" +
					StringUtil.getString(R.string.RS_CAM) +
					Math.min(i*count + count, camLabels.length);
			}
			
			return labels;
		}
		else {
			// With count 1 or less the caller's labels are returned unchanged, one row per camera.
			return camLabels;
		}
		
	}
}
