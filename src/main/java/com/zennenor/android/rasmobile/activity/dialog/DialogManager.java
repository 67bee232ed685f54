package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;

/**
 * Shows one dialog at a time for the whole app. A new dialog dismisses the one shown before it.
 * The dialog's own listeners are left as the factory set them.
 */
public class DialogManager {
	public interface DialogFactory {
		public Dialog create();
	}

	private static DialogManager instance = new DialogManager();

	private Dialog dialog = null;

	private DialogManager() {}

	public static DialogManager getInstance() {
		return instance;
	}

	/**
	 * Dismisses the current dialog, then builds the new one from the factory and shows it.
	 */
	public void show(DialogFactory factory) {
		dismiss();

		dialog = factory.create();
		if (dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Called when an activity is destroyed, so its dialog does not outlive its window.
	 */
	public void release() {
		dismiss();
	}
}
