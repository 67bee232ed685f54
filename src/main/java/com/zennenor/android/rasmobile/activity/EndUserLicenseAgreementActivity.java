/*
 * Shows the license text from the bundled eula.html asset in a full-screen WebView under a title
 * bar. onCreate builds the layout and, on screens DeviceUtil does not count as Honeycomb-sized,
 * locks the orientation to portrait. onResume finds the WebView again by its id 790 and loads the
 * page, so the page is loaded again each time the screen returns to the foreground.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.tbeye.android.tbmobile.R;

public class EndUserLicenseAgreementActivity extends BaseActivity
{
	private static final String TAG = EndUserLicenseAgreementActivity.class.getSimpleName();
	
	@Override
	protected int getBackgroundResId() 
	{
		return R.drawable.common_title_addedit;
	}
	
	@Override
	protected ViewGroup createContainer() 
	{
		// Supplies a TitleBar captioned with the EULA string as this screen's container.
		TitleBar titleBar = new TitleBar(this);
		titleBar.setId(11210100);
		titleBar.setText(getString(R.string.RS_EULA));
		
		return titleBar;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if(!DeviceUtil.isHoneycombSizedScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
			LinearLayout layout = new LinearLayout(this);
			layout.setId(780);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			setContentView(layout);
	
			WebView webView = new WebView(this);
			// Id 790 is how onResume finds this view again.
			webView.setId(790);
			webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			layout.addView(webView);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		WebView webView = (WebView)findViewById(790);
		// Loads the page from the app's assets folder rather than from the network.
		webView.loadUrl("file:///android_asset/eula.html");
	}
}
