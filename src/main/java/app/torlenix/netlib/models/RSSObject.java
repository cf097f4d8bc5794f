/*
 * Holds one parsed RSS feed: channel values in one map and each item in its own map.
 */
package app.torlenix.netlib.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RSSObject {
    public HashMap<String,String> channelInfo = new HashMap<String,String>();
    public List<HashMap<String,String>> items = new ArrayList<HashMap<String, String>>();
}
