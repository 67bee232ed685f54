/*
 * Shows a screen that asks RCore for the current NAT type code and displays a label for it.
 * onCreate builds a scrollable column with a Query button above a large result field. Each tap
 * reads the code again inside the click handler and overwrites the field's text.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.redx.core.RCore;
import com.tbeye.android.tbmobile.R;

public class NatDiscoveryActivity extends BaseActivity {
    private Button queryButton = null;
    private TextView resultText = null;
    
    @Override
    protected int getBackgroundResId() {
        return R.drawable.common_title_addedit;
    }
    
    @Override
    protected ViewGroup createContainer() {
        TitleBar titleBar = new TitleBar(this);
        
        titleBar.setId(11210100);
        
        titleBar.setText("NAT Discovery");
        
        return titleBar;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(ThemeColors.getColor(11212200));
        setContentView(contentLayout);
        
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(0x00000000);
        contentLayout.addView(scrollView);

        // The ScrollView holds this inner column, so the button and the result field can scroll
        // together on short screens.
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ThemeColors.getColor(11212200));
        scrollView.addView(container);
        
        queryButton = new Button(this);
        queryButton.setText(getString(R.string.RS_QUERY));
        queryButton.setTypeface(FontStyles.getTypeface(0));
        queryButton.setBackgroundResource(R.drawable.mint_default_btn);
        // A color state list lets the text color follow the button's pressed and disabled states.
        queryButton.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
        // The listener uses resultText, which is assigned further down. This works because a tap
        // cannot arrive until onCreate has finished.
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNatType is called on the thread running the click handler each time the
                // button is tapped, and nothing is cached between taps.
                int natType = RCore.getInstance().getNatType();
                String strNat = "";
                // Codes 0 to 9 each map to a fixed label. Any other code keeps the empty string,
                // so a result of 12 clears the field to blank.
                switch (natType) {
                case 0: strNat = "UNKNOWN"; break;
                case 1: strNat = "Open internet"; break;
                case 2: strNat = "Full cone"; break;
                case 3: strNat = "Restricted cone"; break;
                case 4: strNat = "Port restricted cone"; break;
                case 5: strNat = "Symmetric"; break;
                case 6: strNat = "Symmetric UDP firewall"; break;
                case 7: strNat = "UDP Blocked"; break;
                case 8: strNat = "Discoverty Failed"; break;
                case 9: strNat = "Mobile"; break;
                default: break;
                }
                
                resultText.setText(strNat);
            }
        });
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 80dp top margin separates the result field from the button above it.
        params.topMargin = DisplayUtil.dpToPixels2(80);
        resultText = new TextView(this);
        resultText.setLayoutParams(params);
        resultText.setBackgroundColor(0xFFFFFFFF);
        // The size has already been converted from dp, so passing pixels keeps it from being
        // scaled a second time.
        resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixels2(30));
        resultText.setTextColor(0xFF000000);
        resultText.setGravity(Gravity.CENTER);
        resultText.setTypeface(FontStyles.getTypeface(0));
        
        // The button is added before the text, so the result appears below it.
        container.addView(queryButton);
        container.addView(resultText);
    }
}
