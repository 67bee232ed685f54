/*
 * Screen for creating or editing a site group: a name plus an ordered selection of up to four
 * camera entries picked from the known sites. onCreate builds the view tree, reads the mode and
 * group key from the intent extras, then applyMode copies the stored group into siteInfo, and
 * showSiteInfo pushes it into the name row and both camera lists. Taps in the full camera list go
 * through selectionListener, which keeps the numbered selection and the check marks in step and
 * refuses new picks once the selection is full. Every name edit or selection change re-runs
 * canSave to enable the save button, and saving writes the collected group back through
 * SiteGroupManager before leaving.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.site.SiteFieldFactory;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.list.TwoLineCheckView;
import com.zennenor.android.rasmobile.activity.widget.field.InputRow;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroup.SiteEntry;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SiteGroupInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SiteGroupInfoActivity.class.getSimpleName();

	/**
	 * Zero means add and one means edit; set from the intent extras in onCreate and then by
	 * applyMode.
	 */
	private int mode = 0;
	/**
	 * Key of the group being edited; it stays empty in add mode, is passed as the old key to
	 * replaceGroup on save, and lets isNameUnique accept the group's own name.
	 */
	private String siteKey = "";
	/**
	 * Working copy of the group; edit mode fills it through copyFrom and collectGroup rewrites it
	 * just before it is saved.
	 */
	private SiteGroup siteInfo = SiteGroup.create("");
	private DescriptionWatcher descriptionWatcher = new DescriptionWatcher();
	private TitleBar titleView = null;
	private Button saveButton = null;

	private SelectedCameraList selectedList = null;
	private CameraSelectionList cameraList = null;
	/**
	 * Decides whether a tap in the full camera list may flip its check mark; returning false
	 * leaves the row as it was.
	 */
	private SelectionListener selectionListener = new SelectionListener() {

		@Override
		public boolean onSelectionChanged(boolean checked, SiteEntry entry) {
			boolean ret = false;

			if (selectedList != null) {
				if (checked) {
					// A fifth pick with four already selected is rejected here with a toast, so
					// the tapped row stays unchecked.
					if (selectedList.isFull()) {
						Toast.makeText(
								SiteGroupInfoActivity.this,
								SiteGroupInfoActivity.this
										.getString(R.string.RS_NUMBER_OF_CAMERAS_EXCEEDED),
								Toast.LENGTH_SHORT).show();
						return ret;
					}

					selectedList.addCamera(entry);
				} else {
					selectedList.removeCamera(entry);
				}

				// Re-evaluated after each change, so removing the last selected camera disables
				// saving again.
				saveButton.setEnabled(canSave());
				ret = true;
			}

			return ret;
		}
	};

	private CameraSelectionList createCameraList(Context context,
			SelectionListener l) {
		CameraSelectionList list = new CameraSelectionList(context, l);
		list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		return list;
	}

	private SelectedCameraList createSelectedList(Context context) {
		// Four slots, shown as two rows of two; the selection listener tests isFull against this
		// count.
		SelectedCameraList list = new SelectedCameraList(context, 4);
		list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		return list;
	}

	/*
	 * Fills the name field and both camera lists from the given group
	 */
	private void showSiteInfo(SiteGroup o) {

		if (o != null) {
			View v = findViewById(R.id.input_description);
			if (v != null) {
				((InputRow) v).setEditText(o.getName());
			}

			// The same entry list feeds both views, so the check marks and the numbered selection
			// start out matching.
			List<SiteGroup.SiteEntry> list = o.getEntries();
			cameraList.setSelected(list);
			selectedList.setCameras(list);
		}
	}

	/*
	 * Validation
	 */
	private boolean isNameUnique() {
		boolean validation = false;
		EditText editName = (EditText) findViewById(R.id.input_description)
				.findViewById(R.id.edit_text_field);
		// An empty or missing name fails validation without showing a toast.
		if (editName != null && editName.getText() != null
				&& editName.length() > 0) {
			String newKey = editName.getText().toString();
			// The group's own key in any letter case is not a clash, so renaming "Lobby" to
			// "lobby" while editing it passes; any other name already used by a site or by another
			// group fails.
			boolean matched = !siteKey.equalsIgnoreCase(newKey) && 
					(SiteManager.getInstance().getSite(newKey) != null
					|| SiteGroupManager.getInstance().getGroup(newKey) != null);
			if (matched) { // Duplicate site
				// Reached through canSave, so this toast shows on each keystroke while the typed
				// name clashes.
				Toast toast = Toast.makeText(this, getString(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());				
				toast.show();
			}
			
			validation = !matched;
		}

		return validation;
	}

	private boolean canSave() {
		// The && stops at a failing name, so the selection is only checked for emptiness once the
		// name is valid.
		return isNameUnique() && !selectedList.isEmpty();
	}

	private SiteGroup collectGroup() {
		SiteGroup o = siteInfo;

		// Entries are cleared first so cameras unselected since loading are not kept in the saved
		// group.
		o.clearEntries();

		View v = findViewById(R.id.input_description);
		if (v != null) {
			o.setName(((InputRow) v).getEditText());
		}

		// Entries are added in the order of the selected list, which is the order in which they
		// were picked.
		for (SiteGroup.SiteEntry entry : selectedList.getCameras()) {
			o.addEntry(entry.getName(), entry.getCamera());
		}

		return o;
	}

	public void applyMode(int newMode) {

		mode = newMode;

		// Any mode other than 0 shows the edit title, but only mode 1 loads a stored group below.
		titleView.setText(getString((mode == 0) ? R.string.RS_NEW_LAYOUT
				: R.string.RS_EDIT));

		switch (mode) {
		case 1:
			// EDIT MODE
			SiteGroup info = SiteGroupManager.getInstance().getGroup(siteKey);
			// Copies into the existing object rather than replacing it, because collectGroup
			// later saves that same instance.
			siteInfo.copyFrom(info);
			break;
		default:
			// ADD MODE
			break;
		}

		// Runs in both modes; in add mode it shows the group created by the field initializer.
		showSiteInfo(siteInfo);
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		titleView = new TitleBar(this);
		return titleView;
	}

	@SuppressLint({ "ShowToast", "NewApi" })
	protected void buildLayout() {
		// Lock to portrait unless the screen is large enough
		if(!DeviceUtil.isHoneycombSizedScreen()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		RelativeLayout topLayout = new RelativeLayout(this);
		topLayout.setBackgroundColor(ThemeColors
				.getColor(11212000));
		topLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setContentView(topLayout);

		// Content layout
		LinearLayout layout = new LinearLayout(this);
		layout.setId(R.id.widget_content_layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The background colour is looked up in the theme by the layout's id.
		layout.setBackgroundColor(ThemeColors.getColor(layout.getId()));
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Keeps the body above the button bar so the camera list does not run under the buttons;
		// the rule names the panel by id before it is added, which RelativeLayout resolves when it
		// lays out.
		layoutParam.addRule(RelativeLayout.ABOVE, R.id.widget_bottom_panel);
		topLayout.addView(layout, layoutParam);

		/*********************************************************
		 * body layout
		 *********************************************************/
		layout.addView(SiteFieldFactory.createGroupHeader(this, R.id.group_info_general_title, getString(R.string.RS_GENERAL)));
		layout.addView(SiteFieldFactory.createInputRow(this, R.id.input_description, getString(R.string.RS_NAME), getString(R.string.RS_DESCRIPTION_HINT), descriptionWatcher));
		layout.addView(SiteFieldFactory.createGroupHeader(this, R.id.group_info_selected_cameras_title, getString(R.string.RS_SELECTED_CAMERAS)));
		selectedList = createSelectedList(this);
		layout.addView(selectedList);
		layout.addView(SiteFieldFactory.createGroupHeader(this, R.id.group_info_all_cameras_title, getString(R.string.RS_ALL_CAMERAS)));
		// This listener is the one that updates selectedList and the save button on each tap.
		cameraList = createCameraList(this, selectionListener);
		layout.addView(cameraList);

		/*********************************************************
		 * button bar
		 *********************************************************/
		LinearLayout layout3 = new LinearLayout(this);
		layout3.setId(R.id.widget_bottom_panel);
		layout3.setBackgroundResource(android.R.drawable.bottom_bar);
		layout3.setPadding(DisplayUtil.dpToPixels2(4),
				DisplayUtil.dpToPixels2(5), DisplayUtil.dpToPixels2(4),
				DisplayUtil.dpToPixels2(1));
		RelativeLayout.LayoutParams layoutParam3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topLayout.addView(layout3, layoutParam3);

		Button button1 = new Button(this);
		button1.setOnClickListener(this);
		button1.setId(R.id.widget_button1);
		button1.setText(getString(R.string.RS_SAVE));
		// Equal weights split the bar evenly between save and cancel.
		layout3.addView(button1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		// Kept so the text watcher and the selection listener can enable or disable saving.
		saveButton = button1;

		// Cancel button
		Button btnCancel = new Button(this);
		btnCancel.setOnClickListener(this);
		btnCancel.setId(R.id.widget_button2);
		btnCancel.setText(getString(R.string.RS_CANCEL));
		layout3.addView(btnCancel, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
	}

	@Override
	public void onBackPressed() {
		View v = findViewById(R.id.input_description);
		if (v == null) {
			super.onBackPressed();
		}

		// Hides the soft keyboard so it closes along with the screen.
		EditText editName = (EditText) v.findViewById(R.id.edit_text_field);
		if (editName != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Save collects the group, replaces it under the old key, persists all groups, then leaves
		// through onBackPressed so the keyboard is hidden as well.
		if (v.getId() == R.id.widget_button1) {
			SiteGroup data = collectGroup();
			SiteGroupManager.getInstance().replaceGroup(siteKey, data);
			SiteGroupManager.getInstance().save(this);
			onBackPressed();
		} else if (v.getId() == R.id.widget_button2) {
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The camera lists must exist before applyMode, because showSiteInfo fills them.
		buildLayout();

		/*********************************************************
		 * Extra Parameter Setup
		 *********************************************************/
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, so a missing type opens in add mode.
			int key = extras.getInt("SITE_INFO_TYPE");
			mode = key;
			if (mode == 1) {
				// Only edit mode needs the key of the group to load.
				this.siteKey = extras.getString("SITE_INFO_SITEKEY");
			}
		} else {
			// No extras at all also means add mode.
			mode = 0;
		}
		applyMode(mode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Re-checks whether saving is allowed on every edit of the name field; the other two callbacks
	 * do nothing.
	 */
	private class DescriptionWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			saveButton.setEnabled(canSave());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Returns whether the change was accepted; CameraSelectionList only flips the check mark when
	 * this is true.
	 */
	private interface SelectionListener {
		boolean onSelectionChanged(boolean checked, SiteEntry entry);
	}

	/**
	 * Ordered, capped list of picked cameras drawn as numbered text cells, two per row; rows and
	 * cells are built once in the constructor and afterwards only shown, hidden and relabelled.
	 */
	private class SelectedCameraList extends LinearLayout {
		private int maxCount = 16;
		private List<SiteEntry> cameras = new ArrayList<SiteEntry>();
		/**
		 * Maps each entry to its position in cameras; being a TreeMap, it finds keys through
		 * SiteEntry's natural ordering rather than equals.
		 */
		private Map<SiteEntry, Integer> indexMap = new TreeMap<SiteEntry, Integer>();
		private TextView[] textViews = null;

		public SelectedCameraList(Context context, int max) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);

			maxCount = max;
			textViews = new TextView[maxCount];

			// Two text views per row
			for (int i = 0; i < (maxCount >> 1); ++i) {
				LayoutParams lp_layout = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						DisplayUtil.dpToPixels2(26));
				lp_layout.gravity = Gravity.CENTER;
				lp_layout.leftMargin = DisplayUtil.dpToPixels2(21);

				LinearLayout layout = new LinearLayout(context);
				layout.setId(100 + i);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setLayoutParams(lp_layout);
				layout.setVisibility(View.GONE);

				addView(layout);

				for (int j = 0; j < 2; ++j) {
					LayoutParams lp = new LayoutParams(0,
							LayoutParams.MATCH_PARENT);
					lp.weight = 1.0f;
					lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
					lp.setMargins(DisplayUtil.dpToPixels2(2),
							DisplayUtil.dpToPixels2(2), 0, 0);

					TextView textView = new TextView(context);
					textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					textView.setTypeface(FontStyles.getTypeface(Typeface.NORMAL));
					textView.setLayoutParams(lp);
					textView.setVisibility(View.INVISIBLE);
					textView.setTextColor(Color.rgb(1, 1, 1));
					textView.setText("");
					textView.setSingleLine();
					textView.setEllipsize(TextUtils.TruncateAt.END);
					layout.addView(textView);

					// Cell i*2+j, so row 1, column 0 is cell 2: cells fill left to right, then top
					// to bottom.
					textViews[i * 2 + j] = textView;
				}
			}
		}

		private void refreshViews() {
			int size = cameras.size();
			for (int i = 0; i < maxCount; ++i) {
				TextView textView = textViews[i];
				// With an odd maxCount the last cell is never created and stays null.
				if (textView != null) {
					if (i < size) {
						// Labels are one-based: the third camera reads "3. " followed by the
						// entry's toString.
						textView.setText(String.format("%d. %s", i + 1, cameras.get(i)));
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setText("");
						textView.setVisibility(View.INVISIBLE);
					}
				}

				// Each row is set twice, once per cell, and the second cell's test wins, so row r
				// ends visible only when size is at least 2r+1, that is when it holds a camera:
				// with 3 cameras row 1 shows (3 <= 3), with 2 it is hidden.
				LinearLayout layout = (LinearLayout) findViewById(100 + (i >> 1));
				if (layout != null) {
					if (i <= size) {
						layout.setVisibility(View.VISIBLE);
					} else {
						layout.setVisibility(View.GONE);
					}
				}
			}
		}

		public int addCamera(SiteEntry entry) {
			int index = 0;
			// Adding an entry already present moves it to the end instead of duplicating it, so
			// the cap is checked only for new entries; adding A to [A, B, C] gives [B, C, A] and
			// returns 2.
			if(indexMap.containsKey(entry)) {
				removeCamera(entry);
			} else if (indexMap.size() >= maxCount) {
				// When full nothing changes and -1 is returned.
				return -1;
			}

			index = cameras.size();
			indexMap.put(entry, index);
			cameras.add(entry);

			refreshViews();

			return index;
		}

		public void clear() {
			indexMap.clear();
			cameras.clear();
			
			refreshViews();
		}

		public void setCameras(List<SiteEntry> list) {
			// Replaces rather than appends; entries past maxCount are dropped by addCamera.
			clear();
			
			if (list != null) {
				for (SiteEntry camera : list) {
					addCamera(camera);
				}
			}
		}

		public List<SiteEntry> getCameras() {
			// Returns a new list, so callers cannot change the order behind the index map.
			return new ArrayList<SiteEntry>(cameras);
		}

		public void removeCamera(SiteEntry entry) {
			if (indexMap.containsKey(entry)) {
				// Unboxed to int so List.remove(int) removes by position, not by object.
				int index = indexMap.get(entry);
				cameras.remove(index);
				indexMap.remove(entry);

				// Positions after the removed one shift down, so every index is rebuilt: removing
				// B from [A, B, C] leaves A at 0 and C at 1.
				index = 0;
				for (SiteEntry value : cameras) {
					indexMap.put(value, index);
					++index;
				}

				refreshViews();
			}
		}

		public boolean isFull() {
			// == is enough because addCamera never lets the size pass maxCount.
			return cameras.size() == maxCount;
		}
		
		public boolean isEmpty() {
			return cameras.isEmpty();
		}
	}
	
	/**
	 * Scrollable list of every selectable camera with a check mark per row; taps go to the
	 * listener, which decides whether the mark flips.
	 */
	private class CameraSelectionList extends LinearLayout implements AdapterView.OnItemClickListener {
		private ListView listView = null;
		private CameraListAdapter adapter = null;
		private SelectionListener listener = null;
		
		private class CameraListAdapter extends BaseAdapter {
			private List<SiteEntry> cameras = new ArrayList<SiteEntry>();
			private boolean[] checked = null;
			
			/**
			 * Built once from SiteManager: one entry per camera of each site, or a single camera 0
			 * entry for a site with no cameras, so a site with three cameras gives cameras 0, 1
			 * and 2; in singleWatchMode only sites of type 3 are listed, each once as camera 0.
			 */
			public CameraListAdapter() {
				if (DebugFlags.singleWatchMode) {
					List<SiteInfo> list = SiteManager.getInstance().getSitesByType(3);
					for (SiteInfo site : list) {
						cameras.add(SiteEntry.create(site.getName(), 0));
					}
				} else {
					List<SiteInfo> list = SiteManager.getInstance().getAllSites();
					for (SiteInfo site : list) {
						int count = site.getCameraCount();
						if (count == 0) {
							cameras.add(SiteEntry.create(site.getName(), 0));
						} else {
							for (int i = 0; i < count; ++i) {
								cameras.add(SiteEntry.create(site.getName(), i));
							}
						}
					}
				}
				
				// Check marks are indexed like cameras and sized once; positions past the end are
				// ignored by setChecked and read as unchecked.
				checked = new boolean[cameras.size()];
				Arrays.fill(checked, false);
			}
			
			/**
			 * Linear search by equals; gives -1 for an entry not in this list, and setSelected
			 * then skips it.
			 */
			public int indexOf(SiteEntry entry) {
				for (int i = 0; i < cameras.size(); ++i) {
					if (cameras.get(i).equals(entry)) {
						return i;
					}
				}

				return -1;
			}
			
			public void setChecked(int position, boolean set) {
				if (position < checked.length) {
					checked[position] = set;
				}
			}
			
			public boolean isChecked(int position) {
				if (position >= checked.length) {
					return false;
				}
				return checked[position];
			}
			
			@Override
			public int getCount() {
				return cameras.size();
			}

			@Override
			public Object getItem(int position) {
				return cameras.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SiteEntry info = cameras.get(position);
				SiteInfo site = SiteManager.getInstance().getSite(info.getName());
				
				TwoLineCheckView itemView;
				// Reuses the recycled row view when the ListView supplies one.
				if (convertView != null) {
					itemView = (TwoLineCheckView) convertView;
				} else {
					itemView = new TwoLineCheckView(SiteGroupInfoActivity.this);
				}
				
				itemView.getText1().setText(info.toString());
				itemView.getText2().setText(site.getAddress());
				// The row and its check box are made non-clickable so taps reach onItemClick and
				// the mark only changes through the listener.
				itemView.setClickable(false);
				itemView.getCheckBox().setClickable(false);
				itemView.setChecked(isChecked(position));
				
				return itemView;
			}
			
		}

		public CameraSelectionList(Context context, SelectionListener l) {
			super(context);
			
			listener = l;
			adapter = new CameraListAdapter();
			
			listView = new ListView(context);
			listView.setAdapter(adapter);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.setItemsCanFocus(false);
			listView.setOnItemClickListener(this);

			addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		/**
		 * Only sets marks; marks already set stay on, and entries not found in the adapter are
		 * skipped.
		 */
		public void setSelected(List<SiteGroup.SiteEntry> list) {
			if (list != null) {
				for (SiteEntry entry : list) {
					int index = adapter.indexOf(entry);
					if (index != -1) {
						adapter.setChecked(index, true);
					}
				}
				
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The requested state is the opposite of the current mark.
			boolean checked = !adapter.isChecked(position);
			// Without a listener the toggle is always accepted
			if (listener != null ? listener.onSelectionChanged(checked, (SiteEntry) adapter.getItem(position)) : true){
				adapter.setChecked(position, checked);
			}
			// Redraws the rows even when the listener refused, so the shown mark matches the
			// stored one.
			adapter.notifyDataSetInvalidated();
		}
	}
}
