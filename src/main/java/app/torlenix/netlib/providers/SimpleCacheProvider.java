/*
 * Keeps cached text in SingleTableProvider's cache table, registered under ProviderManager's
 * simple cache authority.
 */
package app.torlenix.netlib.providers;

/**
 * A simple cache of downloaded text: one row per URL with its content, at
 * content://(cache authority)/cache.
 */
public class SimpleCacheProvider extends SingleTableProvider {

	public SimpleCacheProvider() {
		super("cache", "url VARCHAR, content VARCHAR");
	}

	@Override
	protected String getAuthority(ProviderManager mgr) {
		return mgr.simpleCacheProviderAuthority();
	}
}
