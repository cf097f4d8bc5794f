/*
 * Posts an XML-RPC methodCall to the URL given by an XmlRpcInterface on a background thread and
 * hands the outcome to an XmlRpcResultInterface on the main thread. sendXmlRpcRequest opens a POST
 * with optional Basic credentials, writes the body from buildRequest, then records the HTTP status
 * in mStatusCode and the output of parseXmlRpc in mResponseObject. onPostExecute passes those two
 * fields with the task name, so a caller sees -1 when no status was read and null when nothing was
 * parsed.
 */
package app.torlenix.netlib.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import app.torlenix.netlib.models.XmlRpcInterface;
import app.torlenix.netlib.models.XmlRpcResponseObject;
import app.torlenix.netlib.models.XmlRpcResponseParser;
import app.torlenix.netlib.providers.ProviderManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class XmlRpcTask extends AsyncTask<Object, Integer, Boolean> {
    private static final String TAG = "XmlRpcTask";

    private Context mContext                                = null;
    private String  mName                                   = null;
    private XmlRpcInterface mInterface                      = null;
    private String      mUserAgent                          = "Android";
    private XmlRpcResultInterface mListener                 = null;
    /**
     * Stays -1 unless a response code was read, which lets the listener tell a failed connection
     * from an HTTP error.
     */
    private int         mStatusCode                         = -1;
    private XmlRpcResponseObject  mResponseObject           = null;

    public XmlRpcTask(Context ctx, String name, XmlRpcInterface intf, XmlRpcResultInterface listener) {
        this.mContext           = ctx;
        this.mName              = name;
        this.mInterface         = intf;
        this.mListener          = listener;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Boolean ret = false;

        if (this.mContext == null) {
            ret = false;
        } else {
            // mInterface must be non-null here; an empty URL skips the request and the listener
            // later receives -1 and null.
            if (!TextUtils.isEmpty(this.mInterface.getUrl())) {
                Log.d(TAG, "XmlRpc URL: " + this.mInterface.getUrl());
                if (params.length > 0) {
                    this.mUserAgent = (String)params[0];
                }
                ret = sendXmlRpcRequest();
            }
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The boolean result is not passed on; the listener judges the outcome from the status
        // code and the response object.
        this.mListener.onRpcDone(this.mName, this.mStatusCode, this.mResponseObject);
    }

    /**
     * Clear all items associated with this data provider.
     */
    private void clearItems() {
        // Deletes every row at the items URI without any selection.
        ContentResolver cr = this.mContext.getContentResolver();
        Uri uri = ProviderManager.get().getItemsUri();
        cr.delete(uri, null, null);
    }

    /**
     * Sends the XML-RPC request to the server and parses the response.
     * @return true on success, false on failure.
     */
    private boolean sendXmlRpcRequest() {
        boolean ret = false;

        if (TextUtils.isEmpty(this.mInterface.getUrl())) {
            ret = false;
            Log.d(TAG, "Empty XmlRpc url");
        } else {
            ret = true;

            BufferedReader reader = null;
            // The process-wide agent is saved and swapped for mUserAgent during the request, then
            // restored after the connection is closed.
            String sysAgent = System.getProperty("http.agent");

            if (!TextUtils.isEmpty(this.mUserAgent)) {
                System.setProperty("http.agent", this.mUserAgent);
            }

            HttpURLConnection connection = null;
            try {
                String urlString = this.mInterface.getUrl();
                Log.d(TAG, "(XmlRpc) Trying: " + urlString);

                URL url = new URL(urlString);

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream can be used to send the request
                // body.
                connection.setDoOutput(true);
                connection.setDoInput(true);

                connection.addRequestProperty("User-Agent", this.mUserAgent);
                connection.addRequestProperty("Content-type", "text/xml");

                // add in authorization
                Pair<String, String> basicAuthCreds = this.mInterface.getBasicCreds();
                if (basicAuthCreds != null) {
                    String userPass = basicAuthCreds.first + ":" + basicAuthCreds.second;
                    // Encodes "user:pass" as "dXNlcjpwYXNz" using the default charset, without the line break
                    // that Base64.DEFAULT ends with, which no header value may hold.
                    String base64 = Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP);
                    connection.addRequestProperty("Authorization", "Basic " + base64);
                }

                String requestContent = buildRequest();

                // Must be set before getOutputStream, which starts sending the request. The value
                // is the byte count of the body in the default charset, which the writer below uses.
                connection.addRequestProperty("Content-Length", Integer.toString(requestContent.getBytes().length));
                Log.d(TAG, "Content: " + requestContent.length() + " -> " + requestContent);

                OutputStreamWriter stream = new OutputStreamWriter(connection.getOutputStream());
                stream.write(requestContent);
                stream.flush();

                // get the response code and if desired, connection error
                InputStream is = null;
                try {
                    // If the first read of the status throws, it is read once more; a second
                    // failure goes to the outer catch with mStatusCode still -1.
                    this.mStatusCode = connection.getResponseCode();
                } catch (IOException e) {
                    this.mStatusCode = connection.getResponseCode();
                }
                Log.d(TAG, "(XmlRpc) Response Status = " + this.mStatusCode);

                // Bodies for 401, 403 and 404 come from the error stream, which may be null, in
                // which case nothing is parsed. For other codes getInputStream is used, and
                // HttpURLConnection throws from it for error codes such as 500, so that case ends
                // in the outer catch with the status recorded and no response object.
                if (this.mStatusCode == 401 || this.mStatusCode == 403) {
                    is = connection.getErrorStream();
                } else if (this.mStatusCode == 404) {
                    is = connection.getErrorStream();
                } else {
                    is = connection.getInputStream();
                }

                // now read the response only if is is non-null
                if (is != null) {
                    reader = new BufferedReader(new InputStreamReader(is));
                    // A parse failure leaves mResponseObject null but does not make the method
                    // return false.
                    this.mResponseObject = parseXmlRpc(reader);

                    // clean up the input stream
                    is.close();
                }

                // clean up the stream
                stream.close();

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "(XmlRpc) Problem retrieving item data: " + e.toString());
                ret = false;
            } finally {
                // Disconnect runs on success and failure alike, before the agent property is
                // restored.
                if (connection != null) connection.disconnect();
            }

            System.setProperty("http.agent", sysAgent);
        }

        return ret;
    }

    /**
     * Builds the XML-RPC methodCall request body.
     * @return the request XML.
     */
    private String buildRequest() {
        StringBuilder sb = new StringBuilder();

        sb.append("<?xml version=\"1.0\"?>");
        sb.append("<methodCall>");
        sb.append("<methodName>");
        sb.append(this.mInterface.getMethodCall());
        sb.append("</methodName>");
        sb.append("<params>");

        // Parameters are appended as given, so each entry must already be a complete param
        // element. For example, method demo.echo with the one entry
        // <param><value><string>hi</string></value></param> yields <?xml
        // version="1.0"?><methodCall><methodName>demo.echo</methodName><params><param><value><string>hi</string></value></param></params></methodCall>,
        // and an empty list gives an empty params element.
        Iterator<String> params = this.mInterface.getParams().iterator();
        while (params.hasNext()) {
            String entry = params.next();
            sb.append(entry);
        }

        sb.append("</params>");
        sb.append("</methodCall>");

        return sb.toString();
    }

    /**
     * Parse the XML-RPC response data.
     * @param reader
     * @return null if any exceptions occur.
     */
    private XmlRpcResponseObject parseXmlRpc(Reader reader) {
        XmlRpcResponseObject response = null;

        try {
            XmlRpcResponseParser parser = new XmlRpcResponseParser();
            // Only XML and I/O errors are turned into null here; any other exception from the
            // parser reaches the catch in sendXmlRpcRequest.
            response = parser.parse(reader);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            response = null;
            Log.d(TAG, "No items object with items array.");
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
            Log.d(TAG, "Problem reading item data from XML RPC response.");
        }

        return response;
    }
}
