/*
 * Fetches current weather for a latitude and longitude from a JSON web service and maps the
 * response into an OpenWeatherData object. The constructor builds the request URL; doInBackground
 * runs getItems, which reads the whole body through parseWeatherData and copies fields from the
 * sys, weather, main, wind and clouds objects. onPostExecute passes the data and success flag to
 * the listener. The user agent is sent as a request header and also set as the http.agent system
 * property for the call, then restored.
 */
package app.torlenix.netlib.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.torlenix.netlib.models.OpenWeatherData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWeatherTask extends AsyncTask<Object, Integer, Boolean> {
	private static final String TAG = "WeatherTask";
	private static final String weatherUrl = "http://api.openweathermap.org/data/2.5/weather";
	private String mUrl = null;
	private String mUserAgent = "Android";
	/**
	 * Stays null when the request or parsing fails before the object is created.
	 */
	public OpenWeatherData mWeatherData = null;
	private OpenWeatherInterface mListener = null;
	
	
	/** **************************************************** **/
	/** 					Public Stuff!					 **/
	/** **************************************************** **/
	public OpenWeatherTask(Pair<Double, Double> coords, String userAgent, OpenWeatherInterface listener) {
		mUserAgent = userAgent;
		StringBuilder querystring = new StringBuilder(weatherUrl);
		// coords.first is used as latitude and coords.second as longitude, so (51.5, -0.12) gives
		// ...weather?lat=51.5&lon=-0.12.
		querystring.append("?lat=").append(coords.first);
		querystring.append("&lon=").append(coords.second);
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
				// parseWeatherData returns null on read or JSON errors, so this line then throws a
				// NullPointerException, which the catch below turns into a false result just like
				// any missing required key.
				JSONObject sysObj = data.getJSONObject("sys");
				JSONArray weatherArray = data.getJSONArray("weather");
				JSONObject mainObj = data.getJSONObject("main");
				JSONObject windObj = data.getJSONObject("wind");
				JSONObject cloudsObj = data.getJSONObject("clouds");
				Long dateUpdated = data.getLong("dt");

				mWeatherData = new OpenWeatherData();
				mWeatherData.sunrise = sysObj.getLong("sunrise");
				mWeatherData.sunset = sysObj.getLong("sunset");
				
				// Only the first entry of the weather array is used; an empty array throws and the
				// task reports false.
				JSONObject item = weatherArray.getJSONObject(0);
				mWeatherData.description = item.getString("description");
				mWeatherData.icon = item.getString("icon");
				mWeatherData.code = item.getInt("id");

				mWeatherData.temp = mainObj.getDouble("temp");
				mWeatherData.temp_min = mainObj.getDouble("temp_min");
				mWeatherData.temp_max = mainObj.getDouble("temp_max");
				mWeatherData.humidity = mainObj.getDouble("humidity");
				mWeatherData.pressure = mainObj.getDouble("pressure");
				
				mWeatherData.wind_speed = windObj.getDouble("speed");
				// optDouble lets the gust value be absent, in which case org.json yields NaN;
				// every other field read here is required.
				mWeatherData.wind_gust = windObj.optDouble("gust");
				mWeatherData.wind_degree = windObj.getDouble("deg");

				mWeatherData.clouds = cloudsObj.getDouble("all");

				mWeatherData.lastUpdatedAt = dateUpdated;
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "(URL) Problem retrieving weather data: "+e.toString());
				success = false;
			} finally {
				// Disconnecting in finally releases the connection on both the success and the
				// failure path.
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
			result = new JSONObject(jsonData);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading weather data from service.");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "Problem reading weather data from JSON.");
		}
		
		// Logged even when parsing failed and null is being returned.
		Log.d(TAG, "Downloaded weather data");
		return result;
	}
}
