/*
 * Holds the app's single ProviderManager in a static field so library code can reach the provider
 * URIs and authorities without a context; subclasses supply the three content URIs.
 */
package app.torlenix.netlib.providers;

import android.net.Uri;

/**
 * The app's provider manager, set once at start (before any provider starts) and looked up by the
 * providers, tasks and screens of the library through get().
 */
public abstract class ProviderManager implements ProviderManagerInterface {
	private static ProviderManager mManager = null;

	public static void set(ProviderManager mgr) {
		mManager = mgr;
	}

	/**
	 * Returns null until set() was called.
	 */
	public static ProviderManager get() {
		return mManager;
	}

	/**
	 * The feed items, the rows FeedProvider serves.
	 */
	public Uri getItemsUri() {
		// Both aliases forward to the abstract getters, so a subclass defines each URI only once.
		return getFeedContentUri();
	}

	/**
	 * The downloaded media files, the rows MediaProvider serves.
	 */
	public Uri getMediaItemsUri() {
		return getMediaContentUri();
	}

	public abstract Uri getFeedContentUri();
	public abstract Uri getMediaContentUri();
	public abstract Uri getSimpleCacheUri();
}
