/*
 * Walks an RSS or Atom document in one pull-parser pass, keeping a stack of open elements so that
 * only leaves, elements with no child element, give values. A record map opens at the first record
 * tag and closes at that element's end tag; leaves at any depth inside it go to it, and leaves
 * whose parent is the container tag go to a separate map.
 */
package app.torlenix.netlib.models;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses an RSS document: the channel's own leaf elements go to channelInfo, and each item gives
 * one map of its leaf elements (tag -> trimmed text). AtomParser reads its entries the same way.
 */
public class RSSParser {

	/**
	 * RSS items become records and the channel's direct leaves its info; leaves of a nested block
	 * such as image have image as their parent, so they are left out.
	 */
	public RSSObject parse(Reader reader) throws XmlPullParserException, IOException {
		RSSObject rss = new RSSObject();
		readRecords(reader, "item", rss.items, "channel", rss.channelInfo);
		return rss;
	}

	/**
	 * An open element: its tag, its href or url attribute, and its text (null once it is known to
	 * have child elements, so it is no leaf).
	 */
	private static class Element {
		String tag;
		String attribute;
		StringBuilder text = new StringBuilder();
	}

	/**
	 * Reads the whole document, adding one map per recordTag element to records with every leaf
	 * inside it, and the leaves directly under containerTag to containerInfo. Namespace processing
	 * is off, so a tag keeps its prefix ("dc:creator"). A leaf with no text keeps its href or url
	 * attribute (Atom's link, RSS's enclosure). Empty leaves are left out, and the first value of a
	 * tag wins.
	 */
	static void readRecords(Reader reader, String recordTag, List<HashMap<String, String>> records,
			String containerTag, HashMap<String, String> containerInfo) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(reader);

		ArrayList<Element> open = new ArrayList<Element>();
		HashMap<String, String> record = null;
		// The stack size when the record tag opened, so the record's own end tag is known when the
		// stack shrinks back to it.
		int recordDepth = -1;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// A child start proves the parent is no leaf; nulling its text drops the
				// whitespace it already collected and any text that follows.
				if (!open.isEmpty())
					open.get(open.size() - 1).text = null;
				Element e = new Element();
				e.tag = parser.getName();
				e.attribute = parser.getAttributeValue(null, "href");
				if (e.attribute == null)
					e.attribute = parser.getAttributeValue(null, "url");
				// A record tag met inside an open record starts no new map.
				if (record == null && e.tag.equals(recordTag)) {
					record = new HashMap<String, String>();
					records.add(record);
					recordDepth = open.size();
				}
				open.add(e);
			} else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
				StringBuilder text = open.get(open.size() - 1).text;
				if (text != null)
					text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				Element e = open.remove(open.size() - 1);
				// At the record's own end tag the map is closed; the record element itself is
				// never stored as a leaf.
				if (record != null && open.size() == recordDepth) {
					record = null;
				} else if (e.text != null) {
					String value = e.text.toString().trim();
					// For example a link element with an href and no text has empty text, so its
					// value becomes the trimmed href.
					if (value.length() == 0 && e.attribute != null)
						value = e.attribute.trim();

					HashMap<String, String> target = record;
					if (target == null && !open.isEmpty() && open.get(open.size() - 1).tag.equals(containerTag))
						target = containerInfo;
					// containsKey makes the first value of a tag win, e.g. of two category leaves
					// in one item only the first is kept.
					if (target != null && value.length() > 0 && !target.containsKey(e.tag))
						target.put(e.tag, value);
				}
			}
		}
	}
}
