/*
 * Shows a string list through the shared DialogManager, so opening it first dismisses whatever
 * dialog was shown before. Tapping an entry closes the list and reports that entry's position,
 * while Cancel only closes it and the listener hears nothing.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tbeye.android.tbmobile.R;

/**
 * A list of options (for example the PTZ presets). Picking one tells the listener its index and
 * closes the list.
 */
public class SelectionDialog {
	public interface Listener {
		public void onSelected(int selectedIndex);
	}

	public static void show(final Context ctx, final String[] items, final Listener listener) {
		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			@Override
			public Dialog create() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							// which is the position in items, so for {"Home", "Door"} tapping
							// "Door" reports 1.
							listener.onSelected(which);
						}
					}
				});
				builder.setNegativeButton(ctx.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				return builder.create();
			}
		});
	}
}
