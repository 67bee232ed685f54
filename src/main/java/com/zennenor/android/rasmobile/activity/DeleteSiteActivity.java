/*
 * Lets the user tick site groups and sites in a multiple-choice list and delete them after a
 * confirmation dialog. onCreate builds three parts: a select-all check box at the top, the list in
 * the middle and a Delete/Cancel bar at the bottom. The other methods find these views again by
 * the numeric ids onCreate assigns. The ListView's own checked-position set is the single record
 * of selection: the adapter reads it through isChecked, and countCheckedRows counts it to enable
 * and label the Delete button. Confirming removes the checked names from SiteManager and
 * SiteGroupManager, saves both and reloads the list. The screen closes once no sites or groups
 * remain.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.site.SiteItemAdapter;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.SiteComparator.SortKey;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteSiteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = DeleteSiteActivity.class.getSimpleName();
	
	/**
	 * Assigned in onCreate; the select-all listener and the adapter's isChecked read it and treat
	 * null as "nothing checked".
	 */
	private ListView listView = null;
	/**
	 * Holds groups followed by sites, so a checked position maps straight to an entry of
	 * getItems().
	 */
	private SiteItemAdapter siteAdapter = null;
	private CheckBoxField selectAllCheckBox = null;
	
	
	//////////////////////
	private String deleteButtonLabel(int count) 
	{
		// Caption for the Delete button with the current selection count, e.g. count 3 gives the
		// RS_DELETE text followed by " (3)".
		return new StringBuilder().append(getString(R.string.RS_DELETE)).append(" ").append("(").append(count).append(")").toString();
	}
	
	///////////////////
	private int countCheckedRows()
	{ //listView item check num
		// Counts only positions whose value is true, because the array from
		// getCheckedItemPositions can keep unchecked positions mapped to false; e.g. {0:true,
		// 2:false, 5:true} gives 2.
		int height = 0;
		// Looks the list up by the id 500 given in onCreate; if the list, its checked array or the
		// Delete button (id 700) is missing the count stays 0.
		ListView listview = (ListView)findViewById(500);
		
		if(listview != null){
			SparseBooleanArray check = listview.getCheckedItemPositions();
	
			if(check != null){
				
				Button deleteButtonView = (Button)findViewById(700);
				
				if(deleteButtonView != null)
				{
					if(check.size() > 0) { 	
	
						for(int i = (check.size() - 1);  i >= 0 ; i--) {
							if(check.get(check.keyAt(i))) {
								height++;
							}
						}
					}
				}
			}
		}
		return height;
	}
	
	////////////////////
	private void deleteCheckedSites() 
	{
		ListView listView = (ListView)findViewById(500);
		
		if(listView != null){
			
			// Returns without saving or reloading when the list has no checked-position array.
			SparseBooleanArray check  = listView.getCheckedItemPositions();
			if(check == null ) return ;
			
			List<ListItem> item = siteAdapter.getItems();
			List<String> name = new ArrayList<String>();
			
			if(check.size() > 0){
				// Names are collected first and removed afterwards, because the checked keys are
				// positions into the adapter's current items and stop matching once the list is
				// reloaded.
				for(int i = (check.size() - 1);  i >= 0 ; i--) {
					if(check.get(check.keyAt(i))) {
						ListItem temp = item.get( check.keyAt(i) );
						name.add(temp.getName());
					}
				}
			}
	
			// A name SiteManager knows as a site is removed from the site store and from
			// SiteGroupManager's site entries; any other name is removed as a group. A name
			// matching both a site and a group takes the site branch.
			for(String temp : name){ 
				if(SiteManager.getInstance().getSite(temp) != null)
				{
					SiteManager.getInstance().removeSite(temp);
					SiteGroupManager.getInstance().removeSite(temp);
				} 
				else 
				{
					SiteGroupManager.getInstance().removeGroup(temp);
				}
			}
	
			// Both stores are persisted once, after all removals.
			SiteManager.getInstance().save(this);
			SiteGroupManager.getInstance().save(this);
	
			// Choices are cleared before the reload because the old positions would point at
			// different rows; the button goes back to "(0)" and disabled.
			listView.clearChoices();
			
			Button deleteButtonView = (Button)findViewById(700);
			
			if(deleteButtonView != null) {
				deleteButtonView.setText(deleteButtonLabel(0));
				deleteButtonView.setEnabled(false);
			}
			
			// Rebuilt with the same ordering and arguments as onCreate, so positions keep meaning
			// groups first, then sites.
			List<ListItem> item2 = new ArrayList<ListItem>();
			item2.addAll(SiteGroupManager.getInstance().getSortedGroups(SortKey.NAME, true));
			item2.addAll(SiteManager.getInstance().getSortedSites(SortKey.NAME, true));
			
			if(siteAdapter != null) {
				siteAdapter.setItems(item2);
				siteAdapter.notifyDataSetChanged();
			}
		}
	}
	
	protected CheckBoxField createSelectAllCheckBox(Context context)
	{
		// Ticking or unticking the box sets every row's checked state to match, redraws the rows
		// and updates the Delete button from the new count.
		CheckBoxField checkBox = new CheckBoxField(context, false, new CheckBoxField.CheckListener(){
	
			@Override
			public void onCheckedChanged(boolean checked) 
			{
				if(listView != null && siteAdapter != null)
				{
					int siteCount = siteAdapter.getCount();
					
					for(int i=0; i<siteCount; i++)
					{
						listView.setItemChecked(i, checked);
					}
					
					// Makes the adapter redraw its rows so its isChecked override shows the new
					// check states.
					siteAdapter.notifyDataSetInvalidated();
					
					int count = countCheckedRows();
					Button deleteButtonView = (Button)findViewById(700);
					
					if(deleteButtonView != null) {
						if(count > 0)
							deleteButtonView.setEnabled(true);
						else
							deleteButtonView.setEnabled(false);
						
						deleteButtonView.setText(deleteButtonLabel(count));
					}
				}
			}
		});
	
		checkBox.setText(getResources().getString(R.string.RS_ALL));
		checkBox.setTextColor(ThemeColors.getColor(11214112));
		checkBox.setIconPadding(DisplayUtil.dpToPixels2(8));
		checkBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// 8 dp of padding above and below inside the 48 dp row given in onCreate.
		checkBox.setPadding(0, DisplayUtil.dpToPixels2(8), 0, DisplayUtil.dpToPixels2(8));
	
		return checkBox;
	}
	
	/////////////////////
	@Override
	protected int getBackgroundResId() 
	{
		return R.drawable.common_title_addedit;
	}
	
	
	@Override
	protected ViewGroup createContainer() 
	{
		// Supplies a TitleBar captioned with the delete-site string as this screen's container.
		final TitleBar titleBar = new TitleBar(this);
		titleBar.setId(11210100);
		titleBar.setText(getString(R.string.RS_DELETE_SITE));
	
		return titleBar;
	}
	///////////////////////
	@Override
	public void onClick(View v) 
	{		
		// Id 700 is the Delete button and 710 the Cancel button, both created in onCreate.
		switch(v.getId())
		{
			case 700:
			{
				// The dialog is built through the DialogManager factory when shown.
				DialogManager.getInstance().show(new DialogManager.DialogFactory(){
	
					@Override
					public Dialog create() 
					{	
						final AlertDialog.Builder builder = new AlertDialog.Builder(DeleteSiteActivity.this);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(R.string.RS_DELETE_SITE);
	
						// More than one checked row picks the plural message, e.g. 2 gives
						// RS_REMOVE_SITES_CONFIRM and 1 gives RS_REMOVE_SITE_CONFIRM.
						builder.setMessage(countCheckedRows()>1 ? getString(R.string.RS_REMOVE_SITES_CONFIRM) : getString(R.string.RS_REMOVE_SITE_CONFIRM));
						builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteCheckedSites();
								dialog.dismiss();
	
								// With no sites and no groups left, the list would be empty, so
								// the screen closes.
								if((SiteManager.getInstance().size() == 0) && (SiteGroupManager.getInstance().groupCount() == 0)) {
									finish();
								}
							}
						});
	
						builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
	
						return builder.create();
					}
				});
			}
			break;

			case 710:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	
	////////////////////////
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		
		super.onCreate(arg0);
		
			// Locks to portrait whenever DeviceUtil.isHoneycombSizedScreen returns false.
			if(!DeviceUtil.isHoneycombSizedScreen()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			//1. root layout 생성
			RelativeLayout rootLayout = new RelativeLayout(this);
			ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			rootLayout.setLayoutParams(rootParams);
			rootLayout.setBackgroundColor(0xFF000000);
			setContentView(rootLayout);
			
			//2. 전체 선택 체크박스 생성
			selectAllCheckBox = createSelectAllCheckBox( this );
			// Id 400 is what the list's BELOW rule refers to.
			selectAllCheckBox.setId(400);
			
			RelativeLayout.LayoutParams  selectAllParams =
				new RelativeLayout.LayoutParams ( ViewGroup.LayoutParams.FILL_PARENT , DisplayUtil.dpToPixels2(48) ); 
			selectAllParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);			
			selectAllParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			selectAllCheckBox.setLayoutParams(selectAllParams);
			
			 rootLayout.addView(selectAllCheckBox);
			
			//3. 리스트 뷰 생성
			 listView = new ListView(this);
			 listView.setId(500);
			 // Multiple-choice mode lets the ListView keep the checked positions itself; the rest
			 // of the class reads selection only from there.
			 listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); //여러개 클릭 
			 // Keeps row children from taking focus, so taps reach onItemClick.
			 listView.setItemsCanFocus(false);
			 
			 listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
			 listView.setDividerHeight(2);
			 listView.setBackgroundColor( ThemeColors.getColor(11212000));
		
			 RelativeLayout.LayoutParams siteListParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
			 listView.setLayoutParams(siteListParams);
			 
			 siteListParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 // The same params object is already set on the list, so this rule and the ABOVE rule
			 // added near the end still apply when layout runs.
			 siteListParams.addRule(RelativeLayout.BELOW , 400);
			 
			 rootLayout.addView(listView);
			 
			 // groups first, then sites, both sorted by name
			 List<ListItem> item =  new ArrayList<ListItem>();
			 item.addAll(SiteGroupManager.getInstance().getSortedGroups(SortKey.NAME, true)); 
			 item.addAll(SiteManager.getInstance().getSortedSites(SortKey.NAME, true));
			 
			 
			 // Row check marks come from the list's checked state instead of data in the items.
			 siteAdapter = new SiteItemAdapter(this , item) {

					@Override
					protected boolean isChecked(int position) 
					{
						return listView != null ? listView.isItemChecked(position) : false;
					}
			 };

			 listView.setAdapter(siteAdapter);
			 // Row taps go to onItemClick, which recounts the selection.
			 listView.setOnItemClickListener(this);
			 
			 //delete / cancel 버튼 영역
			  LinearLayout buttonView = new LinearLayout(this);
			  buttonView.setId( 600 );
			  buttonView.setBackgroundResource(android.R.drawable.bottom_bar);
			  
			  buttonView.setPadding(DisplayUtil.dpToPixels2(4.0F),
							DisplayUtil.dpToPixels2(5.0F),
							DisplayUtil.dpToPixels2(4.0F),
							DisplayUtil.dpToPixels2(1.0F));
			  
			 RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					 ViewGroup.LayoutParams.FILL_PARENT, 
					 ViewGroup.LayoutParams.WRAP_CONTENT);
			 
			 buttonView.setLayoutParams(buttonParams);
				
			 //delete 버튼 생성
			 Button deleteButtonView = new Button(this);
			 deleteButtonView.setOnClickListener(this);
			 deleteButtonView.setId(700);
			 
			 LinearLayout.LayoutParams button_params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT ,  ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
			 deleteButtonView.setLayoutParams(button_params);
				 
			 deleteButtonView.setText(deleteButtonLabel(0));
			 // Delete starts as "(0)" and disabled until at least one row is checked.
			 deleteButtonView.setEnabled(false);
			 buttonView.addView(deleteButtonView);
			 
			 //cancel 버튼 생성
			 Button cancelButtonView = new Button(this);
			 cancelButtonView.setOnClickListener(this);
			 cancelButtonView.setId(710);
			 // Both buttons have weight 1.0, so they split the bar's width equally.
			 cancelButtonView.setLayoutParams( new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f) );
			 cancelButtonView.setText(getString(R.string.RS_CANCEL));
				 
			 buttonView.addView(cancelButtonView);
			 
			 rootLayout.addView(buttonView);
			 
			 // Pins the bar to the bottom; the list's ABOVE rule on id 600 then fits the list
			 // between the check box and the bar.
			 buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
			 siteListParams.addRule(RelativeLayout.ABOVE, buttonView.getId());
			 
			 
			 setTitle(getString(R.string.RS_DELETE_SITE));
		
	}
		
	/**
	 * In multiple-choice mode the ListView toggles the tapped row before calling here. This method
	 * redraws the rows and updates the Delete button from the count. It also keeps the select-all
	 * box in step: ticked only when every row is checked (e.g. 4 of 4), unticked otherwise (e.g. 3
	 * of 4).
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
		if(arg0.getId() == 500)
		{
			ListView listView = (ListView)arg0;
			listView.setItemChecked(position, listView.isItemChecked(position));
		}
		
		// Redraws rows so each one's check mark follows isChecked.
		siteAdapter.notifyDataSetInvalidated();
		
		int count = countCheckedRows();
		Button deleteButton = (Button)findViewById(700);
		
		if(deleteButton != null) 
		{
			if(count > 0) {
				deleteButton.setEnabled(true);
			} else {
				deleteButton.setEnabled(false);
			}
			
			if(count == siteAdapter.getCount()) {
				if(!selectAllCheckBox.getChecked())
					selectAllCheckBox.setChecked(true);
			} else {
				if(selectAllCheckBox.getChecked()) {
					selectAllCheckBox.setChecked(false);
				}
			}
			
			deleteButton.setText(deleteButtonLabel(count));
		}
	}
	
	@Override
	protected void onResume() 
	{
		// Only delegates to BaseActivity.
		super.onResume();
	}
}
