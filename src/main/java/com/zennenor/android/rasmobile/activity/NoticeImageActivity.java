/*
 * Shows a portrait notice screen built entirely in code. It has a full-size image over a
 * background drawable, a bottom bar with two buttons and, above the bar, a toggle with a "do not
 * show again" label. The first button opens the URL from OemBranding.OemChecks.getServiceAppUrl
 * with an ACTION_VIEW intent, and the second acts like the back key. The toggle is read only when
 * the activity is destroyed, where it decides the value passed to AppSettings.updateNoticeTime
 * before the settings are saved.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.activity.widget.ToggleView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class NoticeImageActivity extends BaseActivity {
    /**
     * Kept as fields so the listeners set at the end of onCreate, and onDestroy for the toggle,
     * can reach these views.
     */
    Button mFirstButton;
    Button mSecondButton;
    ToggleView mToggleView;

    @Override
    protected ViewGroup createContainer() {
        return null;
    }

    @Override
    protected int getBackgroundResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setReleaseOnDestroy(false);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        setContentView(relativeLayout);
        relativeLayout.setBackgroundResource(R.drawable.kt_notice_back);
        // The notice image fills the whole layout, on top of the layout's background drawable.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.kt_notice);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setLayoutParams(layoutParams);
        relativeLayout.addView(imageView);
        setFullscreen(false);
        // Sizes are converted from dp by DisplayUtil. The panel is 340 dp wide because it holds
        // two 160 dp buttons with 5 dp on each side: 2 × (160 + 5 + 5) = 340.
        int panelWidth = DisplayUtil.dpToPixels2(340.0f);
        int buttonWidth = DisplayUtil.dpToPixels2(160.0f);
        int buttonHeight = DisplayUtil.dpToPixels2(50.0f);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(panelWidth, buttonHeight);
        // The panel sits at the parent's bottom, centred horizontally.
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A 10 dp bottom margin keeps the buttons off the screen edge.
        layoutParams2.setMargins(0, 0, 0, DisplayUtil.dpToPixels2(10.0f));
        LinearLayout linearLayout = new LinearLayout(this);
        // The panel needs an id so the toggle row can be placed with ABOVE and ALIGN_LEFT relative
        // to it.
        linearLayout.setId(15880112);
        linearLayout.setLayoutParams(layoutParams2);
        relativeLayout.addView(linearLayout);
        // The two buttons share style and size and differ only in their text and click action.
        Button button = new Button(this);
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.mint_default_btn);
        button.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
        button.setText(getString(R.string.RS_VIEW));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        button.setFocusable(true);
        button.setSelected(true);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams3.rightMargin = DisplayUtil.dpToPixels2(5.0f);
        layoutParams3.leftMargin = DisplayUtil.dpToPixels2(5.0f);
        button.setLayoutParams(layoutParams3);
        linearLayout.addView(button);
        mFirstButton = button;
        Button button2 = new Button(this);
        button2.setSingleLine();
        button2.setGravity(Gravity.CENTER);
        button2.setBackgroundResource(R.drawable.mint_default_btn);
        button2.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
        button2.setText(getString(R.string.RS_OK));
        button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        button2.setFocusable(true);
        button2.setSelected(true);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams4.rightMargin = DisplayUtil.dpToPixels2(5.0f);
        layoutParams4.leftMargin = DisplayUtil.dpToPixels2(5.0f);
        button2.setLayoutParams(layoutParams4);
        linearLayout.addView(button2);
        mSecondButton = button2;
        // The toggle row is as wide as the panel and 28 dp tall, just enough for the 26 dp toggle
        // it holds.
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(panelWidth, DisplayUtil.dpToPixels2(28.0f));
        // The toggle row stands above the button panel, left-aligned with it.
        layoutParams5.addRule(RelativeLayout.ABOVE, linearLayout.getId());
        layoutParams5.addRule(RelativeLayout.ALIGN_LEFT, linearLayout.getId());
        layoutParams5.setMargins(0, 0, 0, DisplayUtil.dpToPixels2(10.0f));
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setBackgroundColor(Color.TRANSPARENT);
        linearLayout2.setLayoutParams(layoutParams5);
        relativeLayout.addView(linearLayout2);
        // The toggle is 26 dp square and centred vertically, and the label to its right is padded
        // 10 dp away from it.
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(DisplayUtil.dpToPixels2(26.0f), DisplayUtil.dpToPixels2(26.0f));
        layoutParams6.gravity = Gravity.CENTER_VERTICAL;
        mToggleView = new ToggleView(this);
        mToggleView.setClickable(true);
        mToggleView.setLayoutParams(layoutParams6);
        linearLayout2.addView(mToggleView);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams7.gravity = Gravity.CENTER_VERTICAL;
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(DisplayUtil.dpToPixels2(10.0f), 0, 0, 0);
        textView.setTextColor(Color.BLACK);
        textView.setText(getString(R.string.RS_DO_NOT_SHOW_AGAIN));
        textView.setLayoutParams(layoutParams7);
        linearLayout2.addView(textView);
        mFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String serviceAppUrl = OemBranding.OemChecks.getServiceAppUrl();
                // The intent carries only the view action and the parsed URL, so the system picks
                // the app that handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(serviceAppUrl));
                startActivity(intent);
            }
        });
        mSecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so that OK closes the screen the same way the back
                // key does.
                onBackPressed();
            }
        });
        // The click only flips the toggle; its state has no effect until onDestroy.
        mToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mToggleView.toggle();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. It passes true when the toggle is unchecked and false when
        // it is checked, then saves so the value persists.
        AppSettings.getInstance().updateNoticeTime(!mToggleView.isChecked());
        AppSettings.getInstance().save(this);
    }
}
