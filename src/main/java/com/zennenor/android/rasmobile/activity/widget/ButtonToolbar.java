/*
 * Lays out a horizontal row of ToolbarButtons, tracks the selected button in each group, and
 * reports selections and deselections to one listener. The add methods only register buttons;
 * layoutButtons then builds an inner LinearLayout holding every registered button. It must
 * therefore run after the adds and before updateLayout or setInnerBackground, which use that inner
 * layout. Every click, whether a real tap or a call to clickButton, goes through clickListener to
 * switchSelection, which uses the per-group map to decide what to select and deselect.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ButtonToolbar extends LinearLayout {
	public static interface OnToolbarSelectedListener {
		public void onButtonSelected(int buttonId);
		public void onButtonDeselected(int buttonId);
	}
	
	private OnToolbarSelectedListener toolbarListener = null;
	
	/**
	 * Maps a button's view id to its index in buttons, so lookups by id need no scan of the list.
	 * If an id is repeated, the entry points at the later button.
	 */
	private Map<Integer, Integer> buttonIndexById = new TreeMap<Integer, Integer>();

	private ArrayList<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
	private LinearLayout innerLayout = null;
	private int buttonHeight = LayoutParams.WRAP_CONTENT;
	private int buttonMargin = 0;
	/**
	 * For each group, holds the id of the selected radio button, or -1 for none. A group gets its
	 * key the first time a button in that group is added.
	 */
	private Map<Integer, Integer> groupSelection = new TreeMap<Integer, Integer>();
	
	Context context = null;
	
	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			ToolbarButton button = (ToolbarButton)v;
			// Looks up the current selection only in the clicked button's own group, so buttons in
			// other groups keep their state.
			ToolbarButton currSelection = getSelectedButton(button != null ? button.getGroup() : 0);
			switchSelection(button, currSelection);
		}
	};
	
	public ButtonToolbar(Context context) {
		super(context);
		
		this.context = context;
		setId(11213000);
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void setOnToolbarSelectedListener(OnToolbarSelectedListener listener) {
		this.toolbarListener = listener;
	}
	
	private void refreshLayout() {
	}
	
	/**
	 * Creates and registers a button without attaching it to any layout; it only appears after the
	 * next layoutButtons. The doNegative argument becomes the radio flag, and the button's index
	 * is its position in buttons at insertion time.
	 */
	private void addButtonInternal(Context ctx, int buttonId, int imageId, boolean doNegative, boolean showText, String text, int textColor,
		                           boolean toggle, int group) {
	    ToolbarButton button = new ToolbarButton(ctx);
	    button.setId(buttonId);
	    	    
	    ToolbarButton.ButtonParams btnParams = new ToolbarButton.ButtonParams();
	    btnParams.toggleable = toggle;
	    btnParams.radio = doNegative;
	    btnParams.imageResource = imageId;
	    btnParams.textColorResource = textColor;
	    btnParams.showText = showText;
	    btnParams.text = text;
	    btnParams.fontStyle = 0;
	    btnParams.group = group;
	    button.setPadding(0, 0, 0, 0);
	    button.setButtonParams(btnParams);
	    button.setOnClickListener(clickListener);
	    
	    // insert into group selection map if doesn't exist
	    if (!groupSelection.containsKey(group)) {
	    	groupSelection.put(group, -1);
	    }
	    
	    // store button id -> index map
	    buttonIndexById.put(buttonId, Integer.valueOf(buttons.size()));
	    
	    buttons.add(button);
	}
	
	public ToolbarButton getButton(int buttonId) {
		Integer index = buttonIndexById.get(buttonId);
		return index != null ? buttons.get(index) : null;
	}
	
	protected void setButtonVisibility(int buttonId, int vis) {
		Integer index = buttonIndexById.get(buttonId);
		if (index != null) {
			buttons.get(index).setVisibility(vis);
		}
	}
	
	/**
	 * Rebuilds the view tree: group selections are reset, old children are removed, and a new
	 * inner layout receives the buttons. Every button gets weight 1, so spare room is shared
	 * equally; with btnSpecWidth 0, all buttons end up the same width.
	 */
	protected void layoutButtons(int btnSpecWidth, int btnSpecHeight, int btnSpecMargin) {
		buttonHeight = btnSpecHeight;
		buttonMargin = btnSpecMargin;
		
		// clear selection whenever we re-layout buttons
		clearSelection();
		
	    removeAllViews();
	    
	    // wrap linear layout (containing buttons) in another layout
	    innerLayout = new LinearLayout(context);
	    LayoutParams ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
	    ll_params.setMargins(buttonMargin, 0, buttonMargin, 0);
	    addView(innerLayout, ll_params);
	    
	    // add buttons to layout
	    for (ToolbarButton btn : buttons) {
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnSpecWidth, LayoutParams.MATCH_PARENT);
		    params.gravity = Gravity.CENTER;
		    params.weight = 1.0f;
	    	innerLayout.addView(btn, params);
	    }
	}
	
	protected void addButton(int buttonId, int imageId, boolean doNegative) {
		addButtonInternal(context, buttonId, imageId, doNegative, false, "", 0, false, 0);
	}
	
	protected void addGroupedButton(int buttonId, int imageId, boolean doNegative, int group) {
		addButtonInternal(context, buttonId, imageId, doNegative, false, "", 0, false, group);
	}
	
	protected void addTextButton(int buttonId, int imageId, boolean doNegative, String text, int textColor) {	
		addButtonInternal(context, buttonId, imageId, doNegative, true, text, textColor, false, 0);
    }
	
	protected void addTextButtonWithOptions(int buttonId, int imageId, boolean doNegative, String text, int textColor, boolean toggle, int group) {
		addButtonInternal(context, buttonId, imageId, doNegative, true, text, textColor, toggle, group);
	}
		
	protected void addToggleButton(int buttonId, int imageId, boolean doNegative, boolean toggle) {
		addButtonInternal(context, buttonId, imageId, doNegative, false, "", 0, toggle, 0);
	}
	
	protected void setGroupSelection(int group, ToolbarButton button) {
		// Only radio buttons are recorded; any other button leaves its group with no selection, so
		// a later click never treats it as the previous selection.
		groupSelection.put(group, button != null && button.isRadio() ? button.getId() : -1);
	}
	
	protected void setButtonEnabled(int buttonId, boolean enabled) {
		Integer index = buttonIndexById.get(buttonId);
		if (index != null) {
			buttons.get(index).setEnabled(enabled);
		}
	}
	
	/**
	 * For a toggle button, setButtonChecked flips the state instead of clearing it, so the
	 * callback reports whichever state the button ends up in.
	 */
	protected void deselectButton(ToolbarButton button) {
		setButtonChecked(button, false);
		setGroupSelection(button != null ? button.getGroup() : 0, null);
		
		if (toolbarListener != null) {
			if (!button.isToggle()) {
				toolbarListener.onButtonDeselected(button.getId());
			} else if (button.isSelected()) {
				toolbarListener.onButtonSelected(button.getId());
			} else {
				toolbarListener.onButtonDeselected(button.getId());
			}
		}
	}
	
	/**
	 * Example with radio buttons A and B in group 0: tapping A selects and records A. Tapping B
	 * deselects A with onButtonDeselected, then selects B with onButtonSelected. Tapping B again
	 * takes the first branch and deselects B. A non-radio toggle button is never recorded, so
	 * every tap on it takes the else branch and flips it.
	 */
	protected void switchSelection(ToolbarButton button, ToolbarButton currSelection) {
		// same button selected again: deselect it
	    if (currSelection != null && currSelection.getId() == button.getId()) {
		    deselectButton(button);
	    } else {
		    // unselect the previous one unless it is a toggle button
		    if (currSelection != null && !currSelection.isToggle()) {
		    	deselectButton(currSelection);
		    }
		    
		    // set new selected button		    
		    setButtonChecked(button, true);
		    setGroupSelection(button.getGroup(), button);
		    
		    if (toolbarListener != null) {
		    	if (!button.isToggle()) {
		    		toolbarListener.onButtonSelected(button.getId());
		    	} else if (button.isSelected()) {
		    		toolbarListener.onButtonSelected(button.getId());
		    	} else {
		    		toolbarListener.onButtonDeselected(button.getId());
		    	}
		    }
	    }		
	}
	
	/**
	 * The checked argument is ignored for toggle buttons. A button that is neither toggle nor
	 * radio keeps its state, so only the listener sees its clicks.
	 */
	protected void setButtonChecked(ToolbarButton button, boolean checked) {
		if (button != null) {
			if (button.isToggle()) {
				// if toggle button, just flip state
				button.setSelected(!button.isSelected());
			} else if (button.isRadio()) {
				// if radio button, set state
				button.setSelected(checked);
			}
		}
	}
	
	protected void updateLayout(int width, int height, int margin) {
		buttonHeight = height;
		buttonMargin = margin;
		
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(width, buttonHeight);
		ll_params.setMargins(buttonMargin, 0, buttonMargin, 0);
		innerLayout.setLayoutParams(ll_params);
	}
	
	/**
	 * Splits the width left after both side margins evenly: availWidth 1000, margin 20 and 4
	 * buttons give (1000-40)/4 = 240. If the margins use up all the width, WRAP_CONTENT is
	 * returned.
	 */
	protected int calcButtonWidth(int availWidth, int numButtons, int margin) {
		int width = LayoutParams.WRAP_CONTENT;
		if (availWidth-(margin*2) > 0) {
			width = (availWidth-(margin*2))/numButtons;
		}
		return width;
	}
	
	protected ToolbarButton getSelectedButton(int group) {
        int buttonId = groupSelection.get(group);
        return buttonId != -1 ? buttons.get(buttonIndexById.get(buttonId)) : null;
	}
	
	protected void clearSelection() {
		// Writes -1 for keys 0 through size-1 and does not touch the buttons' own selected state.
		for (int i = 0; i < groupSelection.size(); i++) {
			groupSelection.put(i, -1);
		}
	}
	
	/**
	 * Runs the same path as a tap, so the selection changes and listener calls are the same.
	 */
	public void clickButton(int buttonId) {
	    ToolbarButton button = getButton(buttonId);
	    if (button != null) {
	    	clickListener.onClick(button);
	    }
	}
	
	protected ArrayList<ToolbarButton> getBtnList() {
		return buttons;
	}
	
	public OnClickListener getOnClickListener() {
		return clickListener;
	}
	
	public OnToolbarSelectedListener getOnToolbarSelectedListener() {
		return toolbarListener;
	}
	
	/**
	 * Unselects each button directly instead of through setButtonChecked, so toggle buttons are
	 * cleared rather than flipped; passing false for callListener makes this silent.
	 */
	public void deselectAll(boolean callListener) {
		clearSelection();
		for (ToolbarButton button : buttons) {
			if (button.isSelected()) {
				button.setSelected(false);
				
				if (toolbarListener != null && callListener) {
			    	toolbarListener.onButtonDeselected(button.getId());
			    }
			}
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    switch(newConfig.orientation) {
		    case Configuration.ORIENTATION_LANDSCAPE: {
			    refreshLayout();
			    break;
		    }
		    case Configuration.ORIENTATION_PORTRAIT: {
			    refreshLayout();
			    break;
		    }
		    default:
			    break;
	    }
	}
	
	protected void setBackground(int resourceId) {
		setBackgroundResource(resourceId);
	}
	
	protected void setInnerBackground(int resourceId) {
		innerLayout.setBackgroundResource(resourceId);
	}
	
}
