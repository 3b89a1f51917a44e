/*
 * Launches the cloud player UI for a device, either fresh or after switching away from a current
 * connection. startTelriBex is the entry point. A switch shows a transfer loading view and hands a
 * WaitForTerminated to a worker; that worker polls CloudAppClient.isTerminated every 100 ms for up
 * to 5 s, then posts a Dispatch to the main thread, which either calls
 * startCloudPlayerActivityAndTask or reports a failure. A non-switch start refuses while a
 * CloudPlayerActivity exists; otherwise it disconnects and launches at once. The static
 * screenshotDir, changingDevice and launchInterrupted fields are process-wide state, and
 * screenshotDir is overwritten by every startTelriBex call.
 */
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.widget.BaseStartLoadingView;
import com.sq.base.ActivityCollector;
import com.sq.base.MultiTaskCollector;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.ui.CloudPlayerActivity;
import com.sq.sdk.cloudgame.ui.MultiTaskActivity;
import com.sq.sdk.cloudgame.widget.helper.ViewHelper;
import com.galravex.telribex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchHelper {

	public static String screenshotDir;

	public static boolean startTelriBex(Context context,
										  StartConfig startConfig,
										  Bundle bundle, String screenshotDir, String launchMode) {
		Log.i("LaunchHelper","[trace] startTelriBex begin isSwitch "+startConfig.isSwitchTelriBex() );
		// Stored in the Bundle that is later copied into the launched UI's extras, so that UI
		// receives the switch flag under "transferPhone".
		bundle.putBoolean("transferPhone", startConfig.isSwitchTelriBex());
		LaunchHelper.screenshotDir = screenshotDir;
		if (startConfig.isSwitchTelriBex()) {
			Log.i("LaunchHelper"," ----------- change cloud phone begin ----------- ");
			try {
				// Casts context to Activity; a non-Activity context throws here, the catch prints
				// it, and the switch continues without the loading view.
				ViewHelper.showTransferDeviceLoadingView((Activity) context, startConfig, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Start of the 5 s window that WaitForTerminated measures against.
			long beginExit = System.currentTimeMillis();
			com.zallevan.client.utils.Utils.threadWork(new WaitForTerminated(beginExit, context, bundle, startConfig, screenshotDir, launchMode));
		} else {
			// Guards against a second player: while a CloudPlayerActivity is alive, the call fails
			// fast with a status and message JSON and returns false instead of launching.
			if(ActivityCollector.isActivityExist(CloudPlayerActivity.class)){
				Log.i("LaunchHelper","isActivityExist true return");
				JSONObject pushObject = new JSONObject();
				try {
					pushObject.put(ICloudSdkListener.RESP_KEY_STATUS, ICloudSdkListener.FAILED);
					pushObject.put(ICloudSdkListener.RESP_KEY_MESSAGE, "正在运行(或退出)中，请稍等！ ");
				} catch (Exception e){
					e.printStackTrace();
				}
				startConfig.getListener().onMessage(ICloudSdkListener.FAILED, pushObject.toString());
				return false;
			}
			// Drops current device connections before the fresh launch below.
			CloudAppClient.disconnectDevices();
			startCloudPlayerActivityAndTask(context, bundle, startConfig, screenshotDir, launchMode);
		}
		// True here only means the launch was started or scheduled; in the switch path the real
		// outcome arrives later through Dispatch.
		return true;
	}

	/**
	 * Set to true by actionChangeDevice; nothing in this class clears it.
	 */
	public static boolean changingDevice;

	/** 启动被云端中断（后台闲置超时、网络异常）*/
	public static boolean launchInterrupted;

	/**
	 * Notifies the listener with ACTION_CHANGE_PHONE and the position, e.g.
	 * {"action":"onChangePhone","position":3}. It then fakes a click by passing a fresh View
	 * carrying the switch-device id to clickEvent, so the handler can branch on that id as if the
	 * real control was tapped. It returns false only when the click handler throws; JSON errors
	 * are printed and ignored.
	 */
	public static boolean actionChangeDevice(Context context,StartConfig startConfig, int position, View.OnClickListener clickEvent) {
		Log.d("LaunchHelper","actionChangeDevice position = "+position);
		if (startConfig != null && startConfig.getListener() != null) {
			try {
				JSONObject object = new JSONObject();
				object.put(ICloudSdkListener.RESP_KEY_ACTION, ICloudSdkListener.ACTION_CHANGE_PHONE);
				object.put("position", position);
				if (startConfig.getListener() != null) {
					startConfig.getListener().onMessage(ICloudSdkListener.SUCCESS, object.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Set before invoking the click handler, and set regardless of whether a listener or
		// handler is present.
		changingDevice = true;
		try {
			if (context!=null && clickEvent != null) {
				View view = new View(context);
				view.setId(R.id.sq_cloudplay_ctrl_switch_device_clicked);
				clickEvent.onClick(view);
			}
			android.util.Log.d("LaunchHelper","actionChangeDevice success position = "+position);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Same pattern as actionChangeDevice, but it announces ACTION_UPDATE_TOKEN_AND_RESTART_PHONE
	 * with the config's own device position and leaves changingDevice untouched; it sends the same
	 * switch-device view id.
	 */
	public static boolean actionReStartDevice(Context context,StartConfig startConfig,View.OnClickListener clickEvent) {
		Log.d("LaunchHelper","actionReStartDevice begin ");
		try {
			if(startConfig != null&& startConfig.getListener() != null){
				try {
					JSONObject object = new JSONObject();
					object.put(ICloudSdkListener.RESP_KEY_ACTION, ICloudSdkListener.ACTION_UPDATE_TOKEN_AND_RESTART_PHONE);
					object.put("position", startConfig.getDevicePosition());
					if (startConfig.getListener() != null) {
						startConfig.getListener().onMessage(ICloudSdkListener.SUCCESS, object.toString());
					}
				}catch (JSONException ignored) {
					ignored.printStackTrace();
				}
			}
			if (context!=null && clickEvent != null) {
				View view = new View(context);
				view.setId(R.id.sq_cloudplay_ctrl_switch_device_clicked);
				clickEvent.onClick(view);
			}
			android.util.Log.d("LaunchHelper","actionReStartDevice success ");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Example: screenshotDir "/cache/shots" and id "42" give "/cache/shots/42.png"; before any
	 * startTelriBex call the directory is null, and string concatenation makes the path start with
	 * "null/".
	 */
	public static String getScreenshotPicturePath(String userPhoneId) {
		return screenshotDir + "/" + userPhoneId + ".png";
	}

	/**
	 * Null or empty paths return false without touching the file system; isFile already implies
	 * exists, and any exception from File is printed and treated as absent.
	 */
	public static boolean isExistScreenshotPicture(String path) {
		if (!TextUtils.isEmpty(path)) {
			try {
				File file = new File(path);
				if (file.isFile() && file.exists()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Delegates to SpUtils, so the answer reflects whatever user ids that store has recorded.
	 */
	public static boolean isHasStartedDevice(String userId) {
		return SpUtils.isExistUserId(userId);
	}

	/**
	 * Runnable given to threadWork; it holds the launch arguments until Dispatch hands them to
	 * startCloudPlayerActivityAndTask.
	 */
	static private final class WaitForTerminated implements Runnable {

		WaitForTerminated(long beginExit,Context context,
				Bundle bundle,StartConfig startConfig,
						  String screenshotDir, String launchMode) {
			this.beginExit = beginExit;

			this.context     =   context;
			this.bundle      =   bundle;
			this.screenshotDir   =   screenshotDir;
			this.launchMode  =   launchMode;
			this.startConfig =   startConfig;
		}

		/**
		 * The wait ends on termination or on timeout, whichever comes first; Dispatch is then
		 * posted to the context's main looper so the launch and the loading-view removal run on
		 * the main thread.
		 */
		@Override
		public void run() {
			Log.d("LaunchHelper", "exec start  isTerminated last "+CloudAppClient.isTerminated());
			// wait up to 5 seconds for the current connection to terminate
			while (!CloudAppClient.isTerminated()
				&& (System.currentTimeMillis() - beginExit) < 5 * 1000) {
				try {
					// At 100 ms per pass the loop checks about 50 times within 5 s; an interrupt
					// is printed and the loop keeps waiting rather than aborting.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i("LaunchHelper"," wait for terminated loop ... "+CloudAppClient.isTerminated());
			}

			(new Handler(this.context.getMainLooper()))
					.post(new Dispatch(this));
		}

		private final long beginExit;
		private final Context context;
		private final Bundle bundle;
		private final StartConfig startConfig;
		private final String launchMode;
		private final String screenshotDir;

	}

	/**
	 * Rechecks isTerminated because the wait loop also ends on timeout; only a terminated
	 * connection proceeds to launch.
	 */
	static private final class Dispatch implements Runnable {
		@Override
		public void run() {
			Log.i("LaunchHelper"," End wait to do ....." );
			if (CloudAppClient.isTerminated()) {
				Log.d("LaunchHelper",  "exec start with cloudPlayerActivity and task");
				startCloudPlayerActivityAndTask(outer.context,
						outer.bundle, outer.startConfig, outer.screenshotDir, outer.launchMode);
			} else {
				Log.d("LaunchHelper" ,"exec start timeout notify message ");
				// Builds an ACTION_FAILURE_CONNECT message with the fixed code 5021007 and a
				// localized transfer-failed string, then removes the loading view that the switch
				// path showed.
				String msg = Utils.buildCallbackMessage(
						ICloudSdkListener.ACTION_FAILURE_CONNECT,
						5021007,
						HotFixHandler.getString(R.string.unisdk_msg_transfer_phone_failed), null);
				if (outer.startConfig.getListener()!= null) {
					outer.startConfig.getListener().onMessage(ICloudSdkListener.FAILED, msg);
				}
				ViewHelper.removeTransferDeviceLoadingView();
			}
		}

		private Dispatch(WaitForTerminated waitForTerminated) {
			this.outer = waitForTerminated;
		}

		private final WaitForTerminated outer;
	}

	/**
	 * Picks one of three launch paths: the streaming SDK's own UI via CloudAppClient
	 * (openSharedDevice when method is "share", start otherwise), a MultiTaskActivity in its own
	 * document task, or CloudPlayerActivity. screenshotsDir is used only in the multi-task path.
	 */
	public static void startCloudPlayerActivityAndTask(Context context, Bundle bundle, StartConfig startConfig, String screenshotsDir, String method){
		Log.i("LaunchHelper","[trace] startCloudPlayerActivityAndTask launchMode "+method);
		if (startConfig.isUseStreamAcsPayerUI()) {
			Log.d("LaunchHelper", "exec start with streaming sdk default ui");
			// Only this streaming-UI path sets show_menu.
			bundle.putBoolean("show_menu", true);
			if ("share".equals(method)) {
				CloudAppClient.openSharedDevice(null, bundle);
			}else{
				CloudAppClient.start(null, bundle);
			}
		}else {
			boolean existTask = false;
			MultiTaskCollector multiTaskCollector = MultiTaskCollector.getInstance();
			String key = startConfig.getUserPhoneId();
			String taskId = multiTaskCollector.getTask(key);
			// existTask becomes true only when no task is recorded under this userPhoneId and
			// split multi-task windows are enabled; a recorded task id or a disabled split both
			// fall through to CloudPlayerActivity.
			if (taskId == null && startConfig.getSpiltMultiTaskWindow()) {
				existTask = true;
			}
			if (existTask) {
				Log.i("LaunchHelper", "exec start with multiple task ");
				Intent intent = new Intent(context, MultiTaskActivity.class);
				// NEW_DOCUMENT with MULTIPLE_TASK opens a separate recents entry on each launch
				// instead of reusing an existing one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("userPhoneId", startConfig.getUserPhoneId());
				// taskName is added only when the name list is non-empty and its entry at
				// devicePosition is non-empty; devicePosition must be a valid index once the list
				// has entries, or get throws.
				if(startConfig.getDeviceNameList() != null
						&& startConfig.getDeviceNameList().size()>0
						&& !TextUtils.isEmpty(startConfig.getDeviceNameList().get(startConfig.getDevicePosition()))){
					intent.putExtra("taskName", startConfig.getDeviceNameList().get(startConfig.getDevicePosition()));
				}
				intent.putExtra("screenshotPath", screenshotsDir + "/" + startConfig.getUserPhoneId() + ".png");
				intent.putExtra("method",  method);

				// Prefers the configured default screenshot, then falls back to the loading view's
				// blurred background; with neither, no preview extra is sent.
				Bitmap bitmap = startConfig.getPhoneTaskWinDefaultScreenshot();
				if (bitmap == null && startConfig.getLoadingUIConfig() != null) {
					BaseStartLoadingView view = startConfig.getLoadingUIConfig().startLoadingView;
					if(view != null){
						bitmap = view.getBlurBackgroundBitmap();
					}
				}

				if(bitmap!=null){
					Log.i("LaunchHelper"," putExtra  "+bitmap);
					ByteArrayOutputStream baos=new ByteArrayOutputStream();
					// Encoded as JPEG at quality 100 into a byte array so it can travel as an
					// intent extra.
					bitmap.compress(Bitmap.CompressFormat.JPEG,  100, baos);
					intent.putExtra("screenshotPhoneDesktopBP", baos.toByteArray());
				}
				// Bundle entries are copied last, so any key it shares with the extras set above
				// replaces them.
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				Log.d("LaunchHelper",  "exec start with union sdk CloudPlayerActivity ui");
				Log.i("LaunchHelper","[trace] intentCloudPlayerActivity BEGIN ------ " );
				LaunchCost.traceCostInPartKey(bundle, "UI_call_activity_begin");
				Intent intent = new Intent(context, CloudPlayerActivity.class);
				Log.i("LaunchHelper","[trace] intentCloudPlayerActivity intent.setPackage "+context.getPackageName());
				// Restricts intent resolution to this app's own package.
				intent.setPackage(context.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("method", method);
				intent.putExtras(bundle);
				context.startActivity(intent);
				// Passing 0,0 suppresses the transition animation when the caller is an Activity.
				if(context instanceof android.app.Activity){
					((android.app.Activity)context).overridePendingTransition(0,0);
				}
			}
		}
	}

}
