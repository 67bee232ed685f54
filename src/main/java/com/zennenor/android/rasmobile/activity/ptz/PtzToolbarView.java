/*
 * Builds a row of image buttons: a menu button that opens and closes the PTZ toolbar, arrow and
 * preset toggles, and, when OemChecks.isInitOem() is true, seven zoom, iris and focus toggles.
 * Clicks only toggle items in the PtzToolbarCallback, which owns the shown and selected state.
 * Each child overrides setVisibility so that a request to show it becomes GONE whenever the
 * callback says the item is not shown. The container's own setVisibility copies selection from the
 * callback into the buttons when shown and copies it back when hidden. The isOtherOem or isHdpro
 * branch lays the buttons out vertically with the menu first; otherwise they run horizontally with
 * the menu last.
 */
package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.widget.ViewAnimator;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

public class PtzToolbarView extends LinearLayout {

	/**
	 * Keys passed to the callback. PtzToolbar is the menu's open state, and each other value
	 * belongs to one button.
	 */
	public static enum PtzItem {
		PtzToolbar,
				Arrow,
				Preset,
		ZoomIn, ZoomOut,
		IrisClose, IrisOpen,
		FocusNear, FocusFar,
				AutoFocus
	}
	
	/**
	 * Implemented by the owner, which holds the state; the view only keeps its buttons' selected
	 * flags in step with it.
	 */
	public interface PtzToolbarCallback {
	
		void toggleItem (PtzItem item);
		void setItemSelected (PtzItem item, boolean selected);
		
		boolean isItemShown (PtzItem item);
		boolean isItemSelected (PtzItem item);		
		
		boolean isAnyShown();
	}
	
	private ImageButton menuButton = null;

	private ImageButton arrowButton = null;
	private ImageButton presetButton = null;
	
	private View.OnClickListener menuClickListener = null;
	private View.OnClickListener arrowClickListener = null;
	
	
	/**
	 * Created only when OemChecks.isInitOem() is true at construction. Every later access is
	 * guarded by the same call, so that call must return the same value for the view's whole life.
	 */
	private ImageButton[] zoomButtons = null;
	private View.OnClickListener zoomClickListener = null;

	/**
	 * Assigned before any button is built, because the buttons' setVisibility overrides and the
	 * final selection sync call into it.
	 */
	public PtzToolbarCallback controller = null;
	
	public PtzToolbarView (Context context, PtzToolbarCallback ctrl) {
		
		super (context);
		
		controller = ctrl;
	
		arrowButton = new ImageButton (context) {
			
			@Override
			public void setVisibility (int visibility)
			{
				// Visibility requests pass through only while the callback shows the arrow;
				// otherwise the button is GONE whatever was asked.
				super.setVisibility ( controller.isItemShown (PtzItem.Arrow) ? visibility : View.GONE);
			}
			
		};
		arrowButton.setImageResource (R.drawable.mint_l_ptz_8arrow);
		arrowButton.setBackgroundColor (Color.TRANSPARENT);
		arrowButton.setClickable (true);
		arrowButton.setFocusable (true);
		arrowButton.setSelected (false);
		arrowButton.setPadding (0, 0, 0, 0);
		arrowButton.setSoundEffectsEnabled (false);
		
		arrowClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick (View v)
			{
				// The toggle comes first and the state is read back after it, so the button shows
				// whatever the callback decided rather than just flipping.
				controller.toggleItem (PtzItem.Arrow);
				v.setSelected (controller.isItemSelected (PtzItem.Arrow));
			}
			
		};
		
		arrowButton.setOnClickListener (arrowClickListener);
		
		LinearLayout.LayoutParams arrowlp = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		arrowlp.gravity = Gravity.CENTER;
		arrowButton.setLayoutParams (arrowlp);
	
		
		presetButton = new ImageButton (context) {
			
			@Override
			public void setVisibility (int visibility)
			{
				super.setVisibility ( controller.isItemShown (PtzItem.Preset) ? visibility : View.GONE);
			}
			
		};
		presetButton.setBackgroundColor (Color.TRANSPARENT);
		presetButton.setImageResource (R.drawable.mint_l_ptz_preset);
		presetButton.setClickable (true);
		presetButton.setFocusable (true);
		presetButton.setSelected (false);
		presetButton.setPadding (0, 0, 0, 0);
		presetButton.setSoundEffectsEnabled (false);
		presetButton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick (View v)
			{
				// Only the callback's state changes; the preset button's selected flag is not set
				// here.
				controller.toggleItem (PtzItem.Preset);
				
			}
		});
		
		LinearLayout.LayoutParams presetlp = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		presetlp.gravity = Gravity.CENTER;
		presetButton.setLayoutParams (presetlp);
		
		
		
		menuButton = new ImageButton (context) {
		
		
			
			@Override
			public void setVisibility (int visibility)
			{
				
				// The menu hides itself when it would open nothing. That happens when the arrow,
				// preset, zoom in and zoom out are all not shown, isAnyShown is false, and, under
				// isInitOem, iris, focus and auto focus are also not shown. Example: with
				// isInitOem true and only AutoFocus shown, the last clause fails and the menu
				// stays visible; with isInitOem false the same state hides it unless isAnyShown
				// returns true.
				super.setVisibility ( (
						!controller.isItemShown (PtzItem.Arrow) 
					 	&& !controller.isItemShown (PtzItem.Preset) 
						&&!controller.isItemShown (PtzItem.ZoomIn) 
						&& !controller.isItemShown (PtzItem.ZoomOut) 
						&& !controller.isAnyShown()
						
						&& (!OemChecks.isInitOem() 
									|| (OemChecks.isInitOem() 
											&& !controller.isItemShown (PtzItem.IrisClose) 
											&& !controller.isItemShown (PtzItem.IrisOpen) 
											&& !controller.isItemShown (PtzItem.FocusFar) 
											&& !controller.isItemShown (PtzItem.FocusNear) 
											&& !controller.isItemShown (PtzItem.AutoFocus) 
								)
							)
					)  
					? View.GONE : visibility);
			
				
			}
			
			
		};
		menuButton.setAdjustViewBounds (false);
		menuButton.setBackgroundColor (Color.TRANSPARENT);
		menuButton.setImageResource (R.drawable.mint_l_menu_ptz);
		menuButton.setClickable (true);
		menuButton.setFocusable (true);
		menuButton.setSelected (false);
		menuButton.setPadding (0, 0, 0, 0);
		menuButton.setSoundEffectsEnabled (false);
		menuClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick (View v)
			{
				// Decided from the callback's state before the toggle, so the view selection and
				// the animation direction follow the new open state.
				boolean animateVisible = !controller.isItemSelected (PtzItem.PtzToolbar);
				v.setSelected ( (animateVisible));
				
				controller.toggleItem (PtzItem.PtzToolbar);
				
				if (animateVisible) {
					/* make the buttons visible */
					presetButton.setVisibility (View.VISIBLE);
					arrowButton.setVisibility (View.VISIBLE);
				}
				else {
					/* make the buttons disappear */
					presetButton.setVisibility (View.INVISIBLE);
					arrowButton.setVisibility (View.INVISIBLE);
				}
				
				if (OemChecks.isInitOem()) {
					for (int i=0 ; i <= 6 ; i++) {
						// Showing still goes through each button's override, so items the callback
						// does not show stay GONE.
						zoomButtons[i].setVisibility (animateVisible ? View.VISIBLE : View.INVISIBLE);
					}
				}

				// Stagger indexes differ by layout. The vertical layout gives the arrow 1 and the
				// preset 2; the horizontal one gives the preset 1 and the arrow 2.
				if (!OemChecks.isInitOem() && (OemFeatures.isOtherOem() || OemFeatures.isHdpro())) {
					ViewAnimator.fadeSlideVertical (arrowButton, animateVisible, 1);
					ViewAnimator.fadeSlideVertical (presetButton, animateVisible, 2);
				}
				else {
					ViewAnimator.fadeSlideHorizontal (presetButton, animateVisible, 1);
					ViewAnimator.fadeSlideHorizontal (arrowButton, animateVisible, 2);
					
					if (OemChecks.isInitOem()) {
						// Counter is read before each increment, so the seven tools get indexes 2
						// through 8, and the first one shares index 2 with the arrow.
						int counter = 2;
						for (int i=0 ; i <= 6 ; i++) {
							ViewAnimator.fadeSlideHorizontal (zoomButtons[i], animateVisible, counter++);
						}
					}
				}
				
				// The arrow is deselected in both the view and the controller when the toolbar
				// is hidden. The controller goes through the same toggle as an arrow tap, so its
				// deselect callbacks run.
				if (!animateVisible) {
					if (controller.isItemSelected (PtzItem.Arrow)) {
						controller.toggleItem (PtzItem.Arrow);
					}
					arrowButton.setSelected (false);
				}
			}
		};
		menuButton.setOnClickListener (menuClickListener);
		
		LinearLayout.LayoutParams menulp = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menulp.gravity = Gravity.CENTER;
		menuButton.setLayoutParams (menulp);
		
		
		/* initialise the zoom, iris and focus tools */
		if (OemChecks.isInitOem()) {
		
			
			// Indexes 0 to 6 also serve as the buttons' view ids, which zoomClickListener maps
			// back to items.
			zoomButtons = new ImageButton[7];
			
			
			
			zoomClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick (View v)
				{
					PtzItem item = null;
					
					switch ( v.getId()) {
					
					// Cases must match the ids set in the construction loop below; any other id is
					// ignored.
					case 0: item = PtzItem.ZoomIn; break;
					case 1: item = PtzItem.ZoomOut; break;
					
					case 2: item = PtzItem.IrisOpen; break;
					case 3: item = PtzItem.IrisClose; break;
					
					case 4: item = PtzItem.FocusNear; break;
					case 5: item = PtzItem.FocusFar; break;
					case 6:	item = PtzItem.AutoFocus; break;
					default: return;
					}
					
					controller.toggleItem (item);
					
					
				}
			};
				
				
			for (int i=0 ; i <= 6 ; i++) {
				
				// Declared final so the anonymous button's setVisibility can capture it; each
				// button checks its own item.
				final PtzItem item;
				int resId;
				switch (i) {
				case 0: item = PtzItem.ZoomIn; resId = R.drawable.mint_p_ptz_zoom_in; break;
				case 1: item = PtzItem.ZoomOut; resId = R.drawable.mint_p_ptz_zoom_out; break;
				
				case 2: item = PtzItem.IrisOpen; resId = R.drawable.mint_p_ptz_iris_open; break;
				case 3: item = PtzItem.IrisClose; resId = R.drawable.mint_p_ptz_iris_close; break;
				
				case 4: item = PtzItem.FocusNear; resId = R.drawable.mint_p_ptz_focus_in; break;
				case 5: item = PtzItem.FocusFar; resId = R.drawable.mint_p_ptz_focus_out; break;
				case 6: item = PtzItem.AutoFocus; resId = R.drawable.mint_p_ptz_autofocus; break;
				
				// Never reached for i in 0 to 6; it exists so that both variables are definitely
				// assigned.
				default: item =  null; resId = 0; break;
				}
				
				ImageButton btn = new ImageButton (context) {
					
					@Override
					public void setVisibility (int visibility)
					{
						super.setVisibility ( controller.isItemShown (item) ? visibility : View.GONE);
					}
					
				};
				// The id is the only link between a click on this button and its item in
				// zoomClickListener.
				btn.setId (i);
				btn.setImageResource (resId);
				btn.setBackgroundColor (Color.TRANSPARENT);
				btn.setClickable (true);
				btn.setFocusable (true);
				btn.setSelected (false);
				btn.setPadding (0, 0, 0, 0);
				btn.setSoundEffectsEnabled (false);
				btn.setOnClickListener (zoomClickListener);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				btn.setLayoutParams (lp);
				
				zoomButtons[i] = btn;
				
			}

		}
		
	
		
		
		
		
		
		// RelativeLayout parameters pin this view to the parent's top right, so the parent is
		// expected to be a RelativeLayout. The isOtherOem or isHdpro branch adds a 28dp margin
		// above and to the right.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule (RelativeLayout.ALIGN_PARENT_TOP);
		
		if (!OemChecks.isInitOem() && (OemFeatures.isOtherOem() || OemFeatures.isHdpro())) {
			int padding = DisplayUtil.dpToPixels2 (28.0F);
			lp.setMargins (0, padding, padding, 0);

		}
		setLayoutParams (lp);
		
		setBackgroundColor (Color.TRANSPARENT);
		
		if (!OemChecks.isInitOem() && (OemFeatures.isOtherOem() || OemFeatures.isHdpro())) {
			
			int padding = DisplayUtil.dpToPixels2 (4.0F);
			
			// The 4dp padding goes on top in the vertical layout and on the right in the
			// horizontal one, spacing the buttons along the row direction.
			arrowButton.setPadding (0, padding, 0, 0);
			presetButton.setPadding (0, padding, 0, 0);
			
			
			setOrientation (LinearLayout.VERTICAL);
			
			addView (menuButton);
			addView (arrowButton);
			addView (presetButton);
			
		}
		else {
			int padding = DisplayUtil.dpToPixels2 (4.0F);
			arrowButton.setPadding (0, 0, padding, 0);
			presetButton.setPadding (0, 0, padding, 0);
			
			
			setOrientation (LinearLayout.HORIZONTAL);
			
			// Horizontal order is arrow, preset, the seven tools, then the menu, so the menu sits
			// at the end nearest the parent's right edge.
			addView (arrowButton);
			addView (presetButton);
			
			if (OemChecks.isInitOem()) {
				
				for (int i=0 ; i <= 6 ; i++) {
					
					zoomButtons[i].setPadding (0, 0, padding, 0);
					addView (zoomButtons[i]);
				}
			}
			
			addView (menuButton);
		}
		
		
		
		
		// Copies the initial selection from the callback. A new view starts VISIBLE, so the GONE
		// call below passes the equality guard and runs the full hide branch, which writes these
		// selections back to the callback.
		menuButton.setSelected (controller.isItemSelected (PtzItem.PtzToolbar));
		arrowButton.setSelected (controller.isItemSelected (PtzItem.Arrow));
		setVisibility (View.GONE);
	}
	
	
	/**
	 * Runs the same listener as a tap, including the callback toggle.
	 */
	public void pressArrow() {
		arrowClickListener.onClick (arrowButton);
		
	}
	
	/**
	 * Acts the same as a menu tap, with its toggle and animations.
	 */
	public void pressMenu() {
		menuClickListener.onClick (menuButton);
	}
	
	
	@Override
	public void setVisibility (int visibility)
	{

		// Setting the current visibility again is a no-op, so the selection sync below runs only
		// on a real change.
		if (visibility == getVisibility()){
			return;
		}
		
		super.setVisibility (visibility);

		// Clears animations left over from a menu click before the children's visibility is set
		// directly below.
		presetButton.clearAnimation();
		arrowButton.clearAnimation();
		if (OemChecks.isInitOem()) {
			
			for (int counter =0 ; counter <=6 ; counter++) {
				zoomButtons[counter].clearAnimation();
			}
		}
		
		
		if (visibility == View.VISIBLE) {
			
			boolean isMenuSelected = controller.isItemSelected (PtzItem.PtzToolbar);
			boolean isArrowSelected = controller.isItemSelected (PtzItem.Arrow);
			
			menuButton.setSelected (isMenuSelected);
			arrowButton.setSelected (isArrowSelected);
			
			menuButton.setVisibility (View.VISIBLE);

			// A closed menu hides the tools with GONE rather than INVISIBLE, so they take no space
			// until the menu opens.
			if (isMenuSelected) {
				presetButton.setVisibility (View.VISIBLE);
				arrowButton.setVisibility (View.VISIBLE);
				if (OemChecks.isInitOem()) {
					
					for (int counter =0 ; counter <=6 ; counter++) {
						zoomButtons[counter].setVisibility (View.VISIBLE);
					}
				}
			}
			else {
				arrowButton.setVisibility (View.GONE);
				presetButton.setVisibility (View.GONE);
				if (OemChecks.isInitOem()) {
					
					for (int counter =0 ; counter <=6 ; counter++) {
						zoomButtons[counter].setVisibility (View.GONE);
					}
				}
			}
		}
		else {
			menuButton.setVisibility (View.GONE);
			presetButton.setVisibility (View.GONE);
			arrowButton.setVisibility (View.GONE);
			
			if (OemChecks.isInitOem()) {
				
				for (int counter =0 ; counter <=6 ; counter++) {
					zoomButtons[counter].setVisibility (View.GONE);
				}
			}
			
			// The view's selection is copied to the callback on hide, so changes made on the
			// buttons while visible are kept until the next show reads them back.
			boolean isMenuSelected = menuButton.isSelected();
			boolean isArrowSelected = arrowButton.isSelected();
			
			controller.setItemSelected (PtzItem.PtzToolbar, isMenuSelected);
			controller.setItemSelected (PtzItem.Arrow, isArrowSelected);
			
			
			
		}
	}
}
