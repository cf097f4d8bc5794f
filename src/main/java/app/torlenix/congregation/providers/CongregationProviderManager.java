/*
 * Supplies content provider authorities and content URIs for the feed, media and simple-cache
 * providers through a lazily created singleton. Each authority comes from a delegate installed
 * with set when one exists, and otherwise from a fixed default. The URI getters build on those
 * authorities, so installing a delegate changes every URI.
 */
package app.torlenix.congregation.providers;

import android.net.Uri;

import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.providers.ProviderManagerInterface;

public class CongregationProviderManager extends ProviderManager implements ProviderManagerInterface {

	/**
	 * Once this is non-null, every authority lookup is forwarded to it; passing null to set
	 * restores the defaults.
	 */
	private static ProviderManagerInterface mMgr = null;
	private static CongregationProviderManager mSelf = null;

	public static ProviderManager get() {
		return CongregationProviderManager.getInstance();
	}

	public static CongregationProviderManager getInstance() {

		if (mSelf == null)
			mSelf = new CongregationProviderManager();

		return mSelf;
	}


	public static void set(ProviderManagerInterface mgr) {
		mMgr = mgr;
	}

	public String feedProviderAuthority() {
		if (mMgr != null)
			return mMgr.feedProviderAuthority();

		return "app.torlenix.congregation.providers.FeedProvider";
	}

	public String mediaProviderAuthority() {
		if (mMgr != null)
			return mMgr.mediaProviderAuthority();

		return "app.torlenix.congregation.providers.MediaProvider";
	}

	public String simpleCacheProviderAuthority() {
		if (mMgr != null)
			return mMgr.simpleCacheProviderAuthority();

		return "app.torlenix.congregation.providers.SimpleCacheProvider";
	}

	public Uri getFeedContentUri() {
		return Uri.parse("content://" + feedProviderAuthority() + "/items");
	}

	public Uri getMediaContentUri() {
		return Uri.parse("content://" + mediaProviderAuthority() + "/media");
	}

	@Override
	public Uri getSimpleCacheUri() {
		return Uri.parse("content://" + simpleCacheProviderAuthority() + "/cache");
	}
}
