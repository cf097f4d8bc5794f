package app.torlenix.netlib.models;

/**
 * Tells the parser which column stores each feed tag, and which columns have special roles.
 */
public interface FeedInterface {
    public String whichField(String feedname, String tag);
    public String uniqueField();    // which field stores unique field to be used in queries
    public String getFeedNameField(); // who tags the list in the db
    public boolean isDateField(String which);
}
