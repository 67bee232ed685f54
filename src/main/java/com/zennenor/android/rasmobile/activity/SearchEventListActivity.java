package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.calendar.EventItemView;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.EventSearchBar;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.util.DateConverter;
import com.tbeye.android.tbmobile.R;

import java.util.Arrays;

/**
 * The recorded events up to the time of the last shown frame, opened by SearchActivity with
 * request code 10. Opening it searches the events again with the current cameras and event types,
 * and the rows follow the searcher's event message (100160030). Picking a row returns its camera
 * and its index in the searcher's event list with RESULT_OK. The search button opens
 * SearchEventQueryActivity.
 */
public class SearchEventListActivity extends MessageBaseActivity implements AdapterView.OnItemClickListener {
	final static String TAG = SearchEventListActivity.class.getSimpleName();

	private EventSearchBar titleView = null;
	private ListView eventList = null;
	private EventListAdapter adapter = new EventListAdapter();

	private int cameraCount = 0;

	/**
	 * Row position i shows event i of the searcher's list, so a row's index is its position.
	 */
	private class EventListAdapter extends BaseAdapter {
		private REvent events[] = new REvent[0];

		// null, as before the searcher's answer, empties the list.
		public void setEvents(REvent events[]) {
			this.events = (events != null) ? events : new REvent[0];
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return events.length;
		}

		@Override
		public Object getItem(int position) {
			return events[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final EventItemView view = (convertView != null) ? (EventItemView) convertView : new EventItemView(SearchEventListActivity.this);
			view.bind(events[position], position);
			return view;
		}
	}

	@Override
	public void onAppMessage(int what, Bundle data) {
		switch (what) {
		case 100160030:
			adapter.setEvents(RSearcherWrapper.getInstance().getSearchState().getEvents());
			break;
		}
	}

	@Override
	public void subscribeMessages() {
		subscribe(100160030);
	}

	@Override
	protected void unsubscribeMessages() {
		unsubscribe(100160030);
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		titleView = new EventSearchBar(this);
		titleView.setId(11210100);
		titleView.setText(getString(R.string.RS_EVENT));
		titleView.setOnTitleEventListener(new EventSearchBar.EventSearchListener() {
			@Override
			public void onEventClick() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onSearchClick() {
				final Intent intent = new Intent(SearchEventListActivity.this, SearchEventQueryActivity.class);
				intent.putExtra("EVENT_SEARCH_CAMERA_COUNT", cameraCount);
				startActivityForResult(intent, 10);
			}
		});

		return titleView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long endTime = 0;
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cameraCount = bundle.getInt("EVENT_SEARCH_CAMERA_COUNT");
			endTime = bundle.getLong("EVENT_SEARCH_END_TIME_ID");
		}

		final LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(ThemeColors.getColor(11212200));
		setContentView(contentLayout);

		eventList = new ListView(this);
		eventList.setBackgroundColor(ThemeColors.getColor(11212200));
		eventList.setAdapter(adapter);
		eventList.setOnItemClickListener(this);
		contentLayout.addView(eventList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// The cameras and event types of the last search are kept; the first search takes every
		// camera and every type. The rows come with the event message.
		final REventQueryCondition current = RSearcherWrapper.getInstance().getSearchState().getEventQuery();
		boolean cameras[];
		int eventTypes[];
		if (current != null) {
			cameras = current.getCameras();
			eventTypes = current.getEventTypes();
		} else {
			cameras = new boolean[cameraCount];
			Arrays.fill(cameras, true);
			eventTypes = new int[0];
		}
		RSearcherWrapper.getInstance().setEventQuery(new REventQueryCondition(cameras, eventTypes, DateConverter.fromMillis(endTime)));
		adapter.setEvents(RSearcherWrapper.getInstance().getSearchState().getEvents());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final EventItemView item = (EventItemView) view;
		final Intent intent = new Intent();
		intent.putExtra("SEARCH_EVENT_RESULT_CAMERA", item.getCamera());
		intent.putExtra("SEARCH_EVENT_RESULT_INDEX", item.getIndex());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * A new condition from the query screen has already emptied the searcher's event list; the
	 * rows are cleared here and filled again by the event message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10 && resultCode == RESULT_OK) {
			adapter.setEvents(RSearcherWrapper.getInstance().getSearchState().getEvents());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The search connection is kept while this screen is shown.
		RSearcherWrapper.getInstance().cancelRetry();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (!isFinishing()) {
			RSearcherWrapper.getInstance().scheduleRetry();
		}
	}
}
