/*
 * Builds a camera picker: an "all" check box above rows of eight numbered toggle buttons, where a
 * button's selected state marks whether that camera is chosen. The constructor lays out the rows,
 * hides surplus buttons and restores an initial selection. Button clicks go to onClick, which
 * keeps checkedCount in step and ticks the all box once every camera is selected, while the all
 * box's listener selects or clears every camera button at once. Callers read the result through
 * getSelectedCameraList or isNoneSelected, where array index i is the camera whose button shows i
 * + 1.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField.CheckListener;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class CameraSelectView extends LinearLayout implements View.OnClickListener
{

    private Context context = null;

    private int cameraCount = 0;
    /**
     * Number of camera buttons currently selected; it is compared with cameraCount to decide the
     * all box state, so every path that changes button selection also resets or adjusts it.
     */
    private int checkedCount = 0;

    private CheckBoxField allCheckBox = null;
    /**
     * Every created button in display order, including the hidden ones past cameraCount; selection
     * is only read from the first cameraCount entries.
     */
    private ArrayList<Button> cameraButtons = new ArrayList<Button>();

    /**
     * selectedCameras may be null, which leaves every camera selected; otherwise it must hold at
     * least cameraCount entries.
     */
    public CameraSelectView(Context context, int cameraCount, boolean[] selectedCameras)
    {
        super(context);

        this.context = context;
        this.cameraCount = cameraCount;

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ThemeColors.getColor(11212200));

        allCheckBox = new CheckBoxField(context, true, new CheckListener()
        {

            @Override
            public void onCheckedChanged(boolean check)
            {
                // Select or clear the first cameraCount buttons and set the counter to match, so
                // later single clicks count up or down from the right base.
                if(check)
                {
                    for(int i = 0; i < cameraCount; i++)
                    {
                        cameraButtons.get(i).setSelected(true);
                    }

                    checkedCount = cameraCount;
                }
                else
                {
                    for(int i = 0; i < cameraCount; i++)
                    {
                        cameraButtons.get(i).setSelected(false);
                    }
                    checkedCount = 0;
                }
            }
        });

        allCheckBox.setText(res.getString(R.string.RS_ALL));
        allCheckBox.setTextColor(ThemeColors.getColor(11214112));
        allCheckBox.setIconPadding((int)(8.0f * dm.density));
        allCheckBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, (int)(8 * dm.density), 0, (int)(8 * dm.density));
        addView(allCheckBox, params);

        int remaining = this.cameraCount;

        // One row of eight buttons for every started group of eight cameras
        do
        {
            addView(createButtonRow(context, cameraButtons));
            remaining -= 8;
        }while(remaining > 0);

        // Hide the buttons beyond the camera count in the last row
        remaining += cameraButtons.size();

        // With 10 cameras two rows are built, remaining ends at -6, and adding the 16 buttons
        // gives 10, so buttons 10 to 15 (labels 11 to 16) are hidden. With zero cameras one row is
        // still built and all eight are hidden.
        for(int i = remaining; i < cameraButtons.size(); i++)
        {
            // INVISIBLE keeps the space, so the buttons in a partly filled last row stay as wide
            // as those in full rows.
            cameraButtons.get(i).setVisibility(View.INVISIBLE);
        }

        // Only a non-null array with a false entry clears allChecked, so a null input starts with
        // every camera selected.
        boolean allChecked = true;
        if(selectedCameras != null)
        {
            for(int i = 0; i < this.cameraCount; i++)
            {
                if(!selectedCameras[i])
                {
                    allChecked = false;
                    break;
                }
            }
        }

        allCheckBox.setChecked(allChecked);

        if(allCheckBox.getChecked())
        {
            for(int i = 0; i < this.cameraCount; i++)
            {
                cameraButtons.get(i).setSelected(true);
            }

            checkedCount = this.cameraCount;
        }
        else
        {
            // Count only the cameras marked true, so the first click compares correctly against
            // cameraCount.
            checkedCount = 0;

            for(int i = 0; i < this.cameraCount; i++)
            {
                if(selectedCameras != null)
                {
                    cameraButtons.get(i).setSelected(selectedCameras[i]);

                    if(selectedCameras[i])
                    {
                        checkedCount++;
                    }
                }
                else
                {
                    cameraButtons.get(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Appends eight buttons to buttons and returns the row that holds them. Labels continue from
     * the list's current size, so the second row shows 9 to 16. The width is the screen width less
     * the 32 dp taken by the row's two 16 dp side margins, split eight ways, less the 8 dp taken
     * by each button's two 4 dp side margins.
     */
    public LinearLayout createButtonRow(Context context, ArrayList<Button> buttons)
    {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        LinearLayout.LayoutParams params = null;

        LinearLayout linearLayout = new LinearLayout(context);

        int startNumber = buttons.size() + 1;
        int buttonWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPixels2(32.0f)) / 8 - DisplayUtil.dpToPixels2(8.0f);

        for(int i = 0; i < 8; i++)
        {
            Button button = new Button(context, null, android.R.attr.textAppearanceButton);

            button.setBackgroundResource(R.drawable.mint_default_btn);
            button.setTextColor(getResources().getColorStateList(R.color.mint_default_btn_text));
            button.setClickable(true);
            button.setFocusable(true);
            button.setSingleLine();
            button.setFocusableInTouchMode(false);
            button.setSelected(false);
            button.setTypeface(FontStyles.getTypeface(0));
            button.setGravity(Gravity.CENTER);
            button.setText(String.valueOf(startNumber + i));
            button.setOnClickListener(this);

            // The buttons are square, and weight 1 shares any leftover row width equally among the
            // eight.
            params = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            params.setMargins((int)(4.0f * dm.density), 0, (int)(4.0f * dm.density), 0);
            button.setPadding(0, 0, 0, 0);

            button.setLayoutParams(params);

            linearLayout.addView(button);

            buttons.add(button);
        }

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins((int)(16 * dm.density), 0, (int)(16 * dm.density), (int)(8 * dm.density));
        linearLayout.setLayoutParams(params);

        return linearLayout;
    }

    /**
     * True when none of the first cameraCount buttons is selected, and also when cameraCount is
     * zero.
     */
    public boolean isNoneSelected()
    {
        for(int i = 0; i < cameraCount; i++)
        {
            if(cameraButtons.get(i).isSelected())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns a new array on each call, with entry i holding the selected state of button i.
     */
    public boolean[] getSelectedCameraList()
    {
        boolean[] list = new boolean[cameraCount];

        for(int i = 0; i < list.length; i++)
        {
            list[i] = cameraButtons.get(i).isSelected();
        }

        return list;
    }

    @Override
    public void onClick(View view)
    {
        // The new state is the opposite of the view's current one. The counter changes before the
        // all box is set, so the box turns on exactly when this click selects the last unselected
        // camera.
        boolean check = !view.isSelected();

        if(check)
        {
            checkedCount++;
        }
        else
        {
            checkedCount--;
        }

        allCheckBox.setChecked(checkedCount == cameraCount);

        view.setSelected(check);
    }

    public void setCheckText(String text)
    {
        if(allCheckBox != null)
        {
            allCheckBox.setText(text);
        }
    }
}
