/*
 * Reads an XML-RPC response in one pull-parser pass, with a stack of open tag names and a parallel
 * stack of the value elements still open. A value is created when its tag opens, takes its type
 * from its first child tag, and gets its text when that child or the value itself closes. Its
 * parent decides where it is filed: member values go to the member list, param and fault values to
 * params.
 */
package app.torlenix.netlib.models;

import android.util.Xml;

import app.torlenix.netlib.models.XmlRpcResponseObject.ResponseValue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Parses an XML-RPC methodResponse (params or fault) into an XmlRpcResponseObject.
 */
public class XmlRpcResponseParser {

	public XmlRpcResponseObject parse(Reader reader) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(reader);

		XmlRpcResponseObject response = new XmlRpcResponseObject();
		ArrayList<String> open = new ArrayList<String>();
		ArrayList<ResponseValue> values = new ArrayList<ResponseValue>();
		// The text since the last tag; a scalar's text is whole at its end tag.
		StringBuilder text = new StringBuilder();
		// The last member name read; the value that follows it in the same member takes it.
		String memberName = null;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				String parent = open.isEmpty() ? null : open.get(open.size() - 1);
				// A fault's value is a struct filed as a param, and its faultCode and faultString
				// members are then reachable through findValue, e.g. an int faultCode 4 gives type
				// int and value 4.
				if (tag.equals("fault")) {
					response.fault = true;
				} else if (tag.equals("value")) {
					ResponseValue v = new ResponseValue();
					if ("member".equals(parent)) {
						v.name = memberName;
						response.mMembers.add(v);
					} else if ("param".equals(parent) || "fault".equals(parent)) {
						response.params.add(v);
					}
					// Every value is pushed, even array elements that are filed nowhere, so the
					// stack stays aligned with the open value tags.
					values.add(v);
				} else if ("value".equals(parent)) {
					// The tag directly inside value names its type, e.g. int, string, struct or
					// array.
					values.get(values.size() - 1).type = tag;
				}
				open.add(tag);
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				String tag = open.remove(open.size() - 1);
				String parent = open.isEmpty() ? null : open.get(open.size() - 1);
				if (tag.equals("name")) {
					memberName = text.toString().trim();
				} else if (tag.equals("value")) {
					ResponseValue v = values.remove(values.size() - 1);
					// A value with no type element is a string.
					if (v.type == null) {
						v.type = "string";
						// Untyped text is kept untrimmed, the same as an explicit string.
						v.value = text.toString();
					}
				} else if ("value".equals(parent) && !tag.equals("struct") && !tag.equals("array")) {
					// string keeps its whitespace while other scalars such as int are trimmed;
					// struct and array hold no text of their own.
					values.get(values.size() - 1).value = tag.equals("string") ? text.toString() : text.toString().trim();
				}
				// Clearing at every end tag means text seen after a closing tag, such as
				// indentation, never reaches the next value.
				text.setLength(0);
			}
		}
		return response;
	}
}
