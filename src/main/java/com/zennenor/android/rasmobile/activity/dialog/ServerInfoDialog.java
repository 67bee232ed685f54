/*
 * Shows an editable form for a server address and port, DVRNS and unity-port flags, and a user id
 * and password, then hands the entered values to a ServerInfoCallback on submit. ServerInfoView
 * creates every field up front inside a scroll view with both groups hidden, and mode then decides
 * which groups appear. This dialog is built and shown directly with AlertDialog.Builder.show(),
 * not through DialogManager. The positive button uses the title as its label.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ServerInfoDialog {
	@SuppressWarnings("unused")
	private static final String TAG = ServerInfoDialog.class.getSimpleName();

	public interface ServerInfoCallback {
		public void onSubmit(String address, int port,
				boolean unityPort, boolean dvrns, String id, String password);
	}
	
	/**
	 * All fields are created in every mode and mode only sets visibility, so the getters always
	 * work and return the preset values of hidden fields.
	 */
	private static class ServerInfoView extends ScrollView {
		private EditText address = null;
		private EditText port = null;
		
		private CheckBox dvrns = null;
		private CheckBox unityPort = null;

		private EditText id = null;
		private EditText password = null;
		
		/**
		 * addressGroup holds address, port and both check boxes; idGroup holds id and password.
		 */
		private LinearLayout addressGroup = null;
		private LinearLayout idGroup = null;
		
		public ServerInfoView(Context context, int mode) {
			super(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(lp);
			
			LinearLayout content = new LinearLayout(context);
			content.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			content.setOrientation(LinearLayout.VERTICAL);
			this.addView(content);
			
			// 주소, ID
			addressGroup = new LinearLayout(context);
			addressGroup.setOrientation(LinearLayout.VERTICAL);
			// Both groups start GONE and are revealed by mode at the end of the constructor.
			addressGroup.setVisibility(View.GONE);
			content.addView(addressGroup,
			new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			idGroup = new LinearLayout(context);
			idGroup.setOrientation(LinearLayout.VERTICAL);
			idGroup.setVisibility(View.GONE);
			
			content.addView(idGroup,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			
			TextView addressLabel = new TextView(context);
			addressLabel.setText("Address");
			addressGroup.addView(addressLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
	
			address = new EditText(context);
			address.setText("");
			address.setSingleLine();
			addressGroup.addView(address, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
	
			TextView portLabel = new TextView(context);
			portLabel.setText("Port");
			addressGroup.addView(portLabel, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
	
			port = new EditText(context);
			port.setSingleLine();
			// 8016 is only the initial text; show() replaces it through setPort.
			port.setText(String.valueOf(8016));
			addressGroup.addView(port, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			unityPort = new CheckBox(context);
			unityPort.setChecked(false);
			unityPort.setText("Use unity port");
			// The unity-port box stays hidden unless mode is 3, even when the address group is
			// visible.
			unityPort.setVisibility(View.GONE);
			addressGroup.addView(unityPort);
	
			dvrns = new CheckBox(context);
			dvrns.setChecked(false);
			dvrns.setText("Use DVRNS");
			dvrns.setVisibility(View.GONE);
			addressGroup.addView(dvrns);
			
			TextView idLabel = new TextView(context);
			idLabel.setText("Id");
			idGroup.addView(idLabel,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
	
			id = new EditText(context);
			id.setSingleLine();
			id.setText("");
			idGroup.addView(id,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
	
			TextView passwordLabel = new TextView(context);
			passwordLabel.setText("Password");
			idGroup.addView(passwordLabel,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
	
			password = new EditText(context);
			password.setSingleLine();
			password.setText("");
			idGroup.addView(password,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// Mode 1 shows the address group and DVRNS box, mode 2 shows the id group, and mode 3
			// shows both plus the unity-port box; 0 or any other value leaves everything hidden.
			if (mode == 1 || mode == 3) {
				addressGroup.setVisibility(View.VISIBLE);
				dvrns.setVisibility(View.VISIBLE);
			}
			if (mode == 2 || mode == 3) {
				idGroup.setVisibility(View.VISIBLE);
			}
			if (mode == 3) {
				unityPort.setVisibility(View.VISIBLE);
			}
		}
		
		public String getAddress() {
			return address.getText().toString();
		}
		public void setAddress(String text) {
			address.setText(text);
		}
		public void setPort(int number) {
			port.setText(String.valueOf(number));
		}
		/**
		 * Throws NumberFormatException for empty or non-numeric text, or a value outside int
		 * range; the submit handler catches it.
		 */
		public int getPort() {
			return Integer.parseInt(port.getText().toString());
		}
		public void setId(String text) {
			id.setText(text);
		}
		public String getUserId() {
			return id.getText().toString();
		}
		public void setPassword(String text) {
			password.setText(text);
		}
		public String getPassword() {
			return password.getText().toString();
		}
	
		public boolean isUnityPort() {
			return unityPort.isChecked();
		}
	
		public boolean isDvrns() {
			return dvrns.isChecked();
		}
	}
	
	/**
	 * Use <code>mode</code> <br />
	 * 0 - Nothing shown <br />
	 * 1 - Address only editing <br />
	 * 2 - Id only editing <br />
	 * 3 - Both <br />
	 */
	public static void show(final Context ctx,
							int mode,
							final String title,
							String address,
							int port,
							String id,
							String password,
							final ServerInfoCallback cb) {
		// The fields are filled after construction so that the caller's values replace the
		// defaults set in the constructor.
		final ServerInfoView view = new ServerInfoView(ctx, mode);
		view.setAddress(address);
		view.setPort(port);
		view.setId(id);
		view.setPassword(password);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setView(view);
		// The positive button uses the title as its label.
		builder.setPositiveButton(title, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String address = view.getAddress();
				int port;
				try {
					port = view.getPort();
				} catch (NumberFormatException e) {
					// An unparsable port ends the handler without calling cb; AlertDialog buttons
					// dismiss the dialog after the click anyway, so the entered values are
					// dropped.
					return;
				}
				boolean unityPort = view.isUnityPort();
				boolean dvrns = view.isDvrns();
				String id = view.getUserId();
				String password = view.getPassword();
				
				if (cb != null) {
					cb.onSubmit(address, port, unityPort, dvrns, id, password);
				}
			}
		});
		// Uses a fixed "CANCEL" label and only dismisses the dialog; cb is not told.
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// show() creates and displays the dialog at once, so this must run on the UI thread with a
		// context that can host a window.
		builder.show();
	}
}
