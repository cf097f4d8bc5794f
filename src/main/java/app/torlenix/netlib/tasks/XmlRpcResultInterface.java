/*
 * Receives the outcome of one XmlRpcTask call, identified by name, with its status and parsed
 * response.
 */
package app.torlenix.netlib.tasks;

import app.torlenix.netlib.models.XmlRpcResponseObject;

/**
 * Callback of XmlRpcTask: the HTTP status (-1 when there was none) and the parsed response (null
 * when there was none or it did not parse).
 */
public interface XmlRpcResultInterface {
	public void onRpcDone(String name, int statusCode, XmlRpcResponseObject response);
}
