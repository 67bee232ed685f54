/*
 * Connects to one site chosen through the intent extras (a device, a layout group or a temporary
 * device), shows its live cameras in a grid view, and drives the PTZ, audio, alarm-out, capture
 * and page-layout controls for them. Callbacks from WatcherManager and the renderer mostly arrive
 * off the UI thread, so most are packed into numbered messages with dispatchMessage and handled in
 * onAppMessage. A few callbacks (textures, frames, render status, captures) go straight to the
 * video view. onCreate must call createListeners before buildLayout, because buildLayout hands
 * those listeners to the view and the control bar; connectSite then registers this activity as
 * listener before connecting. Session info fills the capability flags and camera indices that
 * updateControls later combines with the page type, zoom state and per-camera signal flags to
 * enable or disable each control.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.common.CommandRegistry;
import com.zennenor.android.rasmobile.activity.common.LaunchTarget;
import com.zennenor.android.rasmobile.activity.common.MotionHandler;
import com.zennenor.android.rasmobile.activity.common.PtzControlListener;
import com.zennenor.android.rasmobile.activity.dialog.AudioDialog;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.MenuDialog;
import com.zennenor.android.rasmobile.activity.dialog.SelectionDialog;
import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;
import com.zennenor.android.rasmobile.activity.calendar.VideoScreenView;
import com.zennenor.android.rasmobile.activity.layout.MotionListener;
import com.zennenor.android.rasmobile.activity.layout.VideoGridRegistry;
import com.zennenor.android.rasmobile.activity.layout.ScreenLayout;
import com.zennenor.android.rasmobile.activity.layout.VideoGridPanel;
import com.zennenor.android.rasmobile.activity.layout.ChannelLayoutView;
import com.zennenor.android.rasmobile.activity.livecontrol.AlarmOutView;
import com.zennenor.android.rasmobile.activity.livecontrol.LiveControlLayout;
import com.zennenor.android.rasmobile.activity.livecontrol.PushToTalkButton;
import com.zennenor.android.rasmobile.activity.livecontrol.PushToTalkButton.PushToTalkType;
import com.zennenor.android.rasmobile.activity.widget.BackTitleBar;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.rasmobile.activity.widget.TouchableButton;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.ListItem.ItemType;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;
import com.zennenor.android.rasmobile.OemBranding.OemFeatures;
import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.zennenor.android.rasmobile.redx.CameraStateTable;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.RRendererWrapper.RendererCallback;
import com.zennenor.android.rasmobile.redx.RemoteSupportSet;
import com.zennenor.android.rasmobile.redx.RemoteSupportSet.RemoteSupportType;
import com.zennenor.android.rasmobile.redx.WatcherManager;
import com.zennenor.android.rasmobile.redx.WatcherManager.ManagerListener;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.RateMeter;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.watcher.PtzCommands;
import com.tbeye.android.tbmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 사이트와 연결되어 원격으로 감시하는 Activity.
 *
 * 연결 된 디바이스의 이벤트는 메시지로 전달되어 UI 스레드에서 처리한다.
 */
public class WatchActivity extends NetworkBaseActivity implements PtzControlListener,
        RendererCallback, ManagerListener
{
    /**
     * Log tag used by the permission-result logging.
     */
    private static final String TAG = WatchActivity.class.getSimpleName();

    /**
     * 뒤로 가기 시 복귀할 목적지.
     */
    private LaunchTarget backwardDestination = LaunchTarget.SITE_LIST_ACTIVITY;

    /** 가장 위쪽의 타이틀 바. */
    private BackTitleBar titleView = null;

    /** 데이터 사용량 표시 뷰. */
    private DataUsageView dataUsageView = null;

    /**
     * Bottom live control panel built in buildLayout with interactionHandler, so that handler must
     * already exist; most message and command handlers dereference it and assume the layout was
     * built, which only happens when onCreate resolved a non-null siteInfo.
     */
    private LiveControlLayout controlBar = null;

    /** 하단 컨트롤 패널 높이만큼 자리를 차지하는 뷰. */
    private View bottomSpacer = null;

    /**
     * 연결 된 사이트의 카메라 인덱스 목록. 0부터 1씩 증가한다.
     */
    private int[] cameraIndices = new int[0];
    /** 오디오 지원 여부. */
    private boolean audioSupported = false;
    /** 알람 아웃 지원 여부. */
    private boolean alarmOutSupported = false;
    /** 알람 부저 지원 여부. */
    private boolean alarmBeepSupported = false;
    /** 이미지 캡쳐 가능 여부. */
    private boolean captureAvailable = false;

    /** 연결 이후 부터 쓰일 사이트 정보 객체. */
    private ListItem siteInfo = null;

    /** 초기에 선택할 카메라. */
    private int initialCamera = 0;
    /** PTZ 명령을 보낼 pane. 없으면 -1. */
    private int currentPane = -1;
    /** 스크롤 잠금 상태. */
    private boolean scrollLocked = false;
    /** 첫 프레임 수신 시 메시지를 보낼지 여부. */
    private boolean pendingAudioStart = false;
    /** 프레임 수신률 측정용. */
    private RateMeter audioMonitor = new RateMeter();
    /** 오디오 오버레이를 띄울 때 선택되어 있던 카메라.*/
    private int previousCamera = 0;

    /** audio button*/
    private PushToTalkButton touchableButtons = null;

    /** 추가 오디오 인채널 지원 여부. */
    private boolean extraAudioIn = false;
    /** 추가 오디오 아웃채널 지원 여부. */
    private boolean extraAudioOut = false;
    /**
     * Audio target of the push-to-talk overlay, or null when no overlay is up; while it is NVR,
     * page changes, double taps and layout switches leave the audio channel open instead of
     * toggling it off.
     */
    private PushToTalkType overlayType = null;

    /** PTZ 버튼과 모션 명령 처리. */
    private MotionHandler interactionHandler = null;

    /**
     * Grid video view created in buildLayout under a grid id registered with VideoGridRegistry;
     * frames, textures, camera states, indicators and page changes all go through it.
     */
    private VideoScreenView videoScreen = null;
    /**
     * Built in createListeners and passed to videoScreen in buildLayout; if that order were
     * reversed the view would receive null.
     */
    private ScreenLayout.OnScreenChangedListener screenChangedListener = null;
    /**
     * Zoom and drag delegate shared by the video view, onBackPressed and the search menu action;
     * onDestroy and the search action reset it and set it to null, so every use checks for null
     * first.
     */
    private MotionListener videoScaleDelegate = null;


    /**
     * Camera status changes are not handled here but posted as the camera-state message, whose
     * case in onAppMessage refreshes states, names, labels and controls on the UI thread.
     */
    @Override
    public void onStatusChanged()
    {
        dispatchMessage(80160010, null);
    }

    /**
     * Texture updates skip the message hop and go straight to the view with the camera index.
     */
    @Override
    public void onTextureUpdated(int index)
    {
        videoScreen.onTextureUpdated(index);
    }

    /**
     * The camera selected when audio connects is saved so that the audio-dismissal case can clear
     * the indicators on that camera even if the user moved to another one since.
     */
    @Override
    public void onAudioConnected() {
        previousCamera = WatcherManager.getInstance().getSelectedIndex();
        dispatchMessage(80160050, null);
    }

    @Override
    public void onTextureUpdateFailed(int cameraIndex)
    {

    }

    /**
     * 세션 정보를 번들로 만들어 UI 스레드로 전달한다.
     *
     * @param cameraCount 카메라 개수.
     * @param support 원격 지원 기능.
     */
    @Override
    public void onSessionInfo(int cameraCount, RemoteSupportSet support)
    {
        // With the speed meter on, the rate meter is restarted at each session start so the rate
        // shown by the data usage view counts only frames of the current session.
        if (DebugFlags.speedMeterEnabled)
        {
            audioMonitor.reset();
            audioMonitor.start();
        }

        // The bundle keys written here are read back by the session-info case of onAppMessage;
        // both sides must use the same strings.
        Bundle data = new Bundle();
        data.putInt("CAMERA_COUNT", cameraCount);
        data.putBoolean("SUPPORT_AUDIO", support.contains(RemoteSupportType.AUDIO));
        data.putBoolean("SUPPORT_ALARM_OUT", support.contains(RemoteSupportType.ALARM_OUT));
        data.putBoolean("SUPPORT_ALARM_BEEP", support.contains(RemoteSupportType.ALARM_OUT_BEEP));
        data.putBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_IN", support.contains(RemoteSupportType.AUDIO_EXTRA_CHANNEL_IN));
        data.putBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_OUT", support.contains(RemoteSupportType.AUDIO_EXTRA_CHANNEL_OUT));

        // Hands the session info to the UI thread, where camera indices are allocated and the view
        // is configured.
        dispatchMessage(80160001, data);
    }

    @Override
    public void onVideoDewarpInfoLoaded(int cameraIndex, RVideoDewarpInfo dewarpInfo)
    {
        // Dewarp info is applied only when the OEM family check passes; the view gets it on the
        // calling thread, but refreshControls touches the control bar and so is posted to the UI
        // thread.
        if (OemChecks.isIdisFamily())
        {
            videoScreen.setDewarpInfo(cameraIndex, dewarpInfo);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    refreshControls();
                }
            });
        }
    }

    @Override
    public void onPresetsReceived(int slot, String[] presets)
    {
        // The slot argument is not forwarded; the preset names become the list shown by the
        // selection case of onAppMessage.
        Bundle data = new Bundle();
        data.putStringArray("STRING_ARRAY", presets);
        dispatchMessage(80160040, data);
    }

    @Override
    public void onFrameReady(CaptureInfo info)
    {
        // The first frame after a reset starts the meter and later frames increment it, so the
        // rate covers frames since the last start.
        if (DebugFlags.speedMeterEnabled)
        {
            if (!audioMonitor.isRunning())
            {
                audioMonitor.start();
            }
            else
            {
                audioMonitor.increment();
            }
        }

        // pendingAudioStart is set only when session info opens on page type 0; the first frame
        // clears it and posts its message once, so later frames post nothing.
        if (pendingAudioStart)
        {
            pendingAudioStart = false;
            dispatchMessage(80160020, null);
        }

        // Each frame is drawn whatever the debug and pending flags say.
        videoScreen.showFrame(info);

        // Tells pageState which camera index this frame came from; if that camera is waiting for
        // its PTZ toolbar, the toolbar is shown once.
        if (OemChecks.isIdisFamily())
        {
            pageState.notifyFrame(info.index);
        }
    }

    /**
     * Handles the subscribed message ids on the UI thread; ids with no case here are ignored.
     */
    @Override
    public void onAppMessage(int what, Bundle data)
    {
        switch (what)
        {
            // 세션 정보 수신.
            case 80160001:
            {
                disconnect(1);
                if (data != null)
                {
                    int cameraCount = data.getInt("CAMERA_COUNT");
                    // Indices are allocated only the first time, so a later session-info message
                    // with a different camera count keeps the first array.
                    allocateCameraIndices(cameraCount);
                    audioSupported = data.getBoolean("SUPPORT_AUDIO");
                    alarmOutSupported = data.getBoolean("SUPPORT_ALARM_OUT");
                    alarmBeepSupported = data.getBoolean("SUPPORT_ALARM_BEEP");
                    extraAudioIn = data.getBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_IN");
                    extraAudioOut = data.getBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_OUT");
                    // Clamps a camera index from the intent that does not exist on this site; for
                    // example INITIAL_CAMERA 5 on a 4-camera site falls back to camera 0.
                    initialCamera = (initialCamera < cameraIndices.length)? initialCamera : 0;

                    // A valid layout from the intent (as sent by the search screen's extras) opens
                    // that page type at the initial camera; otherwise the view picks its own
                    // default page.
                    if (ChannelLayoutView.LayoutNames.isValidLayout(initialLayout))
                    {
                        videoScreen.setCameras(cameraIndices, initialLayout, initialCamera);
                    }
                    else
                    {
                        videoScreen.setCameras(cameraIndices);
                    }

                    // Capture and the first-frame message are armed only when the view opened on
                    // page type 0, the page type that updateControls treats as a single page.
                    boolean cameraLayout = (videoScreen.getPageType() == 0);
                    captureAvailable = cameraLayout;
                    pendingAudioStart = cameraLayout;
                    refreshOptionsMenu();
                }
                // Usage polling starts even when the message carried no bundle.
                dataUsageView.startUpdating();
                break;
            }

            // 연결 끊김.
            case 80160002:
            {
                // Usage polling stops before the disconnect is reported.
                dataUsageView.stopUpdating();
                RDisconnectInfo errorInfo = null;
                int disconnectReason = 0;
                if (data != null)
                {
                    // Without a bundle the reason stays 0 and the attached info stays null.
                    disconnectReason = data.getInt("DISCONNECTED_REASON");
                    errorInfo = data.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
                }
                reportDisconnected(1, disconnectReason, errorInfo);
                // The toast is posted after reportDisconnected has handled the disconnect.
                getMainHandler().post(new Runnable() {

                    @Override
                    public void run()
                    {
                        Toast.makeText(WatchActivity.this,
                                getString(R.string.RS_WATCH_CONNECTION_CLOSED),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            }

            // 정상 종료.
            case 80160003:
            {
                // Normal end: the watch session (type 1) is cancelled, the home screen is launched
                // when the activity was started from the launcher, and the activity finishes in
                // both cases.
                cancelConnection(1);
                if (backwardDestination == LaunchTarget.ANDROID_LAUNCHER)
                {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
                finish();
                break;
            }

            // 카메라 상태 변경.
            case 80160010:
            {
                // In low-network mode or with several sessions only the cameras on the current
                // page are streamed, so the channel mask is rebuilt on each status change.
                if (AppSettings.getInstance().isUseLowNetwork() || WatcherManager.getInstance().hasMultipleSessions())
                {
                    updateCameraSelection();
                }
                // States, names and per-grid signal labels are all read from the same state
                // tracker and pushed to the view before the controls are refreshed.
                videoScreen.setCameraStates(WatcherManager.getInstance().getStateTracker().getStatuses());
                videoScreen.setCameraNames(WatcherManager.getInstance().getStateTracker().getLabels(this));
                videoScreen.setCameraLabels(WatcherManager.getInstance().getStateTracker().getSignals(videoScreen.getGridId()));
                // A status change can change a camera's PTZ signal flags or active state, which
                // decide the PTZ toolbar and the capture menu.
                refreshControls();
                break;
            }
            // 선택 목록 표시.
            case 80160040:
            {
                // Reads the array without a null check; onPresetsReceived always attaches a bundle
                // to this message.
                SelectionDialog.show(this, data.getStringArray("STRING_ARRAY"), new SelectionDialog.Listener() {
                    @Override
                    public void onSelected(int selectedIndex)
                    {
                        // The chosen preset index is applied to the first camera of the current
                        // page, not to currentPane.
                        WatcherManager.getInstance().setPtzPreset(videoScreen.getFirstCameraInCurrentPage(), selectedIndex);
                    }
                });
                break;
            }
            // 오디오 오버레이 표시.
            case 80160050:
            {
                selectOverlay();
                break;
            }
            // 오디오 오버레이 해제.
            case 80160060:
            {
                // Hides the push-to-talk button and clears overlayType, so later page changes may
                // again toggle audio off.
                touchableButtons.setVisibility(View.GONE);
                overlayType = null;
                int screen = videoScreen.getFirstCameraInCurrentPage();
                // When the selection moved after audio connected, indicators are cleared on both
                // the old camera and the current first camera; otherwise only once on the current
                // one.
                if (previousCamera != screen)
                {
                    videoScreen.setListenIndicator(previousCamera, false);
                    videoScreen.setTalkIndicator(previousCamera, false);
                }
                videoScreen.setListenIndicator(screen, false);
                videoScreen.setTalkIndicator(screen, false);
                // The toolbar's audio indicator is reset last, after the per-camera indicators.
                controlBar.getAudioIndicator().reset();
                break;
            }
        }
    }

    /**
     * Only session type 1 is handled; the result is true when WatcherManager.connect returned zero
     * or more and false for any other type or a failed connect.
     */
    @Override
    public boolean connectSite(ListItem info, int sessionType)
    {
        boolean connectionNotice = false;
        if (sessionType == 1)
        {
            // 디바이스의 연결 이벤트를 수신하기 위해 디바이스가 생성되기 전에 리스너를 설정한다.
            WatcherManager.getInstance().setListener(this);
            // The renderer callback is bound to this grid id so texture and capture callbacks for
            // the view arrive here.
            RRendererWrapper.getInstance().setRendererCallback(videoScreen.getGridId(), this);
            int ret = WatcherManager.getInstance().connect(info);
            // On a negative result the manager is released; the code is reported only for device
            // sites whose isUsedVrns flag is set, so for example -3 on such a device is reported
            // as -3 but as 0 for a group or another device.
            if (ret < 0)
            {
                WatcherManager.getInstance().release();
                boolean remote = false;
                if (info.getType() == ItemType.DEVICE)
                {
                    SiteInfo siteInfo = (SiteInfo) info;
                    remote = siteInfo.isUsedVrns();
                }
                int errorCode = remote ? ret : 0;
                RDisconnectInfo attachVal = null;
                // No attached disconnect info exists at this point, so null is passed.
                setDisconnectInfo(sessionType, errorCode, attachVal);
            }
            else
            {
                connectionNotice = true;
            }
        }
        return connectionNotice;
    }

    /**
     * Remembers that the app went to the background; onDestroy uses this flag to run the base
     * class background handling before tearing down.
     */
    @Override
    protected void handleAppBackground()
    {
        wasStopped = true;
    }

    @Override
    public void onRenderStatusChanged(int index, int state)
    {
        videoScreen.setRenderStatus(index, state);
    }

    /**
     * Only the watch session closes the connecting dialog; the media type is ignored.
     */
    @Override
    public void onConnectionStatus(int sessionType, int mediaType)
    {
        if (sessionType == 1)
        {
            dismissConnectingDialog();
        }
    }

    /**
     * Clears the background flag so onDestroy skips the base background handling.
     */
    @Override
    protected void handleAppForeground()
    {
        wasStopped = false;
    }

    /**
     * Reason 0 while the manager is idle counts as a normal end; any other reason, or reason 0
     * while not idle, goes through the disconnect path with the reason and optional info in the
     * bundle.
     */
    @Override
    public void onDisconnected(int reason, int detail, RDisconnectInfo info)
    {
        if (reason == 0 && WatcherManager.getInstance().isIdle())
        {
            dispatchMessage(80160003, null);
        }
        else
        {
            Bundle data = new Bundle();
            data.putInt("DISCONNECTED_REASON", reason);
            if (info != null)
            {
                data.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
            }
            dispatchMessage(80160002, data);
        }

        // The speed meter is reset on every disconnect path.
        if (DebugFlags.speedMeterEnabled)
        {
            audioMonitor.reset();
        }
    }

    /**
     * Handles toolbar and menu commands; the long-press menu also calls it directly with null data
     * for the audio toggle.
     */
    @Override
    public void onControlCommand(int commandId, Bundle data)
    {
        switch(commandId)
        {
            case 11213110:
            {
                // Forgets the page type saved by a double tap, so back no longer returns to it.
                lastPageType = -1;
                break;
            }

            // 카메라 목록에서 페이지 선택.
            case 11213111:
            {
                // The dialog gets the current first pane, the number of panes on the current page
                // and the camera labels.
                int screen = videoScreen.getFirstPaneInCurrentPage();
                CameraListDialog.show(this, screen,
                        videoScreen.getPaneListInCurrentPage().length,
                        WatcherManager.getInstance().getStateTracker().getLabels(this),
                        new CameraListDialog.CameraListCallback()
                {
                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onSelect(int page, int count)
                    {
                        // count is the number of panes per page. For example, page 2 with 4
                        // panes covers 8 to 11. Audio is toggled off when the chosen page holds
                        // the current first pane, except for the NVR overlay.
                        int first = page * count;
                        if (screen >= first && screen < (first + count))
                        {
                            if (WatcherManager.getInstance().isAudioChannelOpen() && overlayType != PushToTalkType.NVR)
                            {
                                controlBar.handleToolbarEvent(11213112);
                            }
                        }

                        // Scroll lock is released before the new page is shown.
                        videoScreen.setScrollLock(false);
                        videoScreen.showPage(videoScreen.getPageType(), page);
                    }
                });

                break;
            }

            // 오디오 켜기/끄기.
            case 11213112:
            {
                // Toggles only when some audio is supported: basic audio or an extra NVR channel
                // in either direction.
                if (audioSupported || extraAudioIn || extraAudioOut)
                {
                    if (!WatcherManager.getInstance().isAudioChannelOpen())
                    {
                        WatcherManager.getInstance().openAudioChannel();
                    }
                    else
                    {
                        WatcherManager.getInstance().closeAudioChannel();
                    }
                }
                break;
            }

            // 스크롤 잠금 전환.
            case 11213113:
            {
                // Turning the lock off keeps scroll locked while the view is zoomed, so panning
                // stays disabled until the zoom is reset.
                scrollLocked = !scrollLocked;
                if (scrollLocked)
                {
                    videoScreen.setScrollLock(true);
                }
                else
                {
                    videoScreen.setScrollLock(videoScreen.isZoomed());
                }

                int move = videoScreen.getFirstCameraInCurrentPage();
                // For a dewarp-enabled first camera, locking starts a motion gesture and unlocking
                // ends it; onMotion stamps the view's screen size on the command before sending
                // it.
                if (RRendererWrapper.getInstance().getStatusStore(videoScreen.getGridId()).isDewarpEnabled(move))
                {
                    RMotionCommand command;
                    if (!scrollLocked)
                    {
                        command = RMotionCommand.createEnd();
                    }
                    else
                    {
                        command = RMotionCommand.createBegin();
                    }
                    interactionHandler.onMotion(command);
                }
                break;
            }

            // 알람 아웃 대화상자.
            case 11213114:
            {
                // 알람 아웃을 지원하지 않으면 null을 전달한다.
                int[] alarmList = null;
                // Sized to the last alarm id plus one so it can be indexed by alarm id; for
                // example extras {1, 2, 4} give five entries, all false.
                boolean[] checkedList = null;
                if (alarmOutSupported)
                {
                    alarmList = WatcherManager.getInstance().getStateTracker().getExtras(videoScreen.getFirstCameraInCurrentPage());
                    checkedList = new boolean[alarmList[alarmList.length-1] + 1];
                    Arrays.fill(checkedList, false);
                }
                // When alarm out is not supported both lists are null, and each callback checks
                // its support flag again before sending anything.
                final AlarmOutView alarmDialog = new AlarmOutView(this, alarmList, checkedList, alarmBeepSupported, new AlarmOutView.Callback()
                {
                    @Override
                    public void onAlarmChanged(int checkIndex, boolean isChecked)
                    {
                        if (alarmOutSupported)
                        {
                            WatcherManager.getInstance().setAlarmOut(checkIndex, isChecked);
                        }
                    }

                    @Override
                    public void onBeepChanged(boolean isChecked)
                    {
                        if (alarmBeepSupported)
                        {
                            // The beep switch is sent through setStreaming.
                            WatcherManager.getInstance().setStreaming(isChecked);
                        }
                    }
                });

                // The dialog is built lazily through DialogManager's factory; OK dismisses it
                // through the manager and turns the beep off when beeps are supported.
                DialogManager.getInstance().show(new DialogManager.DialogFactory()
                {
                    @Override
                    public Dialog create()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
                        builder.setTitle(getString(R.string.RS_ALARM_OUT));
                        builder.setView(alarmDialog);
                        builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                DialogManager.getInstance().dismiss();
                                if (alarmBeepSupported)
                                {
                                    WatcherManager.getInstance().setStreaming(false);
                                }
                            }
                        });
                        return builder.create();
                    }
                });

                break;
            }

            // Stops camera listening: the per-camera indicator, the toolbar indicator and the
            // manager are all switched off.
            case 11213121:
            {
                videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), false);
                controlBar.getAudioIndicator().setListening(false);
                WatcherManager.getInstance().setCameraListening(false);
                break;
            }

            // Same as above for talking.
            case 11213122:
            {
                videoScreen.setTalkIndicator(videoScreen.getFirstCameraInCurrentPage(), false);
                controlBar.getAudioIndicator().setTalking(false);
                WatcherManager.getInstance().setCameraTalking(false);
                break;
            }
            // 페이지 타입 변경.
            case 11213210:
            {
                // Each page-type case acts only when the type actually changes: it forgets the
                // double-tap type, closes audio unless the overlay is NVR, then shows the page of
                // the new type that holds the current first pane.
                if (videoScreen.getPageType() != 0)
                {
                    lastPageType = -1;
                    if (WatcherManager.getInstance().isAudioChannelOpen() && overlayType != PushToTalkType.NVR)
                    {
                        controlBar.handleToolbarEvent(11213112);
                    }
                    changePageType(0);
                }
                break;
            }
            case 11213211:
            {
                if (videoScreen.getPageType() != 1)
                {
                    lastPageType = -1;
                    if (WatcherManager.getInstance().isAudioChannelOpen() && overlayType != PushToTalkType.NVR)
                    {
                        controlBar.handleToolbarEvent(11213112);
                    }
                    changePageType(1);
                }
                break;
            }
            case 11213212:
            {
                if (videoScreen.getPageType() != 2)
                {
                    lastPageType = -1;
                    if (WatcherManager.getInstance().isAudioChannelOpen() && overlayType != PushToTalkType.NVR)
                    {
                        controlBar.handleToolbarEvent(11213112);
                    }
                    changePageType(2);
                }
                break;
            }
            case 11213213:
            {
                if (videoScreen.getPageType() != 3)
                {
                    lastPageType = -1;
                    if (WatcherManager.getInstance().isAudioChannelOpen() && overlayType != PushToTalkType.NVR)
                    {
                        controlBar.handleToolbarEvent(11213112);
                    }
                    changePageType(3);
                }
                break;
            }
            // PTZ 명령.
            case 11213311:
                // Ids 11213311 to 11213319 map in order to PTZ commands 0 to 8 for currentPane,
                // which is -1 when the current page has no PTZ camera.
                sendCommand(currentPane, 0, data);
                break;
            case 11213312:
                sendCommand(currentPane, 1, data);
                break;
            case 11213313:
                sendCommand(currentPane, 2, data);
                break;
            case 11213314:
                sendCommand(currentPane, 3, data);
                break;
            case 11213315:
                sendCommand(currentPane, 4, data);
                break;
            case 11213316:
                sendCommand(currentPane, 5, data);
                break;
            case 11213317:
                sendCommand(currentPane, 6, data);
                break;
            case 11213318:
                sendCommand(currentPane, 7, data);
                break;
            case 11213319:
                sendCommand(currentPane, 8, data);
                break;
            case 11213330:
            {
                // Presets come back through onPresetsReceived and are shown in the selection
                // dialog.
                WatcherManager.getInstance().requestPtzPresets();
                break;
            }
            // 확장 PTZ 명령.
            case 11213331:
                // Extended commands do not follow id order: 11213331 sends 11 and 11213332 sends
                // 10.
                sendSecondaryCommand(currentPane, 11, data);
                break;
            case 11213332:
                sendSecondaryCommand(currentPane, 10, data);
                break;
            case 11213333:
                sendSecondaryCommand(currentPane, 12, data);
                break;
            case 11213334:
                sendSecondaryCommand(currentPane, 13, data);
                break;
            case 11213335:
                sendSecondaryCommand(currentPane, 14, data);
                break;
            case 11213336:
                sendSecondaryCommand(currentPane, 15, data);
                break;
            case 11213337:
                // This command gets null data, so it is always sent once with action 0 and never
                // repeats.
                sendSecondaryCommand(currentPane, 20, null);
                break;
            case 11213338:
                sendSecondaryCommand(currentPane, 17, data);
                break;
            case 11213360:
            {
                // Resets zoom on the video view.
                videoScreen.resetZoom();
                break;
            }
        }
    }

    /**
     * PTZ 명령을 전송한다. 반복이 끝나면 정지 명령(8)을 보낸다.
     */
    private void sendCommand(int cameraIndex, int commandId, Bundle data)
    {
        if (data != null && data.containsKey("MOTION_COMMAND"))
        {
            // 처리하지 않음.
        }

        // With REPEAT true and a command other than 8, the command starts with action 1; REPEAT
        // false or command 8 sends command 8 with action 0. For example REPEAT true for 3 sends
        // (3, 1), and REPEAT false sends (8, 0). Without REPEAT the command is sent once as
        // (command, 0).
        if (data != null && data.containsKey("REPEAT"))
        {
            boolean repeat = data.getBoolean("REPEAT");
            if (repeat && commandId != 8)
            {
                WatcherManager.getInstance().sendPtzCommand(cameraIndex, commandId, 1);
            }
            else
            {
                WatcherManager.getInstance().sendPtzCommand(cameraIndex, 8, 0);
            }
        }
        else
        {
            WatcherManager.getInstance().sendPtzCommand(cameraIndex, commandId, 0);
        }
    }

    /**
     * 확장 PTZ 명령을 전송한다. 반복이 끝나면 해당 명령의 정지 명령을 보낸다.
     */
    private void sendSecondaryCommand(int cameraIndex, int commandId, Bundle data)
    {
        if (data != null && data.containsKey("MOTION_COMMAND"))
        {
            // 처리하지 않음.
        }

        // Like sendCommand, but the release maps the command through PtzCommands.toStopCommand,
        // and command 17 never starts a repeat, even with REPEAT true.
        if (data != null && data.containsKey("REPEAT"))
        {
            boolean repeat = data.getBoolean("REPEAT");
            if (repeat && commandId != 17)
            {
                WatcherManager.getInstance().sendExtendedPtzCommand(cameraIndex, commandId, 1);
            }
            else
            {
                int normalizedId = PtzCommands.toStopCommand(commandId);
                WatcherManager.getInstance().sendExtendedPtzCommand(cameraIndex, normalizedId, 0);
            }
        }
        else
        {
            WatcherManager.getInstance().sendExtendedPtzCommand(cameraIndex, commandId, 0);
        }
    }

    /**
     * 카메라 인덱스 리스트를 생성한다.
     *
     * @param count 카메라 개수.
     */
    private void allocateCameraIndices(int count)
    {
        // Fills an identity mapping only while the array is empty; for example count 3 gives {0,
        // 1, 2}, and count 0 leaves the array empty.
        if (cameraIndices.length == 0)
        {
            cameraIndices = new int[count];
            for (int i = 0; i < count; i++)
            {
                cameraIndices[i] = i;
            }
        }
    }

    @Override
    protected int getBackgroundResId()
    {
        return R.drawable.common_title_screen;
    }

    @Override
    protected ViewGroup createContainer()
    {
        // The title bar doubles as the activity's container; its id is set before any layout rule
        // could refer to it.
        titleView = new BackTitleBar(this);
        titleView.setId(11210100);
        titleView.setOnTitleVideoListener(new BackTitleBar.BackClickListener()
        {
            @Override
            public void onBackClick()
            {
                // Going back opens the site list only when no site list activity is running, then
                // ends the watch session and finishes.
                if (!SiteListActivity.isRunning())
                {
                    Intent intent = new Intent(WatchActivity.this, SiteListActivity.class);
                    startActivity(intent);
                }
                cancelConnection(1);
                finish();
            }
        });
        return titleView;
    }

    @Override
    public void subscribeMessages()
    {
        // The same ten message ids are passed to unsubscribeMessages. The two lists must stay identical.
        subscribe(80160001);
        subscribe(80160002);
        subscribe(80160003);
        subscribe(80160010);
        subscribe(80160020);
        subscribe(80160040);
        subscribe(80160041);
        subscribe(80160042);
        subscribe(80160050);
        subscribe(80160060);
    }

    @Override
    protected void unsubscribeMessages()
    {
        unsubscribe(80160001);
        unsubscribe(80160002);
        unsubscribe(80160003);
        unsubscribe(80160010);
        unsubscribe(80160020);
        unsubscribe(80160040);
        unsubscribe(80160041);
        unsubscribe(80160042);
        unsubscribe(80160050);
        unsubscribe(80160060);
    }

    /**
     * For the watch session the renderer callback is cleared first so no texture callbacks reach
     * the view during teardown; video is stopped and the manager released only if it is fully or
     * partly connected. Any other session type returns false.
     */
    @Override
    public boolean onConnectionClosed(int sessionType)
    {
        boolean verified = true;
        switch(sessionType)
        {
            case 1:
            {
                RRendererWrapper.getInstance().setRendererCallback(videoScreen.getGridId(), (RendererCallback) null);
                if (WatcherManager.getInstance().isConnected() || WatcherManager.getInstance().isPartiallyConnected())
                {
                    stopVideo();
                    WatcherManager.getInstance().release();
                }
                break;
            }
            default:
            {
                verified = false;
                break;
            }
        }
        return verified;
    }

    @Override
    public void onConnectionEnded(int sessionType)
    {
        if (sessionType == 1)
        {
            // The connecting dialog is closed 250 ms later from a Timer thread; a new Timer is
            // created on each call.
            Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    dismissConnectingDialog();
                }
            }, 250);
        }
    }

    @Override
    public void onScreenCaptured(int index, long address, int maxBufferSize, RSize arSize)
    {
        videoScreen.onScreenCaptured(index, address, maxBufferSize, arSize);
    }

    /**
     * 운영체제로 부터 받아온 핸드폰 화면 회전등에 대한 대응 처리.
     *
     * @param newConfig 새로운 화면 구성.
     */
    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the new orientation: the fullscreen flag, the usage bar, the bottom spacer, the
        // control bar mode and the placement of the 192 dp wide push-to-talk button.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setFullscreen(true);
            videoScreen.setOnLongClickListener(null);
            dataUsageView.setVisibility(View.VISIBLE);
            bottomSpacer.setVisibility(View.VISIBLE);
            controlBar.setLayoutMode(newConfig.orientation);
            // In portrait the button sits above the parent bottom by the control panel's fixed
            // height in dp.
            RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(DisplayUtil.dpToPixels2(192) , RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            final float bottomMargin = LiveControlLayout.getFixedHeight();
            btnParam.setMargins(0, 0, 0, DisplayUtil.dpToPixels2(bottomMargin));
            touchableButtons.setLayoutParams(btnParam);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setFullscreen(false);
            dataUsageView.setVisibility(View.GONE);
            bottomSpacer.setVisibility(View.GONE);
            controlBar.setLayoutMode(newConfig.orientation);
            // In landscape the button is aligned 24 dp above the bottom of the video view.
            RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(DisplayUtil.dpToPixels2(192) , RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnParam.addRule(RelativeLayout.ALIGN_BOTTOM, videoScreen.getId());
            btnParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            final float bottomMargin = 24.0f;
            btnParam.setMargins(0, 0, 0, DisplayUtil.dpToPixels2(bottomMargin));
            touchableButtons.setLayoutParams(btnParam);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners must exist before buildLayout passes them to the view and the control bar.
        createListeners();

        // 초기 디바이스 정보를 설정한다.
        if (getIntent() != null)
        {
        	Bundle bundle = getIntent().getExtras();
            if (bundle != null)
            {
                // The site key, initial camera and layout (-1 means none) come from the extras;
                // HOST_INFO_TYPE decides whether the key is looked up as a layout group, a device
                // or the temporary site.
                String siteKey = bundle.getString("SITE_INFO_SITEKEY");
                initialCamera = bundle.getInt("INITIAL_CAMERA", 0);
                initialLayout = bundle.getInt("INITIAL_LAYOUT", -1);

                String itemTypeName = bundle.getString("HOST_INFO_TYPE");
                if (ItemType.LAYOUT.name().equalsIgnoreCase(itemTypeName))
                {
                    siteInfo = SiteGroupManager.getInstance().getGroup(siteKey);
                }
                else if (ItemType.DEVICE.name().equalsIgnoreCase(itemTypeName))
                {
                    siteInfo = SiteManager.getInstance().getSite(siteKey);
                }
                else if (ItemType.TEMPORAL_DEVICE.name().equalsIgnoreCase(itemTypeName))
                {
                    siteInfo = TemporalSiteInfo.getInstance().getSite();
                }
                // The back destination is stored as an int extra and converted here.
                backwardDestination = LaunchTarget.fromInt(
                        bundle.getInt("BACKWARD_ACTIVITY_DESTINATION"));
            }
        }

        // With no extras or an unknown item type, siteInfo stays null and nothing is built or
        // connected.
        if (siteInfo != null)
        {
            buildLayout();

            // Temporary sites show an empty title.
            String title = (!siteInfo.isTemporary()) ? siteInfo.getName() : "";
            titleView.setText(title);
            // The connection starts only after the layout exists, because connectSite binds the
            // renderer callback to the view's grid id.
            startConnection(this, 1, siteInfo);

            if (siteInfo.getType() == ItemType.DEVICE)
            {
                // For devices, the error provider reads NAT types from RCore only when asked, and
                // the local one uses the device address.
                final NetworkBaseActivity.ErrorInfoProvider errorProvider = new NetworkBaseActivity.ErrorInfoProvider()
                {
                    @Override
                    public int getErrorCode()
                    {
                        return RCore.getInstance().getNatType();
                    }

                    @Override
                    public int getDisconnectReason()
                    {
                        SiteInfo devInfo = (SiteInfo)siteInfo;
                        RCore core = RCore.getInstance();
                        return  core.getLocalNatType(devInfo.getAddress());
                    }
                };

                setErrorInfoProvider(errorProvider);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Teardown order: idle timer, audio channel, connection, background handling if the app
        // was stopped, zoom delegate, manager listener, then the view.
        WatcherManager.getInstance().stopIdleTimer();
        if (WatcherManager.getInstance().isAudioChannelOpen())
        {
            WatcherManager.getInstance().closeAudioChannel();
        }

        if (WatcherManager.getInstance().isConnected() || WatcherManager.getInstance().isPartiallyConnected())
        {
            cancelConnection(1);
        }

        // 백그라운드 전환 상태였으면 상위 클래스의 처리를 수행한다.
        if (wasStopped)
        {
            super.handleAppBackground();
        }

        if (videoScaleDelegate != null)
        {
            videoScaleDelegate.reset();
            videoScaleDelegate = null;
        }

        // Clears the manager listener so no further callbacks reach this finished activity.
        WatcherManager.getInstance().setListener((ManagerListener)null);
        videoScreen.release();

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back press priority: reset zoom first, then the open control panel, then return to the
        // page type saved by a double tap, and only then leave.
        if (videoScaleDelegate != null && videoScreen.isZoomed())
        {
            // 확대 상태면 확대를 취소한다.
            videoScaleDelegate.reset();
        }
        else if (controlBar.isShowing())
        {
            controlBar.refreshState();
        }
        else if (ChannelLayoutView.LayoutNames.isValidLayout(lastPageType))
        {
            // 더블클릭 전의 페이지 타입으로 복귀한다.
            switch (lastPageType)
            {
                // Each saved type 0 to 3 is sent as the matching toolbar event 11213210 to
                // 11213213, the same ids onControlCommand handles for page-type changes.
                case 0:
                {
                    controlBar.handleToolbarEvent(11213210);
                    break;
                }
                case 1:
                {
                    controlBar.handleToolbarEvent(11213211);
                    break;
                }
                case 2:
                {
                    controlBar.handleToolbarEvent(11213212);
                    break;
                }
                case 3:
                {
                    controlBar.handleToolbarEvent(11213213);
                    break;
                }
            }
        }
        else
        {
            cancelConnection(1);
            // The launcher destination sends the user to the home screen; any other destination
            // uses the default back handling.
            if (backwardDestination == LaunchTarget.ANDROID_LAUNCHER)
            {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            }
            else
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Menu items go through onMenuAction first and fall back to the base class only for
        // unknown ids.
        boolean handled = onMenuAction(item.getItemId());
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Shared by the options menu and the long-press menu; it returns false only for ids it does
     * not know.
     */
    private boolean onMenuAction(int menuId)
    {
        boolean handled = true;
        switch(menuId)
        {
            // 이미지 캡쳐.
            case 1010:
            {
                // The dialog is shown when storage permission is denied.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
                builder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
                builder.setPositiveButton(R.string.RS_OK, null);

                // The image is saved right away only when the check returns true; otherwise the
                // request result comes back to onRequestPermissionsResult with the same code 1010,
                // which saves the image there.
                if (checkOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1010, builder.create()))
                {
                    saveImage();
                }
                break;
            }

            // 검색 화면으로 이동.
            case 1000:
            {
                // The site name, not a separate key, is passed as SITE_INFO_SITEKEY; an empty or
                // missing name opens the site list instead of search.
                String siteKey = (siteInfo != null)? siteInfo.getName() : "";
                Intent startAct;
                if (siteKey.length() > 0)
                {
                    int pane = videoScreen.getFirstCameraInCurrentPage();
                    startAct = new Intent(this, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SITE_INFO_SITEKEY", siteKey);
                    bundle.putString("HOST_INFO_TYPE", siteInfo.getType().name());
                    bundle.putInt("INITIAL_CAMERA", pane);
                    bundle.putInt("INITIAL_LAYOUT", videoScreen.getPageType());
                    startAct.putExtras(bundle);
                }
                else
                {
                    startAct = new Intent(this, SiteListActivity.class);
                }

                // The zoom delegate is reset and the view released before the next activity starts
                // and the watch session is cancelled.
                if (videoScaleDelegate != null)
                {
                    videoScaleDelegate.reset();
                    videoScaleDelegate = null;
                }

                videoScreen.release();
                startActivity(startAct);
                cancelConnection(1);
                finish();
                break;
            }

            default:
            {
                handled = false;
                break;
            }
        }
        return handled;
    }

    private void saveImage()
    {
        // The capture menu is turned off while saving and turned back on in the callback, so a
        // second capture cannot start before the first finishes.
        videoScreen.saveImage(this, siteInfo.getName(), new VideoGridPanel.ResultCallback()
        {
            @Override
            public void onResult(boolean success, String fullPath)
            {
                if (success)
                {
                    // A saved file is announced to the media scanner and its path is shown,
                    // followed by the success or failure toast.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(fullPath)));
                    sendBroadcast(intent);
                    Toast.makeText(WatchActivity.this, fullPath, Toast.LENGTH_SHORT).show();
                }

                String message = getString((success) ?
                        R.string.RS_SAVE_IMAGE_SUCCESS :
                            R.string.RS_SAVE_IMAGE_FAIL);
                Toast.makeText(WatchActivity.this, message, Toast.LENGTH_SHORT).show();
                captureAvailable = true;
                invalidateOptionsMenu();
            }
        });
        captureAvailable = false;
        invalidateOptionsMenu();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The idle timer runs only while paused without finishing; onResume stops it again.
        if (!isFinishing())
        {
            WatcherManager.getInstance().startIdleTimer();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt every time: search for a single-session, non-temporary device, and
        // capture while captureAvailable is set.
        menu.clear();
        if (!WatcherManager.getInstance().hasMultipleSessions())
        {
            if (siteInfo != null && siteInfo.getType() == ItemType.DEVICE && !siteInfo.isTemporary())
            {
                menu.add(0, 1000, 0, OemLabels.getSearchOrPlayLabel())
                        .setIcon(R.drawable.common_menu_search);
            }
        }
        if (captureAvailable)
        {
            menu.add(0, 1010, 0, getString(R.string.RS_CAPTURE))
                    .setIcon(R.drawable.common_menu_capture);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(TAG, "onRequestPermissionsResult");
        // Code 5555 is the record-audio request from the push-to-talk button and 1010 the storage
        // request from capture; an empty result array does nothing.
        if (requestCode == 5555)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Log.i(TAG, "onRequestPermissionsResult granted");
                // A grant only sets the flag; talking starts on the next press of the push-to-talk
                // button.
                audioPermissionGranted = true;
            }
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }
        }
        else if (requestCode == 1010)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Log.i(TAG, "onRequestPermissionsResult granted");
                // Storage permission granted after the request runs the capture that was asked
                // for.
                saveImage();
            }
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        WatcherManager.getInstance().stopIdleTimer();
    }

    /**
     * layout을 작성한다.
     *
     * <RelativeLayout : root>
     *  + <View : bottomSpacer>
     *  + <RelativeLayout : wrapLayout>
     *    + <VideoScreenView>
     *    + <RelativeLayout>
     *    + <PushToTalkButton>
     *  + <LiveControlLayout>
     *  + <DataUsageView>
     */
    @SuppressLint("NewApi")
    protected void buildLayout()
    {
        RelativeLayout root = new RelativeLayout(this);
        // Either a background image on a transparent root or a plain black root.
        if (OemFeatures.useBackgroundImage())
        {
            root.setBackgroundColor(Color.TRANSPARENT);
            root.setBackgroundResource(R.drawable.live_p_back);
        }
        else
        {
            root.setBackgroundColor(Color.BLACK);
        }

        setContentView(root);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // 앵커링되는 컨트롤 패널의 높이만큼 남겨놓음.
        bottomSpacer = new View(this);
        // Id 99 is referenced by the wrapper's ABOVE rule, so both must keep the same value.
        bottomSpacer.setId(99);
        bottomSpacer.setBackgroundColor(Color.TRANSPARENT);
        // The spacer height is the control panel's fixed dp height times the display density; for
        // example 60 dp at density 2.0 gives 120 px.
        LayoutParams spaceParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int)(LiveControlLayout.getFixedHeight() * metrics.density));
        spaceParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottomSpacer, spaceParams);

        RelativeLayout.LayoutParams ownParams;

        // 메인 wrapper.
        {
            final RelativeLayout wrapLayout = new RelativeLayout(this);
            ownParams = new RelativeLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ownParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The wrapper runs from the top of the root down to the spacer, so the video never
            // sits under the docked control panel while the spacer is visible.
            ownParams.addRule(RelativeLayout.ABOVE, 99);
            root.addView(wrapLayout, ownParams);

            ownParams = new RelativeLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            ownParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The grid id is registered and selected on the renderer before the view that uses that
            // id.
            int frameId = VideoGridRegistry.getInstance().addGrid(this);
            RRendererWrapper.getInstance().setSelectedGridId(frameId);
            videoScreen = new VideoScreenView(frameId, this);
            videoScreen.setBackgroundColor(Color.TRANSPARENT);
            videoScreen.setOnVideoScreenChangedListener(screenChangedListener);
            videoScreen.setVideoScaleDelegate(videoScaleDelegate);
            wrapLayout.addView(videoScreen, ownParams);

            // This full-size layer is handed to LiveControlLayout as the host for its controls
            // drawn over the video.
            RelativeLayout relativeLayout = new RelativeLayout(this);
            LayoutParams relativeParam = new RelativeLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            relativeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            wrapLayout.addView(relativeLayout, relativeParam);

            RelativeLayout.LayoutParams touchParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPixels2(192) , RelativeLayout.LayoutParams.WRAP_CONTENT);
            touchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The push-to-talk button is placed with DisplayUtil.isLandscape, using the same two
            // placements as onConfigurationChanged.
            if (DisplayUtil.isLandscape())
            {
                touchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                final float bottomMargin = LiveControlLayout.getFixedHeight();
                // Portrait scales by density directly. Landscape uses dpToPixels2 with a fixed 24 dp
                // above the video bottom.
                touchParams.setMargins(0, 0, 0, (int) (metrics.density * bottomMargin));
            }
            else
            {
                touchParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoScreen.getId());
                final float bottomMargin = 24.0f;
                touchParams.setMargins(0, 0, 0, DisplayUtil.dpToPixels2(bottomMargin));
            }

            // The button stays hidden until an audio overlay makes it visible.
            touchableButtons = new PushToTalkButton(this);
            touchableButtons.setVisibility(View.GONE);
            touchableButtons.setLayoutParams(touchParams);
            touchableButtons.setOnTouchableButtonListener(buttonListener);
            wrapLayout.addView(touchableButtons);

            // control panel.
            touchParams = new RelativeLayout.LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            touchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The control panel receives this activity for its commands and interactionHandler for
            // PTZ buttons and motion.
            controlBar = new LiveControlLayout(this, this, relativeLayout, interactionHandler);
            root.addView(controlBar, touchParams);
        }

        // data usage bar.
        {
            dataUsageView = new DataUsageView(this);
            dataUsageView.setDataUsageUpdateDelegate(new DataUsageView.DataUsageProvider()
            {
                // lastRatio keeps the last non-zero rate so the bar does not drop to zero between
                // measurements.
                private float lastRatio = 0.0f;
                private RNetworkUsage usage = new RNetworkUsage();

                @Override
                public int getConnectionType()
                {
                    // Non-device sites report connection type 0; devices report RCore's last
                    // connection type when isUsedVrns is set, and 1 otherwise.
                    int type = 0;
                    if (siteInfo.getType() == ItemType.DEVICE)
                    {
                        SiteInfo localInfo = (SiteInfo)siteInfo;
                        type = (localInfo.isUsedVrns())? RCore.getInstance().getLastConnectionType() : 1;
                    }
                    return type;
                }

                @Override
                public float getRatio()
                {
                    float ratio = audioMonitor.getRate();
                    if (ratio != 0)
                    {
                        lastRatio = ratio;
                    }
                    return lastRatio;
                }

                @Override
                public long getTotalBytes()
                {
                    long total;
                    // One RNetworkUsage object is reused for every poll; 0 is reported when the
                    // manager cannot fill it.
                    if (WatcherManager.getInstance().applyNetworkUsage(usage))
                    {
                        total = usage.getTotalBytes();
                    }
                    else
                    {
                        total = 0;
                    }
                    return total;
                }
            });
            // Tapping the usage bar fires the registered demo-mode command until the registry
            // marks it done.
            CommandRegistry.getInstance().register(
                    DebugFlags.ActionFactories.DemoModeAction.className,
                    DebugFlags.ActionFactories.DemoModeAction.action);
            dataUsageView.setClickable(true);
            dataUsageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!CommandRegistry.getInstance().isDone(
                                DebugFlags.ActionFactories.DemoModeAction.className))
                    {
                        CommandRegistry.getInstance().fire(
                                DebugFlags.ActionFactories.DemoModeAction.className);
                    }
                }
            });

            final int totalWidth = DisplayUtil.getScreenWidth();
            // The usage bar spans the full screen width, is 20 dp high and is anchored at the top
            // right.
            LayoutParams dataParam = new RelativeLayout.LayoutParams(totalWidth , DisplayUtil.dpToPixels2(20));
            dataParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            dataParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            root.addView(dataUsageView, dataParam);
        }

        // The initial state depends on DisplayUtil.isLandscape: when it returns false the usage
        // bar and spacer are hidden and the control bar gets landscape mode, otherwise both are
        // shown and it gets portrait mode.
        if (!DisplayUtil.isLandscape())
        {
            setFullscreen(false);
            dataUsageView.setVisibility(View.GONE);
            bottomSpacer.setVisibility(View.GONE);
            controlBar.setLayoutMode(Configuration.ORIENTATION_LANDSCAPE);
        }
        else
        {
            dataUsageView.setVisibility(View.VISIBLE);
            bottomSpacer.setVisibility(View.VISIBLE);
            videoScreen.setOnLongClickListener(null);
            controlBar.setLayoutMode(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 비디오 스트리밍을 중지한다.
     */
    private void stopVideo()
    {
        // Stopping sessions also resets the speed meter so stale frame counts are dropped.
        WatcherManager.getInstance().stopSessions();
        if (DebugFlags.speedMeterEnabled)
        {
            audioMonitor.reset();
        }
    }

    /**
     * 현재 페이지에 표시되는 카메라만 활성화한다.
     */
    @SuppressLint("DefaultLocale")
    private void updateCameraSelection()
    {
        // Builds a mask with one entry per camera, set for each camera on the current page; for
        // example 8 cameras with page cameras {4, 5, 6, 7} enable entries 4 to 7. Each camera
        // index on the page must be below cameraIndices.length.
        int[] chosenPanes = videoScreen.getCameraListInCurrentPage();
        boolean[] cameras = new boolean[cameraIndices.length];
        Arrays.fill(cameras, false);
        for (int each: chosenPanes)
        {
            cameras[each] = true;
        }
        WatcherManager.getInstance().selectChannels(cameras);

        if (DebugFlags.speedMeterEnabled)
        {
            audioMonitor.reset();
            audioMonitor.start();
        }
    }

    /**
     * 오디오 대상(카메라 또는 NVR)을 정해 오버레이를 표시한다.
     */
    private void selectOverlay()
    {
        // Acts only while connected with the audio channel open. With an extra NVR channel, a
        // single page whose selected camera has audio in or out lets the user pick the camera or
        // the NVR (cancel closes audio), and any other case goes to the NVR. Without extra
        // channels the camera overlay is used.
        if (WatcherManager.getInstance().isConnected() && WatcherManager.getInstance().isAudioChannelOpen())
        {
            CameraStateTable stateTable = WatcherManager.getInstance().getStateTracker();
            int screen = WatcherManager.getInstance().getSelectedIndex();

            if (extraAudioIn || extraAudioOut)
            {
                boolean twoWay = (videoScreen.getPageType() == 0) &&
                        (stateTable.hasAudioIn(screen) || stateTable.hasAudioOut(screen));
                if (twoWay)
                {
                    AudioDialog.show(this, new AudioDialog.AudioCallback()
                    {
                        @Override
                        public void onNvr()
                        {
                            showNvrOverlay();
                        }

                        @Override
                        public void onCamera()
                        {
                            showCameraOverlay();
                        }

                        @Override
                        public void onCancel()
                        {
                            if (WatcherManager.getInstance().isAudioChannelOpen())
                            {
                                controlBar.handleToolbarEvent(11213112);
                            }
                        }
                    });
                }
                else
                {
                    showNvrOverlay();
                }
            }
            else
            {
                showCameraOverlay();
            }
        }
    }

    /**
     * 카메라 오디오용 오버레이를 설정한다.
     */
    private void showCameraOverlay()
    {
        // Support is checked on the manager's selected index, while the listen indicator is drawn
        // on the first camera of the current page.
        overlayType = PushToTalkType.Camera;
        CameraStateTable stateTable = WatcherManager.getInstance().getStateTracker();
        int screen = WatcherManager.getInstance().getSelectedIndex();

        // Listening starts only for a camera with audio in, and the talk button is shown only for
        // a camera with audio out; a camera with neither leaves only overlayType set.
        if (stateTable.hasAudioIn(screen))
        {
            controlBar.getAudioIndicator().setListening(true);
            WatcherManager.getInstance().setCameraListening(true);
            videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), true);
        }
        if (stateTable.hasAudioOut(screen))
        {
            touchableButtons.setType(overlayType);
            touchableButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * nvr 타입에 대해 오버레이를 설정한다.
     */
    private void showNvrOverlay()
    {
        // Listening starts only with an extra input channel, and the talk button is shown only
        // with an extra output channel.
        overlayType = PushToTalkType.NVR;

        if (extraAudioIn)
        {
            controlBar.getAudioIndicator().setListening(true);
            WatcherManager.getInstance().setNvrListening(true);
        }
        if (extraAudioOut)
        {
            touchableButtons.setType(overlayType);
            touchableButtons.setVisibility(View.VISIBLE);
        }
    }

    /** 더블클릭으로 단일 화면에 들어가기 전의 페이지 타입. 없으면 -1. */
    private int lastPageType = -1;
    /**
     * 현재 pane이 포함된 페이지로 페이지 타입을 변경한다.
     */
    private void changePageType(int pageType)
    {
        // Asks the view which page of the new type holds the current first pane and shows that
        // page, so switching layouts keeps that pane on screen.
        int srcPane = videoScreen.getFirstPaneInCurrentPage();
        int page = videoScreen.getPageIndex(pageType, srcPane);
        videoScreen.showPage(pageType, page);
    }

    /**
     * 현재 확대 상태로 컨트롤을 갱신한다.
     */
    private void refreshControls()
    {
        // The zoom state decides whether the controls are disabled.
        boolean paused = videoScreen.isZoomed();
        updateControls(paused);
    }

    /**
     * LiveControlLayout을 상태에 따라서 갱신한다.
     *
     * @param paused 확대 상태여부. 이 경우 컨트롤을 비활성화한다.
     */
    private void updateControls(boolean paused)
    {
        // Recomputes every control from the page type, the camera count, the audio support flags,
        // the zoom state and the first pane's signal flags.
        int type = videoScreen.getPageType();
        boolean useMic;
        boolean singlePage = (type == 0);

        int listCount = cameraIndices.length;
        int channel = videoScreen.getFirstPaneInCurrentPage();
        boolean multiChannel = (listCount > 1);
        // Paging is possible only when the page holds fewer panes than there are cameras; for
        // example 8 cameras with 4 panes per page allow paging, 4 cameras with 4 panes do not.
        boolean pageChangeable = (listCount > 1 && videoScreen.getPaneCapacityInCurrentPage() < listCount);

        // An extra NVR channel enables the mic on every page type; basic audio needs a single page
        // whose camera has audio.
        if ((extraAudioIn || extraAudioOut))
        {
            useMic = true;
        }
        else
        {
            useMic = singlePage && audioSupported
                    && WatcherManager.getInstance().getStateTracker().hasAudio(channel);
        }

        if (singlePage)
        {
            // Capture is offered only on a single page whose camera is ACTIVE.
            captureAvailable = (WatcherManager.getInstance().getStateTracker().getStatus(channel) == CameraStatus.ACTIVE);
        }
        else
        {
            captureAvailable = false;
        }

        if (!multiChannel)
        {
            controlBar.hideChannelPanel();
        }

        // While zoomed, all toolbar groups are disabled and the flags are cleared, which also
        // forces the PTZ branch below into its disabled state.
        if (paused)
        {
            controlBar.setControlsEnabled(false);
            useMic = false;
            pageChangeable = false;
            multiChannel = false;
            singlePage = false;
        }
        else
        {
            controlBar.setControlsEnabled(true);
        }

        controlBar.setChannelButtonEnabled(multiChannel);
        controlBar.setPageButtonEnabled(pageChangeable);
        controlBar.setAudioButtonEnabled(useMic);

        // With several cameras the channel button stays enabled only while the channel panel is
        // shown.
        if (multiChannel)
        {
            if (controlBar.isChannelPanelShown())
            {
                controlBar.setLayoutSelection(cameraIndices.length);
                controlBar.setChannelButtonEnabled(true);
            }
            else
            {
                controlBar.setChannelButtonEnabled(false);
            }
        }

        CameraStateTable cameraState = WatcherManager.getInstance().getStateTracker();
        // PTZ controls need no zoom, a single page, a state tracker and non-zero signal flags for
        // the first pane.
        boolean enabled = !paused && singlePage && cameraState != null
                && cameraState.getSignalFlags(videoScreen.getGridId(), channel) != 0;
        if (cameraState != null && enabled)
        {
            currentPane = channel;
            int state = cameraState.getSignalFlags(videoScreen.getGridId(), currentPane);
            // Bit 1 gives move and bit 2 gives zoom; bit 0x200 turns on both and also paging. Bits
            // 0x20, 4, 8 and 0x100 enable autofocus, focus, one-shot focus and iris.
            boolean motion = ((state & 1) != 0 || (state & 0x200) != 0);
            boolean zoom = ((state & 2) != 0 || (state & 0x200) != 0);
            boolean paging = ((state & 0x200) != 0);
            controlBar.setPtzState(motion, zoom, paging);
            controlBar.setMoveEnabled(motion);
            controlBar.setAutoFocusEnabled((state & 0x20) != 0);
            controlBar.setFocusEnabled((state & 4) != 0);
            controlBar.setOneShotFocusEnabled((state & 8) != 0);
            controlBar.setZoomEnabled(zoom);
            controlBar.setIrisEnabled((state & 0x100) != 0);

            // With the paging bit the toolbar waits in pageState for the next frame of this
            // camera; for example flags 0x203 set the pending state, while flags 0x3 show the
            // toolbar right away.
            if (paging)
            {
                pageState.setPending(true, channel);
            }
            else
            {
                pageState.setPending(false, -1);
                // The extra toolbar buttons appear for move, autofocus, zoom or paging, or for
                // focus, one-shot focus or iris when the init OEM check passes.
                controlBar.updateToolbarVisibility(true, ((state & 1) != 0 ||
                                    (state & 0x20) != 0 ||
                                    (state & 2) != 0 ||
                                    (state & 0x200) != 0 ||
                                    (OemChecks.isInitOem() &&
                                            ((state & 4) != 0 ||
                                            (state & 8) != 0 ||
                                            (state & 0x100) != 0))));
            }
        }
        else
        {
            pageState.setPending(false, -1);
            // currentPane is -1 whenever PTZ is off, so PTZ toolbar commands then target index -1.
            currentPane = -1;
            controlBar.updateToolbarVisibility(false, false);
            controlBar.setPtzState(false, false, false);
            controlBar.setMoveEnabled(false);
            controlBar.setAutoFocusEnabled(false);
            controlBar.setFocusEnabled(false);
            controlBar.setOneShotFocusEnabled(false);
            controlBar.setZoomEnabled(false);
            controlBar.setIrisEnabled(false);
        }

        // Alarm controls need no zoom and either alarm-out or beep support.
        controlBar.setAuxEnabled(!paused && (alarmOutSupported || alarmBeepSupported));
        refreshOptionsMenu();
    }

    /**
     * Set and cleared by the background/foreground hooks and read in onDestroy.
     */
    private boolean wasStopped = false;
    /**
     * Written on the UI thread by updateControls and read by onFrameReady on the frame thread.
     */
    private PageState pageState = new PageState();
    /**
     * PTZ 대기 상태의 카메라를 기억했다가 해당 카메라의 프레임이 오면 PTZ 컨트롤을 활성화한다.
     */
    private class PageState
    {
        /**
         * Atomic fields because setPending and notifyFrame run on different threads.
         */
        private AtomicBoolean pendingFlag = new AtomicBoolean(false);
        private AtomicInteger lastPage = new AtomicInteger(-1);

        public void notifyFrame(int pageNum)
        {
            // getAndSet lets only the first matching frame clear the pending flag, so the toolbar
            // update is posted once per pending request.
            if (lastPage.get() == pageNum && pendingFlag.getAndSet(false))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        controlBar.updateToolbarVisibility(true, true);
                    }
                });
            }
        }

        public void setPending(boolean pending, int page)
        {
            // The page is written before the flag, so a frame that sees the flag set compares
            // against the new camera.
            lastPage.set(page);
            pendingFlag.set(pending);
        }
    }

    /**
     * 초기 구성될 화면의 타입을 나타낸다.
     */
    private int initialLayout = -1;

    /** 녹음 권한 허용 여부. */
    boolean audioPermissionGranted = false;

    /**
     * Push-to-talk handler: a press rechecks record-audio permission every time, and a release
     * acts only if the last press was granted.
     */
    private TouchableButton.OnTouchableButtonListener buttonListener
            = new TouchableButton.OnTouchableButtonListener()
    {
        @Override
        public void onPressed()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
            builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
            builder.setMessage(R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG);
            builder.setPositiveButton(R.string.RS_OK, null);

            audioPermissionGranted = checkOrRequestPermission(Manifest.permission.RECORD_AUDIO, 5555, builder.create());

            // For a camera, listening stops before talking starts, and each indicator changes only
            // when the manager accepts that call; for the NVR the same switch happens without
            // indicators.
            if (audioPermissionGranted && WatcherManager.getInstance().isAudioChannelOpen()) {
                if (overlayType == PushToTalkType.Camera)
                {
                    if (WatcherManager.getInstance().setCameraListening(false))
                    {
                        videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), false);
                    }
                    if (WatcherManager.getInstance().setCameraTalking(true))
                    {
                        videoScreen.setTalkIndicator(videoScreen.getFirstCameraInCurrentPage(), true);
                    }
                }
                else if (overlayType == PushToTalkType.NVR)
                {
                    WatcherManager.getInstance().setNvrListening(false);
                    WatcherManager.getInstance().setNvrTalking(true);
                }
            }
        }

        @Override
        public void onReleased() {
            // Release reverses the press: talking stops first, then listening resumes.
            if (audioPermissionGranted && WatcherManager.getInstance().isAudioChannelOpen()) {
                if (overlayType == PushToTalkType.Camera)
                {
                    if (WatcherManager.getInstance().setCameraTalking(false))
                    {
                        videoScreen.setTalkIndicator(videoScreen.getFirstCameraInCurrentPage(), false);
                    }
                    if (WatcherManager.getInstance().setCameraListening(true))
                    {
                        videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), true);
                    }
                }
                else if (overlayType == PushToTalkType.NVR)
                {
                    WatcherManager.getInstance().setNvrTalking(false);
                    WatcherManager.getInstance().setNvrListening(true);
                }
            }
        }
    };

    @Override
    public void onAudioDisconnected(int sessionType)
    {
        // Audio disconnects are posted as the dismissal message so the overlay is cleared on the
        // UI thread.
        dispatchMessage(80160060, null);
    }

    private void createListeners()
    {
        /* 비디오 화면 이벤트 리스너.
         *  1. onPaneDoubleTapped - 단일 화면이면 확대를 초기화하고, 아니면 해당 pane의 단일 화면으로 진입.
         *  2. onPageChanged - 페이지가 바뀌면 카메라 선택과 컨트롤을 갱신.
         *  3. onPaneLongPressed - 메뉴 아이템을 구성한다.
         *  4. onPaneTapped - 오버레이 표시를 전환.
         */
        screenChangedListener = new ScreenLayout.OnScreenChangedListener()
        {
            @Override
            public void onPaneDoubleTapped(int pane)
            {
                // A double tap resets zoom on a single page; on a multi-pane page it closes camera
                // audio, saves the page type for back, and opens that pane as a single page.
                if (!isFinishing())
                {
                    if (videoScreen.getPageType() == 0)
                    {
                        videoScreen.resetZoom();
                    }
                    else
                    {
                        if (WatcherManager.getInstance().isAudioChannelOpen())
                        {
                            if (overlayType != PushToTalkType.NVR)
                            {
                                controlBar.handleToolbarEvent(11213112);
                            }
                        }
                        lastPageType = videoScreen.getPageType();
                        videoScreen.showPage(0, pane);
                    }
                }
            }

            @Override
            public void onPageChanged(int pageType, int paneIndex, boolean paging)
            {
                if (!isFinishing())
                {
                    // Audio survives a page change only when the new page is a single page showing
                    // the selected camera; for example pane 3 on type 0 with camera 3 selected
                    // keeps audio on.
                    boolean samePane = (pageType == 0 &&
                            paneIndex == WatcherManager.getInstance().getSelectedIndex());

                    if (controlBar.isAudioOn())
                    {
                        if (!samePane)
                        {
                            if (WatcherManager.getInstance().isAudioChannelOpen())
                            {
                                if (overlayType != PushToTalkType.NVR)
                                {
                                    controlBar.handleToolbarEvent(11213112);
                                }
                            }
                        }
                    }

                    // Channels are reselected on every page change so only the visible cameras
                    // stream, then the controls are refreshed.
                    updateCameraSelection();
                    refreshControls();
                }
            }

            @Override
            public void onPaneLongPressed(int pane)
            {
                // The long-press menu is not offered when DisplayUtil.isLandscape returns true.
                if (!isFinishing() && !DisplayUtil.isLandscape())
                {
                    final ArrayList<String> names = new ArrayList<String>();
                    // Maps each menu row to its action: menu ids 1000 and 1010, page types 0 to 3,
                    // or the audio toggle id; these ranges do not overlap.
                    final TreeMap<Integer, Integer> actions = new TreeMap<Integer, Integer>();
                    // 검색, 이미지 저장.
                    if (!hasActionBar())
                    {
                        if (!WatcherManager.getInstance().hasMultipleSessions())
                        {
                            names.add(OemLabels.getSearchOrPlayLabel());
                            actions.put(names.size() - 1, 1000);
                        }

                        if (captureAvailable)
                        {
                            names.add(getString(R.string.RS_CAPTURE));
                            actions.put(names.size() - 1, 1010);
                        }
                    }

                    // 화면 타입 변경 관련
                    if (cameraIndices.length > 1)
                    {
                        // Layout choices are listed only for sites with more than one camera.
                        for (Integer available : videoScreen.getAvailablePageTypes())
                        {
                            int pageType = available;
                            names.add(ChannelLayoutView.LayoutNames.getLayoutName(WatchActivity.this, pageType));
                            actions.put(names.size() - 1, pageType);
                        }
                    }

                    // 오디오 관련
                    if (controlBar.isAudioEnabled())
                    {
                        names.add(getString(R.string.RS_AUDIO));
                        actions.put(names.size() - 1, 11213112);
                    }

                    // For example, with no action bar, one session, no capture, two page types and
                    // audio enabled, rows 0 to 3 map to 1000, the first type, the second type and
                    // the audio toggle.
                    int count = names.size();
                    if (count != 0)
                    {
                        String namePool[] = new String[count];
                        namePool = names.toArray(namePool);
                        MenuDialog.show(WatchActivity.this, namePool, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                int action = actions.get(which);
                                switch (action)
                                {
                                    case 1010:
                                    case 1000:
                                    {
                                        onMenuAction(action);
                                        break;
                                    }
                                    case 11213112:
                                    {
                                        onControlCommand(action, null);
                                        break;
                                    }

                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    {
                                        changePageType(action);
                                        break;
                                    }
                                }
                                // The menu dialog is dismissed after the chosen action runs.
                                DialogManager.getInstance().dismiss();
                            }
                        });
                    }
                }
            }

            @Override
            public void onPaneTapped(int pane)
            {
                if (!isFinishing())
                {
                    // A single tap only toggles the view's overlay.
                    videoScreen.toggleOverlay();
                }
            }
        };

        interactionHandler = new MotionHandler() {
            @Override
            public boolean onPtzButton(int index, boolean pressed)
            {
                // PTZ buttons target the first pane of the current page; pressed sends action 1
                // and released sends action 0.
                int actualCamera = videoScreen.getFirstPaneInCurrentPage();
                int action = (pressed) ? 1 : 0;
                boolean taken = WatcherManager.getInstance().sendPtzCommand(actualCamera, index, action);
                if (taken)
                {
                    // Only an accepted command is recorded as pressed, and a release records -1.
                    index = (!pressed) ? -1 : index;
                    setPressedCommand(index);
                }
                return taken;
            }

            @Override
            public boolean onExtendedPtzButton(int index, boolean pressed) {
                int activeIndex = videoScreen.getFirstPaneInCurrentPage();
                int action = (pressed) ? 1 : 0;
                boolean taken = WatcherManager.getInstance().sendExtendedPtzCommand(activeIndex, index, action);
                if (taken)
                {
                    index = (!pressed) ? -1 : index;
                    setPressedCommand(index);
                }
                return taken;
            }

            @Override
            public boolean onResetView() {
                videoScreen.resetZoom();
                return true;
            }

            @Override
            public boolean onMotion(RMotionCommand command) {
                int actualCamera = videoScreen.getFirstCameraInCurrentPage();
                // Motion commands carry the view's screen size along with the first camera's
                // index.
                command.setScreenSize(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
                return WatcherManager.getInstance().sendMotion(actualCamera, command);
            }
        };

        videoScaleDelegate = new MotionListener() {
            @Override
            public boolean canScale() {
                // 확대 상태가 아니면 스크롤 잠금을 해제하고 컨트롤을 갱신한다.
                boolean finish = false;
                // Returns true only when not zoomed, after releasing the scroll lock and
                // re-enabling the controls.
                if (!videoScreen.isZoomed())
                {
                    videoScreen.setScrollLock(false);
                    updateControls(false);
                    finish = true;
                }
                return finish;
            }

            @Override
            public boolean onScale(TouchPoint s, TouchPoint e)
            {
                int actualCamera = videoScreen.getFirstCameraInCurrentPage();
                // A drag between the two touch points is sent to the first camera with the view's
                // screen size.
                RMotionCommand command = RMotionCommand.createDrag(s.getPosition(), e.getPosition());
                command.setScreenSize(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
                return WatcherManager.getInstance().sendMotion(actualCamera, command);
            }

            @Override
            public boolean reset() {
                int actualCamera = videoScreen.getFirstCameraInCurrentPage();
                // Reset ends the motion gesture and releases the scroll lock; it does not call
                // resetZoom itself.
                RMotionCommand command = RMotionCommand.createEnd();
                videoScreen.setScrollLock(false);
                return WatcherManager.getInstance().sendMotion(actualCamera, command);
            }
        };
    }
}
