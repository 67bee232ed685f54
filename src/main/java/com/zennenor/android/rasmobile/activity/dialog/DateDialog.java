/*
 * Builds a date dialog: a row of three captioned readouts above a DatePickerView set to the given
 * year, month and day, shown through DialogManager. The picker's position listener copies the
 * value of whichever wheel moved into its readout. The positive button dismisses the dialog and
 * then passes the picker's current values to the DateCallback. The constructor only stores the
 * start date, the button label and the listener; the views are built when the factory's create()
 * runs.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.widget.picker.DatePickerView;
import com.zennenor.android.rasmobile.activity.widget.picker.PickerBase;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class DateDialog {
	public interface DateCallback {
		public void onDateSet(int year, int month, int day);
	}
	
	final static String TAG = PickerDialog.class.getSimpleName();

	Context context;
	String positiveLabel;
	DateCallback listener;
	
	int year;
	int month;
	int day;
	
	public DateDialog(final Context context,
			int year,
			int month,
			int day,
			final String positiveLabel,
			final DateCallback listener) {
		this.context = context;
		this.year = year;
		this.month = month;
		this.day = day;
		this.positiveLabel = positiveLabel;
		this.listener = listener;
	}
	
	public void show() {
		final LinearLayout datePickers = new LinearLayout(context);
		
		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			@Override
			public Dialog create() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.RS_SEARCH);
				
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				RelativeLayout dates = new RelativeLayout(context);
				
				LinearLayout labelLayout = new LinearLayout(context);
				// The readout height is 60dp in pixels, and the number text size is derived from
				// it.
				int labelHeight = DisplayUtil.dpToPixels2(60.0f);
				final String[] labels = { "Year", "Month", "Day" };
				final TextView[] labelViews = new TextView[labels.length];
				
				for (int i = 0; i < labels.length; ++i) {
					LinearLayout dateLayout = new LinearLayout(context);
					dateLayout.setOrientation(LinearLayout.VERTICAL);
					
					TextView text = new TextView(context);
					text.setText(labels[i]);
					text.setGravity(Gravity.CENTER);
					text.setTextColor(Color.rgb(221, 221, 221));
					// Each caption fills its column's width so that center gravity puts the text
					// in the middle of the column.
					text.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					dateLayout.addView(text);
	
					TextView numberText = new TextView(context);
					numberText.setGravity(Gravity.CENTER_HORIZONTAL);
					// Integer math sets the text at half the box height: a 150px box gives 75px
					// text.
					numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 5/10);
					numberText.setTextColor(Color.rgb(221, 221, 221));
					numberText.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							labelHeight));
					dateLayout.addView(numberText);
					labelViews[i] = numberText;
					
					// Each column is 80dp minus 2px wide, and the 1px left and right margins bring
					// it back to 80dp, so neighbouring columns have a 2px gap between them.
					int minWidth = DisplayUtil.dpToPixels2(80.0f);
					LinearLayout.LayoutParams lp =
						new LinearLayout.LayoutParams(minWidth - 2, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(1, 0, 1, 0);
					dateLayout.setLayoutParams(lp);
					dateLayout.setBackgroundColor(Color.argb(187, 85, 85, 85));
					
					labelLayout.addView(dateLayout);
				}
				
				RelativeLayout.LayoutParams labelLayoutParams =
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Centers the readout row inside the RelativeLayout, with 10dp above and below.
				labelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				labelLayoutParams.setMargins(0,
						DisplayUtil.dpToPixels2(10.0f),
						0,
						DisplayUtil.dpToPixels2(10.0f));
				labelLayout.setLayoutParams(labelLayoutParams);
				
				dates.addView(labelLayout);
				linearLayout.addView(dates);
				
				LinearLayout pickerLayout = new LinearLayout(context);
				final DatePickerView picker = new DatePickerView(context);
				picker.setYear(year);
				picker.setMonth(month);
				picker.setDay(day);
				picker.setEnabled(true);
				
				// Wheel 0 is year, 1 is month and 2 is day. Each readout stays blank until its
				// wheel first moves, because nothing sets its text before then.
				picker.setOnPostionChangedListener(new PickerBase.OnPositionChangedListener() {
					@Override
					public void onPositionChanged(int wheel, int position) {
						if (wheel == 0) {
							labelViews[0].setText("" + picker.getYear());
						}
						else if (1 == wheel) {
							labelViews[1].setText("" + picker.getMonth());
						}
						else if (2 == wheel) {
							labelViews[2].setText("" + picker.getDay());
						}
					}
				});
				
				pickerLayout.addView(picker);
				linearLayout.addView(pickerLayout);
				
				datePickers.addView(linearLayout);
				builder.setView(datePickers);

				// listener is called without a null check, so a DateDialog needs a non-null
				// callback.
				builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onDateSet(picker.getYear(), picker.getMonth(), picker.getDay());
					}
				});
				
				AlertDialog dialog = builder.create();
				return dialog;
			}
		});
	}
}
