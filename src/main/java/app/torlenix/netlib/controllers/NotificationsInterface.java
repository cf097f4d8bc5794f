package app.torlenix.netlib.controllers;

import android.content.Intent;

/**
 * Receives the pushes NotificationsController gets; the intent carries the push's extras.
 */
public interface NotificationsInterface {
	/**
	 * @return true when the push was handled
	 */
	public boolean notificationReceived(Intent intent);
}
