/*
 * A lazily created single instance that reports the content provider authority strings for feeds,
 * media and the simple cache through ProviderManagerInterface.
 */
package app.torlenix.coc.hxr.providers;

import app.torlenix.netlib.providers.ProviderManagerInterface;

public class HXRProviderManager implements ProviderManagerInterface {
	private static HXRProviderManager mSelf = null;

	private HXRProviderManager() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterward. The private
	 * constructor leaves this as the only way to get one.
	 */
	public static HXRProviderManager getInstance() {
		if (mSelf == null)
			mSelf = new HXRProviderManager();
		
		return mSelf;
	}
	
	@Override
	public String feedProviderAuthority() {
		return "app.torlenix.coc.hxr.providers.FeedProvider";
	}

	@Override
	public String mediaProviderAuthority() {
		return "app.torlenix.coc.hxr.providers.MediaProvider";
	}

	@Override
	public String simpleCacheProviderAuthority() {
		return "app.torlenix.coc.hxr.providers.SimpleCacheProvider";
	}

}
