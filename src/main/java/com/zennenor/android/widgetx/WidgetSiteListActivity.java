/*
 * Lets the user pick the site a widget will show. onCreate loads settings and sites, then refuses
 * to continue in power-save mode, with no sites, or once six widgets are already stored; otherwise
 * it stops the watcher, resets the updater and releases the provider's busy flag. Choosing a row
 * starts WidgetTransparentActivity for result with request code 100. RESULT_OK returns the widget
 * id as an OK result and code 101 cancels. onDestroy reports a cancel when no widget record was
 * saved, and always dispatches Done.
 */
package com.zennenor.android.widgetx;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.MessageBaseActivity;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceItemView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.widgetx.MainWidgetProvider.WidgetMessage.WidgetCommand;
import com.zennenor.android.widgetx.data.WidgetRepository;
import com.zennenor.android.widgetx.redx.WidgetUpdater;
import com.zennenor.android.widgetx.redx.WidgetWatcherController;
import com.tbeye.android.tbmobile.R;

import java.util.List;

public class WidgetSiteListActivity extends MessageBaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = WidgetSiteListActivity.class.getSimpleName();

	/**
	 * setSites must be called before the adapter is attached, because getCount reads the list
	 * directly.
	 */
	private class SiteListAdapter extends BaseAdapter {

		private List<SiteInfo> sites = null;

		public void setSites(List<SiteInfo> sites) {

			this.sites = sites;
		}

		@Override
		public int getCount() {

			return this.sites.size();
		}

		@Override
		public Object getItem(int position) {

			return this.sites.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows keep the background set when they were created, and only their two
			// text lines are refilled.
			View rowView = convertView;

			if (rowView == null) {

				rowView = new DeviceItemView(WidgetSiteListActivity.this);
				rowView.setBackgroundColor(ThemeColors.getColor(11211400));
			}

			final SiteInfo rowData = this.sites.get(position);
			((DeviceItemView) rowView).getText1().setText(rowData.getName());
			((DeviceItemView) rowView).getText2().setText(rowData.getAddress());

			return rowView;
		}
	}

	private SiteListAdapter adapter = null;

	@Override
	public boolean allowLock() {

		return false;
	}

	@Override
	protected void handleAppBackground() {

		super.handleAppBackground();
	}

	@Override
	protected void handleAppForeground() {

		super.handleAppForeground();
	}

	@Override
	protected int getBackgroundResId() {

		return R.drawable.common_title_addedit;
	}

	@Override
	protected void unsubscribeMessages() {

	}

	private ListView listView = null;

	@Override
	protected ViewGroup createContainer() {

		TitleBar view = new TitleBar(this);
		view.setId(11210100);
		view.setText(getString(R.string.RS_WIDGET_SETTINGS));

		return view;
	}

	@Override
	public void onAppMessage(int what, Bundle data) {

	}

	@Override
	public void subscribeMessages() {

	}

	/**
	 * Stays 0 when the launching intent has no widget id extra.
	 */
	private int widgetId = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// 100 matches the request code used in onItemClick. Result codes other than RESULT_OK and
		// 101 leave this list open for another choice.
		if (requestCode == 100) {

			if (resultCode == RESULT_OK) {

				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				setResult(RESULT_OK, resultValue);
				finish();
			}
			else if (resultCode == 101) {

				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Smaller screens are fixed to portrait.
		if (!DeviceUtil.isHoneycombSizedScreen()) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (!AppSettings.getInstance().isInitialized()) {

			AppSettings.getInstance().load(this);
		}

		// Check the cached site data is valid.
		if (!SiteManager.getInstance().isLoaded()) {

			SiteManager.getInstance().load(this);
		}

		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.WHITE);
		setContentView(rootView);

		this.listView = new ListView(this);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
		this.listView.setDividerHeight(2);
		this.listView.setBackgroundColor(ThemeColors.getColor(11212000));
		this.listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		rootView.addView(this.listView);

		final List<SiteInfo> sites = SiteManager.getInstance().getAllSites();
		this.adapter = new WidgetSiteListActivity.SiteListAdapter();
		this.adapter.setSites(sites);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);

		// On battery saving
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode()) {

			// The widget cannot run in battery saving.
			Log.e(TAG, "The widget cannot run on Power Save Mode");
			Toast.makeText(this, getString(R.string.RS_WIDGET_CANNOT_RUN_ON_POWER_SAVING_MODE), Toast.LENGTH_SHORT).show();
			finish();
		}
		else {

			final Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				this.widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			}

			if (SiteManager.getInstance().isEmpty()) {

				Toast.makeText(this, getString(R.string.RS_WIDGET_IPC_FAIL_INFO_EMPTY), Toast.LENGTH_SHORT).show();
				finish();
			}
			else if (WidgetRepository.getInstance().getWidgetCount() >= 6) {

				// Too many widgets already exist.
				Toast.makeText(this, R.string.RS_WIDGET_NUMBER_OF_WIDGET_EXCEEDED, Toast.LENGTH_LONG).show();
				finish();
			}
			else {

				// Any watcher or update still in progress is stopped, and busy is cleared so later
				// taps from other widgets are accepted after configuration.
				WidgetWatcherController.getInstance().clearCallbackAndStop();
				WidgetUpdater.getInstance().reset();
				MainWidgetProvider.dispatchAction(new MainWidgetProvider.WidgetMessage(WidgetCommand.Done, 0), this);
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// If nothing was saved for this id, the id is returned with RESULT_CANCELED.
		if (!WidgetRepository.getInstance().hasWidget(this, widgetId)) {

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_CANCELED, resultValue);
		}

		// Releases busy however the activity ends, including every early finish in onCreate.
		MainWidgetProvider.dispatchAction(new MainWidgetProvider.WidgetMessage(WidgetCommand.Done, widgetId), this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only the site name is passed on. The camera is not chosen here.
		SiteInfo siteInfo = (SiteInfo) this.adapter.getItem(position);

		if (siteInfo != null) {

			final Intent intent = new Intent(this, WidgetTransparentActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra("WATCH_SITENAME", siteInfo.getName());
			startActivityForResult(intent, 100);
		}
	}
}
