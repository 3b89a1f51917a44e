/*
 * Hosts a cloud live-play session that the user either starts or joins, with a chat panel,
 * scrolling danmaku overlay, member avatars and a share QR code around the video. onCreate
 * inflates views and binds the player fragment, then each onResume registers the activity as the
 * CloudAppClient callback and, after a one-second delay, calls join or start depending on the
 * "method" extra. Callbacks from the client update the loading view and control panel, show
 * dialogs, and forward selected events as JSON to the start-config listener. One Handler drives
 * both delayed UI steps and the show/hide timing of the fullscreen bottom bar.
 */
package com.sq.sdk.cloudgame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.widget.CloudAppLoadingView;
import com.king.zxing.util.CodeUtils;
import com.cylara.acsdk.widget.PermissionListener;
import com.cylara.acsdk.widget.PlayerFragment;
import com.sq.base.BaseActivity;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.callback.events.OnRecentAppTasks;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.live.LiveImMsgAdapter;
import com.sq.sdk.cloudgame.live.MemberAvatarAdapter;
import com.sq.sdk.cloudgame.live.bean.LiveImMsgBean;
import com.sq.sdk.cloudgame.ui.ctrl.AbsControlPanel;
import com.sq.sdk.cloudgame.ui.ctrl.TphdControlBar;
import com.sq.sdk.cloudgame.ui.input.RightIconEditText;
import com.galravex.telribex.R;

import java.util.ArrayList;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the cloud client callback, as its own Handler.Callback for bar visibility messages, and
 * as the click listener handed to the control panel menu.
 */
public class CloudJoinLivePlayActivity extends BaseActivity implements CloudAppClient.Callback, Handler.Callback,
		View.OnClickListener {

	private static final String TAG = "CloudJoinLivePlayActivity";

	public AbsControlPanel controlPanel;
	public PlayerFragment playerFragment;
	public TphdControlBar tphdControlBar;
	public CloudAppLoadingView loadingView;
	public String method; //启动app入口方式，start 启动；join直接加入时
	public Bundle extras;
	public String pkgName;
	public FrameLayout videoContainer;
	/**
	 * Created in onCreate before initViews, because the loading view receives it there; nulled in
	 * onDestroy so later callbacks skip posting work.
	 */
	public Handler handler;
	public boolean fastLaunch = false;
	/**
	 * Starts at -1 and changes only in onOrientationChange; it is the orientation passed to every
	 * CloudPlayerDialog this activity builds.
	 */
	public int orientation = -1;
	public int hangUpTime;//挂后台时间
	public CloudPlayerDialog playerDialog;
	/**
	 * Flipped only by expandClickListener; false means half-screen portrait, true means landscape
	 * fullscreen.
	 */
	public boolean fullscreen;

	//im views
	public RecyclerView imMessageList;
	public RecyclerView consumerAvatarList;
	public RecyclerView imMessageListFullscreen;
	public MemberAvatarAdapter consumerAvatarAdapter;
	public LiveImMsgAdapter imMessageAdapter;
	public DanmakuController danmakuHolder;
	public RightIconEditText inputText;
	public RightIconEditText inputTextFullscreen;
	public TextView msgSwitchFullscreen;
	/**
	 * Starts false, so the first tap on the fullscreen message switch shows the message container
	 * and the danmaku view.
	 */
	public boolean messageListShown;
	public ViewGroup bottomBarFullscreen;
	public ImageView expendBtn;
	public ImageView expendBtnFullscreen;

	// 在半屏与全屏之间切换
	public View.OnClickListener expandClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "clicked ");
			if (fullscreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullscreen = false;
				updateLayoutMode(1);
				expendBtn.setVisibility(View.VISIBLE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				fullscreen = true;
				updateLayoutMode(0);
				expendBtn.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Must run after setContentView, since the fragment is looked up by id in the inflated layout;
	 * it is then bound to the client and made visible.
	 */
	public final void bindPlayerFragment() {
		playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentById(R.id.cloud_player_fragment_player);
		CloudAppClient.bindFragment(playerFragment, null);
		getSupportFragmentManager()
				.beginTransaction()
				.show(playerFragment)
				.commit();
	}

	/**
	 * Every key except Back also goes to the player fragment; Back only takes the normal path and
	 * so reaches onBackPressed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			playerFragment.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		super.finish();
		Log.d(TAG, "finish");
	}

	/**
	 * Needs handler to be set before it runs; it ends with initImViews so the IM fields exist by
	 * the time onCreate calls initImList.
	 */
	public final void initViews() {
		videoContainer = findViewById(R.id.sq_cloudplay_video_container);
		loadingView = findViewById(R.id.cloud_player_loading_container);
		loadingView.setFastLaunch(fastLaunch);
		loadingView.setHandler(handler);
		controlPanel = findViewById(R.id.cloud_player_control_bar);
		LinearLayout loadingProgressContainer = findViewById(R.id.loading_progress_text_container);
		tphdControlBar = findViewById(R.id.cloud_player_tphd_ctrl_bar);
		tphdControlBar.setIsShowUserAvatar(false);
		initImViews();
	}

	@Override
	public void onAcquireCtrl(String value) {

	}

	@Override
	public void onActionMessage(String value) {
		Log.d(TAG, "onActionMessage   " + value);
	}

	@Override
	public void onApkInstallFailed(String packageName, String errMsg) {

	}

	@Override
	public void onApkInstalled(String packageName) {

	}

	/**
	 * Only a successful result for request code 238 is read; the "SCAN_RESULT" extra is just
	 * logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == 238) {
			String result = data.getStringExtra("SCAN_RESULT");
			Log.d(TAG, "result ==" + result);
		}
	}

	/**
	 * Back is ignored while the client reports it is playing; in that state the exit button and
	 * its confirm dialog are the way out.
	 */
	@Override
	public void onBackPressed() {
		if (!CloudAppClient.isPlaying()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCloudAppPermissionRequest(PermissionListener listener, String... permissions) {
		return false;
	}

	/**
	 * The control panel is notified of every click first; the branches below then act on the
	 * clicked id.
	 */
	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}
		if (null != controlPanel) {
			controlPanel.notifyViewClicked(v);
		}
		if (v.getId() == R.id.sq_cloudplay_ctrl_panel_btn_exit) {
			Log.d(TAG, "click exit");
			onExitConfirm();
		} else if (v.getId() == R.id.sq_cloudplay_ctrl_panel_btn_holdstreaming) {
			Log.d(TAG, "click holdStreaming");
			// Holding the stream closes any open dialog, sets a keep-alive time on the client only
			// when the SDK config enables multiplexing, then finishes the activity.
			if (playerDialog != null)
				playerDialog.dismiss();
			//挂后台
			if (((CloudSdk) CloudSdk.getInstance()).getSdkConfig().isMultiplexing()) {
				CloudAppClient.setKeepingTime(hangUpTime);
			}
			finish();
		} else if (v.getId() == R.id.sq_cloudplay_ctrl_panel_btn_showrtt) {
			Log.d(TAG, "click show rtt");

		} else if (v.getId() == R.id.sq_cloudplay_ctrl_panel_btn_desktop) {
			Log.d(TAG, "click back desktop");
			CloudAppClient.sendKeyHomeEvent();

		} else if (v.getId() == R.id.sq_cloudplay_ctrl_panel_btn_modifydevicename) {
			Log.d(TAG, "click modify device name");
		} else if (v.getId() == R.id.sq_cloudplay_ctrl_panel_btn_samescreen) {
			Log.d(TAG, "click same screen");
			showShareDialog(v.getContext());
		} else if (null != controlPanel && controlPanel.getFloatButton().equals(v)) {
			Log.d(TAG, "click the float button show/hide " + controlPanel.menuExpanded.get());
			if (controlPanel.menuExpanded.get()) {
				if (bottomBarFullscreen != null) {
					bottomBarFullscreen.setVisibility(View.GONE);
				}
			} else {
				if (bottomBarFullscreen != null) {
					bottomBarFullscreen.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged " + newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onConnectedSuccess() {

	}

	/**
	 * The order matters: the layout comes first, then intent data, then handler, views, menu
	 * binding, IM lists and fragment binding, and finally the loading animation and EventBus
	 * registration.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		this.setContentView(R.layout.unisdk_activity_cloud_live_player);
		extras = this.getIntent().getExtras();
		pkgName = extras.getString("pkgName");
		method = this.getIntent().getStringExtra("method");
		hangUpTime = extras.getInt("hangUpTime");
		String queueTip = extras.getString("userId");
		// Falls back to portrait when the intent carries no "orientation" extra; this local value
		// does not update the orientation field.
		int orientation = extras.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setRequestedOrientation(orientation);
		handler = new Handler(this);
		initViews();
		controlPanel.bindMenuListeners(((CloudSdk) CloudSdk.getInstance()).getStartConfig(), this);
		initImList();
		bindPlayerFragment();
		loadingView.onStartLoading();
		// Matched by the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Stops and releases the danmaku view, unregisters from EventBus and drops all pending handler
	 * messages, so the delayed start/join and onSuccess runnables cannot run after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");

		if (null != danmakuHolder) {
			danmakuHolder.running = false;
			if (danmakuHolder.danmakuView != null) {
				danmakuHolder.danmakuView.release();
				danmakuHolder.danmakuView = null;
			}
		}
		EventBus.getDefault().unregister(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (loadingView != null) {
			loadingView.onDetached();
		}
	}

	/** EventBus 订阅：最近任务列表事件 */
	@Subscribe
	public void onRecentAppTasks(OnRecentAppTasks event) {
		Log.d(TAG, "onRecentAppTasks " + event.id);
	}

	/**
	 * Builds a new confirm dialog only when none is showing, so repeated exit taps never stack
	 * dialogs.
	 */
	@Override
	public void onExitConfirm() {
		if (null == playerDialog || !playerDialog.isShowing()) {
			playerDialog = new CloudPlayerDialog.Builder(this).
					content("确定要退出吗？").
					cancel("点错了").cancelListener(new DismissDialogListener(this)).
					confirm("确定").confirmListener(new ConfirmDialogListener(this)).
					orientation(orientation).build();
			playerDialog.show();
		}
	}

	@Override
	public void onExpiredTick(Activity activity, long tick) {

	}

	@Override
	public void onExtMessageReceived(Activity activity, String value) {

	}

	@Override
	public void onRestoreFilesDownloadComplete(String value) {

	}

	@Override
	public void onRestoreFilesDownloadFailure(Bundle info, String value, String developParam) {

	}

	/**
	 * Stops the client before anything else; when the activity is already finishing it returns
	 * without touching the UI or notifying the listener.
	 */
	@Override
	public void onFailure(final int code, final String message) {
		Log.i(TAG, "onFailure code " + code + ", message " + message);
		CloudAppClient.stop();
		if (this.isFinishing()) {
			return;
		}
		// The loading view and dialog are changed through runOnUiThread so the work happens on the
		// main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingView != null) {
					loadingView.onError(message);
				}

				// For example code 1001 with message "timeout" gives the dialog text "1001 :
				// timeout".
				String consumerTips = code + " : " + message;
				if (null == playerDialog || !playerDialog.isShowing()) {
					playerDialog = new CloudPlayerDialog.Builder(CloudJoinLivePlayActivity.this).
							content(consumerTips).
							confirm("OK").confirmListener(new FinishActivityListener(CloudJoinLivePlayActivity.this)).
							orientation(orientation).
							build();
					playerDialog.show();
				}
			}
		});
		notifyListener("onFailureConnect", code, message, null);
	}

	@Override
	public void onHttpResponse(String value) {
	}

	@Override
	public void onInterrupted(int i, String s) {
		Log.i(TAG, "onInterrupted errCode  " + i);
	}

	@Override
	public void onMenuOnClick(Activity activity, int i) {
		Log.d(TAG, String.format("menu code is %s  ", i));
	}

	/**
	 * Stores the new orientation for later dialogs; a repeated value returns early without logging
	 * it again.
	 */
	@Override
	public void onOrientationChange(int orientation) {
		Log.d(TAG, String.format(" onOrientationChange  orientation = %s ", orientation));
		if (orientation == this.orientation) {
			return;
		}
		this.orientation = orientation;
		Log.i(TAG, "mOrientation == " + this.orientation);
	}

	@Override
	public void onPayment(Activity activity, String value) {

	}

	/**
	 * Pauses the danmaku only if it has been prepared; onResume resumes it under the same check.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (null != danmakuHolder && danmakuHolder.danmakuView != null && danmakuHolder.danmakuView.isPrepared()) {
			danmakuHolder.danmakuView.pause();
		}
	}

	@Override
	public void onPermissionRequest(String permissionName) {

	}

	@Override
	public void onPermissionResult(String permResult) {

	}

	/**
	 * Forwarded with a fixed status of 200 and the raw value as message.
	 */
	@Override
	public void onProfileChangedResult(String value) {
		Log.d(TAG, "onProfileChangedResult ");
		notifyListener("onProfileChangedResult", 200, value, null);
	}

	/**
	 * The profile string goes to the control panel as its RTT info.
	 */
	@Override
	public void onProfileReceived(String value) {
		Log.i(TAG, "onProfileReceived ");
		if (controlPanel != null) {
			controlPanel.setRttInfo(value);
		}
	}

	/**
	 * Each resume applies immersive fullscreen flags, registers this activity as the client
	 * callback again and schedules another join or start one second later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		Window window = this.getWindow();
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			View decorView = window.getDecorView();
			if (decorView != null) {
				int uiOptions;
				uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(uiOptions);
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}

		CloudAppClient.setCallBack(this);
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A "join" method joins an existing session; any other value starts one, both with
				// the intent extras.
				switch (method) {
					case "join":
						CloudAppClient.join(playerFragment, extras);
						break;
					default:
						CloudAppClient.start(playerFragment, extras);
				}
			}
		}, 1000);

		if (null != danmakuHolder && danmakuHolder.danmakuView != null && danmakuHolder.danmakuView.isPrepared()) {
			danmakuHolder.danmakuView.resume();
		}
	}

	@Override
	public void onRebootFailed(String msg) {

	}

	@Override
	public void onRebootSuccess() {

	}

	@Override
	public void onRetry(int i) {
		Log.d(TAG, "onRetry errCode  " + i);
	}

	/**
	 * Only JSON whose "action" is "roomUpdateInfo" reaches the control bar, for example
	 * {"action":"roomUpdateInfo",...}; other actions are ignored and JSON errors are caught and
	 * printed.
	 */
	@Override
	public void onRoomInfoUpdate(String value) {
		Log.i(TAG, "onRoomInfoUpdate value is " + value);
		try {
			JSONObject roomInfoUpdateValue = new JSONObject(value);
			String str = roomInfoUpdateValue.optString("action");
			if ("roomUpdateInfo".equals(str)) {
				if (tphdControlBar != null) {
					tphdControlBar.addUsers(roomInfoUpdateValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSlotsInfo(String value) {
		Log.i(TAG, "onSlotsInfo value " + value);
	}

	@Override
	public void onScreenshotAuthFailed(String uid) {

	}

	@Override
	public void onScreenshotFailed(String errorMsg) {
	}

	@Override
	public void onScreenshotUpdate(String uid, String imageBase64) {
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart ");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop ");
	}

	/**
	 * The launch listener is notified only when a start config exists; one second later the
	 * control panel gets that config, becomes visible and the loading view finishes.
	 */
	@Override
	public void onSuccess() {
		Log.i(TAG, "onSuccess ");
		final StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
		if (null != startConfig) {
			notifyListener("onLaunchSuccess", 0, "start success", this.extras);
		}
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					controlPanel.setBaseConfig(startConfig, true);
					controlPanel.setVisibility(View.VISIBLE);
					loadingView.finishLoading();
				}
			}, 1000);
		}
	}

	/**
	 * Stops the client and reports "onTerminal" with status 0 and an empty message.
	 */
	@Override
	public void onTerminated() {
		CloudAppClient.stop();
		Log.i(TAG, "onTerminated ");
		notifyListener("onTerminal", 0, "", null);
	}

	/**
	 * Reported to the listener as "onTopDomainNameUnavailable" with the code and message
	 * unchanged.
	 */
	@Override
	public void onUpdateTopBackupDomainName(int code, String msg) {
		Log.d(TAG, "onUpdateTopBackupDomainName  " + code + ", " + msg);
		notifyListener("onTopDomainNameUnavailable", code, msg, null);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	@Override
	public void onUserExit() {
		Log.i(TAG, "onUserExit");
	}

	@Override
	public void onUserIdle() {
	}

	/**
	 * Message 90002 shows the fullscreen bottom bar and 90001 hides it; any non-null message
	 * returns true, including unknown codes.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (null == msg) {
			return false;
		}
		final int code = msg.arg1;
		Log.i(TAG, "==== handleMessage =====" + msg.what + " code is " + code);
		switch (msg.what) {
			case 90002:
				if (null != bottomBarFullscreen) {
					bottomBarFullscreen.setVisibility(View.VISIBLE);
				}
				break;
			case 90001:
				if (null != bottomBarFullscreen) {
					bottomBarFullscreen.setVisibility(View.GONE);
				}
				break;
		}
		return true;
	}

	/**
	 * Depends on initImViews having found the lists, inputs and buttons. One adapter holding a
	 * single welcome message is shared by the half-screen and fullscreen message lists, so both
	 * show the same items.
	 */
	public final void initImList() {

		consumerAvatarList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		consumerAvatarAdapter = new MemberAvatarAdapter(this);
		consumerAvatarList.setAdapter(consumerAvatarAdapter);

		imMessageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		imMessageListFullscreen.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		ArrayList<LiveImMsgBean> messageList = new ArrayList<>(1);
		LiveImMsgBean bean = new LiveImMsgBean();
		bean.setMsgImageResId(R.mipmap.unisdk_ic_live_heart);
		bean.setMessage("欢迎加入一起玩! Enjoy the game together!");
		messageList.add(bean);
		imMessageAdapter = new LiveImMsgAdapter(this, messageList);
		imMessageList.setAdapter(imMessageAdapter);
		imMessageListFullscreen.setAdapter(imMessageAdapter);
		if (danmakuHolder != null) {
			// The same welcome text is also queued on the danmaku controller.
			danmakuHolder.texts.add(bean.getMessage());
		}
		inputText.setSingleLine(true);
		// Single-line inputs with IME_ACTION_SEND make the keyboard show a send action, and
		// IME_FLAG_NO_FULLSCREEN keeps the keyboard from covering the screen in landscape.
		inputText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		inputText.setOnEditorActionListener(new InputActionListener(this, inputText));
		inputTextFullscreen.setSingleLine(true);
		inputTextFullscreen.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_FULLSCREEN);
		inputTextFullscreen.setOnEditorActionListener(new InputActionListener(this, inputTextFullscreen));
		// Both expand buttons share one listener, so the fullscreen field decides the direction,
		// not which button was tapped.
		expendBtn.setOnClickListener(expandClickListener);
		expendBtnFullscreen.setOnClickListener(expandClickListener);
	}

	/**
	 * Creates the danmaku controller only once, then wires its view with a draw callback, a new
	 * DanmakuContext, drawing cache and the controller's parser before finding the remaining IM
	 * views.
	 */
	public final void initImViews() {
		imMessageList = findViewById(R.id.sq_live_im_message_list);
		imMessageListFullscreen = findViewById(R.id.sq_live_im_message_list_fullscreen);
		consumerAvatarList = findViewById(R.id.sq_live_im_consumer_avatar_list);
		if (danmakuHolder == null) {
			danmakuHolder = new DanmakuController();
		}
		danmakuHolder.danmakuView = (DanmakuView) findViewById(R.id.sq_live_im_message_danmaku_view);
		danmakuHolder.danmakuView.setCallback(new DanmakuDrawCallback(danmakuHolder));
		danmakuHolder.danmakuContext = DanmakuContext.create();
		danmakuHolder.danmakuView.enableDanmakuDrawingCache(true);
		danmakuHolder.danmakuView.prepare(danmakuHolder.parser, danmakuHolder.danmakuContext);
		danmakuHolder.danmakuView.setOnClickListener(new DanmakuClickListener(danmakuHolder));

		bottomBarFullscreen = findViewById(R.id.sq_live_im_bottom_bar_fullscreen);
		inputText = findViewById(R.id.sq_live_im_input_text);
		inputTextFullscreen = findViewById(R.id.sq_live_im_input_text_fullscreen);
		expendBtn = findViewById(R.id.sq_live_im_expend_btn);
		expendBtnFullscreen = findViewById(R.id.sq_live_im_expend_btn_fullscreen);
		FrameLayout fullscreenMsgContainer = findViewById(R.id.sq_live_im_message_list_container_fullscreen);
		msgSwitchFullscreen = findViewById(R.id.sq_live_im_msg_switch_fullscreen);
		// Each tap flips messageListShown and switches the fullscreen message container and the
		// danmaku view together; the button background marks the current state.
		msgSwitchFullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageListShown = !messageListShown;
				if (messageListShown) {
					fullscreenMsgContainer.setVisibility(View.VISIBLE);
					v.setBackgroundResource(R.drawable.unisdk_shape_circle_white);
				} else {
					fullscreenMsgContainer.setVisibility(View.GONE);
					v.setBackgroundResource(R.mipmap.unisdk_ic_damu_msg_disable);
				}
				if (danmakuHolder != null) {
					if (messageListShown) {
						if (danmakuHolder.danmakuView != null) {
							danmakuHolder.danmakuView.setVisibility(View.VISIBLE);
						}
					} else {
						if (danmakuHolder.danmakuView != null) {
							danmakuHolder.danmakuView.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Stops the client before finishing the given activity; errCode is not read.
	 */
	public static void exitActivity(CloudJoinLivePlayActivity activity, int errCode) {
		CloudAppClient.stop();
		activity.finish();
	}

	/**
	 * Every call resets the configuration to Configuration defaults, for example a font scale of
	 * 1, before returning the resources.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 通知启动配置中的监听器
	 */
	public final void notifyListener(String action, int status, String message, Bundle data) {
		try {
			StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
			if (null == startConfig || null == startConfig.getListener()) {
				return;
			}
			JSONObject params = new JSONObject();
			params.put("action", action);
			params.put("status", status);
			params.put("message", message);
			params.put("bundle", data);
			if (null != startConfig.getListener()) {
				startConfig.getListener().onMessage(200, params.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示分享二维码
	 */
	public final void showShareDialog(final Context context) {
		StartConfig startConfig = ((CloudSdk) CloudSdk.getInstance()).getStartConfig();
		if (null == startConfig) {
			return;
		}
		String token = CloudAppClient.share();
		String pkgname = pkgName;
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String shareUrl = String.format("%ss=%s&p=%s&k=%s&t=%s", "https://share.example/fastcloud_h5/game.html?sqcloudsample://open/params?",
				token,
				pkgname, startConfig.getuKey(), startConfig.getuToken());
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		final Dialog dialog = new Dialog(context, R.style.AcsDialog);
		View view = View.inflate(context, R.layout.unisdk_view_qrcode, null);
		dialog.setContentView(view);
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// FLAG_NOT_FOCUSABLE stops the dialog window from taking input focus.
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		);
		ImageView btnClose = view.findViewById(R.id.close);
		ImageView qrImageView = view.findViewById(R.id.sq_qr_code);
		TextView tvCopy = view.findViewById(R.id.sq_copy_address);

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Bitmap mBitmap = CodeUtils.createQRCode(shareUrl, 300);
		qrImageView.setImageBitmap(mBitmap);

		tvCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The copy button puts the same link on the clipboard under a localized label and
				// shows a short toast.
				cm.setPrimaryClip(ClipData.newPlainText(HotFixHandler.getString(R.string.unisdk_ui_cloudplay_share_link), shareUrl));
				Toast.makeText(context, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_share_link_copied), Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	/**
	 * 切换布局：1 为半屏，其他为全屏
	 */
	public final void updateLayoutMode(int mode) {
		ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
		if (mode == 1) {
			layoutParams.height = Utils.dip2px(this, 210);
			findViewById(R.id.sq_cloudplay_live_halfscreen).setVisibility(View.VISIBLE);
			findViewById(R.id.sq_cloudplay_live_fullscreen).setVisibility(View.GONE);
			if (imMessageAdapter != null) {
				int itemBgResId = R.drawable.unisdk_live_im_message_item_bg;
				if (itemBgResId == 0) {
					imMessageAdapter.backgroundResId = android.R.color.transparent;
				} else {
					imMessageAdapter.backgroundResId = itemBgResId;
				}
			}
		} else {
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			findViewById(R.id.sq_cloudplay_live_halfscreen).setVisibility(View.GONE);
			findViewById(R.id.sq_cloudplay_live_fullscreen).setVisibility(View.VISIBLE);
			if (imMessageAdapter != null) {
				imMessageAdapter.backgroundResId = android.R.color.transparent;
			}
			if (danmakuHolder != null && danmakuHolder.danmakuView != null) {
				danmakuHolder.danmakuView.setVisibility(View.VISIBLE);
			}
			if (handler != null) {
				// The bottom bar appears at once, and message 90001 hides it again 5000 ms later
				// through handleMessage.
				handler.sendEmptyMessage(90002);
				handler.sendEmptyMessageDelayed(90001, 5000);
			}
		}
		// Setting the params again makes the new height take effect.
		videoContainer.setLayoutParams(layoutParams);
	}
}
