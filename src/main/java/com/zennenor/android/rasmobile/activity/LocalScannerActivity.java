/*
 * Runs a local-network device scan and lists each device it finds, then opens a connect dialog for
 * a tapped row. Scanner callbacks store a SiteInfo in devicesByKey under the device address and
 * post that key through dispatchMessage. onAppMessage then adds the key to the adapter or resets
 * the buttons, and getView looks each key up in devicesByKey to fill a row. The Scan button
 * creates a fresh RScanner for every scan, while backgrounding, destroy and Back cancel or release
 * it.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.dialog.ServerInfoDialog;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceItemView;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.NetworkUtil;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalScannerActivity extends MessageBaseActivity
implements RScannerListener, AdapterView.OnItemClickListener{
    private static final String LOG_TAG = LocalScannerActivity.class.getSimpleName();

    /**
     * The ordinals are the message type ints passed to subscribe and dispatchMessage, and
     * onAppMessage turns wParam back into a constant through values(). Reordering the constants
     * therefore changes every id, and a wParam outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private static enum MessageType {
        onDeviceScanned,
        onScanProgress,
        onScanFinished,
        onDeviceAuthenticated,
    }
    
    /**
     * Stays null until the first Scan tap, is replaced on each later scan, and is set back to null
     * after release when the app goes to the background or the activity is destroyed.
     */
    private RScanner scanner = null;
    
    private DeviceListAdapter adapter = new DeviceListAdapter();
    private ListView deviceList = null;
    /**
     * Maps a device address to its SiteInfo, while the adapter holds only the keys. It is read and
     * written from the scanner callbacks and from the UI, so every access locks on the map itself.
     */
    private HashMap<String, SiteInfo> devicesByKey = new HashMap<>();
    
    private Button scanButton = null;
    private Button cancelButton = null;
    
    /**
     * The rows are site-key strings, guarded by their own lock. notifyDataSetChanged is called
     * after the lock is released.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<String> items = new ArrayList<>();
        
        public void clear() {
            synchronized (items) {
                items.clear();
            }
            notifyDataSetChanged();
        }
        
        /**
         * A device reported twice adds a second row with the same key, and both rows then show the
         * latest SiteInfo for that key.
         */
        public void add(String siteKey) {
            synchronized (items) {
                items.add(siteKey);
            }
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            synchronized (items) {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (items) {
                return items.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A recycled row keeps the background set when it was first built, so only a new
            // DeviceItemView needs the color.
            if (convertView == null) {
                view = new DeviceItemView(LocalScannerActivity.this);
                view.setBackgroundColor(ThemeColors.getColor(11211400));
            } else {
                view = convertView;
            }
            
            String siteKey;
            synchronized (items) {
                siteKey = items.get(position);
            }
            
            SiteInfo siteInfo;
            synchronized (devicesByKey) {
                siteInfo = devicesByKey.get(siteKey);
            }
            
            ((DeviceItemView) view).getText1().setText(siteInfo.getAddress());
            ((DeviceItemView) view).getText2().setText(siteInfo.getProductName());
            
            return view;
        }
    }
    
    /**
     * Runs from a Runnable posted to this activity's Handler, which is created with the activity
     * on the main thread, so touching the adapter and buttons here is allowed. Only
     * onDeviceScanned and onScanFinished do anything, and every other type falls out of the
     * switch.
     */
    @Override
    public void onAppMessage(int wParam, Bundle lParam) {
        MessageType msgType = MessageType.values()[wParam];
        
        switch (msgType) {
        case onDeviceScanned:
        	{
        		String siteKey = lParam.getString("SITE_INFO_SITEKEY");
        		adapter.add(siteKey);
        	}
            break;
        case onScanFinished:
            // Scanning has stopped, so Scan becomes usable again and Cancel is disabled until the
            // next scan.
            scanButton.setEnabled(true);
            cancelButton.setEnabled(false);
            break;
        }
    }
    
    @Override
    public void onDeviceAuthenticated(boolean value, RDeviceInfo deviceInfo) {
    }

    /**
     * Builds a SiteInfo with its MAC and address filled in from the scan result. The callback does
     * not touch views; it only hands the key on through dispatchMessage.
     */
    @Override
    public void onDeviceScanned(int progress, RDeviceInfo deviceInfo) {
        SiteInfo siteInfo = SiteInfo.fromDeviceInfo(deviceInfo);
        siteInfo.setMacAddress(siteInfo.getMacString());
        siteInfo.setAddress(deviceInfo.getAddress().toString());
        
        // A scanned device has no name yet, so its rows are keyed by address.
        Bundle lParam = new Bundle();
        lParam.putString("SITE_INFO_SITEKEY", siteInfo.getAddress());
        
        // The entry must be in the map before the key is dispatched, because getView looks each
        // row's key up here and would get null for a row added first.
        synchronized (devicesByKey) {
            devicesByKey.put(siteInfo.getAddress(), siteInfo);
        }
        
        dispatchMessage(MessageType.onDeviceScanned.ordinal(), lParam);
    }
    
    @Override
    public void onScanProgress(int finish, int total) {
    }


    /**
     * Only the message type matters to onAppMessage, which does not read the bundled total.
     */
    @Override
    public void onScanFinished(final int finish, int total) {
        Bundle lParam = new Bundle();
        lParam.putInt("INT", total);
        
        dispatchMessage(MessageType.onScanFinished.ordinal(), lParam);
    }

    
    /**
     * Resolves the tapped row's key to its SiteInfo and stores it in SiteManager, adding it or,
     * when addSite returns false, replacing the entry stored under the site's name. It then shows
     * a dialog prefilled with address, port and credentials.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        String siteKey = (String) adapter.getItem(position);
        final SiteInfo siteInfo;
        
        if (siteKey != null) {
            synchronized (devicesByKey) {
                siteInfo = devicesByKey.get(siteKey);
            }
        } else {
        	siteInfo = null;
        }
        
        if (!SiteManager.getInstance().addSite(siteInfo)) {
            SiteManager.getInstance().replaceSite(siteInfo.getName(), siteInfo);
        }
        
        if (siteInfo != null) {
	        ServerInfoDialog.show(this, 2, "Connect", siteInfo.getAddress(), siteInfo.getPort(),
	        		siteInfo.getUserId(), siteInfo.getPassword(),
	                new ServerInfoDialog.ServerInfoCallback() {
	                    @Override
	                    public void onSubmit(String address, int port, boolean unityPort, boolean dvrns, String id, String password) {
	                        siteInfo.setUserId(id);
	                        siteInfo.setPassword(password);
	                        SiteManager.getInstance().replaceSite(siteInfo.getName(), siteInfo);
	                        
	                        Bundle bundle = new Bundle();
	                        bundle.putString("SITE_INFO_SITEKEY", siteInfo.getName());
	                        bundle.putInt("INITIAL_CAMERA", 0);
	                        bundle.putInt("INITIAL_LAYOUT", 0);
	                        bundle.putString("HOST_INFO_TYPE", ListItem.ItemType.DEVICE.name());
	                        
	                        Intent intent = new Intent(LocalScannerActivity.this, WatchActivity.class);
	                        intent.putExtras(bundle);
	            			startActivityForResult(intent, 5);
	                    }            	
	        });
        }
    }
    
    /**
     * Cancels a running scan that is not already cancelled, then detaches this activity before
     * releasing, so a released scanner has no listener to call. The buttons are reset because no
     * scan remains.
     */
    @Override
    protected void handleAppBackground() {
        if (scanner != null) {
        	if (scanner.isScanning()) {
        		if (!scanner.isCancelled()) {
        			scanner.cancelScan();
        		}
        	}
        	
            scanner.setListener((RScannerListener) null);
            scanner.release();
            scanner = null;
            scanButton.setEnabled(true);
            cancelButton.setEnabled(false);
        }
        super.handleAppBackground();
    }
    
    @Override
    protected void handleAppForeground() {
        // Replaces an existing scanner with a new one bound to this activity. When scanner is
        // null, as after handleAppBackground, nothing is created here and the next Scan tap makes
        // one.
        if (scanner != null) {
            scanner = new RScanner();
            scanner.setListener(this);
        }
        super.handleAppForeground();
    }
    
    @Override
    protected int getBackgroundResId() {
        return R.drawable.common_title_addedit;
    }
    
    @Override
    protected ViewGroup createContainer() {
        TitleBar titleBar = new TitleBar(this);
        
        titleBar.setId(11210100);
        
        titleBar.setText("LAN Scanner");
        
        return titleBar;
    }

    /**
     * Called by MessageBaseActivity.onCreate after this activity is registered, and subscribes to
     * all four message types.
     */
    @Override
    public void subscribeMessages() {
        subscribe(MessageType.onDeviceScanned.ordinal());
        subscribe(MessageType.onScanProgress.ordinal());
        subscribe(MessageType.onScanFinished.ordinal());
        subscribe(MessageType.onDeviceAuthenticated.ordinal());
    }

    /**
     * Called from MessageBaseActivity.onDestroy. It stops an active scan before dropping the four
     * subscriptions, so no further scan results are dispatched to this activity.
     */
    @Override
    protected void unsubscribeMessages() {
    	if (scanner != null) {
        	if (scanner.isScanning()) {
        		if (!scanner.isCancelled()) {
        			scanner.cancelScan();
        		}
        	}
    	}
    	
        unsubscribe(MessageType.onDeviceScanned.ordinal());
        unsubscribe(MessageType.onScanProgress.ordinal());
        unsubscribe(MessageType.onScanFinished.ordinal());
        unsubscribe(MessageType.onDeviceAuthenticated.ordinal());
    }
    
    /**
     * During an active scan that is not yet cancelled, Back only cancels it and the screen stays
     * open. A second press after the cancel, or any press with no active scan, leaves as usual.
     */
    @Override
    public void onBackPressed() {
    	if (scanner != null) {
        	if (scanner.isScanning()) {
        		if (!scanner.isCancelled()) {
        			scanner.cancelScan();
        		} else {
        			super.onBackPressed();
        		}
        	} else {
        		super.onBackPressed();
        	}
    	} else {
    		super.onBackPressed();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The content is a vertical stack: a 48dp button row on top and the device list filling
        // the rest.
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setBackgroundColor(0x00000000);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(contentLayout);
        
        LinearLayout buttonLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPixels2(48));
        buttonLayout.setLayoutParams(params);
        buttonLayout.setBackgroundColor(0x00000000);
        contentLayout.addView(buttonLayout);
        
        // Zero width with weight 1 gives Cancel and Scan equal halves of the row.
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setLayoutParams(params);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// Cancel disables itself before cancelScan, so further taps while the cancel
            	// completes do nothing. onScanFinished later re-enables Scan.
            	if (scanner != null) {
                	if (scanner.isScanning()) {
                		if (!scanner.isCancelled()) {
                			cancelButton.setEnabled(false);
                			scanner.cancelScan();
                		}
                	}
            	}
            }
        });
        cancelButton.setEnabled(false);
        buttonLayout.addView(cancelButton);
        
        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        scanButton = new Button(this);
        scanButton.setText("Scan");
        scanButton.setLayoutParams(params);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// A scan needs Wi-Fi or Ethernet. Without either, a dialog that cannot be
            	// dismissed by Back appears, its OK button closes this activity, and no scan
            	// starts.
            	if (NetworkUtil.isWifiConnected() || NetworkUtil.isEthernetConnected()) {
            		// do nothing
            	} else {
                	
            		AlertDialog.Builder builder = new AlertDialog.Builder(LocalScannerActivity.this);
            		
            		builder.setCancelable(false);
      		
            		builder.setIcon(android.R.drawable.ic_dialog_alert);
            		builder.setTitle(R.string.RS_CONNECTION_NOT_PERMITTED);
            		
            		builder.setMessage("Configure local network");
            		
            		builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.dismiss();
            				finish();
            			}
            		});
            		
            		builder.show();
            		return;
            	}
            	
                // The old rows and their SiteInfo entries are both cleared before the new scan
                // starts, so results from an earlier scan never mix with the new ones.
                cancelButton.setEnabled(true);
                scanButton.setEnabled(false);
                adapter.clear();
                
                synchronized (devicesByKey) {
                	devicesByKey.clear();
                }
                
                // Any previous scanner is cancelled and detached before release, so its late
                // callbacks cannot add rows to the new list.
                if (scanner != null) {
                    scanner.cancelScan();
                    scanner.setListener((RScannerListener) null);
                    scanner.release();
                }
                
                // Each scan uses a new RScanner with this activity as listener. Results arrive
                // through onDeviceScanned and the end through onScanFinished.
                RScanInfo scanInfo = new RScanInfo();
                scanInfo.setTarget(2, "", 0);
                scanner = new RScanner();
                scanner.setListener(LocalScannerActivity.this);
                scanner.startScan(scanInfo);
            }
        });
        buttonLayout.addView(scanButton);
        
        deviceList = new ListView(this);
        deviceList.setAdapter(adapter);
        deviceList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Row taps go to onItemClick, which reads the key at that position from the adapter.
        deviceList.setOnItemClickListener(this);
        contentLayout.addView(deviceList);
    }
    
    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. It calls unsubscribeMessages, which cancels the scan and
        // unsubscribes, before the scanner is released here.
        super.onDestroy();
        
        // Releases the scanner only after the base class has unsubscribed, detaching the listener
        // first and clearing the field so no later call reaches a released scanner.
        if (scanner != null) {
        	if (scanner.isScanning()) {
        		if (!scanner.isCancelled()) {
        			scanner.cancelScan();
        		}
        	}
            scanner.setListener((RScannerListener) null);
            scanner.release();
            scanner = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
