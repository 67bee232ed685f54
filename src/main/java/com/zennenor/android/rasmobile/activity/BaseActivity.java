package com.zennenor.android.rasmobile.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.lock.LockStateListener;
import com.zennenor.android.rasmobile.activity.password.PasswordLockUnlockActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.util.CodePageUtil;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends Activity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	
	private static final boolean useActionBar = DeviceUtil.isHoneycombSupported();	// android 3.x API
	private static final boolean usePermanentMenuKey = DeviceUtil.isIceCreamSandwichDevice();	// Android 4.x 이상에서만
	
	/**
	 * Static and shared by every activity. It is set by the onStop that leaves the app in
	 * background and consumed by the first onResume afterwards.
	 */
	private static boolean wasInBackground = false;
	// Device reboot 후에 수행...
	private static boolean requireUnlock = true;
	
	private ViewGroup contentContainer = null;
	private LinearLayout rootLayout = null;
	private boolean releaseOnDestroy = true;
	private LockStateListener lockStateListener = null;
	private ResumeCallback resumeCallback = null;
	
	public interface ResumeCallback {
		public void onResumed();
	}
	
	protected void setResumeCallback(ResumeCallback cb) {
		this.resumeCallback = cb;
	}
	
	public void setLockStateListener(LockStateListener l) {
		lockStateListener = l;
	}
	
	protected ViewGroup getContentContainer() {
		return contentContainer;
	}

    /**
     * Registry of live activities: push in onCreate, remove in onDestroy. finishAll finishes the
     * unfinished ones and empties the list.
     */
    public static class ActivityStack {
    	private static ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

    	public static void push(BaseActivity activity) {
    		synchronized (activities) {
				activities.add(activity);
			}
    	}

		public static synchronized void finishAll() {
			synchronized (activities) {
				for (BaseActivity activity : activities) {
					if (activity != null) {
						if (!activity.isFinishing()) {
							activity.finish();
						}
					}
				}
				activities.clear();
			}
		}

		public static void remove(BaseActivity activity) {
			synchronized (activities) {
				activities.remove(activity);
			}
		}
		
		/**
		 * Counts as foreground only if a running process with the package name has
		 * IMPORTANCE_FOREGROUND. A null process list counts as background.
		 */
		public static boolean isAppInForeground(Context context) {
		    final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		    if (runningAppProcesses != null) {
		        final String packageName = context.getPackageName();
		        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
		            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
		                return true;
		            }
		        }
		    }
		    return false;
		}	
	}
	
	/**
	 * Activity 에 대해서 screen lock 을 suspend 하기 위한 용도에서 사용된다.<br>
	 * 
	 * 기본적으로 lock 은 활성화 시킨다.
	 * 
	 * @return lock 을 활성화 시키려면 <code>true</code>. 그렇지 않으면 <code>false</code>.
	 * 
	 */
	public boolean allowLock() {
		return true;
	}
	
	/**
	 * 권한 허용이 필요한 부분에 대해서, 해당 권한이 부여 되었는지 체크한다. 권한이 부여되지 않았다면,
	 * 권한 재요청을 할지 결정하기 위해, 사용자의 이전 거절 내역을 참조한다.
	 * - 이전에 거절한 내역이 있는 경우, 해당 권한이 필요한 이유를 설명하는 창을 표시하고 사용자가 거절했었지만
	 * 다시 한 번 권한 사용을 요청한다.
	 * - 이전에 거절한 내역이 없는 경우, 권한 요청 창을 표시하고 권한 부여를 요청한다.
	 * 
	 * @param permission
	 * @param requestCode
	 * @param requestDialog 이전에 권한을 사용자가 거절 했었지만 다시 한 번 권한을 요청해야하는 이유를 사용자에게 설명하기 위한 dialog
	 * @return	이미 권한이 부여가 되어있는 경우 true, 그렇지 않은 경우 false
	 */
	boolean checkOrRequestPermission(final String permission, final int requestCode, AlertDialog requestDialog) {
		// Returns false whether the rationale dialog is shown or the system request is sent.
		// requestDialog must be non-null when a rationale is due.
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "checkSelfPermission Permission granted");
			return true;
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				Log.i(TAG, "ActivityCompat.shouldShowRequestPermissionRationale");
				// Closing the rationale asks once more, so the result handler gets its answer.
				requestDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
					}
				});
				requestDialog.show();
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{permission}, requestCode);
				Log.i(TAG, "requestPermission");
			}
			return false;
		}
	}

	/**
	 * 전체화면 전환을 제어한다.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setFullscreen(boolean enable) {
		// 전체화면에서는 notification bar 와 ActionBar 를 숨긴다.
		if (enable) {
			// true shows the status bar and action bar, forcing non-fullscreen; false hides both.
			// Without an action bar, the container is hidden instead and must already exist.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		if (useActionBar) {
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				if (enable) {
					actionBar.show();
				} else {
					actionBar.hide();
				}
			}
		} else {
			contentContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Container 생성
	 */	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean initContainer() {
		// Builds the container only once. It returns false when one exists or when the action bar
		// is missing, in which case the container stays unattached.
		if (contentContainer != null) {
			return false;
		}
		
		// 개별 activity 나 fragment 때 사용되는 background, resource 에 대한 기본 정의
		int backgroundResId = getBackgroundResId();
		
		contentContainer = createContainer();
		if (contentContainer == null) {
			contentContainer = new LinearLayout(this);
			contentContainer.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// 생성된 layout 을 base 에서 추가한다.
		if (useActionBar) {
			final ActionBar actionBar = getActionBar();
			if (actionBar == null) {
				return false;
			}
			
			// 0 keeps the theme's own action bar background.
			if (backgroundResId != 0) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(backgroundResId));
			}
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(contentContainer, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		} else {
			contentContainer.setBackgroundColor(Color.BLACK);
			// FIXME (revision) : 이자식이 backgound color 로 덮어 씌우는 것 같은데...?
			contentContainer.setBackgroundResource(backgroundResId);
			rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		return true;
	}
	
	/**
	 * 하위 클래스에서 구현해야 한다.
	 * 
	 * @return ActionBar 에 사용될 기본 resource (SDK 3.x 이상) 를 반환한다.
	 * 
	 *  - <code>0</code> 은 사용 theme 변환을 피한다.
	 */
	protected abstract int getBackgroundResId();
	
	/**
	 *  - 하위 클래스에서 구현해야 한다.
	 *  - Activity 에서 사용하는 content view 를 작성하기 위한 container 를 반환한다.
	 *  - <code>null</code> 을 반환하면 투명 배경의 LinearLayout 이 container 로 사용된다.
	 */
	protected abstract ViewGroup createContainer();
	
	
	// TODO : legacy
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void refreshOptionsMenu() {
			
		if (useActionBar) {
			super.invalidateOptionsMenu();
		}
	}

	/**
	 * True while the action bar is shown; setFullscreen(false) hides it.
	 */
	protected boolean hasActionBar() {
		return useActionBar && getActionBar() != null && getActionBar().isShowing();
	}

	protected boolean hasMenuKey() {
		// Android 4.x and later ask the device. Earlier, only the Honeycomb series is treated as
		// having no menu key.
		if (usePermanentMenuKey) {
			return ViewConfiguration.get(this).hasPermanentMenuKey();
		} else {
			return !DeviceUtil.isHoneycombSeries();
		}
	}
	
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static int getDarkTheme() {
		return DeviceUtil.isLollipopOrLater() ? android.R.style.Theme_Material : android.R.style.Theme_Holo;
	}
	
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static int getLightTheme() {
		return DeviceUtil.isLollipopOrLater() ? android.R.style.Theme_Material_Light : android.R.style.Theme_Holo_Light;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static int resolveTheme(int backgroundResId) {
		int theme = 0;
		
		if (OemFeatures.isOtherOem()) {
			// OEM branding 에서의 activity 에 대한 style 조정: 타이틀화면은 어두운 theme, 그 외는 밝은 theme 을 사용한다.
			switch (backgroundResId) {
			case R.drawable.common_title_screen:
				theme = getDarkTheme();
				break;

			default:
				theme = getLightTheme();
				break;
			}
		} else if (OemFeatures.isDefaultBrand()) {
			switch (backgroundResId) {
			case R.drawable.deprecated:
				theme = android.R.style.Theme_Translucent_NoTitleBar;
				break;
			}
		}
		
		return theme;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (!OemFeatures.isAlwaysEnabled()) {
			return;
		}
		
		switch (requestCode) {
			// 20480 is the request code used by onResume. Only result code 5 clears requireUnlock
			// and reports onUnlocked. Any other result leaves the lock required for the next
			// resume.
			case 20480:
				if (resultCode == 5) {
					// 기기 재부팅 후의 최초 권한은 무조건 필요하다.
					requireUnlock = false;
					
					// 암호 Unlock 되었다.~!!!
					if (null != lockStateListener) {
						lockStateListener.onUnlocked();
					}			
				}
				break;
		}
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	ActivityStack.push(this);
    	
    	if (useActionBar) {
    		// Must run before any content view is set for the theme to apply. A theme of 0 keeps
    		// the manifest theme.
    		int theme = resolveTheme(getBackgroundResId());
    		if (theme != 0) {
    			setTheme(theme);
    		}
    	} else {
    		// Must precede any setContentView, or the framework throws.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);	// 이걸 먼저해야 한다.
    		
    		rootLayout = new LinearLayout(this);
    		rootLayout.setOrientation(LinearLayout.VERTICAL);
    		rootLayout.setPadding(0, 0, 0, 0);
    		rootLayout.setBackgroundColor(Color.BLACK);	// FIXME : theme color 
    		rootLayout.setClickable(false);
    		rootLayout.setFocusable(false);
    		rootLayout.setFocusableInTouchMode(false);
    		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    		// Calls super because the overridden setContentView would try to add rootLayout to
    		// itself.
    		super.setContentView(rootLayout);
    		
    		initContainer();
    	}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStack.remove(this);
		
		// Set this to false to keep DialogManager's dialogs through this activity's destroy.
		if (releaseOnDestroy) {
			DialogManager.getInstance().release();
		}
	}
	
	public void setReleaseOnDestroy(boolean releaseOnDestroy) {
		this.releaseOnDestroy = releaseOnDestroy;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 시스템 설정 language 에서 codepage 를 판정하여 이를 command 처리 module 에 default 로 설정한다.
		CodePage cp = CodePageUtil.codePageFor(CodePageUtil.currentLanguage(), CodePageUtil.currentCountry());
		// The code page is stored only when it changed, but it is applied to RCore on every
		// resume.
		if (AppSettings.getInstance().getCodePage() != cp.toCodePage()) {
			// 언어가 변경된 경우 설정값을 갱신한다.
			AppSettings.getInstance().setCodePage(cp.toCodePage(), true);
		}
		RCore.getInstance().setDefaultCharSet(cp);
		
		// Resume this activity coming from background status.
		if (wasInBackground) {
			wasInBackground = false;
			if (DeviceUtil.isMarshmallowOrLater()) {
				// TODO : service 에서 수행하는 것으로 수정이 필요하다.
				handleAppForeground();
			}
			if (!AppSettings.getInstance().isUsePasswordLock()) {
				if (this.resumeCallback != null) {
					this.resumeCallback.onResumed();
				}
			}
		}
		
		// The lock screen starts only if every check passes: the feature is on, unlock is still
		// required, password lock is on, the app is foreground, allowLock is true, and no lock
		// screen is already showing. Its result arrives in onActivityResult with code 20480.
		boolean locked = false;
		if (OemFeatures.isAlwaysEnabled()) {
			if (requireUnlock) {
				if (AppSettings.getInstance().isUsePasswordLock()) {
					if (ActivityStack.isAppInForeground(BaseActivity.this)) {
						PasswordLockUnlockActivity.refreshLockState();
						if (allowLock() && !PasswordLockUnlockActivity.isLockScreenShown()) {
							Intent intent = new Intent(this, PasswordLockUnlockActivity.class);
							intent.putExtra("LOCK_MODE", 3);
							startActivityForResult(intent, 20480);
							locked = true;
						}
					}
				}
			}
		}
		
		// Called on every resume: onLocked if this resume started the lock screen, otherwise
		// onNotLocked.
		if (null != lockStateListener) {
			if (locked) {
				lockStateListener.onLocked();
			} else {
				lockStateListener.onNotLocked();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// True only when no process of this package is foreground after this stop. Switching
		// between this app's own activities leaves it false, so no lock is required.
		wasInBackground = !ActivityStack.isAppInForeground(BaseActivity.this);
		
		if (OemFeatures.isAlwaysEnabled()) {
			// 기본값을 설치시 true 로 두어야 하경 @_@!
			requireUnlock = wasInBackground;
		}
		
		if (wasInBackground) {
			if (DeviceUtil.isMarshmallowOrLater()) {
				// TODO : service 에서 수행하는 것으로 수정이 필요하다.
				handleAppBackground();
			}
		}
	}
	
	@Override
	public void setContentView(View view) {
		// With an action bar, view becomes the whole content and the container goes into the
		// action bar. Otherwise each call appends another child below the container.
		if (useActionBar) {
			super.setContentView(view);
			initContainer();
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			rootLayout.addView(view, params);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected void handleAppForeground() {
		Log.d(TAG, "onAppForeground");

		// Both hooks check the state first, so repeated calls do nothing.
		if (!RCore.getInstance().isFenClientManagerStarted()) {
			RCore.getInstance().startFenClientManager();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected void handleAppBackground() {
		Log.d(TAG, "onAppBackground");
		
		if (RCore.getInstance().isFenClientManagerStarted()) {
			RCore.getInstance().cleanupFenClientManager();
		}
	}

}
