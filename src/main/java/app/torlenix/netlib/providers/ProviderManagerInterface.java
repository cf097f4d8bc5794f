/*
 * Each authority is the one a SingleTableProvider subclass registers its table under through
 * getAuthority.
 */
package app.torlenix.netlib.providers;

/**
 * Names the content provider authorities of an app: the feed items, the downloaded media files and
 * the simple cache.
 */
public interface ProviderManagerInterface {
	public String feedProviderAuthority();
	public String mediaProviderAuthority();
	public String simpleCacheProviderAuthority();
}
