/*
 * Asks a name server about one entry and shows the addresses, ports and NAT type it reports. The
 * user enters the server address, port and entry name. Query points RCore at that server and runs
 * RQuerier.query off the UI thread, then fills the read-only rows. Each port row shows a Check
 * button once a nonzero port is known; the button runs RQuerier.check against the external address
 * currently displayed. The address and port fields start from AppSettings.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.field.InputRow;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.redx.RQueryResult;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.ConnectionUtil;
import com.zennenor.android.redx.util.RQuerier;
import com.tbeye.android.tbmobile.R;

public class FenQuerierActivity extends BaseActivity
{
	private InputRow serverAddressRow = null;
	private InputRow serverPortRow = null;
	private InputRow serverNameRow = null;
	private Button queryButton = null;
	private TextRow internalAddressRow = null;
	private TextRow externalAddressRow = null;
	private PortRow watchPortRow = null;
	private PortRow rtspPortRow = null;
	private PortRow webViewerPortRow = null;
	private TextRow natTypeRow = null;
	
	/**
	 * Builds a labelled input row 79 dp high, converted with the screen density (density 2.0 gives
	 * 158 px). The 1 px bottom margin leaves a thin gap between rows. numeric and password switch
	 * the edit field to number entry and masked entry.
	 */
	private static InputRow createInputRow(Context context, String labelText, String hintText, boolean numeric, boolean password)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		InputRow inputRow = new InputRow(context);
		inputRow.setText(labelText);
		inputRow.setEditTextHint(hintText);
		
		if(numeric)
			inputRow.setEditTextAsNumber(true);
		if(password)
			inputRow.setEditTextAsCrypto(true);
		
		LinearLayout.LayoutParams inputRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(79 * metrics.density));
		inputRowLayoutParams.setMargins(0, 0, 0, 1);
		inputRow.setLayoutParams(inputRowLayoutParams);
		
		return inputRow;
	}
	
	/**
	 * Read-only row 40 dp high: the label is right-aligned in the left half and the value
	 * left-aligned in the right half, since both have weight 1 and width 0.
	 */
	private class TextRow extends RelativeLayout
	{
		private TextView labelView = null;
		private TextView valueView = null;
		
		public TextRow(Context context, String labelText)
		{
			super(context);
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			setBackgroundColor(ThemeColors.getColor(11212300));
			
			LinearLayout rowView = new LinearLayout(context);
			LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, (int)(40 * metrics.density));
			rowView.setLayoutParams(rowParams);
			addView(rowView);
			
			//////////
			LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
			labelLayoutParams.weight = 1;
			labelLayoutParams.gravity = android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT;
			
			labelView = new TextView(context);
			labelView.setText(labelText);
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(11212310));
			labelView.setTextColor(ThemeColors.getColor(11212310));
			labelView.setTypeface(FontStyles.getTypeface(Typeface.NORMAL));
			labelView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.RIGHT);
			labelView.setLayoutParams(labelLayoutParams);
			rowView.addView(labelView);
			
			//////////
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
			textLayoutParams.weight = 1;
			textLayoutParams.gravity = android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT;
			textLayoutParams.leftMargin = (int)(4 * metrics.density);
			
			valueView = new TextView(context);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(11212310));
			valueView.setTextColor(ThemeColors.getColor(11212310));
			valueView.setTypeface(FontStyles.getTypeface(Typeface.NORMAL));
			valueView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
			
			valueView.setLayoutParams(textLayoutParams);
			valueView.setFocusable(true);
			rowView.addView(valueView);
			
			//////////
			LinearLayout.LayoutParams rowDividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(40 * metrics.density));
			// These params are LinearLayout params because the row is added to the vertical scroll
			// container; the 1 px bottom margin separates it from the next row.
			rowDividerLayoutParams.setMargins(0, 0, 0, 1);
			setLayoutParams(rowDividerLayoutParams);
		}
		
		public String getValue()
		{
			return valueView.getText().toString();
		}
		
		public void setValue(String value)
		{
			valueView.setText(value);
		}
	};
	
	/**
	 * Adds a Check button at the row's right edge, hidden until setCheckPort supplies a port.
	 */
	private class PortRow extends TextRow
	{
		/**
		 * 0 means no port is known.
		 */
		private int port = 0;
		private Button checkButton = null;
		
		public PortRow(Context context, String labelText)
		{
			super(context, labelText);
			
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			LayoutParams checkButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			checkButtonLayoutParams.setMargins(0, 0, (int)(4 * metrics.density), 0);
			checkButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			checkButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			checkButton = new Button(context);
			checkButton.setTypeface(FontStyles.getTypeface(Typeface.NORMAL));
			checkButton.setBackgroundResource(R.drawable.mint_default_btn);
			checkButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
			checkButton.setText("Check");
			checkButton.setVisibility(View.INVISIBLE);
			checkButton.setLayoutParams(checkButtonLayoutParams);
			checkButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final RString connectableIpAddress = new RString();
					// Read at click time, so the check uses the external address shown by the
					// latest query.
					connectableIpAddress.setString(externalAddressRow.getValue());
					
					// Tests the address currently shown in the external address row against this
					// row's port. The check waits on the network, so it runs off the UI thread.
					new AsyncTask<Integer, Void, Boolean>()
					{
						@Override
						protected Boolean doInBackground(Integer... checkPort)
						{
							return RQuerier.check(connectableIpAddress, checkPort[0]);
						}
						
						@Override
						protected void onPostExecute(Boolean result)
						{
							if(result)
								checkButton.setText("OK");
							else
								checkButton.setText("Failed");
						}
					}.execute(port);
				}
			});
			
			addView(checkButton);
		}
		
		public void setCheckPort(String ipAddress, int port)
		{
			this.port = port;
			
			// Clears any earlier "OK" or "Failed", so a new query result starts unchecked.
			checkButton.setText("Check"); // reset
			
			// A port of 0 removes the button from the layout with GONE; any other value shows it.
			if(this.port != 0)
				checkButton.setVisibility(View.VISIBLE);
			else
				checkButton.setVisibility(View.GONE);
		}
	}
	
	private void showErrorDialog(String description)
	{
		AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
		// The dialog cannot be dismissed with Back; only OK closes it.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		dialogBuilder.setTitle(R.string.RS_CONNECTION_FAILED);
		dialogBuilder.setMessage(description);
		dialogBuilder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}
	
	@Override
	protected int getBackgroundResId() 
	{
		return R.drawable.common_title_addedit;
	}
	
	@Override
	protected ViewGroup createContainer()
	{
		TitleBar titleBar = new TitleBar(this);
		titleBar.setId(11210100);
		// Supplies a TitleBar with a fixed English caption as this screen's container.
		titleBar.setText("FEN Querier");

		return titleBar;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		if(serverNameRow != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard using the window token of the name input row.
			inputMethodManager.hideSoftInputFromWindow(serverNameRow.getWindowToken(), 0);
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//// root container init	
		LinearLayout rootContainer = new LinearLayout(this);
		rootContainer.setOrientation(LinearLayout.VERTICAL);
		rootContainer.setBackgroundColor(ThemeColors.getColor(11212200));
		setContentView(rootContainer);
		
		/////
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		rootContainer.addView(scrollView);
		
		LinearLayout scrollContainer = new LinearLayout(this);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		scrollContainer.setBackgroundColor(ThemeColors.getColor(11212200));
		scrollView.addView(scrollContainer);
		
		////// pre-set
		serverAddressRow = createInputRow(this, "FEN Server Address :", "Address", false, false);
		serverPortRow = createInputRow(this, "FEN Server Port :", "Port", true, false);
		serverNameRow = createInputRow(this, "FEN Name :", "Name", false, false);
		
		queryButton = new Button(this);
		queryButton.setText(getString(R.string.RS_QUERY));
		queryButton.setTypeface(FontStyles.getTypeface(Typeface.NORMAL));
		queryButton.setBackgroundResource(R.drawable.mint_default_btn);
		queryButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
		queryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String setServerName = serverNameRow.getEditText();
				
				// An empty name starts no query.
				if(setServerName.isEmpty())
					return;
				
				RString serverName = new RString();
				serverName.setString(setServerName);
				
				// Without a network nothing happens. A port that is not an integer also stops
				// here, before the server setting is changed.
				boolean isServerName = ConnectionUtil.isNetworkAvailable();
				if(isServerName)
				{
					int serverPort;
					try {
						serverPort = Integer.parseInt(serverPortRow.getEditText());
					} catch (NumberFormatException e) {
						return;
					}
					/// set DVR Name Server
					RCore.getInstance().setDvrnsServer(serverAddressRow.getEditText(), serverPort);
					
					// query. The name server may answer slowly, so the query runs off the UI thread
					// and the rows are filled back on it.
					new AsyncTask<RString, Void, RQueryResult>()
					{
						@Override
						protected RQueryResult doInBackground(RString... name)
						{
							return RQuerier.query(name[0]);
						}
						
						@Override
						protected void onPostExecute(RQueryResult result)
						{
							// A null result, or a screen closed meanwhile, leaves the rows as
							// they are.
							if(result != null && !isFinishing())
							{
								////// set dynamic data;
								internalAddressRow.setValue(result.getInternalAddress());
								externalAddressRow.setValue(result.getExternalAddress());
						
								// Each port row gets its value and its check port; a port of 0
								// hides that row's Check button.
								watchPortRow.setValue(Integer.toString(result.getWatchPort()));
								watchPortRow.setCheckPort(result.getExternalAddress(), result.getWatchPort());
						
								rtspPortRow.setValue(Integer.toString(result.getRtspPort()));
								rtspPortRow.setCheckPort(result.getExternalAddress(), result.getRtspPort());
						
								webViewerPortRow.setValue(Integer.toString(result.getWebViewerPort()));
								webViewerPortRow.setCheckPort(result.getExternalAddress(), result.getWebViewerPort());
						
								natTypeRow.setValue(result.getNatType());
						
								// The rows are filled even when the status is not SUCCESS, and the
								// dialog then shows the status constant's name.
								RQueryResult.Status queryResult = result.getStatus();
								if(queryResult != RQueryResult.Status.SUCCESS)
									showErrorDialog(queryResult.name());
							}
						}
					}.execute(serverName);
				}
			}
		});
		
		// These rows are created after the query listener refers to them; the listener reads them
		// only on a click, after onCreate has finished.
		internalAddressRow = new TextRow(this, "Internal Address :");
		externalAddressRow = new TextRow(this, "External Address :");
		watchPortRow = new PortRow(this, "Watch Port :");
		rtspPortRow = new PortRow(this, "RTSP Port :");
		webViewerPortRow = new PortRow(this, "Web Viewer Port :");
		natTypeRow = new TextRow(this, "NAT Type :");
		
		/////
		scrollContainer.addView(serverAddressRow);
		scrollContainer.addView(serverPortRow);
		scrollContainer.addView(serverNameRow);
		scrollContainer.addView(queryButton);
		
		scrollContainer.addView(internalAddressRow);
		scrollContainer.addView(externalAddressRow);
		scrollContainer.addView(watchPortRow);
		scrollContainer.addView(rtspPortRow);
		scrollContainer.addView(webViewerPortRow);
		
		scrollContainer.addView(natTypeRow);
		
		////// set initial data;
		serverAddressRow.setEditText(AppSettings.getInstance().getDvrnsAddress());
		// The stored port is an int, so it is turned into text for the edit field.
		serverPortRow.setEditText(Integer.toString(AppSettings.getInstance().getDvrnsPort()));
	}
}
