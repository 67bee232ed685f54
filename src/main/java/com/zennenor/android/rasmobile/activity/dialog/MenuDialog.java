/*
 * Shows a titled single-choice menu of the given strings through DialogManager. The caller's
 * listener receives each row click, and the Cancel button only dismisses the dialog.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tbeye.android.tbmobile.R;

public class MenuDialog {

	public static void show(final Context ctx, final String[] items, 
			final DialogInterface.OnClickListener listener) {
	    DialogManager.getInstance().show(new DialogManager.DialogFactory() {
	        @Override
	        public Dialog create() {
	            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	
	            builder.setTitle(ctx.getString(R.string.RS_MENU));
	            // A checked index of items.length points past the last row, so no item starts
	            // selected.
	            builder.setSingleChoiceItems(items, items.length, listener);
	            builder.setNegativeButton(ctx.getString(R.string.RS_CANCEL),
	                    new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	
	            AlertDialog alert = builder.create();
	            return alert;
	        }
	    });
	}
}
