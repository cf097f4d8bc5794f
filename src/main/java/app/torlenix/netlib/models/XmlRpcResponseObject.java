/*
 * Holds what XmlRpcResponseParser builds: the top-level values in order, plus a flat list of every
 * struct member so a lookup by name needs no walk through nesting.
 */
package app.torlenix.netlib.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed XML-RPC methodResponse: the values of its params in order, or a fault, and every
 * struct member found anywhere in it.
 */
public class XmlRpcResponseObject {
	/**
	 * One value: the struct member name (null outside a struct), the XML-RPC type ("string" when
	 * untyped) and the text (null for a struct or array).
	 */
	public static class ResponseValue {
		public String name;
		public String type;
		public String value;
	}

	/**
	 * True for a fault response; its faultCode and faultString are members.
	 */
	public boolean fault = false;
	public List<ResponseValue> params = new ArrayList<ResponseValue>();
	/**
	 * Package-private and filled by XmlRpcResponseParser; members of nested structs sit here side
	 * by side, in document order.
	 */
	List<ResponseValue> mMembers = new ArrayList<ResponseValue>();

	/**
	 * Returns the first struct member of that name, at any depth, or null when there is none.
	 */
	public ResponseValue findValue(String name) {
		// A linear scan, so when two structs share a member name the one earlier in the document
		// is returned.
		for (ResponseValue v : mMembers) {
			if (v.name != null && v.name.equals(name))
				return v;
		}
		return null;
	}
}
