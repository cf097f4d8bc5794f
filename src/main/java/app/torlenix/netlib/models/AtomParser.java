/*
 * Reads an Atom feed into an AtomObject through RSSParser.readRecords, one map per entry.
 */
package app.torlenix.netlib.models;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses an Atom document: each entry gives one map of its leaf elements (tag -> trimmed text),
 * with a link's href kept under "link" (the first link wins).
 */
public class AtomParser {

	public AtomObject parse(Reader reader) throws XmlPullParserException, IOException {
		AtomObject atom = new AtomObject();
		// No container tag or map is passed, so leaves outside any entry are skipped.
		RSSParser.readRecords(reader, "entry", atom.entries, null, null);
		return atom;
	}
}
