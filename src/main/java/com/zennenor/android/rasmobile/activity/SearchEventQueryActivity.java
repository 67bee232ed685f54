package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.calendar.CameraSelectView;
import com.zennenor.android.rasmobile.activity.calendar.EventSelectView;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.CancelFilterBar;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REventQueryCondition;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras and event types of the event search, opened from SearchEventListActivity. Filter
 * keeps the choice as the searcher's REventQueryCondition, which starts a new event search, and
 * closes with RESULT_OK. Cancel closes with RESULT_CANCELED and leaves the condition as it was.
 */
public class SearchEventQueryActivity extends BaseActivity {
	final static String TAG = SearchEventQueryActivity.class.getSimpleName();

	private CancelFilterBar titleView = null;
	private CameraSelectView cameraSelectView = null;
	private EventSelectView eventSelectView = null;

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		titleView = new CancelFilterBar(this);
		titleView.setId(11210100);
		titleView.setText(getString(R.string.RS_SEARCH));
		titleView.setOnTitleEventListener(new CancelFilterBar.CancelFilterListener() {
			@Override
			public void onCancelClick() {
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onFilterClick() {
				applyFilter();
			}
		});

		return titleView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int cameraCount = 0;
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cameraCount = bundle.getInt("EVENT_SEARCH_CAMERA_COUNT");
		}

		// The current condition is the starting choice. Without one, every camera and every
		// event type is chosen.
		final REventQueryCondition condition = RSearcherWrapper.getInstance().getSearchState().getEventQuery();
		boolean selectedCameras[] = null;
		final List<Integer> selectedEvents = new ArrayList<Integer>();
		if (condition != null) {
			selectedCameras = condition.getCameras();
			for (int eventType : condition.getEventTypes()) {
				selectedEvents.add(eventType);
			}
		}

		final LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(ThemeColors.getColor(11212200));
		setContentView(contentLayout);

		final ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(0x00000000);
		contentLayout.addView(scrollView);

		final LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(ThemeColors.getColor(11212200));
		scrollView.addView(container);

		container.addView(createHeader(getString(R.string.RS_CAMERA)));
		cameraSelectView = new CameraSelectView(this, cameraCount, selectedCameras);
		container.addView(cameraSelectView);

		container.addView(createHeader(getString(R.string.RS_EVENT)));
		eventSelectView = new EventSelectView(this);
		eventSelectView.setEvents(selectedEvents);
		container.addView(eventSelectView);
	}

	private TextView createHeader(String text) {
		final TextView header = new TextView(this, null, android.R.attr.textAppearanceMedium);
		header.setText(text);
		header.setTypeface(FontStyles.getTypeface(0));
		header.setTextColor(ThemeColors.getColor(11214112));
		header.setPadding(DisplayUtil.dpToPixels2(16.0f), DisplayUtil.dpToPixels2(8.0f), DisplayUtil.dpToPixels2(16.0f), 0);
		return header;
	}

	/**
	 * With no camera or no event type chosen there is nothing to search, and the screen stays
	 * open. The end of the searched time is kept from the current condition.
	 */
	private void applyFilter() {
		if (cameraSelectView.isNoneSelected() || eventSelectView.isSelectionEmpty()) {
			return;
		}

		final List<Integer> events = eventSelectView.getEvents();
		final int eventTypes[] = new int[events.size()];
		for (int i = 0; i < eventTypes.length; i++) {
			eventTypes[i] = events.get(i);
		}

		final REventQueryCondition current = RSearcherWrapper.getInstance().getSearchState().getEventQuery();
		final RDateTime endTime = (current != null) ? current.getEndTime() : new RDateTime();

		RSearcherWrapper.getInstance().setEventQuery(new REventQueryCondition(cameraSelectView.getSelectedCameraList(), eventTypes, endTime));
		setResult(RESULT_OK);
		finish();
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
