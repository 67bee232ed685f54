/*
 * Offers Watch, Search and, when OemChecks.isCallAvailable() is true, Call in a single-choice
 * dialog shown through DialogManager, and passes the chosen ConnectOption to a ConnectCallback.
 * Row labels come from the OEM label helpers or from string resources. The Cancel button only
 * dismisses the dialog and never calls the callback.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.tbeye.android.tbmobile.R;

public class ConnectDialog {
	private static String tag = ConnectDialog.class.getSimpleName();
	private static boolean debug = false;
	
	public interface ConnectCallback {
		public void onSelected(final ConnectOption option);
	}
	
	/**
	 * Each value equals its list position, so fromInteger maps a clicked row index straight back
	 * to an option; any other index, 3 included, yields CANCEL.
	 */
	public static enum ConnectOption {
		WATCH(0), SEARCH(1), CALL(2), CANCEL(3);
		
		private int _value = 0;
		
		ConnectOption(int value) {
			_value = value;
		}
		
		public static ConnectOption fromInteger(int c) {
			switch (c) {
			case 0:
				return WATCH;
			case 1:
				return SEARCH;
			case 2:
				return CALL;
			default:
				return CANCEL;
			}
		}
		
		/**
		 * CANCEL matches no case and gets an empty label.
		 */
		public String toStringTranslated(Context ctx) {
			switch (_value) {
			case 0:
				return OemLabels.getWatchOrLiveLabel();
			case 1:
				return OemLabels.getSearchOrPlayLabel();
			case 2:
				return ctx.getString(R.string.RS_MAKE_A_CALL);
			}
			return "";
		}
	}
	
	public static void show(final Context ctx, final ConnectCallback callback) {
		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			@Override
			public Dialog create() {

				Resources res = ctx.getResources();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(res.getString(R.string.RS_CONNECT));
				
				CharSequence[] choices2 = { 
						ConnectOption.WATCH.toStringTranslated(ctx),
						ConnectOption.SEARCH.toStringTranslated(ctx) };
				CharSequence[] choices3 = { 
						ConnectOption.WATCH.toStringTranslated(ctx),
						ConnectOption.SEARCH.toStringTranslated(ctx), 
						ConnectOption.CALL.toStringTranslated(ctx) };
				
				// Call is the last row, so leaving it out does not shift the indexes of Watch and
				// Search.
				final CharSequence choices[] = OemChecks.isCallAvailable() ? choices3 : choices2;

				// A checked index equal to the list length points past the last row, so no row
				// starts checked.
				builder.setSingleChoiceItems(choices, choices.length,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ctx, choices[which], Toast.LENGTH_SHORT).show();
						callback.onSelected(ConnectOption.fromInteger(which));
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(ctx.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (debug) {
							Log.i(tag, "CANCEL button clicked");
						}
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				return alert;
			}
		});
	}
}
