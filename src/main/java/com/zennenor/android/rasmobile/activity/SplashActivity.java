/*
 * Shows a splash screen, asks for each missing runtime permission one at a time, then opens
 * SiteListActivity with a start type taken from the launching intent. onCreate builds the layout,
 * checkPermissions fills pendingPermissions, and showPermissionDialogs takes one entry per round,
 * resumed by onRequestPermissionsResult after each system prompt. When the list is empty it runs
 * launchNext, which imports the intent, waits on a worker thread if a custom splash is shown, and
 * starts the next screen. The static instance and settings are set in onCreate before the launch
 * thread reads them.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.OemBranding.SplashConfig;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.util.IntentImporter;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	private static final String			TAG						= SplashActivity.class.getSimpleName();

	/**
	 * Set in onCreate and used by the launch thread as the context of the next screen's intent.
	 */
	protected static SplashActivity		instance				= null;
	protected static SplashConfig		settings				= null;
	private List<Permission>			pendingPermissions			= new ArrayList<Permission>();

	@Override
	public void onBackPressed() {
		// back is ignored while the splash screen is shown
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Closes any activities left on the app's stack so the splash starts a fresh task flow.
		BaseActivity.ActivityStack.finishAll();
		instance = this;
		// Must be set before createContentLayout and launchNext, which both read it.
		settings = SplashConfig.createSplashConfig();

		setRequestedOrientation(settings.screenMode);

		RelativeLayout contentLayout = createContentLayout();
		setContentView(contentLayout);

		// Called on the UI thread here, so both runnables run at once and in this order: the
		// pending list is filled before the first dialog round reads it.
		runOnUiThread(checkPermissions);
		runOnUiThread(showPermissionDialogs);
	}

	/**
	 * With a custom splash, draws the background colour, an optional centred image and an optional
	 * URL text at the bottom; otherwise the layout is transparent.
	 */
	private RelativeLayout createContentLayout() {
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout contentLayout = new RelativeLayout(this);
		contentLayout.setLayoutParams(contentLayoutParams);
		if(settings.hasCustomSplash) {
			contentLayout.setBackgroundColor(settings.backgroundColor);

			// A resource id of zero or less means no image.
			if(settings.splashImage > 0) {
				ImageView splashImage = new ImageView(this);
				splashImage.setImageResource(settings.splashImage);
				RelativeLayout.LayoutParams splashImageParams = new RelativeLayout.LayoutParams(settings.splashWidth, settings.splashHeight);
				splashImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				contentLayout.addView(splashImage, splashImageParams);
			}

			if(settings.useWebSplash) {
				TextView appUrlText = new TextView(this);
				appUrlText.setText(settings.splashUrlRes);
				appUrlText.setTextColor(settings.textColor);
				appUrlText.setTypeface(FontStyles.getTypeface(0));
				appUrlText.setBackgroundColor(Color.TRANSPARENT);
				DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// Bottom margin of 10 density units, so at density 2.0 the text sits 20 pixels
				// above the edge.
				params.setMargins(0, 0, 0, (int) (metrics.density * 10));
				contentLayout.addView(appUrlText, params);
			}

		} else {
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		return contentLayout;
	}


	/**
	 * Always true, so the wait loop in launchNext ends as soon as its time counter reaches 3000.
	 */
	private static boolean isWaitOver() {
		return true;
	}

	private Runnable launchNext = new Runnable() {
		@Override
		public void run() {
			final Intent intent = SplashActivity.this.getIntent();

			// Imports setup data from the intent; a non-empty path means a setup file was handed
			// in.
			final String setupPath = IntentImporter.importIntentData(SplashActivity.this, intent);
			final boolean isDialSiteStart = IntentImporter.isTemporalSiteUri(intent);

			// Clears the URI on the activity's own intent after import; the extras read on the
			// next line are kept.
			SplashActivity.this.getIntent().setData(null);
			final Bundle bundleSaved = intent.getExtras();

			// Start type: 1 for an imported setup path that is not a temporal-site URI, 2 for a
			// temporal-site URI, 0 otherwise. An empty path with a plain launch gives 0.
			int _startTpye = 0;

			if(setupPath.length() > 0 && !isDialSiteStart) {
				_startTpye = 1;
			}else if(isDialSiteStart) {
				_startTpye = 2;
			}

			final int startType = _startTpye;

			new Thread() {
				@Override
				public void run() {
					try {
						if(settings.hasCustomSplash) {
							boolean waitComplete = false;
							// With isWaitOver true, the loop runs for i = 0, 100, up to 2900,
							// giving 30 sleeps of 100 ms, about three seconds.
							for (int i = 0; i < 3000 || !waitComplete; i+= 100) {
								Thread.yield();
								Thread.sleep(100);
								waitComplete = isWaitOver();
							}
						}
					} catch ( Exception err ) {
						// an interrupted wait still launches the next screen
					}
					finally {
						// In finally, so the next screen opens even if the sleep is interrupted.
						final Intent myIntent = new Intent(SplashActivity.instance, SiteListActivity.class);
						myIntent.setAction(Intent.ACTION_MAIN);
						myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						myIntent.putExtra("START_TYPE",startType);

						switch (startType) {
							case 1:	{
								myIntent.putExtra("EXPORT_SETUP_PATH",setupPath);

								startActivity(myIntent);

								SplashActivity.this.finish();

								break;
							}
							case 2:	{
								// Routes other than REGISTER scan the site first, off the UI
								// thread; the REGISTER route opens the next screen directly.
								if (TemporalSiteInfo.getInstance().getRoute() != TemporalSiteInfo.SiteType.REGISTER) {

									(new AsyncTask<String, Void, Boolean>() {
										@Override
										protected Boolean doInBackground(String... params) {
											return TemporalSiteInfo.getInstance().scanSite();
										}

										@Override
										protected void onPostExecute(Boolean result) {
											super.onPostExecute(result);
											// A failed scan falls back to start type 0, a plain
											// start.
											if(!result) {
												myIntent.putExtra("START_TYPE",0);
											}
											startActivity(myIntent);
											SplashActivity.this.finish();
										}
									}).execute();

								}else{
									startActivity(myIntent);
									SplashActivity.this.finish();
								}

								break;
							}
							default: {
								// Only a plain start forwards the original extras to the next
								// screen.
								if (bundleSaved!=null) {
									myIntent.putExtras(bundleSaved);
								}

								startActivity(myIntent);

								SplashActivity.this.finish();
							}
						}
					}
				}
			}.start();
		}
	};

	private Runnable checkPermissions = new Runnable(){
		@Override
		public void run() {

			// Collects every permission not yet granted, in enum order, which is the order the
			// prompts appear.
			for (Permission permission : Permission.values()){
				if(ContextCompat.checkSelfPermission(SplashActivity.this,permission.permission())!=
						PackageManager.PERMISSION_GRANTED){
					pendingPermissions.add(permission);
				}
			}
		}
	};

	/**
	 * Handles the head of the pending list on each round. An entry already granted goes straight
	 * to the next round; otherwise the chain pauses until onRequestPermissionsResult posts this
	 * runnable again. An empty list starts launchNext.
	 */
	private Runnable showPermissionDialogs = new Runnable(){
		@Override
		public void run() {
			if (!pendingPermissions.isEmpty()){
				Permission permission = pendingPermissions.get(0);
				if(permission != null){
					pendingPermissions.remove(0);
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
					builder.setMessage(permission.stringId());
					builder.setPositiveButton(R.string.RS_OK,null);
					if (requestPermission(permission.permission(),permission.requestCode(),builder.create())){
						runOnUiThread(showPermissionDialogs);
					}
				}
			} else {
				runOnUiThread(launchNext);
			}
		}


	};

	/**
	 * Returns true only when the permission is already granted. Otherwise it shows the explanation
	 * dialog and requests on dismissal, or requests directly when no explanation is needed, and
	 * returns false.
	 */
	boolean requestPermission(final String permisson, final int code, AlertDialog dialog) {
		if (ContextCompat.checkSelfPermission(this, permisson)
				== PackageManager.PERMISSION_GRANTED){
			Log.i(TAG, "checkSelfPermission Permission granted");
			return true;
		}else if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,permisson)){
			Log.i(TAG,"ActivityCompat.shouldShowRequestPermissionRationale");
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					ActivityCompat.requestPermissions(SplashActivity.this,new String[]{permisson},code);
				}
			});
			dialog.show();
		}else{
			ActivityCompat.requestPermissions(SplashActivity.this,new String[]{permisson},code);
			Log.i(TAG,"requestPermission");
		}
		return false;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode,permissions, grantResults);
		Log.i(TAG,"onRequestPermissionsResult");

		// Only this class's request codes resume the chain; granted, denied or empty results all
		// move on to the next permission.
		if (requestCode == Permission.WRITE_EXTERNAL_STORAGE.requestCode()
				|| requestCode == Permission.RECORD_AUDIO.requestCode()){
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
				Log.i(TAG,"onRequestPermissionsResult granted");
			}else if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_DENIED){
				Log.i(TAG,"onRequestPermissionsResult denied");
			}
			runOnUiThread(showPermissionDialogs);
		}
	}

	/**
	 * Each entry pairs a platform permission with a distinct request code and the message shown
	 * before asking again.
	 */
	enum Permission {
		RECORD_AUDIO(android.Manifest.permission.RECORD_AUDIO,
				100,R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG),
		WRITE_EXTERNAL_STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				101, R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);

		private String _permission;
		private int _requestCode;
		private	int _stringId;

		Permission(String permission, int requestCode,int stringId){
			_permission = permission;
			_requestCode = requestCode;
			_stringId = stringId;
		}

		public String permission(){
			return _permission;
		}

		public int requestCode(){
			return _requestCode;
		}

		public int stringId(){
			return _stringId;
		}
	};
}
