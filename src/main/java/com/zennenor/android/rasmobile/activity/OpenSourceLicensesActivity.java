/*
 * Shows the bundled open_source_licenses.html asset in a WebView under a title bar. onCreate
 * builds the view tree in code, and onResume loads the page.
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

public class OpenSourceLicensesActivity extends BaseActivity {
    private static final String TAG = OpenSourceLicensesActivity.class.getSimpleName();

    @Override
    protected int getBackgroundResId() {
        return R.drawable.common_title_addedit;
    }

    @Override
    protected ViewGroup createContainer() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setId(11210100);
        titleBar.setText(getString(R.string.RS_OPEN_SOURCE_LICENSES));
        return titleBar;
    }

    @SuppressLint({ "NewApi" })
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Screens that DeviceUtil does not treat as Honeycomb-sized are locked to portrait; larger
        // screens may rotate.
        if (!DeviceUtil.isHoneycombSizedScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setId(780);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearLayout);
        WebView webView = new WebView(this);
        // The fixed id lets onResume find the WebView again without keeping a field.
        webView.setId(790);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(webView);
        setTitle(getString(R.string.RS_OPEN_SOURCE_LICENSES));
    }

    @Override
    public void onResume() {
        // The page is loaded from the app's assets each time the activity resumes, not only at
        // creation.
        super.onResume();
        ((WebView) findViewById(790)).loadUrl("file:///android_asset/open_source_licenses.html");
    }
}
