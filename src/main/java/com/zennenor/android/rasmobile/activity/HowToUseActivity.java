/*
 * Shows the bundled HowToUse.htm page in a full-screen WebView under a "How to use" title bar.
 * onCreate builds the layout and starts the page load once, and on screens DeviceUtil does not
 * count as Honeycomb-sized it locks the orientation to portrait. Unlike the license screen,
 * onResume only delegates, so coming back to the screen does not reload the page.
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

public class HowToUseActivity extends BaseActivity
{
	private static final String TAG = HowToUseActivity.class.getSimpleName();
	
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
		titleBar.setText("How to use");

		return titleBar;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Locks to portrait whenever DeviceUtil.isHoneycombSizedScreen returns false.
		if(!DeviceUtil.isHoneycombSizedScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		LinearLayout layout = new LinearLayout(this);
		layout.setId(780);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL); 

		WebView webView = new WebView(this);
		webView.setId(790);
		webView.setLayoutParams	(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// The load is started before the WebView is attached to the layout; it is added and set as
		// content just below.
		webView.loadUrl("file:///android_asset/HowToUse.htm");
		
		layout.addView(webView);
		
		// The layout becomes the content only after the WebView is in it.
		setContentView(layout);
	}
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
}
