/*
 * Connects an activity to the push-notification library and forwards received push payloads to a
 * NotificationsInterface. The constructor builds two receivers, which registerReceivers and
 * unregisterReceivers attach to and detach from the activity and are meant to be called as a pair.
 * start initialises the push manager, requests registration and checks the launch intent, and
 * onNewIntent repeats that check for later intents. Each check then strips one event extra from
 * the activity's intent, so the same event is not handled again.
 */
package app.torlenix.netlib.controllers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

@SuppressWarnings("unused")
public class NotificationsController {

	private static final String TAG = "Notif Controller";
	private Activity mActivity;

	private RegisterBroadcastReceiver mBroadcastReceiver;
	private BroadcastReceiver mReceiver;
	private NotificationsInterface mInterface;

	public NotificationsController(Activity activity, NotificationsInterface intf) {
		mActivity = activity;
		initReceivers(intf);
	}

	private void initReceivers(NotificationsInterface intf) {
		mInterface = intf;
		// receivers are registered via registerReceivers
		mBroadcastReceiver = new RegisterBroadcastReceiver() {
			@Override
			protected void onRegisterActionReceive(Context context, Intent intent) {
				// Registration broadcasts go through the same check, which then clears an event
				// extra from the activity's own intent rather than from this broadcast.
				checkMessage(intent);
			}
		};

		mReceiver = new BasePushMessageReceiver() {
			@Override
			protected void onMessageReceive(Intent intent) {
				showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
				mInterface.notificationReceived(intent);
			}
		};
	}

	public void start(String appId, String senderId) {
		PushManager pushManager = PushManager.getInstance(mActivity);

		// Start push manager
		try {
			// A failed startup is only logged; registration is still requested below.
			pushManager.onStartup(mActivity);
		} catch (Exception e) {
			Log.d(TAG, "Notifications not available or manifest configured wrong.");
			// push notifications are not available or project id is missing
		}

		// Register for push notifications!
		pushManager.registerForPushNotifications();
		// Handles a push that launched the activity, whose event data arrives on the launch
		// intent.
		checkMessage(mActivity.getIntent());
	}

	public void onNewIntent(Intent intent) {
		// Call from the activity's onNewIntent so the new intent is set and checked
		mActivity.setIntent(intent);
		checkMessage(intent);
	}

	public void registerReceivers() {
		// Actions are prefixed with the app package; for example, package a.b listens for
		// a.b.action.PUSH_MESSAGE_RECEIVE.
		IntentFilter intentFilter = new IntentFilter(mActivity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		mActivity.registerReceiver(mReceiver, intentFilter);

		mActivity.registerReceiver(mBroadcastReceiver,
				new IntentFilter(mActivity.getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// Each unregister has its own try block, so a failure on the first still lets the second
		// run.
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass.
			// We don't care if unregistration isn't successful -it might have
			// occurred.
		}

		try {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e2) {
			// pass through
		}
	}

	private void checkMessage(Intent intent) {
		if (null != intent) {
			// Only the first matching event key is acted on; push data takes priority over the
			// registration events, which are just logged.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
				// A push that opened the app carries its JSON here; the parser reads it from "pw_data_json_string".
				mInterface.notificationReceived(new Intent(intent).putExtra("pw_data_json_string",
						intent.getStringExtra("PUSH_RECEIVE_EVENT")));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				Log.d(TAG, "PushWoosh register");
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				Log.d(TAG, "PushWoosh unregister");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				Log.d(TAG, "PushWoosh register error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				Log.d(TAG, "PushWoosh unregister error");
			}

			// This runs after any non-null intent, even an unrecognised one or a separate
			// broadcast, and it edits the activity's intent.
			resetIntentValues();
		}
	}

	/**
	 * Removes at most one extra, the first one present in the same order checkMessage tests them,
	 * then stores the intent back on the activity.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = mActivity.getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		mActivity.setIntent(mainAppIntent);
	}

	private void showMessage(String message) {
		// messages are not shown
	}
}
