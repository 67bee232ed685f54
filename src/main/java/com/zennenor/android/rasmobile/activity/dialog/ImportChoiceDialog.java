package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tbeye.android.tbmobile.R;

/**
 * Asks how an imported site list is taken in: 0 merges it into the current list, 1 replaces the
 * current list. Cancel chooses nothing.
 */
public class ImportChoiceDialog {
	public interface OnImportChoiceListener {
		public void onImportChoice(int importType);
	}

	public static void show(final Context ctx, final OnImportChoiceListener listener) {
		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			@Override
			public Dialog create() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

				builder.setTitle("Import site list");
				// The index of each entry is the import type.
				final String[] items = new String[] { "Merge", "Replace" };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onImportChoice(which);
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
