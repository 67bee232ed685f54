/*
 * Hosts the main screen that lists registered sites under a title bar and a sort header, and
 * routes taps, menus and dialogs to the watch, search, site-edit, delete, settings and push
 * activities through startActivityForResult. onCreate loads the shared SiteManager and
 * SiteGroupManager, queues startup tasks, builds the layout and turns the intent extras into one
 * pendingAction, which runs only when the lock listener reports onNotLocked. Each onActivityResult
 * reloads both managers from storage and refreshes the adapter and registered count, and onDestroy
 * saves them back. loadSetupFile reads a stored setup file, parses it with SiteListCodec and asks
 * whether to merge or replace the current list. The suppressRefresh flag and the NoticeState
 * object are state shared by the sort callbacks, item actions, lock callbacks and resume handling.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.ImportChoiceDialog;
import com.zennenor.android.rasmobile.activity.lock.LockStateListener;
import com.zennenor.android.rasmobile.activity.site.SiteHeaderView;
import com.zennenor.android.rasmobile.activity.site.SiteListAdapter;
import com.zennenor.android.rasmobile.activity.site.TitleBarView;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.CopyrightView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.PushSourceCache;
import com.zennenor.android.rasmobile.data.SiteComparator;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteListCodec;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
* Describes a SiteListActivity
*/
public class SiteListActivity extends MessageBaseActivity
{
	// Log tag
	private static String logTag = SiteListActivity.class.getSimpleName();	
	
	// Static instance
	private static SiteListActivity instance = null;
	/**
	 * Title bar created in createContainer. Its push indicator is set from the PushSourceCache
	 * count in onStart and onResume, and in buildLayout only on legacy OEM builds. The push
	 * message turns it on.
	 */
	private TitleBarView pushHeader = null;
	/**
	 * Sort and filter header built in buildLayout. refreshRegisteredCount is called on it after
	 * the list is reloaded, imported, started or resumed.
	 */
	private SiteHeaderView siteFilterView = null;
	/**
	 * Adapter built in buildLayout with the FAVORITE key. It is null until then, which the sort
	 * callbacks check before use.
	 */
	private SiteListAdapter siteAdapter = null;
	/**
	 * Toggle that starts true and is handed to the adapter constructor. onSortByFavoriteSelected
	 * flips it and picks the sort key from its old value. onSortByNameSelected and item action
	 * 11211416 reset it to false.
	 */
	private boolean suppressRefresh = true;
	
	/**
	 * One-shot action chosen in onCreate from the intent extras. The lock listener's onNotLocked
	 * runs it once and then clears it, so a later onNotLocked does nothing.
	 */
	private Runnable pendingAction = null;
	/**
	 * FIFO queue filled once by buildStartupTasks. runNextStartupTask pops and runs the head, and
	 * the warning dialog's Continue and Do not show again buttons pull the next task.
	 */
	private List<Runnable> startupTasks = null;
	/**
	 * Held per instance. It is read by showNoticeIfNeeded and written by the lock callbacks, the
	 * resume callback and onActivityResult.
	 */
	private NoticeState noticeState = new NoticeState();
	
	/**
	 * Tracks whether the screen is locked (active) and whether the notice image was already
	 * launched. Repeated calls from onResume and onNotLocked therefore launch it only once until
	 * noticeShown is cleared again.
	 */
	private class NoticeState
	{
		/**
		 * Set true by onLocked and false by onUnlocked. While it is true, the notice is held back.
		 */
		boolean active = false;
		/**
		 * Cleared by the resume callback. On builds where isKtAfterDate holds, onActivityResult
		 * also reassigns it from whether the returning request code is 15880112.
		 */
		boolean noticeShown = false;
		
		/**
		 * Returns true only when it launched NoticeImageActivity. The launch needs three things:
		 * AppSettings asks for the notice, there has been no launch since the last reset, and the
		 * screen is not locked.
		 */
		public boolean showNoticeIfNeeded()
		{
			boolean shown = false;
			
			// If the notice image is not yet shown and the screen is not locked, we can show the notice image 
			if (AppSettings.getInstance().isNoticeNeeded() && !noticeShown && !active)
			{
				// Marked before the activity starts, so a second call arriving from the other of
				// onResume and onNotLocked cannot launch the notice twice.
				this.noticeShown = true;
				
				Intent intent = new Intent(SiteListActivity.this, NoticeImageActivity.class);
				startActivityForResult(intent, 15880112);
				
				shown = true;
			}
			
			return shown;
		}
	};
	
	// Header listener
	private TitleBarView.ActionListener headerListener = new TitleBarView.ActionListener()
	{
		@Override
		public void onPushMessageClicked()
		{
			// Start push message activity
			Intent intent = new Intent(SiteListActivity.this, PushMessageActivity.class);
			// The two-factor button below also uses request code 7. Neither 7 nor the other header
			// codes is 5 or 6, so onActivityResult refreshes the list with true after these
			// returns.
			startActivityForResult(intent, 7);
		}

		@Override
		public void onSettingsClicked()
		{
			// Start settings activity
			Intent intent = new Intent(SiteListActivity.this, SettingsActivity.class);
			// Returning from settings goes through onActivityResult, which reloads the site and
			// group managers from storage before refreshing.
			startActivityForResult(intent, 4);
		}

		@Override
		public void onCopyrightClicked()
		{
			// Show copyright dialog
			CopyrightView copyright = new CopyrightView(SiteListActivity.this);
			AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
			builder.setTitle(getString(R.string.RS_COPYRIGHT));
			builder.setView(copyright);
			builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() 
			{ 
				@Override
				public void onClick(DialogInterface dialog, int which) 
		        {
		        	dialog.dismiss();
		        }
			});

			// Show the dialog
			AlertDialog dialog = builder.create();
			
			dialog.show();
		}

		@Override
		public void onMenuClicked()
		{
			// The menu is built through a DialogManager factory, so the AlertDialog is only
			// created when the manager calls create.
			DialogManager.getInstance().show(new DialogManager.DialogFactory()
			{
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public Dialog create()
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
					
					// Set title
					builder.setTitle(getString(R.string.RS_MENU));
					
					// Index 0 opens the add-site flow and any other index opens
					// DeleteSiteActivity, so the order of this array fixes what each row does.
					final String[] items = new String[] { getString(R.string.RS_ADD), getString(R.string.RS_DELETE) };
					
					builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							// The chosen label is echoed in a short toast before the action
							// starts.
							Toast.makeText(SiteListActivity.this, items[which], Toast.LENGTH_SHORT).show();
							
							if (which == 0)
							{
								// Show add site menu
								showAddSiteMenu();
							}
							else
							{
								Intent intent = new Intent(SiteListActivity.this, DeleteSiteActivity.class);
								startActivityForResult(intent, 3);
							}
							
							dialog.dismiss();
						}
					});
					
					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener()
					{ 
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					
					// AlertDialog.Builder.setOnDismissListener exists only from API 17, hence this
					// version check and the TargetApi annotation on create.
					if (DeviceUtil.isJellyBeanMr1OrLater())
					{
						builder.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{									
								}
							});
					}
					
					// Show the dialog
					return builder.create();
				}
			});
		}

		@Override
		public void onTwoFactorAuthClicked()
		{
			// Start 2nd auth activity
			Intent intent = new Intent(SiteListActivity.this, TwoFactorAuthenticationActivity.class);
			// Same request code 7 as the push message button, so onActivityResult treats both
			// returns alike.
			startActivityForResult(intent, 7);
		}
	};
	
	// Sort header listener
	private SiteHeaderView.OnHeaderListener filterListener = new SiteHeaderView.OnHeaderListener()
	{
		// Both sort callbacks pass the favorite filter flag through unchanged and differ only in
		// the key and the suppressRefresh update.
		@Override
		public void onSortByNameSelected(final boolean showFavoriteSites)
		{
			// Arrange site by name
			if (siteAdapter != null)
			{
				// Resetting the toggle here makes the next favorite tap sort by FAVORITE. Example:
				// the toggle starts true, a name tap sets it false, then a favorite tap sorts by
				// FAVORITE and sets it true.
				suppressRefresh = false;
				siteAdapter.reloadFiltered(SiteComparator.SortKey.NAME, showFavoriteSites);
			}
		}
		
		@Override
		public void onSortByFavoriteSelected(final boolean showFavoriteSites)
		{
			// Toggle between arranging by favorite and by name
			if (siteAdapter != null)
			{
				// Flips suppressRefresh and sorts by its old value: false gives FAVORITE and sets
				// true, true gives NAME and sets false. From the initial true, the first favorite
				// tap on a fresh screen therefore sorts by name.
				if (!suppressRefresh)
				{
					suppressRefresh = true;
					siteAdapter.reloadFiltered(SiteComparator.SortKey.FAVORITE, showFavoriteSites);
				}
				else
				{
					suppressRefresh = false;
					siteAdapter.reloadFiltered(SiteComparator.SortKey.NAME, showFavoriteSites);
				}
			}
		}
	};
	
    // Site item listener
	private SiteListAdapter.OnItemActionListener siteItemListener = new SiteListAdapter.OnItemActionListener() 
	{
		@Override
		public void onItemAction(int actionCode, Bundle args) 
		{
			// Maps the adapter's action codes to activities: 11211511 opens watch with request 5,
			// 11211512 opens search with request 6, and 11211514 opens site info with request 2.
			// Each copies the site key from args into a new bundle.
			switch (actionCode) 
			{
			case 11211511:
				{
					Bundle bundle = new Bundle();
					bundle.putString("SITE_INFO_SITEKEY", args.getString("SITE_INFO_SITEKEY"));
					bundle.putString("HOST_INFO_TYPE", args.getString("HOST_INFO_TYPE"));				
					Intent intent = new Intent(SiteListActivity.this, WatchActivity.class);
					intent.putExtras(bundle);
					// Request code 5 is one of the two codes onActivityResult exempts from the
					// full refresh, so it calls refreshAll(false) on return.
					startActivityForResult(intent, 5);
				}
				break;
			case 11211512:
				{
					Bundle bundle = new Bundle();
					bundle.putString("SITE_INFO_SITEKEY", args.getString("SITE_INFO_SITEKEY"));
					bundle.putString("HOST_INFO_TYPE", args.getString("HOST_INFO_TYPE"));
					Intent intent = new Intent(SiteListActivity.this, SearchActivity.class);
					intent.putExtras(bundle);
					// Request code 6, like 5, makes onActivityResult pass false to refreshAll.
					startActivityForResult(intent, 6);
				}
				break;
			case 11211514:
			{
				Bundle bundle = new Bundle();
				// SITE_INFO_TYPE is 1 when an existing item is opened here, 0 when adding in
				// showAddSiteMenu, and 2 on the register route in onCreate.
				bundle.putInt("SITE_INFO_TYPE", 1);
				bundle.putString("SITE_INFO_SITEKEY", args.getString("SITE_INFO_SITEKEY"));

				Intent intent;
				// Under isKtOrMultiCameraWatch, only DEVICE items open SiteInfoActivity and any
				// other host type opens SiteGroupInfoActivity. HOST_INFO_TYPE must be present in
				// args here because equalsIgnoreCase is called on it.
				if (OemChecks.isKtOrMultiCameraWatch()) 
				{
					if (args.getString("HOST_INFO_TYPE").equalsIgnoreCase(ListItem.ItemType.DEVICE.name()))
						intent = new Intent(SiteListActivity.this, SiteInfoActivity.class); 
					else
						intent = new Intent(SiteListActivity.this, SiteGroupInfoActivity.class);
				}
				else
					intent = new Intent(SiteListActivity.this, SiteInfoActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
			break;
			// 11211416 takes no action in the switch; it only clears suppressRefresh below.
			case 11211416:
			default:
				break;
			}

			// Clearing the toggle makes the next favorite header tap sort by FAVORITE instead of
			// NAME.
			if (actionCode == 11211416)
			{
				// Allow list re-arrangement
				suppressRefresh = false;
			}
			
		}
	};

	/**
	 * Show warning dialog
	 * 
	 */
	private void showWarningDialog(String title, String message, boolean showWarning)
	{
		// Initialize alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Builds the dialog by hand as a vertical LinearLayout of the message and the Continue, Do
		// not show again and Exit buttons, wrapped in a ScrollView so long text stays reachable.
		// showWarning selects which AppSettings flag Do not show again clears.
		final LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 6dp left margin indents the message text inside the dialog.
		textLayout.setMargins(DisplayUtil.dpToPixels2(6.0F), 0, 0, 0);
								
		// Create dialog items
		LinearLayout tLayout = new LinearLayout(this);
		TextView policyWarning = new TextView(this);
		policyWarning.setText(message);
		policyWarning.setLayoutParams(textLayout);

		final LinearLayout.LayoutParams continueLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
		continueLayout.setMargins(0, DisplayUtil.dpToPixels2(6.0F), 0, 0);
						
		Button continueButton = new Button(this);
		continueButton.setText(getString(R.string.RS_CONTINUE));
		continueButton.setLayoutParams(continueLayout);

		final LinearLayout.LayoutParams showLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
						
		Button doNotShowButton = new Button(this);
		doNotShowButton.setText(getString(R.string.RS_DO_NOT_SHOW_AGAIN));
		doNotShowButton.setLayoutParams(showLayout);

		final LinearLayout.LayoutParams exitLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Exit gets a 12dp top margin, larger than the 6dp above Continue, which sets it apart
		// from the two buttons that continue startup.
		exitLayout.setMargins(0, DisplayUtil.dpToPixels2(12.0F), 0, 0);
						
		Button exitButton = new Button(this);
		exitButton.setText(getString(R.string.RS_EXIT));
		exitButton.setLayoutParams(exitLayout);
		
		tLayout.addView(policyWarning);
		tLayout.addView(continueButton);
		tLayout.addView(doNotShowButton);
		tLayout.addView(exitButton);
		tLayout.setOrientation(LinearLayout.VERTICAL);
						
		ScrollView s = new ScrollView(this);
		s.addView(tLayout);
		s.setHorizontalScrollBarEnabled(false);
		
		builder.setView(s);
		
		// The dialog is not cancelable, and below it is not cancelled by outside touches either.
		// The user must pick one of the three buttons, either to advance the startup queue or to
		// leave.
		builder.setCancelable(false);
						
		final AlertDialog dialog = builder.create();

		// 'Continue' button click listener
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Dismiss dialog
				dialog.dismiss();

				// Continuing hands control back to the startup queue, so the next task runs only
				// after this dialog has closed.
				runNextStartupTask();
			}			
		});
				
		// 'Do not show again' click listener
		doNotShowButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Dismiss dialog
				dialog.dismiss();

				// Remove flag to show the warning at startup
				if (showWarning)
				{
					// When showWarning is true, the network warning flag is cleared. When it is
					// false, the disclaimer flag is cleared; that flag is the condition
					// buildStartupTasks checks before queueing this dialog, so later launches skip
					// it.
					AppSettings.getInstance().setNetworkBadWarning(false);
					// Each flag change is saved at once. Apart from the import path, this class
					// saves AppSettings nowhere else.
					AppSettings.getInstance().save(SiteListActivity.this);
				}
				else
				{
					AppSettings.getInstance().setDisclaimerAccepted(false);
					AppSettings.getInstance().save(SiteListActivity.this);
				}
				
				runNextStartupTask();
			}
		});
				
		// 'Exit' button click listener
		exitButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Dismiss dialog
				dialog.dismiss();

				// Back to previous screen
				onBackPressed();
			}			
		});

		dialog.setTitle(title);
	
		dialog.setCanceledOnTouchOutside(false);
		
		// Show dialog
		dialog.show();
	}
	

	/**
	 * Return if this activity is running or not. 
	 * 
	 */
	public static boolean isRunning()
	{
		// instance is set in onCreate and cleared in onDestroy, so this reports whether an
		// instance exists between those two calls.
		return instance != null;
	}

	/**
	 * Builds the queue once per instance; the null check stops a second call from adding the tasks
	 * again. The order is fixed: the data usage dialog first, then the empty-list hint. The
	 * dialog's buttons are what advance to the hint.
	 */
	private void buildStartupTasks()
	{
		if (startupTasks == null)
		{
			startupTasks = new ArrayList<Runnable>();

			// Check if we need to show the data usage warning
			if (AppSettings.getInstance().isDisclaimerAccepted() && !OemFeatures.skipsDataUsageWarning())
			{
				// Queued only while isDisclaimerAccepted is true and the OEM does not skip it. The
				// false argument makes the dialog's Do not show again button clear that same flag.
				startupTasks.add(new Runnable()
				{
					@Override
					public void run()
					{
						showWarningDialog(
							getString(R.string.RS_DATA_USAGE_WARNING_TITLE), 
							OemLabels.getDataUsageWarning(), 
							false);
					}	
				});
			}
			
			// Hint how to add a site if there are no sites
			if (SiteManager.getInstance().size() == 0)
			{
				// The hint toast does not call runNextStartupTask, so it ends the chain. Example:
				// with the disclaimer flag set and no sites, the first call shows the dialog,
				// Continue runs the toast, and a third call returns false.
				startupTasks.add(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(
							SiteListActivity.this, 
							getString(R.string.RS_PRESS_MENU_KEY_TO_ADD_A_SITE), 
							Toast.LENGTH_LONG).show();					
					}
				});
			}			
		}
		
	}
	
	// Show the add site menu (device or layout)
	private void showAddSiteMenu()
	{
		// Skips the chooser and opens SiteInfoActivity with SITE_INFO_TYPE 0 unless
		// isKtOrMultiCameraWatch holds and an IP camera site exists. Only in that case can a
		// layout be added.
		if (!OemChecks.isKtOrMultiCameraWatch() || !SiteManager.getInstance().hasIpCameraSite())
		{
			Bundle bundle = new Bundle();
			bundle.putInt("SITE_INFO_TYPE", 0);
			Intent intent = new Intent(SiteListActivity.this, SiteInfoActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			return;
		}
		
		DialogManager.getInstance().show(new DialogManager.DialogFactory()
		{
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
			@Override
			public Dialog create()
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
				
				// Set title
				builder.setTitle(getString(R.string.RS_MENU));
				
				// Index 0 opens SiteInfoActivity and index 1 opens SiteGroupInfoActivity. Both use
				// SITE_INFO_TYPE 0 and request code 1.
				final String[] items = new String[] { getString(R.string.RS_DEVICE), getString(R.string.RS_LAYOUT) };
				
				builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						Toast.makeText(SiteListActivity.this, items[which], Toast.LENGTH_SHORT).show();
						
						Bundle bundle = new Bundle();
						bundle.putInt("SITE_INFO_TYPE", 0);
						Intent intent = new Intent(SiteListActivity.this, 
							(which == 0) ? SiteInfoActivity.class : SiteGroupInfoActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
						
						dialog.dismiss();
					}
				});
				
				builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener()
				{ 
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				
				// Same API 17 guard as in the header menu dialog.
				if (DeviceUtil.isJellyBeanMr1OrLater())
				{
					builder.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{									
							}
						});
				}
				
				// Show the dialog
				return builder.create();
			}
		});
	}
		
	/**
	 * Handle received message
	 *
	 */
	@Override
	public void onAppMessage(int msgId, Bundle args)
	{
		// On the push message, the header indicator is forced on and the list is refreshed with
		// true. Any other id is ignored.
		switch (msgId)
		{
		// Same message id that subscribeMessages subscribes and unsubscribeMessages unsubscribes.
		case 908531225:
			pushHeader.setPushOn(true);
			siteAdapter.refreshAll(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Load setup file
	 *
	 */	
	public void loadSetupFile(String filePath)
	{
		// Reads the whole file into one string, then parses and imports it. openFileInput looks
		// filePath up in the app's private files directory.
		FileInputStream fis = null;
		BufferedReader reader = null;
		String line = "";
		String result = "";
		String errorTitle = "";
		String errorMessage = "";
		
		try
		{
			fis = openFileInput(filePath);
			// The reader wraps the stream's file descriptor, so the finally block closes the
			// reader and the stream separately, each guarded against null.
			reader = new BufferedReader(new FileReader(fis.getFD()));
			
			do
			{
				line = reader.readLine();
				if (line != null)
				{
					// readLine strips line endings, so lines are joined with no separator between
					// them. For example, the lines "{" and "}" become "{}".
					result += line;
				}
			} while (line != null);
		}
		catch (FileNotFoundException ex)
		{
			// A missing file leaves result empty. That case is only logged below, and no dialog is
			// shown.
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		
		// Nothing was loaded
		if (result.length() == 0)
		{
			Log.d(logTag, "loadedString has 0 length"); 
		}
		else
		{
			// Get setup information from input string
			SiteListCodec.SiteListData siteData = null;
			try
			{
				// parseSiteList reports failures with three exception types. Each catch sets the
				// title and message for the alert below and leaves siteData null.
				siteData = SiteListCodec.parseSiteList(result);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				errorTitle = "I/O Failure";
				errorMessage = ex.toString();
			}
			catch (JSONException ex)
			{
				ex.printStackTrace();
				errorTitle = "Parsing failure";
				errorMessage = ex.toString();
			}
			catch (SiteListCodec.UnsupportedVersionException ex)
			{
			    ex.printStackTrace();
			    errorTitle = "Unknown version";
			    errorMessage = "The file cannot be imported";
			}
			// If no error, display setup information read from input string
			if (siteData != null && siteData.sites != null) 
			{
				// Notice invalid site info 
				if (siteData != null && !siteData.invalidSites.isEmpty())
				{
					// Sites the codec could not read are logged one by one and counted in a toast.
					// The readable sites still go on to import.
					for (SiteInfo siteInfo : siteData.invalidSites)
					{					
						Log.e(logTag, "[Damaged info] name = "+siteInfo.getUserId() + 
								", address = "+ siteInfo.getAddress());
					}
									
					Toast.makeText(this, siteData.invalidSites.size() +" of the sites " +
							 "can not be imported.", Toast.LENGTH_SHORT).show();
				}
				
				// Copied into final locals so the import choice callback can use them after this
				// method has returned.
				final ArrayList<SiteInfo> sites = siteData.sites;
				final String dvrnsAddress = siteData.dvrnsAddress;
				final int dvrnsPort = siteData.dvrnsPort;
				
				// Nothing is written until the user picks an option: choice 0 merges, 1 replaces,
				// and any other value leaves everything unchanged.
				ImportChoiceDialog.show(this, new ImportChoiceDialog.OnImportChoiceListener()
				{
					@Override 
					public void onImportChoice(int importType)
					{
						switch (importType)
						{
						case 0:
						{
							// Merge site list
				       		 SiteManager.getInstance().addSitesUniqueNames(sites);
				       		 // Saved straight away so the merged list survives the
				       		 // SiteManager.load that onActivityResult performs on the next return.
				       		 SiteManager.getInstance().save(SiteListActivity.this);
				       		 siteAdapter.refreshAll(true);
				       		 siteFilterView.refreshRegisteredCount();
						       
				       		 // Set DVRNS address and port
				       		 AppSettings.getInstance().setDvrnsAddressAndPort(dvrnsAddress,dvrnsPort);
				       		 // The DVRNS address and port from the file overwrite the stored ones
				       		 // for both choices.
				       		 AppSettings.getInstance().save(SiteListActivity.this);				    
						}
						break;
						case 1:
						{
							// Replace site list
				       		SiteManager.getInstance().setSites(sites);
				       		// setSites swaps in the imported list. Saving here likewise keeps it
				       		// through the reload in onActivityResult.
				       		SiteManager.getInstance().save(SiteListActivity.this);
				       		siteAdapter.refreshAll(true);
				       		siteFilterView.refreshRegisteredCount();
						       
				       		// Set setup information
				       		AppSettings.getInstance().setDvrnsAddressAndPort(dvrnsAddress, dvrnsPort);
				       		AppSettings.getInstance().save(SiteListActivity.this);				    
						}
						break;
						default:
							break;
						}
					}
				});
				
			}
			else // If the loaded string could not be parsed
			{
				// Reached when parsing threw or returned no site list. The dialog shows the title
				// and message set by the matching catch.
				Log.d(logTag, "siteInfos is null or has 0 size"); 
		            
				// Show alert dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
				builder.setTitle(errorTitle);
				builder.setMessage(errorMessage);
				builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() 
				{ 
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
		            
				// Show the dialog
				AlertDialog dialog = builder.create();
				dialog.show();
			}
								
		}
	}
		
	/**
	 * Return title background resource ID.
	 * 
	 * @return Background resource ID.
	 */
	@Override
	protected int getBackgroundResId()
	{
		// Other OEMs get the list title background; the rest get the add/edit title background.
		return OemFeatures.isOtherOem() ? R.drawable.common_title_list : R.drawable.common_title_addedit;
	}

	/**
	 * Create container used for child classes. (Only create. does not attach to parent)
	 * 
	 * @return container created.
	 */
	@Override
	protected ViewGroup createContainer()
	{
		// pushHeader is assigned only here, and onStart, onResume and onAppMessage all
		// dereference it.
		pushHeader = new TitleBarView(this, headerListener);
		return pushHeader;
	}
	
	/**
	 * Subscribe to the push state message
	 */
	@Override
	public void subscribeMessages()
	{
		subscribe(908531225);
	}
	/**
	 * Unsubscribe from the push state message
	 */
	@Override
	protected void unsubscribeMessages()
	{
		unsubscribe(908531225);
	}

	
	/**
	 * Build the site list layout
	 */
	@SuppressLint("NewApi")
	protected void buildLayout() 
	{
		// Prepare mainSection
		LinearLayout mainSection = new LinearLayout(this);
		mainSection.setId(11211000);
		mainSection.setOrientation(LinearLayout.VERTICAL);
		
		// With a logo background, the root is a RelativeLayout holding a centred logo, with a
		// full-size transparent mainSection on top. Otherwise mainSection itself is the content
		// view and takes the theme color.
		if (OemFeatures.hasLogoBackground())
		{
			RelativeLayout logoSection = new RelativeLayout(this);
			logoSection.setBackgroundColor(ThemeColors.getColor(11211300));
			setContentView(logoSection);
			
			RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);			
			
			ImageView logoView = new ImageView(this);
			logoView.setImageResource(R.drawable.company_logo);
			logoView.setLayoutParams(imageLayout);		
			logoSection.addView(logoView);
			
			RelativeLayout.LayoutParams mainLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			mainLayout.setMargins(0, 0, 0, 0);
			mainLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Transparent so the logo drawn underneath shows through the list area.
			mainSection.setBackgroundColor(Color.TRANSPARENT);
			mainSection.setLayoutParams(mainLayout);			
			logoSection.addView(mainSection);
		}
		else
		{
			mainSection.setBackgroundColor(ThemeColors.getColor(11211300));
			setContentView(mainSection);
		}
		
		// Arrangement section
		siteFilterView = new SiteHeaderView(this, filterListener);
		LinearLayout.LayoutParams arrangeParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mainSection.addView(siteFilterView, arrangeParams);
		
		// Site list section
		siteAdapter = new SiteListAdapter(this, siteItemListener, SiteComparator.SortKey.FAVORITE, suppressRefresh);
		// The adapter starts with the FAVORITE key and the current suppressRefresh, which is still
		// true here because buildLayout runs from onCreate before any sort tap.
		ListView listView = new ListView(this);
		listView.setAdapter(siteAdapter);
		listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
		// setDividerHeight takes pixels, so the divider is 2 pixels tall on every density.
		listView.setDividerHeight(2);

		if (OemFeatures.hasLogoBackground())
		{
			// Kept transparent in the logo layout so the logo stays visible behind the rows.
			listView.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			listView.setBackgroundColor(ThemeColors.getColor(11211300));
		}
		mainSection.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// Show the push state in the header
		if (OemChecks.isLegacyOemSupported())
		{
			// On legacy OEM builds, the push state comes from the cached push source count, and
			// any count above zero means on.
			boolean twoFactorEnabled = PushSourceCache.getInstance().count() > 0;
			pushHeader.setPushOn(twoFactorEnabled);
		}		
	}	

	/**
	 * Removes the head of the queue before running it, so when the warning dialog later calls back
	 * in, the next task is at the head. Returns false when the queue is null or empty, and true
	 * when a task ran.
	 */
	public boolean runNextStartupTask()
	{
		boolean startupTasksLeft = false;
		
		if (startupTasks != null && !startupTasks.isEmpty())
		{
			startupTasksLeft = true;
			
			// Get the first runnable
			Runnable r = startupTasks.get(0);
			
			// Remove first element from list
			startupTasks.remove(0);
			
			// Run the task
			r.run();
		}
		
		return startupTasksLeft;
	}
	
	/**
	 * Handle activity results
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
	{
	    // Reloads SiteManager and SiteGroupManager from storage on every return. refreshAll gets
	    // false only for request codes 5 and 6, which are the watch and search launches.
	    super.onActivityResult(requestCode, resultCode, returnedIntent);
		
	    // On isKtAfterDate builds, returning from the notice (request 15880112) marks it shown.
	    // Any other return clears the mark, so the notice may open again.
	    if (OemChecks.isKtAfterDate())
	    {
	    	// Returned from the notice image
	    	noticeState.noticeShown = requestCode == 15880112;
	    }

		// Do not refresh site list when returning from search/watch modes
		boolean refreshSiteList = 
			(5 != requestCode && 
			6 != requestCode);
		
		// Import site manager from file
		SiteManager.getInstance().load(SiteListActivity.this);
		
		// Import site group manager from file
		SiteGroupManager.getInstance().load(SiteListActivity.this);

		// Refresh the site list
		siteAdapter.refreshAll(refreshSiteList);
		// The registered count is recomputed after the reload because the closed activity may have
		// added, edited or deleted sites.
		siteFilterView.refreshRegisteredCount();
		
		// Clear temporary site info
		if (TemporalSiteInfo.getInstance().getRoute() != TemporalSiteInfo.SiteType.EMPTY)
			TemporalSiteInfo.getInstance().clear();		
	}

	/**
	 * The Activity is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only screens that isHoneycombSizedScreen rejects are locked to portrait.
		if (!DeviceUtil.isHoneycombSizedScreen())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Import site manager from file
		SiteManager.getInstance().load(this);
		
		// Import site group manager from file
		SiteGroupManager.getInstance().load(this);
		
		// Startup tasks
		buildStartupTasks();
		
		// Set static instance
		instance = SiteListActivity.this;

		// Build the layout
		buildLayout();
		
		// The extras decide pendingAction. START_TYPE 1 imports a setup file and 2 opens a
		// temporary site. Any other value, including a missing START_TYPE that getInt reads as 0,
		// either watches WATCH_SITENAME or starts the startup queue. With no extras, pendingAction
		// stays null and the queue is not started from here.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
		int startType = bundle.getInt("START_TYPE");
		
		switch (startType) 
		{
		// File import
		case 1:
			final String exportSetupPath = bundle.getString("EXPORT_SETUP_PATH");
			// An empty path sets no pendingAction, so no import happens. A non-empty one defers
			// loadSetupFile until onNotLocked.
			if (exportSetupPath.length() > 0) 
			{
				// Load setup from file
				pendingAction = new Runnable()
				{
					@Override
					public void run()
					{
						loadSetupFile(exportSetupPath);
					}					
				};				
			}
			break;
			
		// Temporary site
		case 2:
			
			if (TemporalSiteInfo.getInstance().getRoute() == TemporalSiteInfo.SiteType.REGISTER)
			{
				// An encrypted register route only shows a toast; a plain one opens the editor at
				// once rather than waiting for onNotLocked.
				if (TemporalSiteInfo.getInstance().isEncrypted())
				{
					// Show toast
					Toast.makeText(SiteListActivity.this, R.string.RS_INVALID_WEB_LINK, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Bundle registerBundle = new Bundle();
					registerBundle.putInt("SITE_INFO_TYPE", 2);
					Intent intent = new Intent(SiteListActivity.this, SiteInfoActivity.class);
					intent.putExtras(registerBundle);
					startActivityForResult(intent, 1);					
				}
			}
			else
			{
				Bundle registerBundle = new Bundle();
				registerBundle.putString("SITE_INFO_SITEKEY", "##TEMPORARY##");
				registerBundle.putString("HOST_INFO_TYPE", ListItem.ItemType.TEMPORAL_DEVICE.name());
				// Watch and search share this bundle, and INITIAL_CAMERA comes from the temporary
				// site's track id.
				registerBundle.putInt("INITIAL_CAMERA", TemporalSiteInfo.getInstance().getTrackId());		
				
				// WATCH adds the track state as INITIAL_LAYOUT and SEARCH uses the bundle as is;
				// any other route queues nothing. Both launches wait in pendingAction.
				if (TemporalSiteInfo.getInstance().getRoute() == TemporalSiteInfo.SiteType.WATCH)
				{
					registerBundle.putInt("INITIAL_LAYOUT", TemporalSiteInfo.getInstance().getTrackState());
					final Intent intent = new Intent(SiteListActivity.this, WatchActivity.class);
					intent.putExtras(registerBundle);
					pendingAction = new Runnable()
					{
						@Override
						public void run()
						{
							startActivityForResult(intent, 5);
						}
					};
				}
				else
				{
					if (TemporalSiteInfo.getInstance().getRoute() == TemporalSiteInfo.SiteType.SEARCH)
					{
						final Intent intent = new Intent(SiteListActivity.this, SearchActivity.class);
						intent.putExtras(registerBundle);
						pendingAction = new Runnable()
						{
							@Override
							public void run()
							{
								startActivityForResult(intent, 6);							
							}
						};
					}
				}
			}
			break;
			
		default:
		{
			// getInt returns 0 for a missing WATCH_CAMERA or BACKWARD_ACTIVITY_DESTINATION, so
			// both default to 0 on this path.
			String siteKey = bundle.getString("WATCH_SITENAME");		
			final int watchCamera = bundle.getInt("WATCH_CAMERA");
			final int backwardDestination = bundle.getInt("BACKWARD_ACTIVITY_DESTINATION");
									
			// Normal case
			if (siteKey != null) 
			{
				final String watchKey = siteKey;
				
				pendingAction = new Runnable()
				{
					@Override
					public void run()
					{
						Bundle watchBundle = new Bundle();
						watchBundle.putString("SITE_INFO_SITEKEY", watchKey);
						watchBundle.putInt("INITIAL_CAMERA", watchCamera);
						// This path always opens the watch with layout 0 and the DEVICE host type,
						// passing through the backward destination.
						watchBundle.putInt("INITIAL_LAYOUT", 0);
						watchBundle.putString("HOST_INFO_TYPE", ListItem.ItemType.DEVICE.name());
						watchBundle.putInt("BACKWARD_ACTIVITY_DESTINATION", backwardDestination);
						Intent intent = new Intent(SiteListActivity.this, WatchActivity.class);
						intent.putExtras(watchBundle);
						startActivityForResult(intent, 5);
					}					
				};
				
			}
			else
			{
				// With no site to watch, the first onNotLocked starts the startup queue instead.
				pendingAction = new Runnable()
				{
					@Override
					public void run()
					{
						runNextStartupTask();
					}					
				};
			}
		}
		break;
	}
		}
		
		// Set lock state listener
		super.setLockStateListener(new LockStateListener()
		{
			// onLocked and onUnlocked only flip noticeState.active. Deferred work runs in
			// onNotLocked.
			@Override
			public void onUnlocked()
			{
				// Unlocked
				noticeState.active = false;
			}

			@Override
			public void onLocked()
			{
				// locked
				noticeState.active = true;
			}

			@Override
			public void onNotLocked()
			{
				// The notice is tried before the pending action, so it can open ahead of the
				// watch, search or import that the action starts.
				noticeState.showNoticeIfNeeded();
				if (pendingAction != null)
				{
					pendingAction.run();
					// Cleared after running, so the action fires once per instance.
					pendingAction = null;
				}
			}
		});
		
		// Allow the notice image to be shown again
		super.setResumeCallback(new BaseActivity.ResumeCallback()
		{
			@Override
			public void onResumed()
			{
				// Registered with the base class. Clearing noticeShown here lets the next
				// showNoticeIfNeeded call launch the notice again.
				noticeState.noticeShown = false;
			}
		});		
	}

	
	/**
	 * The Activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		// Both managers are written back after the instance is cleared. onCreate and
		// onActivityResult read them back with load.
		super.onDestroy();
		
		// Reset static instance
		instance = null;

		// Save site list
		SiteManager.getInstance().save(this);
		
		// Save site group list
		SiteGroupManager.getInstance().save(this);

	}

	
	/**
	 * Menu item selected.
	 * 
	 * @param 	item Menu item.
	 * @return 	Boolean value which indicates the result of this callback.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Item ids 1000 and 1010 match the items added in onPrepareOptionsMenu; any other id falls
		// through to the base class.
		boolean retValue = true;
		
		switch (item.getItemId())
		{
			case 1000:
				showAddSiteMenu();
				break;

			case 1010:
				// Uses request code 3, the same one the header menu uses for deletion.
				startActivityForResult(new Intent(this, DeleteSiteActivity.class), 3);
				break;

			default:
				retValue = super.onOptionsItemSelected(item);
				break;
		}
		
		return retValue;
	}

	
	/**
	 *  The Activity is paused. 
	 */
	@Override
	public void onPause()
	{
		super.onPause();
	}

	
    /**
     * Prepare the options menu.
     * 
     * @return Boolean value which indicates the result of this callback.
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is cleared and rebuilt on every prepare, so the delete item appears only while
		// hasNonEnabledSites is true.
		menu.clear();
		
		// Add New Site menu item
		menu.add(0, 1000, 0, R.string.RS_NEW_SITE).setIcon(R.drawable.common_menu_newsite);			
		
		// Delete Site menu item
		if (SiteManager.getInstance().hasNonEnabledSites())
		{
			menu.add(0, 1010, 0, R.string.RS_DELETE_SITE).setIcon(R.drawable.common_menu_deletesite);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * The Activity is resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// Set push header
		boolean pushAdded = PushSourceCache.getInstance().count() > 0;
		// The push state is re-read on every resume, since the push or two-factor screens may have
		// changed the cache.
		pushHeader.setPushOn(pushAdded);
		
		// Set site category, favorite, and refresh list 
		siteAdapter.refreshAll(false);
		// refreshAll(false) is the same lighter refresh used after watch and search returns. The
		// notice check follows it.
		siteFilterView.refreshRegisteredCount();
		
		// Show notice image if needed
		noticeState.showNoticeIfNeeded();
	}

	@Override
	public void onStart()
	{
		// Repeats the header and list refresh of onResume but before super.onStart. It needs
		// buildLayout to have run in onCreate, since siteAdapter and siteFilterView are created
		// there.
		boolean pushAdded = PushSourceCache.getInstance().count() > 0;
		pushHeader.setPushOn(pushAdded);
		
		// Set site category, favorite, and refresh list 
		siteAdapter.refreshAll(false);
		siteFilterView.refreshRegisteredCount();
		
		super.onStart();				
	}
}
