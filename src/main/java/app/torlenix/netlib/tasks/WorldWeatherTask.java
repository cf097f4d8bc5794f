/*
 * Requests a multi-day weather forecast for a location query from a JSON web service and collects
 * each day into a WorldWeatherData object. The constructor fills in defaults and builds the
 * request URL; doInBackground calls getItems, which reads the whole response via parseWeatherData,
 * walks the data.weather array and adds one Condition per entry. onPostExecute passes the
 * collected data and a success flag to the listener. During the request the user agent is sent as
 * a header and temporarily set as the http.agent system property.
 */
package app.torlenix.netlib.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.torlenix.netlib.models.WorldWeatherData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldWeatherTask extends AsyncTask<Object, Integer, Boolean> {
	private static final String TAG = "WeatherTask";
	private static final String weatherUrl = "http://api.worldweatheronline.com/free/v1/weather.ashx?format=json";
	private static final String DEFAULT_KEY = "YOUR_WORLDWEATHER_API_KEY";
	/**
	 * Used when the caller passes null for the number of days.
	 */
	private static final String DEFAULT_NUMOFDAYS = "5";
	private String mUrl = null;
	private String mUserAgent = "Android";
	public WorldWeatherData mWeatherData = null;
	private WorldWeatherInterface mListener= null;
	
	
	/** **************************************************** **/
	/** 					Public Stuff!					 **/
	/** **************************************************** **/
	public WorldWeatherTask(String query, String numOfDays, String key, String userAgent, WorldWeatherInterface listener) {
		mUserAgent = userAgent;
		// Null arguments fall back to the defaults, so query "London", numOfDays null and key "k"
		// give ...weather.ashx?format=json&q=London&num_of_days=5&key=k; the query text is
		// appended without changes.
		if (numOfDays==null)
			numOfDays = DEFAULT_NUMOFDAYS;
		if (key==null)
			key = DEFAULT_KEY;
		
		StringBuilder querystring = new StringBuilder(weatherUrl);
		querystring.append("&q=").append(query);
		querystring.append("&num_of_days=").append(numOfDays);
		querystring.append("&key=").append(key);
		mUrl = querystring.toString();
		mListener = listener;
	}
	

	/** **************************************************** **/
	/** 						Tasky!						 **/
	/** **************************************************** **/
	@Override
	protected Boolean doInBackground(Object... params) {
		return getItems();
	}
	

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}
	

	@Override
	protected void onPostExecute(Boolean result) {
		mListener.onWeatherReceived(mWeatherData, result);
	}

	
	/** **************************************************** **/
	/** 					Private Stuff!					 **/
	/** **************************************************** **/
	private boolean getItems() {
		boolean success = true; 
		
		if (TextUtils.isEmpty(mUrl)) {
			Log.d(TAG, "No weather data url specified.");
			success = false;
		} else {
			// Saved so the process-wide agent can be restored once the request ends, whatever the
			// outcome.
			String sysAgent = System.getProperty("http.agent");
			if (!TextUtils.isEmpty(mUserAgent)) 
				System.setProperty("http.agent", mUserAgent);
			
			HttpURLConnection weatherConn = null;
			try {
				Log.d(TAG, "(WEATHER) Trying: "+mUrl);
				URL url = new URL(mUrl);
				weatherConn = (HttpURLConnection) url.openConnection();
				weatherConn.addRequestProperty("User-Agent", mUserAgent);
				BufferedReader reader = new BufferedReader(new InputStreamReader(weatherConn.getInputStream()));
				
				// Get the weather data first!
				JSONObject data = parseWeatherData(reader);
				// A null result from parseWeatherData or a response without data.weather throws
				// here and is caught below, making the task report false.
				JSONArray weatherArray = data.getJSONObject("data").getJSONArray("weather");

				// Created only after the array is found; an empty array yields an object with no
				// conditions and a true result.
				mWeatherData = new WorldWeatherData();
				for (int i=0; i<weatherArray.length(); i++) {
					WorldWeatherData.Condition c = mWeatherData.getNewCondition();
					JSONObject weatherObj = weatherArray.getJSONObject(i);
					// optString returns an empty string for a missing key, so absent fields never
					// fail the parse, unlike the lookups above.
					c.cloudcover = weatherObj.optString("cloudcover");
					c.humidity = weatherObj.optString("humidity");
					c.observation_time = weatherObj.optString("observation_time");
					c.date = weatherObj.optString("date");
					c.precipMM = weatherObj.optString("precipMM");
					c.pressure = weatherObj.optString("pressure");
					c.tempMax_C = weatherObj.optString("tempMaxC");
					c.tempMax_F = weatherObj.optString("tempMaxF");
					c.tempMin_C = weatherObj.optString("tempMinC");
					c.tempMin_F = weatherObj.optString("tempMinF");
					c.visibility = weatherObj.optString("visibility");
					c.weatherCode = weatherObj.optString("weatherCode");
					c.weatherDesc = weatherObj.optString("weatherDesc");
					c.weatherIconUrl = weatherObj.optString("weatherIconUrl");
					c.winddir16Point = weatherObj.optString("winddir16Point");
					c.winddirDegree = weatherObj.optString("winddirDegree");
					c.windspeedKmph = weatherObj.optString("windspeedKmph");
					c.windspeedMiles = weatherObj.optString("windspeedMiles");
					mWeatherData.add(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "(URL) Problem retrieving weather data: "+e.toString());
				success = false;
			} finally {
				// Runs on every path so the connection is released even after a parse error.
				if (weatherConn != null) weatherConn.disconnect();
			}
			
			// Restore old user agent string
			System.setProperty("http.agent", sysAgent);
		}
		
		return success;
	}
	
	private JSONObject parseWeatherData(BufferedReader reader) {
		JSONObject result = null;
		
		try {
			StringBuilder buffer = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(line+"\n");
			}
			
			String jsonData = buffer.toString();
			// Any JSONException or IOException leaves result null for getItems to deal with.
			result = new JSONObject(jsonData);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading weather data from service.");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading weather data from JSON.");
		}
		
		Log.d(TAG, "Downloaded weather data");
		return result;
	}
}
