package com.zennenor.android.rasmobile.activity.dialog;

/**
 * Name under which the picker dialogs log (DateDialog takes its TAG from it).
 */
public class PickerDialog {
	private PickerDialog() {}
}
