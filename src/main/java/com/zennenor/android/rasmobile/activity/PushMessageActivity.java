/*
 * Builds a ListView whose adapter reads the activity's messages list by position, then fills that
 * list through refresh. refresh copies the store's messages into the list, sorts it, tells the
 * adapter, and then calls PushSourceCache.saveAndClear. It runs once from onCreate and again for
 * each 908531225 message while subscribed.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.item.DualTextItemView;
import com.zennenor.android.rasmobile.data.PushDataStore;
import com.zennenor.android.rasmobile.data.PushSourceCache;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.EventType;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the stored push messages, newest first, and marks them read. Refreshes on message 908531225,
 * which PushDataStore sends when a message arrives.
 */
public class PushMessageActivity extends MessageBaseActivity {
	private static final String TAG = PushMessageActivity.class.getSimpleName();

	/**
	 * Filled only by refresh and read by the adapter; clearing and refilling it in place keeps the
	 * adapter bound to the same list object.
	 */
	private final ArrayList<PushManager.PushMessage> messages = new ArrayList<PushManager.PushMessage>();
	/**
	 * Set in onCreate. refresh calls notifyDataSetChanged on it, so the adapter must exist before
	 * the first refresh.
	 */
	private MessageAdapter adapter = null;

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setId(11210100);
		titleBar.setText(getString(R.string.RS_PUSH_MESSAGES));

		return titleBar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView listView = new ListView(this);
		listView.setId(790);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		setContentView(listView);
		refresh();
	}

	@Override
	public void onAppMessage(int msgId, Bundle args) {
		if (msgId == 908531225) {
			refresh();
		}
	}

	@Override
	public void subscribeMessages() {
		subscribe(908531225);
	}

	@Override
	protected void unsubscribeMessages() {
		unsubscribe(908531225);
	}

	/**
	 * Reloads the messages, newest first, and marks every shown message read.
	 */
	private void refresh() {
		messages.clear();
		messages.addAll(PushDataStore.getInstance().getMessages());
		// reverseOrder inverts PushMessage's natural ordering, so PushMessage must be Comparable;
		// only the copy held in messages is reordered, not the store's collection.
		Collections.sort(messages, Collections.reverseOrder());
		adapter.notifyDataSetChanged();

		// Runs after the list is filled, on the first refresh and on every message-driven one.
		PushSourceCache.getInstance().saveAndClear();
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift whenever a refresh reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The recycled row is reused only when it is a DualTextItemView; any other view is
			// replaced by a new row.
			DualTextItemView row = (convertView instanceof DualTextItemView) ? (DualTextItemView)convertView : new DualTextItemView(PushMessageActivity.this);
			PushManager.PushMessage message = messages.get(position);

			// eventType holds a number as text; parseInt throws NumberFormatException when it is
			// not an integer.
			String event = EventMessages.describeEvent(EventType.fromInteger(Integer.parseInt(message.eventType)));
			// Multi-line text lets the newline below split the row. With description D and channel
			// 3, the first line reads "D (3)" and the second holds the address, a dash and the
			// label.
			row.getLeftText().setSingleLine(false);
			row.getLeftText().setText(event + " (" + message.eventChannel + ")\n" + message.deviceAddress + " - " + message.eventLabel);
			row.getRightText().setText(message.time);

			return row;
		}
	}
}
