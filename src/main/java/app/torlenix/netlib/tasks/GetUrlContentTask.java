/*
 * Fetches a URL's body as text on a background thread and hands it to the listener. An optional
 * first execute argument replaces the default "Android" user agent, which getUrlContent installs
 * as the http.agent system property for the duration of the request and then restores. Success
 * means the returned text is non-empty, but onPostExecute passes the text itself rather than that
 * flag.
 */
package app.torlenix.netlib.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class GetUrlContentTask extends AsyncTask<Object, Integer, Boolean> {
	private static final String TAG = "GetUrlContentTask";
	private Context mContext = null;
	private String mUrl = null;
	/**
	 * Starts empty, so onPostExecute still delivers an empty string when the task exits early on a
	 * null context.
	 */
	private String mContent = "";
	private Integer mContentLength = -1;
	private String mUserAgent = "Android";
	private UrlContentInterface mListener= null;

	
	
	public GetUrlContentTask(Context ctx, String url, UrlContentInterface listener) {
		mContext = ctx;
		mUrl = url;
		mListener = listener;
	}
	

	/** **************************************************** **/
	/** 						Tasky!						 **/
	/** **************************************************** **/
	@Override
	protected Boolean doInBackground(Object... params) {
		if (mContext==null)
			return false;
		
		if (params.length > 0) 
			mUserAgent = (String) params[0];
		
		mContent = getUrlContent(mUrl);
		return !TextUtils.isEmpty(mContent);
	}
	

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Progress is a fraction of the Content-Length when one was read, otherwise the raw value
		// passed in.
		if (mContentLength>0)
			mListener.onUrlContentProgressUpdate(((double)progress[0]) / mContentLength);
		else if (progress.length>0)
			mListener.onUrlContentProgressUpdate(progress[0]);
		else
			mListener.onUrlContentProgressUpdate(0.0);
	}
	

	@Override
	protected void onPostExecute(Boolean result) {
		mListener.onDoneDownloadingUrlContent(mUrl, mContent);
	}

	
	/** **************************************************** **/
	/** 					Private Stuff!					 **/
	/** **************************************************** **/
	private String getUrlContent(String contentUrl) {
		URL url;
		StringBuilder content = new StringBuilder();
		// The previous agent is saved here so the process-wide property is put back after the
		// request, whether or not it succeeded.
		String sysAgent = System.getProperty("http.agent");
		if (!TextUtils.isEmpty(mUserAgent)) {
			System.setProperty("http.agent", mUserAgent);
		}
		
		try {
			Log.d(TAG, "Fetching content: "+contentUrl);
			url = new URL(contentUrl);
	        URLConnection conn = url.openConnection();
	        Map<String, List<String>> map = conn.getHeaderFields();
	        if (map!=null) {
	        	List<String> sizeList = map.get("Content-Length");
	        	if (sizeList!=null && sizeList.size()>0) {
	        		mContentLength = Integer.valueOf(sizeList.get(0));
	        	}
	        }
	        
			InputStream is = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			
			try {
				// Line endings are normalised by this loop: a body of "a\r\nb" comes back as
				// "a\nb\n".
				while ((line=reader.readLine())!=null) {
					// readLine drops line terminators, so each line gets its newline back.
					content.append(line).append('\n');
				}
			} finally {
				is.close();
			}
			Log.d(TAG, "Received content: "+content.length()+" characters");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		System.setProperty("http.agent", sysAgent);
		
		// Exceptions are only logged, so whatever lines were read before a failure are still
		// returned and count as success if non-empty.
		return content.toString();
	}
}
