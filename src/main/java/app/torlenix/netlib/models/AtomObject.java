/*
 * Holds parsed Atom entries as a list of string maps, plus package-private title, summary, content
 * and author fields.
 */
package app.torlenix.netlib.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtomObject {
    public List<HashMap<String,String>> entries = new ArrayList<HashMap<String, String>>();
    String title;
    String summary;
    String content;
    String authorName;
    String authorEmail;
}
