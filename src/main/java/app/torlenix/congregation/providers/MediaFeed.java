/*
 * Extends Feed's tag-to-column mapping with two more tags for Atom media feeds.
 */
package app.torlenix.congregation.providers;

import app.torlenix.netlib.models.Feed;

/**
 * Column mapping for the congregation's Atom media feeds: Feed's mapping, plus the Atom entry's
 * id as guid and its summary as description.
 */
public class MediaFeed extends Feed {

	@Override
	public String whichField(String feedname, String inField) {
		// Feed's own answer always wins; the extra tags are tried only when it returns null, and
		// any other tag still maps to null.
		String field = super.whichField(feedname, inField);
		if (field != null)
			return field;
		else if (inField.equals("id"))
			return FeedColumns.GUID;
		else if (inField.equals("summary"))
			return FeedColumns.DESCRIPTION;
		return null;
	}
}
