/*
 * Supplies one XML-RPC call: the endpoint, optional credentials, method name and ready-made param
 * fragments that are sent without changes.
 */
package app.torlenix.netlib.models;

import android.util.Pair;

import java.util.List;

/**
 * An XML-RPC request for XmlRpcTask: where to send it, its basic-auth credentials, the method
 * name and its parameters.
 */
public interface XmlRpcInterface {
	public String getUrl();

	/**
	 * User and password for basic authentication, or null for none.
	 */
	public Pair<String, String> getBasicCreds();
	/**
	 * The methodName of the call.
	 */
	public String getMethodCall();

	/**
	 * Complete param elements (param, value and its content), sent in list order as they are.
	 */
	public List<String> getParams();
}
