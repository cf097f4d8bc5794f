/*
 * Stores the media table through SingleTableProvider, under the authority the app's
 * ProviderManager names for media.
 */
package app.torlenix.netlib.providers;

/**
 * The downloaded media files: one row per remote file, its link and the local file name, at
 * content://(media authority)/media.
 */
public class MediaProvider extends SingleTableProvider {

	public MediaProvider() {
		super("media", "link VARCHAR, filename VARCHAR");
	}

	@Override
	protected String getAuthority(ProviderManager mgr) {
		return mgr.mediaProviderAuthority();
	}
}
