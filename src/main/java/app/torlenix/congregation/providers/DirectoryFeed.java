/*
 * A feed mapping for the directory that identifies rows by their guid column instead of by Feed's
 * own choice of field.
 */
package app.torlenix.congregation.providers;

import app.torlenix.netlib.models.Feed;

/**
 * Column mapping for the directory's Atom feed. Members have no link, so they are told apart by
 * their guid.
 */
public class DirectoryFeed extends Feed {

	@Override
	public String uniqueField() {
		return FeedColumns.GUID;
	}
}
