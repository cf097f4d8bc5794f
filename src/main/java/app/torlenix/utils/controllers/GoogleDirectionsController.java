/*
 * Gets driving directions from the Google Directions web service and turns the first route's first
 * leg into steps with decoded polylines. getDirections builds the request URL and looks it up in a
 * content-provider cache keyed by that URL. On a hit it parses the content at once; on a miss
 * NetLibController downloads it. onDoneDownloadingUrlContent then parses the download, caches it
 * on success, and notifies the caller registered for that URL. All results live in the fields of
 * one process-wide instance, so each parse replaces the previous route's validity flag, bounds and
 * steps.
 */
package app.torlenix.utils.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.UrlContentInterface;
import app.torlenix.utils.models.GoogleDirectionsInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleDirectionsController implements UrlContentInterface {
	private static final String TAG = "GoogleDirectionsController";
	/**
	 * The single instance keeps the Context passed on the first getInstance call, and contexts
	 * passed later are ignored.
	 */
	private static GoogleDirectionsController mInstance = null;
	private boolean mIsValidRoute = false;
	private JSONArray mJsonSteps;
	private JSONObject mBounds = null;
	private LatLngBounds mBoundsBox = null;
	private Context mContext;
	private HashMap<String, GoogleDirectionsInterface> mListeners;
	private ArrayList<GoogleStep> mSteps;
	
	/**
	 * One step of the route's leg, filled by parseSteps. distance and duration hold the numeric
	 * "value" fields of the response, and the matching text fields hold its readable form.
	 */
	public class GoogleStep {
	    public String polyLinePoints; // Encoded String
		public List<LatLng> points;  // Decoded
	    public LatLng startLocation;
	    public LatLng endLocation;
	    public Double distance;
	    public String distanceText;
	    public Double duration;
	    public String durationText;
	    public String htmlInstructions;
	}
	
	private GoogleDirectionsController(Context context) {
		mContext = context;
		mSteps = new ArrayList<GoogleStep>();
		mListeners = new HashMap<String, GoogleDirectionsInterface>();
	}
	
	public static GoogleDirectionsController getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new GoogleDirectionsController(context);
		}
		return mInstance;
	}
	
	public boolean getDirections(String from, String to, HashMap<String, String> params, String userAgent, GoogleDirectionsInterface caller) {
		boolean result = true;
		// Null or empty endpoints return false without a request and without touching the current
		// route.
		if(TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			return false;
		}
		
		String url = "https://maps.googleapis.com/maps/api/directions/json?";
		url += "origin=" + URLEncoder.encode(from) + "&";
		url += "destination=" + URLEncoder.encode(to) + "&";
		// Every parameter ends in "&", and the finished URL is the key for both the cache row and
		// the listener map. The same inputs, with extra parameters iterated in the same map order,
		// therefore hit the same cache entry.
		url += "sensor=true&";

		// Add any additional parameters to the url
		if(params != null) {
			for(String key : params.keySet()) {
				url += key + "=" + URLEncoder.encode(params.get(key)) + "&";
			}
		}
		// Clears the built bounds box so getBounds rebuilds it from the next parsed route's
		// bounds.
		invalidateFields();
		
		String content = getJsonResponse(url);
		// On a cache hit the route is parsed before this method returns, and the method returns
		// true whether or not parsing succeeded. Callers read isRouteValid to tell.
		if(!TextUtils.isEmpty(content)) {	
			mListeners.put(url, caller);
			parseJsonResponse(url, content);
		} else {
			// On a miss the route reads as invalid until the download arrives, and the return
			// value is whatever getUrlContent reports for starting the request.
			mIsValidRoute = false;
			mListeners.put(url, caller);
			result = NetLibController.getInstance(mContext).getUrlContent(url, userAgent, this);			
		}
		
		return result;
	}
	
	public boolean isRouteValid() {
		return mIsValidRoute;
	}
	
	/**
	 * Returns null while the route is invalid. Otherwise it builds the box from mBounds on first
	 * use after each new request.
	 */
	public LatLngBounds getBounds() {
		if(!mIsValidRoute) {
			return null;
		}
		
		if(mBoundsBox == null) {
			buildBounds();
		}
		return mBoundsBox;
	}
	
	public ArrayList<GoogleStep> getSteps() {
		return mSteps;
	}
	
	private void invalidateFields() {
		mBoundsBox = null;
	}
	
	/**
	 * LatLngBounds takes the southwest corner first, then the northeast. A missing key leaves the
	 * box null.
	 */
	private void buildBounds() {
		try {
			JSONObject ne = mBounds.getJSONObject("northeast");
			JSONObject sw = mBounds.getJSONObject("southwest");
			double neLat = ne.getDouble("lat");
			double neLng = ne.getDouble("lng");
			double swLat = sw.getDouble("lat");
			double swLng = sw.getDouble("lng");
			mBoundsBox = new LatLngBounds(new LatLng(swLat, swLng), new LatLng(neLat, neLng));
		} catch (JSONException e) {
			mBoundsBox = null;
			Log.d(TAG, "Problem getting bounds");
			e.printStackTrace();
		}
	}
	
	// Decodes the encoded polyline of a step into a list of points
	private void decodePoly(GoogleStep step) {
		// Each coordinate is a run of characters. Subtract 63 from each; the low 5 bits are data,
		// and the 0x20 bit means more characters follow. The gathered value stores its sign in the
		// low bit: 4 gives +2, and 3 gives ~1 = -2. Each decoded value is a delta added to the
		// running lat or lng.
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = step.polyLinePoints.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = step.polyLinePoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = step.polyLinePoints.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The running sums are in hundred-thousandths of a degree, so 3850000 becomes 38.5.
			LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
			poly.add(p);
		}
		step.points = poly;
	}
	
	private void parseSteps() {
		// A fresh list replaces the old one, so a list returned earlier by getSteps keeps the
		// previous route. A step with a missing or mistyped field is logged and skipped, so the
		// list can be shorter than the JSON array.
		mSteps = new ArrayList<GoogleStep>();
		for(int i=0; i<mJsonSteps.length(); i++) {
			GoogleStep step = new GoogleStep();
			try {
				JSONObject jsonStep = (JSONObject) mJsonSteps.get(i);
				JSONObject distance = (JSONObject) jsonStep.get("distance");
				step.distanceText = distance.getString("text");
				step.distance = distance.getDouble("value");
				JSONObject duration = (JSONObject) jsonStep.get("duration");
				step.durationText = duration.getString("text");
				step.duration = duration.getDouble("value");
				JSONObject startLocation = (JSONObject) jsonStep.get("start_location");
				step.startLocation = new LatLng(startLocation.getDouble("lat"), startLocation.getDouble("lng"));
				
				JSONObject endLocation = (JSONObject) jsonStep.get("end_location");
				step.endLocation = new LatLng(endLocation.getDouble("lat"), endLocation.getDouble("lng"));
				
				step.htmlInstructions = jsonStep.getString("html_instructions");
				
				JSONObject polyLine = (JSONObject) jsonStep.get("polyline");
				step.polyLinePoints = polyLine.getString("points");
				decodePoly(step);
				
				mSteps.add(step);
				
			} catch (JSONException e) {
				Log.d(TAG, "Problem parsing Google Leg Step");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the "content" column of the first cache row whose url matches. It returns null when
	 * no row matches or the query yields no cursor.
	 */
	private String getJsonResponse(String url) {
		String content = null;
		ContentResolver cr = mContext.getContentResolver();
		String[] projection = new String[] { "content" };
		String selection = "url=?";
		String[] selectionArgs = new String[] { url };
		
		Cursor c = cr.query(ProviderManager.get().getSimpleCacheUri(), projection, selection, selectionArgs, null);
		if(c != null) {
			if(c.moveToFirst()) {
				content = c.getString(0);
			}
			c.close();
		}
		
		return content;
	}
	
	private boolean saveJsonResponse(String url, String content) {
		ContentValues cv = new ContentValues();
		cv.put("url", url);
		cv.put("content", content);
		
		ContentResolver cr = mContext.getContentResolver();
		String selection = "url=?";
		String[] selectionArgs = new String[] { url };		
		// Updates the URL's row, or adds one when none matched. It returns true only when exactly
		// one row was updated or added.
		int numRows = cr.update(ProviderManager.get().getSimpleCacheUri(), cv, selection, selectionArgs);
		if(numRows == 0 && cr.insert(ProviderManager.get().getSimpleCacheUri(), cv) != null) numRows = 1;
		if(numRows == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the route valid and returns true only for status "OK" with a parseable route. Any other
	 * status, or a missing key, leaves the route invalid and returns false.
	 */
	private boolean parseJsonResponse(String url, String content) {
		boolean result = false;
		
		if(TextUtils.isEmpty(content)) {
			mIsValidRoute = false;
		} else {
			try {
				JSONObject results = new JSONObject(content);
				String status = results.getString("status");
				if(TextUtils.isEmpty(status) || !status.equals("OK")) {
					mIsValidRoute = false;
					return result;
				}
				
				JSONArray routes = results.getJSONArray("routes");
				// Only the first route and its first leg are read. An "OK" response with an empty
				// routes array makes get(0) throw a JSONException, which is handled as invalid.
				JSONObject route = (JSONObject) routes.get(0);
				mBounds = route.getJSONObject("bounds");
				JSONArray legs = route.getJSONArray("legs");
				JSONObject leg = (JSONObject) legs.get(0);
				mJsonSteps = leg.getJSONArray("steps");
				parseSteps();
				
			} catch (JSONException e) {
				mIsValidRoute = false;
				Log.d(TAG, "Could not parse JSON response for Google Directions.  Expected JSON response.");
				e.printStackTrace();
				return result;
			}
			// A route counts as valid even if parseSteps skipped some of its steps.
			mIsValidRoute = true;
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onUrlContentProgressUpdate(double d) {
	}
	
	@Override
	public void onDoneDownloadingUrlContent(String url, String content) {
		if(parseJsonResponse(url, content)) {
			// Only responses that parsed as a valid route are written to the cache, so later
			// requests never hit a cached error reply.
			saveJsonResponse(url, content);
		}
		
		// The listener is removed before the callback, so each registration fires once. It fires
		// even when parsing failed, so it must check isRouteValid. A second request for the same
		// URL replaces the earlier caller, and only the last caller is notified.
		if(mListeners.containsKey(url)) {
			GoogleDirectionsInterface gdi = mListeners.get(url);
			mListeners.remove(url);
			gdi.directionsReady();
		}
	}
}
