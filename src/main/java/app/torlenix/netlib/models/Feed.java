package app.torlenix.netlib.models;

import android.content.ContentResolver;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Default tag-to-column mapping for feeds. A user mapping set for a feed name is checked before
 * the built-in tags, so it can send even "title" somewhere else.
 */
public class Feed implements FeedInterface {
    public static final String AUTHORITY = "app.torlenix.netlib.providers.FeedProvider";
    /**
     * Static, so all instances share it. It is created on the first setUserMapping call and keyed
     * by feed name, then by incoming tag.
     */
    private static HashMap<String, HashMap<String, String>> userMapping = null;
    public static void setUserMapping(String feedname, HashMap<String, String> feedmap){
        if(userMapping==null)
            userMapping = new HashMap<String, HashMap<String, String>>();
        // A second call for the same feed name replaces that feed's whole map; the two maps are
        // not merged.
        userMapping.put(feedname, feedmap);
    }

    /**
     * Returns the appropriate column name it should store feed column name
     */
    @Override
    public String whichField(String feedname, String inField) {
        // first check against user mapping
        if(userMapping!=null && userMapping.containsKey(feedname) && userMapping.get(feedname).containsKey(inField))
            return userMapping.get(feedname).get(inField);
            // next check to see if its a known XML field
        else if (inField.equals("guid"))
            return FeedColumns.GUID;
        else if (inField.equals("title"))
            return FeedColumns.TITLE;
        else if (inField.equals("link"))
            return FeedColumns.LINK;
        else if (inField.equals("description"))
            return FeedColumns.DESCRIPTION;
        else if (inField.equals("pubdate") || inField.equals("pubDate"))
            return FeedColumns.PUBDATE;
        else if (inField.equals("author"))
            return FeedColumns.AUTHOR;
        else if (inField.equals("dc:creator"))
            return FeedColumns.CREATOR;
        else if (inField.equals("comments"))
            return FeedColumns.COMMENTS;
        else if (inField.equals("category"))
            return FeedColumns.CATEGORY;
        else if (inField.equals("content"))
            return FeedColumns.CONTENT;
        else if (inField.equals("commentRss"))
            return FeedColumns.COMMENTRSS;
        else if (inField.equals("commentCount"))
            return FeedColumns.COMMENTCOUNT;
        else if (inField.equals("mediaId"))
            return FeedColumns.MEDIAID;
        else if (inField.equals("enclosure"))
            return FeedColumns.ENCLOSURE;
        // Unknown tags map to null, so callers must skip them. Tag checks are case-sensitive
        // except for pubdate/pubDate. The EXTRA columns are reachable only through a user mapping.
        return null;
    }

    /*
    This function returns what database field must be unique, or should be used to check for uniqueness
     */
    @Override
    public String uniqueField() {
        // Items are matched on link, not guid, so two items of one feed with the same link count as
        // one.
        return FeedColumns.LINK;
    }

    /*
    This function returns the field we will use to store the feedname in
     */
    @Override
    public String getFeedNameField(){
        return FeedColumns.FEEDNAME;
    }

    @Override
    public boolean isDateField(String which) {
        // This matches any casing of pubDate, unlike the case-sensitive tag checks in whichField.
        return which.equalsIgnoreCase("pubDate");
    }

    public static final class FeedColumns implements BaseColumns {
        private FeedColumns() {}
        /**
         * Newest first. The provider's query uses this when the caller gives no sort order.
         */
        public static final String DEFAULT_SORT_ORDER = FeedColumns.PUBDATE + " DESC";
        public static final String CONTENT_TYPE_ROWS = ContentResolver.CURSOR_DIR_BASE_TYPE + "/rows";

        /**
         * Same value as BaseColumns._ID; the provider's item/# URIs match on this column.
         */
        public static final String ID = "_id";

        // Start of List specific proprietary columns
        public static final String FEEDNAME = "feedname";     // String

        // Start of RSS Feed specific columns
        public static final String TITLE = "title";         // String
        /**
         * Both the pubdate and pubDate tags are stored here.
         */
        public static final String PUBDATE = "pubDate";       // Date
        public static final String DESCRIPTION = "description"; // String
        public static final String LINK = "link";          // String
        public static final String GUID = "guid";          // String
        public static final String AUTHOR = "author";        // String
        public static final String CREATOR = "creator";       // String
        public static final String COMMENTS = "comments";      // String
        public static final String CATEGORY = "category";      // String
        public static final String CONTENT = "content";       // String
        public static final String COMMENTRSS = "commentRss";   // String
        /**
         * Stored in a VARCHAR column even though it holds a count.
         */
        public static final String COMMENTCOUNT = "commentCount";    // int

        public static final String MEDIAID = "mediaId";       // String
        public static final String ENCLOSURE = "enclosure";     // String

        // Extra fields, in case you want to use them. If you dont override Feed in your own wrapper
        // no one will be the wiser that these exist, because none of these fields will be assigned
        // any value in whichField (user gets used to calling whichField) so we won't store
        // anything in here, and they will show up as null if you try to use them.
        public static final String EXTRA1 = "extra1";     // String
        public static final String EXTRA2 = "extra2";     // String
        public static final String EXTRA3 = "extra3";     // String
        public static final String EXTRA4 = "extra4";     // String
        public static final String EXTRA5 = "extra5";     // String
        public static final String EXTRA6 = "extra6";     // String
        public static final String EXTRA7 = "extra7";     // String
        public static final String EXTRA8 = "extra8";     // String
        public static final String EXTRA9 = "extra9";     // String
        public static final String EXTRA10 = "extra10";     // String

    }
}
