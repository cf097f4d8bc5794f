// Stand-in for the push SDK's manager (the SDK is not served here): registration happens on the
// device, and its result is broadcast to the app the way the SDK announces it.
package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Starts the push service and registers the device. A registration id is made once per process
 * and announced by the broadcast {@code <package>.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION}
 * with the extra "REGISTER_EVENT". Pushes arrive as {@code <package>.action.PUSH_MESSAGE_RECEIVE}
 * broadcasts, sent by whoever delivers them.
 */
public class PushManager {
	private static PushManager mInstance;
	private Context mContext;
	private boolean mStarted;
	private String mRegistrationId;

	private PushManager() {
	}

	/**
	 * One manager per process; it sends through the latest caller's application.
	 */
	public static synchronized PushManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PushManager();
		}
		mInstance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return mInstance;
	}

	public void onStartup(Context context) {
		mStarted = true;
	}

	/**
	 * Throws IllegalStateException when onStartup has not run.
	 */
	public void registerForPushNotifications() {
		if (!mStarted) {
			throw new IllegalStateException("onStartup was not called");
		}
		if (mRegistrationId == null) {
			mRegistrationId = UUID.randomUUID().toString().replace("-", "");
		}
		final String packageName = mContext.getPackageName();
		Intent intent = new Intent(packageName + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		intent.setPackage(packageName);
		intent.putExtra("REGISTER_EVENT", mRegistrationId);
		mContext.sendBroadcast(intent);
	}
}
