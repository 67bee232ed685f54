/*
 * Shows a form for creating or editing a site: name, address, secure option, three ports, user id,
 * password and a push toggle. It checks the form on every keystroke and, on save, scans and logs
 * in to the device before storing the site. onCreate builds the views and calls setSiteInfoType,
 * which loads or creates siteInfo and binds it to the views. On save, collectSiteInfo copies the
 * form into siteInfo and connectScanner starts an RScanner scan on an AsyncTask; the scanner
 * callbacks merge device data into sessionStore and dispatch message codes that onAppMessage turns
 * into a stored site or an error dialog. The push toggle goes through PushHandler, which may first
 * run a scan and wait for ScanMode to leave ScanningMode, then runs a PushSyncTask. ScanMode,
 * progressDialog and pendingSite are static and are shared by the UI thread and the background
 * scan task.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.site.SiteFieldFactory;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.activity.widget.field.InputRow;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.DeviceInfoStore;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.zennenor.android.rasmobile.push.PushSyncTask;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisconnectMessage;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.zennenor.android.redx.util.ConnectionUtil;
import com.tbeye.android.tbmobile.R;

/**
 * Form activity that listens for its own button clicks and for RScanner callbacks. The scanner is
 * created in subscribeMessages and handleAppForeground and released in unsubscribeMessages and
 * handleAppBackground, so any code touching scanner assumes one of the creating calls has run.
 */
public class SiteInfoActivity extends MessageBaseActivity implements View.OnClickListener, RScannerListener {  

    static final private String TAG = SiteInfoActivity.class.getName();

    /**
     * Character limit applied to the name row at the end of buildLayout; the value is the length
     * of this literal.
     */
    static final private int maxNameLength = "0000000000000000000000000000000000000000".length();
    /**
     * Static, so one dialog is shared by every instance. showProgress and showProgressWithCancel
     * do nothing while it is non-null, so a second call keeps the first message; only
     * dismissProgress sets it back to null.
     */
    static private ProgressDialog progressDialog = null;

    /**
     * Three-state flag shared across threads: EditMode for normal editing, ScanningMode while a
     * push scan is wanted, RegistrationSuccess after a push scan has recorded device details.
     * Among the methods here, only markComplete sets RegistrationSuccess, and once it is set,
     * resetMode and markScanning leave it in place.
     */
    static private class ScanMode {
        public static int getMode() {
            return mode;
        }
        public static void resetMode() {
            // Returns to EditMode from any state except RegistrationSuccess. For example,
            // ScanningMode becomes EditMode, while RegistrationSuccess stays RegistrationSuccess.
            mode = (mode != RegistrationSuccess) ? EditMode : RegistrationSuccess;
        }
        public static void markScanning() {
            // Enters ScanningMode from EditMode or ScanningMode. A mode already at
            // RegistrationSuccess is kept, so no new scan wait starts after a completed push scan.
            mode = (mode != RegistrationSuccess) ? ScanningMode : RegistrationSuccess;
        }
        public static void markComplete() {
            mode = RegistrationSuccess;
        }

        /**
         * Starts at EditMode (0). It is volatile because the background loop in connectScanner
         * polls it while onAppMessage and the dialog key listener change it on other threads.
         */
        public static volatile int mode = 0;
        private static final int EditMode = 0;
        private static final int ScanningMode = 1;
        private static final int RegistrationSuccess = 2;
    }

    /**
     * Describes the current scan target. siteKey holds the address given to connectScanner,
     * scanInfo holds the scan target, and deviceInfo holds the device later read back from
     * sessionStore under that key.
     */
    private class PendingSite {
        public String siteKey = "";
        public RScanInfo scanInfo = new RScanInfo();
        public RDeviceInfo deviceInfo = null;
    }

    /**
     * Static and replaced on every connectScanner call; onAppMessage reads the device for the
     * latest scan target from it.
     */
    static private PendingSite pendingSite = null;

    private int siteInfoType = 0; // 0:new, 1:edit, 2:temporal site
    /**
     * Set from the intent only when the type is 1 (edit), so it stays empty for new and temporal
     * sites. It is the key passed to replaceSite and to push enqueue calls, and the name that
     * isDescriptionUnique lets the user keep.
     */
    private String siteKey = "";
    /**
     * Working copy of the site: in edit mode it is a copy of the stored site, otherwise a new
     * empty one. collectSiteInfo writes the form into this same object and returns it.
     */
    private SiteInfo siteInfo = null;
    /**
     * Set for a temporal site whose password is encrypted. bindSiteInfo then disables the user id
     * and password rows, and a 32780 message stores the site even when the device reports it is
     * not logged in.
     */
    private boolean locked = false;

    /**
     * TitleBar returned from createContainer; setSiteInfoType writes the "new" or "edit" title
     * into it. buildLayout has a local RelativeLayout of the same name, which is a different
     * object.
     */
    private TitleBar contentView = null;
    private Button saveButton = null;
    private Button cancelButton = null;       

    /**
     * Mirrors the secure checkbox. It is re-applied to siteInfo after updateFrom in onAppMessage,
     * so device data cannot override the user's choice.
     */
    private boolean secureConnection = false;
    /**
     * Copied from siteInfo.isUnity(). When true, the search and audio port rows stay hidden and
     * validatePort accepts zero or negative port numbers.
     */
    private boolean useDefaultPorts = true;

    /**
     * Holds the devices reported by the scanner callbacks, looked up by address. It is cleared in
     * onCreate, at the start of every connectScanner call and in onDestroy, so entries never
     * outlive one scan.
     */
    final private DeviceInfoStore sessionStore = DeviceInfoStore.create();
    private PushHandler pushHandler = new PushHandler();      
    /**
     * Null after handleAppBackground or unsubscribeMessages until it is created again.
     */
    private RScanner scanner = null;
    /**
     * Guards bindSiteInfo and collectSiteInfo so copying views into siteInfo and siteInfo into
     * views never interleave.
     */
    private final Object lock = new Object();

    /**
     * Order matters here: in edit mode, updateScanMode must set ScanMode before onPushToggled
     * reads it to decide whether to scan first. setFieldsEnabled(true) disables every form row
     * while the push request runs.
     */
    private CheckBoxField.CheckListener pushToggleListener = new CheckBoxField.CheckListener() {       
        @Override
        public void onCheckedChanged(boolean v) {
            if (siteInfoType == 1) {
                updateScanMode();
            }
            setFieldsEnabled(true);
            pushHandler.onPushToggled(v);
        }
    }; 

    private CheckBoxField.CheckListener secureToggleListener = new CheckBoxField.CheckListener() {
        @Override
        public void onCheckedChanged(boolean v) {
            // Stores the flag before setSecureConnection so port visibility and the address label
            // follow the new state.
            secureConnection = v;
            setSecureConnection(secureConnection);
        }
    }; 

    /**
     * One instance is attached to every text row, so a change in any row re-runs all four checks
     * and updates the save button and push row together.
     */
    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { 
            // isDescriptionUnique shows a duplicate toast on every keystroke while the name
            // clashes, not only once.
            boolean validName = isDescriptionUnique();
            boolean validHost = hasHost();
            // Only the watch port is checked; search and audio port text does not affect the save
            // button.
            boolean validPort = validatePort(R.id.site_port_id);
            boolean haveUserId = hasUserId();
            CheckBoxField pushMode = null;

            pushMode = (CheckBoxField)findViewById(R.id.site_use_push_id);
            // If the push row is not found, the save button is left in whatever state it had. For
            // example, clearing the user id with the row present disables both save and push.
            if (pushMode != null) {
                if (validName && validHost && validPort && haveUserId) {
                    saveButton.setEnabled(true);
                    pushMode.setEnabled(true);
                } 
                else  {
                    saveButton.setEnabled(false);
                    pushMode.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }       
    }; 
    private InputWatcher textWatcher = new InputWatcher();

    /**
     * Runs PushSyncTask registration for the current site and applies its outcome to the form.
     * pushRegistrar is non-null while a task started by startPushRegistration is outstanding; it
     * is set and cleared under this object's monitor, and both callbacks clear it.
     */
    private class PushHandler implements PushSyncTask.SyncCallback {
        private PushSyncTask pushRegistrar = null;
        private Toast registerToast = null;

        /**
         * Returns false when a registration is already outstanding or mac is null. Otherwise it
         * either starts a task or, when the site is not marked as supporting push, resets the
         * form, and returns true in both cases.
         */
        private boolean startPushRegistration(final byte[] mac) {
            synchronized (this) {
                if (pushRegistrar == null && mac != null) {
                    // collectSiteInfo copies the form into siteInfo, so isSupportsPush reflects
                    // whatever updateFrom recorded during the preceding scan.
                    final SiteInfo info = collectSiteInfo();
                    boolean addSite = info.isSupportsPush();
                    if (addSite) {
                        pushRegistrar = new PushSyncTask(PushSyncTask.SyncMode.REGISTRATION, this);
                        // Passes true as the last enqueue argument, where startPushUpdate passes
                        // false.
                        pushRegistrar.enqueue(siteKey, info.getAddress(), mac, true);
                        pushRegistrar.start();
                    }
                    else {
                        // Without push support, the push flag is cleared and rebound so the
                        // checkbox unchecks, both buttons become clickable again, and
                        // setFieldsEnabled(false) re-enables the rows. The toast appears only when
                        // a push scan reached RegistrationSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                siteInfo.setUsePushService(false);
                                bindSiteInfo(siteInfo);
                                saveButton.setClickable(true);
                                cancelButton.setClickable(true);
                                dismissProgress();
                                if (ScanMode.getMode() == ScanMode.RegistrationSuccess) {
                                    Toast.makeText(SiteInfoActivity.this, R.string.RS_REMOTE_HOST_NOT_SUPPORT_PUSH, Toast.LENGTH_SHORT).show();
                                }
                                setFieldsEnabled(false);
                            }
                        });
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        /**
         * Same flow as startPushRegistration, but with no pushRegistrar guard and no return value.
         * The task is not stored, so a second call can start a second task. A null mac does
         * nothing at all, and the progress dialog stays up.
         */
        private void startPushUpdate(final byte[] mac) {
            if (mac != null) {
                final SiteInfo info = collectSiteInfo();
                boolean addSite = info.isSupportsPush();
                if (addSite) {
                    final PushSyncTask syncTask = new PushSyncTask(PushSyncTask.SyncMode.REGISTRATION, this);
                    syncTask.enqueue(siteKey, info.getAddress(), mac, false);
                    syncTask.start();             
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setFieldsEnabled(false);
                            saveButton.setClickable(true);
                            cancelButton.setClickable(true);
                            dismissProgress(); 
                            if (ScanMode.getMode() == ScanMode.RegistrationSuccess) {
                                Toast.makeText(SiteInfoActivity.this, R.string.RS_REMOTE_HOST_NOT_SUPPORT_PUSH, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }              
        }

        @Override
        public void onSuccess(final String siteKey, final boolean supportsPush) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SiteInfo site = SiteManager.getInstance().getSite(siteKey);
                    if (site != null) {
                        site.setUsePushService(supportsPush);
                    }
                    else {
                        Log.w(TAG, "onRegisterSucceeded : siteKey has gone");
                    }

                    siteInfo.setUsePushService(supportsPush);
                    bindSiteInfo(siteInfo);
                    setFieldsEnabled(supportsPush);
                    saveButton.setClickable(true);
                    cancelButton.setClickable(true);
                    dismissProgress();
                    synchronized (PushHandler.this) {
                        pushRegistrar = null;
                    }
                }
            });  
        }

        @Override
        public void onFailure(final String siteKey, final boolean supportsPush) {
            // Unlike onSuccess, this posts to the activity handler and skips all work once the
            // activity is finishing. The failure toast is created once and reused on later
            // failures.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() == false) {
                        SiteInfo site = SiteManager.getInstance().getSite(siteKey);
                        if (site != null) {
                            site.setUsePushService(supportsPush);
                        }
                        else {
                            Log.w(TAG, "onRegisterFailed : siteKey has gone");
                        }

                        siteInfo.setUsePushService(supportsPush);
                        bindSiteInfo(siteInfo);
                        setFieldsEnabled(supportsPush);
                        saveButton.setClickable(true);
                        cancelButton.setClickable(true);
                        dismissProgress();
                        if (registerToast == null) {
                            registerToast = Toast.makeText(SiteInfoActivity.this, R.string.RS_FAILED_TO_REGISTER_FOR_PUSH, Toast.LENGTH_SHORT);
                        }
                        registerToast.show();
                        synchronized (PushHandler.this) {
                            pushRegistrar = null;                    
                        }
                    }  
                }
            });  
        }

        /**
         * scanFirst captures whether a scan was wanted at toggle time. If so, and the mode has
         * returned to EditMode by the time the runnable runs, onAppMessage or the back key has
         * already rolled back after a failed or cancelled scan, so nothing is registered. Checked
         * on goes to registration and unchecked goes to update.
         */
        public void onPushToggled(final boolean isPushMode) {
            final boolean scanFirst = (ScanMode.getMode() == ScanMode.ScanningMode);
            Runnable onConnected = new Runnable() {
                @Override
                public void run() {
                    if (scanFirst && (ScanMode.getMode() == ScanMode.EditMode)) {
                        return;
                    }
                    byte[] mac = getSiteInfo().getMacAddress();
                    if (isPushMode) {
                        startPushRegistration(mac);
                    }
                    else {
                        startPushUpdate(mac);
                    }
                }
            };

            // With a scan needed, a cancellable dialog is shown and onConnected runs after the
            // scan loop in connectScanner ends. Otherwise onConnected runs at once on the calling
            // thread.
            if (ScanMode.getMode() == ScanMode.ScanningMode) {                    
                showProgressWithCancel(getString(R.string.RS_REGISTERING), getString(R.string.RS_CANCEL));
                connectScanner(getSiteInfo(), onConnected);
            }
            else {
                showProgress(getString(R.string.RS_REGISTERING));
                onConnected.run();
            }
        }  
    }

    /**
     * Writes each field of siteInfo into its row and skips rows that are not found. Ports are
     * shown through Integer.toString, so a stored 0 appears as "0", which the watcher then judges
     * with validatePort.
     */
    private void bindSiteInfo(final SiteInfo siteInfo) {
        synchronized (lock) {
            if (siteInfo != null) {
                View v;
                       
                v = findViewById(R.id.site_use_push_id);
                if (v != null) {
                    CheckBoxField field = (CheckBoxField)v;
                    field.setChecked(siteInfo.isUsePushService());
                }

                v = findViewById(R.id.site_name_id);
                if (v != null) {
                    InputRow field = (InputRow)v;
                    field.setEditText(siteInfo.getName());
                }  

                v = findViewById(R.id.site_address_id);
                if (v != null) {
                    InputRow field = (InputRow)v;
                    field.setEditText(siteInfo.getAddress());
                } 

                v = findViewById(R.id.site_secure_id);
                if (v != null) {
                    CheckBoxField field = (CheckBoxField)v;
                    field.setChecked(siteInfo.isUsedVrns());
                }  

                v = findViewById(R.id.site_port_id);
                if (v != null) {
                    InputRow inputBox = (InputRow)v;
                    Integer port = siteInfo.getPort();
                    inputBox.setEditText(port.toString()); 
                } 

                v = findViewById(R.id.site_search_port_id);
                if (v != null) {
                    InputRow inputBox = (InputRow)v;
                    Integer port = siteInfo.getSearchPort();
                    inputBox.setEditText(port.toString()); 
                }        

                v = findViewById(R.id.site_audio_port_id);
                if (v != null) {
                    InputRow inputBox = (InputRow)v;
                    Integer port = siteInfo.getAudioPort();
                    inputBox.setEditText(port.toString()); 
                }

                v = findViewById(R.id.site_user_id_id);
                if (v != null) {
                    InputRow field = (InputRow)v;
                    field.setEditText(siteInfo.getUserId());                    
                    // The user id and password rows always follow locked here, even if
                    // setFieldsEnabled enabled them earlier.
                    v.setEnabled(!locked);
                }

                v = findViewById(R.id.site_password_id);
                if (v != null) {
                    InputRow field = (InputRow)v;
                    field.setEditText(siteInfo.getPassword());
                    v.setEnabled(!locked);
                }

                // Re-derives the address label and hint from the current secure state, not from
                // siteInfo.
                updateConnectionHint(secureConnection);
            }
        }
    }

    /**
     * Prepares pendingSite and starts a scan on a background task. use_ssl is 1 when the Vrns
     * option is checked, and the scan key is the site address, not its name. With a null callback
     * the task returns right after startScan; otherwise it waits for the push scan to settle and
     * then runs the callback on the UI thread.
     */
    private void connectScanner(SiteInfo info, final Runnable onConnected) {
        sessionStore.clear();
        int use_ssl = info.isUsedVrns() ? 1 : 0;
        int port = info.getPort();
        final String siteKey = info.getAddress();

        pendingSite = new PendingSite();
        pendingSite.siteKey = siteKey;
        pendingSite.scanInfo.setTarget(use_ssl, siteKey, port);
        pendingSite.deviceInfo = sessionStore.get(siteKey);

        // Settings are read on the calling thread and captured as finals before the background
        // task uses them.
        final String dvrnsAddress = AppSettings.getInstance().getDvrnsAddress();
        final int dvrnsPort = AppSettings.getInstance().getDvrnsPort();
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {                    
                    // The Dvrns server is configured only when the target's connection type is 1
                    // and a network is available; otherwise the scan starts without it.
                    if ((pendingSite.scanInfo.getConnectionType() == 1) && ConnectionUtil.isNetworkAvailable()) {
                        RCore.getInstance().setDvrnsServer(dvrnsAddress, dvrnsPort);
                    }
                    scanner.startScan(pendingSite.scanInfo);

                    // Only callers passing a callback wait here. The loop polls every 100 ms until
                    // the scan stops and onAppMessage has moved ScanMode out of ScanningMode
                    // (markComplete or resetMode), so onConnected sees the push support just
                    // recorded. Save passes null and returns right after startScan; its outcome
                    // arrives as messages.
                    if (onConnected != null) {
                        while (scanner.isScanning() || (ScanMode.getMode() == ScanMode.ScanningMode)) { 
                            Thread.sleep(100);
                        }                 
                    }                    
                } 
                catch (Exception e) {

                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the UI thread, so the push registration started by
                // onConnected also begins there. It runs even when the background work ended in an
                // exception.
                if (onConnected != null) {
                    onConnected.run();
                }
                super.onPostExecute(result);
            }
        }).execute();       
    }

    private SiteInfo getSiteInfo() {
        return siteInfo;
    }

    /**
     * Copies every row that is found into siteInfo in place and returns that same object, so
     * callers and the field share it. The push flag is copied only in edit mode, where the push
     * row is visible.
     */
    private SiteInfo collectSiteInfo() {
        synchronized (lock) {
            SiteInfo info = siteInfo;
            View v;
            String s;
            int value;

            v = findViewById(R.id.site_name_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                info.setName(inputBox.getEditText());
            }

            if (siteInfoType == 1) {
                v = findViewById(R.id.site_use_push_id);
                if (v != null) {
                    CheckBoxField checkBox = (CheckBoxField)v;
                    info.setUsePushService(checkBox.getChecked());
                }
            }

            v = findViewById(R.id.site_address_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                info.setAddress(inputBox.getEditText());
            }

            v = findViewById(R.id.site_secure_id);
            if (v != null) {
                CheckBoxField field = (CheckBoxField)v;
                info.setUsedVrns(field.getChecked());
            } 

            v = findViewById(R.id.site_port_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                s = inputBox.getEditText();
                // An empty watch port is stored as 0. Non-numeric text is not caught in this
                // block, unlike the search and audio ports below.
                value = s.length() > 0 ? Integer.parseInt(s) : 0;
                info.setPort(value);
            }          

            v = findViewById(R.id.site_search_port_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                s = inputBox.getEditText();
                try {
                    // A parse failure logs a warning and skips the setter, so the previous value
                    // remains. For example, "abc" leaves the earlier search port unchanged, while
                    // an empty field sets it to 0.
                    value = s.length() > 0 ? Integer.parseInt(s) : 0;
                    info.setSearchPort(value);
                }
                catch (NumberFormatException e) {
                    Log.w(TAG, "collectSiteInfo : search port not parsed");
                }
            }

            v = findViewById(R.id.site_audio_port_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                s = inputBox.getEditText();
                try {
                    value = s.length() > 0 ? Integer.parseInt(s) : 0;
                    info.setAudioPort(value);
                }
                catch (NumberFormatException e) {
                    Log.w(TAG, "collectSiteInfo : audio port not parsed");
                }
            }

            v = findViewById(R.id.site_user_id_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                info.setUserId(inputBox.getEditText());                
            }

            v = findViewById(R.id.site_password_id);
            if (v != null) {
                InputRow inputBox = (InputRow)v;
                info.setPassword(inputBox.getEditText());
            }

            return info;
        }
    }

    /**
     * A scan is needed before push registration when the site has no MAC or is not recorded as
     * supporting push. Otherwise the mode is untouched and onPushToggled registers straight away.
     */
    private void updateScanMode() {
        if ((!siteInfo.hasMac()) || (!siteInfo.isSupportsPush())) {
            ScanMode.markScanning();
        }
    }

    /**
     * An empty name gives false with no toast. The current siteKey is compared ignoring case, so
     * renaming "Home" to "home" while editing "Home" counts as unique. Any other name is rejected
     * if a site or a site group already uses it.
     */
    private boolean isDescriptionUnique() {
        boolean bUnique = false;

        View v = findViewById(R.id.site_name_id);
        // Looks up the text field inside the row view by the shared edit_text_field id; each
        // InputRow is assumed to contain one.
        EditText editText = (EditText)v.findViewById(R.id.edit_text_field);

        if (editText != null) {
            boolean foundSite = false;
            String editStr = null;

            if ((editText != null) && (editText.getText() != null) && (editText.length() > 0)) { 
                editStr = editText.getText().toString();

                if (this.siteKey.equalsIgnoreCase(editStr)) {
                    // if same with the currently editing site then it's OK.
                    foundSite = false;
                }
                else {
                    // else find if there is any same name with group also.
                    foundSite = ((SiteManager.getInstance().getSite(editStr) != null) || 
                                 (SiteGroupManager.getInstance().getGroup(editStr) != null));
                }               

                if (foundSite) {
                    Toast toast = Toast.makeText(this, getString(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());
                    toast.show();
                }
                bUnique = !foundSite;
            }           
        }

        return bUnique;
    }

    /**
     * True for any non-empty address; whitespace alone counts as a host.
     */
    private boolean hasHost() {
        boolean isHost = false;

        View v = findViewById(R.id.site_address_id);
        EditText editText = (EditText)v.findViewById(R.id.edit_text_field);

        if (editText != null) {
            if ((editText != null) && (editText.getText() != null) && (editText.length() > 0)) { 
                isHost = true;
            }           
        }

        return isHost;
    }

    /**
     * True for any non-empty user id; no other content check is made.
     */
    private boolean hasUserId() {
        boolean haveUserId = false;

        View v = findViewById(R.id.site_user_id_id);
        EditText editText = (EditText)v.findViewById(R.id.edit_text_field);

        if (editText != null) {
            if ((editText != null) && (editText.getText() != null) && (editText.length() > 0)) { 
                haveUserId = true;
            }           
        }

        return haveUserId;
    }

    /**
     * Returns false silently for empty or non-numeric text. A number above 0 is valid, and 0 or
     * below is valid only when useDefaultPorts is set. For example, "0" with useDefaultPorts false
     * shows the invalid-port toast and returns false, while the same "0" with useDefaultPorts true
     * returns true.
     */
    private boolean validatePort(int portField) {
        boolean isValid = false;
        View v = findViewById(portField);
        
        EditText editText = (EditText)v.findViewById(R.id.edit_text_field);

        if (editText != null) {
            if ((editText != null) && (editText.getText() != null) && (editText.length() > 0)) {
                String sPort = editText.getText().toString();
                int nPort = 0;
                boolean parse_failed = false;
                
                try {
                    nPort = Integer.parseInt(sPort);
                }
                catch (NumberFormatException e) {
                    parse_failed = true;                    
                }
                
                if (parse_failed) {
                    isValid = false;
                }
                else if (nPort > 0 || useDefaultPorts) {
                    isValid = true;
                }
                else {
                    Toast toast = Toast.makeText(this, getString(R.string.RS_INVALID_PORT), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());
                    toast.show();
                    isValid = false;
                }
            }       
        }

        return isValid;
    }
    
    /**
     * Handles 32780, which onDeviceAuthenticated dispatches, and 32781, which onScanFinished
     * dispatches. 32778 and 32779 are subscribed but fall through to default.
     */
    @Override
    public void onAppMessage(int message, Bundle data) {
        switch (message) {
        case 32780:
        {
            dismissProgress();
            // The device is re-read from sessionStore because onDeviceAuthenticated merged the
            // authenticated data into it before dispatching.
            pendingSite.deviceInfo = sessionStore.get(pendingSite.siteKey);

            if (pendingSite.deviceInfo.isLoggedIn() || locked) {
                SiteInfo editInfo = getSiteInfo();
                // updateFrom copies device details into the working copy, and the secure flag is
                // then restored from the form state.
                SiteInfo.updateFrom(editInfo, pendingSite.deviceInfo);
                editInfo.setUsedVrns(secureConnection);
        
                SiteManager.getInstance().replaceSite(siteKey, editInfo);
                // Groups are renamed only when the OEM check passes, an existing site is being
                // edited and the name changed. compareTo is case-sensitive, so "Home" to "home"
                // does trigger a rename here.
                if (((OemChecks.isKtOrMultiCameraWatch() == true)) && (!siteKey.isEmpty())) {
                    if(siteKey.compareTo(editInfo.getName()) != 0 ) {
                        SiteGroupManager.getInstance().renameSite(siteKey, editInfo.getName());
                        SiteGroupManager.getInstance().save(this);
                    }
                }

                // onBackPressed then saves SiteManager and closes the screen, returning RESULT_OK
                // to the caller.
                setResult(RESULT_OK);
                onBackPressed();
            }
            else {
                showErrorDialog(getString(R.string.RS_LOG_IN), pendingSite.deviceInfo.getDisconnectReason());
            }
            break;
        }
        case 32781:
        {
            // A missing bundle leaves reason at 0, which is treated like a normal finish.
            int reason = 0;
            if (data != null) {
                reason = data.getInt("SITEINFO_REASON");
            }

            if (reason == 0) {
                // A scan cancelled from the progress dialog only closes the dialog; nothing is
                // stored or reported.
                if (scanner.isCancelled()) {
                    dismissProgress();
                }
                else {
                    pendingSite.deviceInfo = sessionStore.get(pendingSite.siteKey);
                    if (pendingSite.deviceInfo != null) {
                        SiteInfo editInfo = getSiteInfo();
                        // A push scan records the device details, push support among them, and
                        // completes. This ends the wait loop in connectScanner so registration can
                        // go on. A save scan instead logs in with the entered account, which leads
                        // to 32780.
                        if (ScanMode.getMode() == ScanMode.ScanningMode) {
                            SiteInfo.updateFrom(editInfo, pendingSite.deviceInfo);
                            ScanMode.markComplete();
                        }
                        else {
                            // A save scan logs in with the account the user entered, which
                            // collectSiteInfo put into siteInfo before the scan started.
                            pendingSite.deviceInfo.setAccount(editInfo.getUserId(), editInfo.getPassword());
                            scanner.login(pendingSite.deviceInfo);
                        }
                    }
                    else {
                        dismissProgress();
                        showErrorDialog(getString(R.string.RS_LOG_IN), 10);
                        // Rolls back a push attempt: the push flag is cleared and rebound, the
                        // rows and buttons are enabled again, and resetMode returns to EditMode,
                        // which also ends the wait loop in connectScanner so the pending runnable
                        // returns early.
                        if (ScanMode.getMode() == ScanMode.ScanningMode) { 
                            setFieldsEnabled(false);
                            siteInfo.setUsePushService(false);
                            bindSiteInfo(siteInfo);
                            saveButton.setClickable(true);
                            cancelButton.setClickable(true);
                            ScanMode.resetMode();               
                        }
                    }                 
                }
            }   
            else {
                dismissProgress();
                // A non-zero reason is turned into text by showErrorDialog; the same rollback as
                // above applies when a push scan was waiting.
                showErrorDialog(getString(R.string.RS_LOG_IN), reason);
                if (ScanMode.getMode() == ScanMode.ScanningMode) { 
                    setFieldsEnabled(false);
                    siteInfo.setUsePushService(false);
                    bindSiteInfo(siteInfo);
                    saveButton.setClickable(true);
                    cancelButton.setClickable(true);
                    ScanMode.resetMode();               
                }
            }

            break;
        }
        default:
            break;
        }
    }

    /**
     * Shows a non-cancellable spinner. It does nothing while another dialog is already up, so the
     * message of the first caller stays.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);      
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);         
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {                 
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    } 

    public void showErrorDialog(String title, int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);        
        // The dialog text comes from DisconnectMessage for the given code; the title is supplied
        // by the caller.
        builder.setMessage(DisconnectMessage.disconnectMessage(errorCode, null));  
        builder.setPositiveButton(getString(R.string.RS_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();                      
                    }
                }
                );  
        builder.show();
    }  

    /**
     * Shows a spinner with message1. The back key cancels the scan, and message2 replaces the text
     * while a save scan winds down. Like showProgress, it does nothing if a dialog already exists.
     */
    public void showProgressWithCancel(final String message1, final String message2) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);   
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Outside EditMode (a push scan), back cancels any running scan, rolls
                        // back the push toggle and returns false, leaving the key to the dialog.
                        if (ScanMode.getMode() != ScanMode.EditMode) {
                            if (scanner.isScanning()) {
                                scanner.cancelScan();
                            }
                            setFieldsEnabled(false);
                            siteInfo.setUsePushService(false);
                            bindSiteInfo(siteInfo);
                            saveButton.setClickable(true);
                            cancelButton.setClickable(true);
                            ScanMode.resetMode();
                            handled = false; //Make the progress dlg to dismiss
                        }
                        else if (scanner.isScanning()) {
                            scanner.cancelScan();
                            progressDialog.setMessage(message2);
                            handled = true;
                        }
                    }

                    return handled;
                }
            });
            progressDialog.setCanceledOnTouchOutside(false);                                  
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message1);
            progressDialog.show();
        }
    }   

    /**
     * Cancels an active scan and releases the scanner when the app goes to the background; the
     * listener is cleared first so no callbacks arrive during release.
     */
    @Override
    protected void handleAppBackground() {
        if (scanner != null) {
            if (scanner.isScanning()) { 
                scanner.cancelScan();
            }
            scanner.setListener(null);
            scanner.release();
            scanner = null;
        }
        super.handleAppBackground();
    }

    /**
     * Creates a fresh scanner with this activity as listener after the base class has handled the
     * foreground transition.
     */
    @Override   
    protected void handleAppForeground() {
        super.handleAppForeground();
        scanner = new RScanner();
        scanner.setListener(this);
    }     

    /**
     * Sets the title (new for types 0 and 2, edit for 1) and shows the push row only for edit mode
     * when the legacy OEM check passes. It then builds siteInfo for the type and binds it to the
     * views. It must run after buildLayout, since it looks up the rows by id.
     */
    public void setSiteInfoType(int type) {
        siteInfoType = type;          
        contentView.setText((siteInfoType == 0) || (siteInfoType == 2) ? getString(R.string.RS_NEW_SITE) : getString(R.string.RS_EDIT));
        View socket = null;
        boolean visible = true;

        socket = findViewById(R.id.site_use_push_id);
        if (socket != null) {            
            if (OemChecks.isLegacyOemSupported()) {
                visible = (siteInfoType == 1);
                socket.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            else {
                socket.setVisibility(View.GONE);
            }
        }

        socket = findViewById(R.id.site_secure_id);
        if (socket != null) {            
            if (OemChecks.isSecureOptionSupported()) {
                socket.setVisibility(View.VISIBLE);
            }
            else {
                socket.setVisibility(View.GONE);
            }
        }

        switch (siteInfoType) {
        case 1: {
            SiteInfo _siteInfo = SiteManager.getInstance().getSite(siteKey);
            // Edits go to a copy, so the stored site changes only when onAppMessage calls
            // replaceSite. This path assumes the stored site exists for siteKey.
            siteInfo = SiteInfo.copyOf(_siteInfo);
            useDefaultPorts = siteInfo.isUnity();
            secureConnection = siteInfo.isUsedVrns();
            // A stored site that uses push opens with the rows disabled. When push is off,
            // setFieldsEnabled(false) also applies setSecureConnection.
            setFieldsEnabled(_siteInfo.isUsePushService());
            break;
        }
        default: {
            siteInfo = SiteInfo.createEmpty();
            if (siteInfoType == 2) {
                // For a temporal site, the name from TemporalSiteInfo goes into the address, and
                // its hasName result sets the Vrns option.
                siteInfo.setAddress(TemporalSiteInfo.getInstance().getName());
                siteInfo.setUsedVrns(TemporalSiteInfo.getInstance().hasName());
                siteInfo.setUserId(TemporalSiteInfo.getInstance().getUsername());
                siteInfo.setPasswordEncrypted(TemporalSiteInfo.getInstance().isEncrypted());
                siteInfo.setPassword(TemporalSiteInfo.getInstance().getPassword());
                siteInfo.setPort(TemporalSiteInfo.getInstance().getPort());
                locked = siteInfo.isPasswordEncrypted();
            }
            else {
                siteInfo.setUsedVrns(false);
            }
            // New and temporal sites always start as unity without push, so useDefaultPorts starts
            // true and the search and audio port rows stay hidden.
            siteInfo.setUnity(true);
            siteInfo.setUsePushService(false);
            useDefaultPorts = siteInfo.isUnity();
            secureConnection = siteInfo.isUsedVrns();          
            setSecureConnection(secureConnection);
            break;
        }
        }


        bindSiteInfo(siteInfo);
        // Called last so any earlier scan state returns to EditMode unless it reached
        // RegistrationSuccess.
        ScanMode.resetMode();
    }

    /**
     * The watch port follows portVisible, while the search and audio ports are hidden whenever
     * useDefaultPorts is set. For example, secure on hides all three, and secure off with default
     * ports shows only the watch port.
     */
    public void setPortVisible(boolean portVisible) {
        View v;
        
        v = findViewById(R.id.site_port_id);
        if (v != null) {
            v.setVisibility(portVisible ? View.VISIBLE : View.GONE);
        }

        v = findViewById(R.id.site_search_port_id);
        if (v != null) {
            boolean visible = useDefaultPorts ? false : portVisible;
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        v = findViewById(R.id.site_audio_port_id);
        if (v != null) {
            boolean visible = useDefaultPorts ? false : portVisible;
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }   
    }

    /**
     * The label and hint of the address row are taken from OemLabels for the given secure state.
     */
    public void updateConnectionHint(boolean isSecure) {
        View v;

        v = findViewById(R.id.site_address_id);
        if (v != null) {
            String text = OemLabels.getFenNameOrAddress(isSecure);
            String hint = OemLabels.getFenAddressLabel(this, isSecure);

            InputRow inputBox = (InputRow)v;
            inputBox.setText(text);
            inputBox.setEditTextHint(hint);
        }
    }

    /**
     * Callers use this to switch the secure mode: the ports are hidden when secure is on and the
     * address label is updated.
     */
    public void setSecureConnection(boolean isSecure) {      
        secureConnection = isSecure;
        setPortVisible(!isSecure); 
        updateConnectionHint(secureConnection);
    }

    /**
     * The argument has an inverted meaning: true disables each listed row and false enables them.
     * The push row and the buttons are not in the list, so they are never touched here.
     */
    public void setFieldsEnabled(boolean useAutoDetect) {
        int[] ids = { 
                R.id.site_connection_id,
                R.id.site_name_id, 
                R.id.site_address_id, 
                R.id.site_secure_id, 
                R.id.site_port_id, 
                R.id.site_search_port_id, 
                R.id.site_audio_port_id,               
                R.id.site_account_id,
                R.id.site_user_id_id,
                R.id.site_password_id
        };

        for (int i = 0; i < ids.length; i++) {
            View view = findViewById(ids[i]);
            if (view != null) {
                view.setEnabled(!useAutoDetect);
            }
        }

        // Enabling the rows again also re-applies port visibility and the address label for the
        // current secure state.
        if (!useAutoDetect) {
            setSecureConnection(secureConnection);
        }
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.common_title_addedit;
    }

    /**
     * The TitleBar is kept in contentView so setSiteInfoType can set its title later.
     */
    @Override
    protected ViewGroup createContainer() {     
        contentView = new TitleBar(this);    
        return contentView;
    }  

    /**
     * Creates the scanner used by connectScanner and the dialog listeners before the message codes
     * are subscribed.
     */
    @Override
    public void subscribeMessages() {
        scanner = new RScanner();
        scanner.setListener(this);

        // The same four message codes are passed to unsubscribe in unsubscribeMessages.
        subscribe(32778);
        subscribe(32779);
        subscribe(32780);
        subscribe(32781);
    }

    /**
     * Releases the scanner created in subscribeMessages and drops the four message codes; scanner is
     * null afterwards.
     */
    @Override
    protected void unsubscribeMessages() {
        scanner.setListener(null);
        scanner.release();
        scanner = null;

        unsubscribe(32778);
        unsubscribe(32779);
        unsubscribe(32780);
        unsubscribe(32781);
    }

    /**
     * Builds the whole form in code. Row order is push, general header, name, connection header,
     * address, secure, three ports, accounts header, user id, password. Every text row shares
     * textWatcher. Portrait is forced except on screens that DeviceUtil treats as Honeycomb-sized.
     */
    @SuppressLint({ "ShowToast", "NewApi" })
    protected void buildLayout() {
        LayoutParams lp;

        if (!DeviceUtil.isHoneycombSizedScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        RelativeLayout contentView = new RelativeLayout(this);
        contentView.setBackgroundColor(Color.TRANSPARENT);          
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); 
        setContentView(contentView); 

        ScrollView scrollView = new ScrollView(this);
        scrollView.setId(R.id.site_info_scroll_id);
        scrollView.setBackgroundColor(ThemeColors.getColor(scrollView.getId())); 
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The scroll view is placed above the bottom bar by id; the bar is added further down, and
        // RelativeLayout resolves the rule by id.
        lp.addRule(RelativeLayout.ABOVE,  R.id.site_info_bottom_bar_id);
        contentView.addView(scrollView, lp);

        LinearLayout panel1 = new LinearLayout(this);
        panel1.setId(R.id.site_info_data_panel_id);
        panel1.setOrientation(LinearLayout.VERTICAL);  
        panel1.setBackgroundColor(ThemeColors.getColor(panel1.getId()));
        scrollView.addView(panel1);

        View v = null;
        String label = null;

        label = getString(R.string.RS_USE_PUSH);
        v = (View)SiteFieldFactory.createCheckRow(this, R.id.site_use_push_id, label, false, pushToggleListener);
        panel1.addView(v);      

        String groupLabel = "";
        groupLabel = getString(R.string.RS_GENERAL);
        v = SiteFieldFactory.createGroupHeader(this, R.id.site_general_id, groupLabel);
        panel1.addView(v);       

        label = getString(R.string.RS_NAME);
        String hint = getString(R.string.RS_DESCRIPTION_HINT);
        v = (View)SiteFieldFactory.createInputRow(this, R.id.site_name_id, label, hint, textWatcher);
        panel1.addView(v); 
        
        groupLabel = getString(R.string.RS_CONNECTION_INFO);
        v = SiteFieldFactory.createGroupHeader(this, R.id.site_connection_id, groupLabel);
        panel1.addView(v);  

        label = OemLabels.getFenNameOrAddress(secureConnection);
        hint = OemLabels.getFenAddressLabel(this, secureConnection);
        v = (View)SiteFieldFactory.createInputRow(this, R.id.site_address_id, label, hint, textWatcher);
        panel1.addView(v);

        label = OemLabels.getUseFenText();
        v = (View)SiteFieldFactory.createCheckRow(this, R.id.site_secure_id, label, false, secureToggleListener);
        panel1.addView(v);

        label = getString(R.string.RS_WATCH_PORT);
        // The three port rows pass true, false to createTypedInputRow, where the password row
        // passes false, true.
        v = (View)SiteFieldFactory.createTypedInputRow(this, R.id.site_port_id, label, "", true, false, textWatcher);
        panel1.addView(v);

        label = getString(R.string.RS_SEARCH_PORT);
        v = (View)SiteFieldFactory.createTypedInputRow(this, R.id.site_search_port_id, label, "", true, false, textWatcher);
        panel1.addView(v);        

        label = getString(R.string.RS_AUDIO_PORT);
        v = (View)SiteFieldFactory.createTypedInputRow(this, R.id.site_audio_port_id, label, "", true, false, textWatcher);
        panel1.addView(v);

        groupLabel = getString(R.string.RS_ACCOUNTS);
        v = SiteFieldFactory.createGroupHeader(this, R.id.site_account_id, groupLabel);
        panel1.addView(v); 

        label = getString(R.string.RS_USER_ID);
        hint = getString(R.string.RS_USERID_HINT);
        v = (View)SiteFieldFactory.createInputRow(this, R.id.site_user_id_id, label, hint, textWatcher);
        panel1.addView(v);    

        label = getString(R.string.RS_PASSWORD);
        hint = getString(R.string.RS_PASSWORD_HINT);
        v = (View)SiteFieldFactory.createTypedInputRow(this, R.id.site_password_id, label, hint, false, true, textWatcher);
        panel1.addView(v);

        LinearLayout bottomBar = new LinearLayout(this); 
        bottomBar.setId(R.id.site_info_bottom_bar_id);        
        bottomBar.setBackgroundResource(android.R.drawable.bottom_bar);
        bottomBar.setPadding(DisplayUtil.dpToPixels2(4), DisplayUtil.dpToPixels2(5), DisplayUtil.dpToPixels2(4), DisplayUtil.dpToPixels2(1));         
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(bottomBar, layoutParams);

        Button saveButton = new Button(this); 
        saveButton.setOnClickListener(this);
        saveButton.setId(R.id.site_save_button_id);
        saveButton.setText(getString(R.string.RS_SAVE));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bottomBar.addView(saveButton, buttonParams); 
        // Kept in fields so the watcher and the push callbacks can enable the buttons or make them
        // clickable.
        this.saveButton = saveButton;

        Button cancelButton = new Button(this); 
        cancelButton.setOnClickListener(this);
        cancelButton.setId(R.id.site_cancel_button_id);
        cancelButton.setText(getString(R.string.RS_CANCEL));
        buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bottomBar.addView(cancelButton, buttonParams);   
        this.cancelButton = cancelButton;

        // Works here because setContentView already attached the tree, so findViewById reaches the
        // name row.
        InputRow editBox = (InputRow)findViewById(R.id.site_name_id);
        if (editBox != null) {
            editBox.setEditTextCharacterLimit(maxNameLength);
        }
    }

    /**
     * Clears the static field after dismissing, so the next showProgress or showProgressWithCancel
     * creates a new dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hides the keyboard for the name field, saves SiteManager and then finishes. Cancel also
     * comes here, so it saves any changes already applied to stored sites, such as push results.
     */
    @Override
    public void onBackPressed() {
        View v = findViewById(R.id.site_name_id);
        if (v == null) {
            super.onBackPressed();
        }

        EditText editText = (EditText)v.findViewById(R.id.edit_text_field);
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        SiteManager.getInstance().save(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.site_save_button_id) {         
            // collectSiteInfo pushes the form into siteInfo before the scan. With no callback, the
            // result is handled only in onAppMessage.
            showProgressWithCancel(getString(R.string.RS_CONNECTING), getString(R.string.RS_DISCONNECT));
            // The save scan runs without a callback, so onAppMessage alone decides whether the
            // site is stored.
            connectScanner(collectSiteInfo(), null);
        }
        else if(v.getId() == R.id.site_cancel_button_id) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // buildLayout must run before setSiteInfoType, which looks up the rows it creates.
        super.onCreate(savedInstanceState);   

        buildLayout();
        sessionStore.clear();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt gives 0 when the key is absent, so a bundle without a type opens a
            // new-site form. The site key is read only for type 1.
            siteInfoType = bundle.getInt("SITE_INFO_TYPE");
            if (siteInfoType == 1) {
                siteKey = bundle.getString("SITE_INFO_SITEKEY");
            }
        }
        else {
            siteInfoType = 0;
        }       

        setSiteInfoType(siteInfoType);
    }

    @Override
    protected void onDestroy() {
        // Drops devices gathered by this screen before the activity is destroyed.
        sessionStore.clear(); 
        super.onDestroy();
    }    

    @Override
    public void onDeviceAuthenticated(boolean isDvrnsConnection, RDeviceInfo deviceInfo) {
        // The Dvrns flag is stored on the device before merging, so updateFrom in onAppMessage
        // sees it.
        deviceInfo.setDvrnsConnection(isDvrnsConnection);
        // The device is merged into sessionStore before dispatch, because onAppMessage reads it
        // back from there by pendingSite.siteKey.
        sessionStore.addOrMerge(deviceInfo);
        dispatchMessage(32780, null);
    }

    @Override
    public void onDeviceScanned(int connectionId, RDeviceInfo deviceInfo) {
        // Merged so later lookups see partial scan data; the 32778 dispatch has no case in
        // onAppMessage.
        sessionStore.addOrMerge(deviceInfo);
        dispatchMessage(32778, null);
    }

    @Override
    public void onScanFinished(int connectionId, int reason) {
        // The scanner is finished and reset before dispatch, so onAppMessage reads isCancelled
        // after this call has run. The reason travels under the same "SITEINFO_REASON" key that
        // onAppMessage reads.
        scanner.finishScan();
        scanner.reset();
        Bundle extra = new Bundle();
        extra.putInt("SITEINFO_REASON", reason);
        dispatchMessage(32781, extra);        
    }

    @Override
    public void onScanProgress(int connectionId, int deviceCount) {
        // Dispatches 32779 on each progress report; onAppMessage has no case for it, and
        // deviceCount is not passed on.
        dispatchMessage(32779, null);
    }
}
