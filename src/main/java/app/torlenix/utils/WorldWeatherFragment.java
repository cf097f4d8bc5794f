/*
 * Shows a five-day weather forecast. onCreateView binds five slots each of day, high and low text
 * views and fills them with "?". onActivityCreated reads the query, key and user agent from the
 * arguments, restores any saved forecast, and asks NetLibController for five days when the network
 * is up. onWeatherReceived stores the result in mLastData and redraws through updateData, which
 * also stamps the current local time. onSaveInstanceState parcels mLastData so a recreated
 * fragment can redraw at once instead of waiting for the network.
 */
package app.torlenix.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.WorldWeatherData;
import app.torlenix.netlib.tasks.WorldWeatherInterface;
import app.torlenix.utils.models.WorldWeatherIconData;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WorldWeatherFragment extends SherlockFragment implements WorldWeatherInterface {
	protected static final String TAG = "WorldWeatherFragment";
	protected String query;
	protected String key;
	private String userAgent;
	protected NetLibController mNetController;
	private app.torlenix.netlib.models.WorldWeatherData mLastData = null;
	
	/**
	 * The three text arrays and the icons are indexed by forecast day 0 to 4, and onCreateView
	 * must fill them before updateData writes into them.
	 */
	private ImageView[] mStatusImg = new ImageView[5];
	private TextView[] mWeatherMinText = new TextView[5];
	private TextView[] mWeatherMaxText = new TextView[5];
	private TextView[] mWeatherDayText = new TextView[5];
	private TextView mLastUpdatedAt;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.fragment_worldweather, container, false);
    	
		// Views for the daily weather forecast
    	mWeatherMaxText[0] = (TextView) view.findViewById(R.id.weatherMax1);
		mWeatherMaxText[1] = (TextView) view.findViewById(R.id.weatherMax2);
		mWeatherMaxText[2] = (TextView) view.findViewById(R.id.weatherMax3);
		mWeatherMaxText[3] = (TextView) view.findViewById(R.id.weatherMax4);
		mWeatherMaxText[4] = (TextView) view.findViewById(R.id.weatherMax5);
		
		mWeatherMinText[0] = (TextView) view.findViewById(R.id.weatherMin1);
		mWeatherMinText[1] = (TextView) view.findViewById(R.id.weatherMin2);
		mWeatherMinText[2] = (TextView) view.findViewById(R.id.weatherMin3);
		mWeatherMinText[3] = (TextView) view.findViewById(R.id.weatherMin4);
		mWeatherMinText[4] = (TextView) view.findViewById(R.id.weatherMin5);
		
		mWeatherDayText[0] = (TextView) view.findViewById(R.id.weatherDay1);
		mWeatherDayText[1] = (TextView) view.findViewById(R.id.weatherDay2);
		mWeatherDayText[2] = (TextView) view.findViewById(R.id.weatherDay3);	
		mWeatherDayText[3] = (TextView) view.findViewById(R.id.weatherDay4);
		mWeatherDayText[4] = (TextView) view.findViewById(R.id.weatherDay5);
		
		for(int i=0; i<5; i++) {
			mWeatherMaxText[i].setText("?");
			mWeatherMinText[i].setText("?");
			mWeatherDayText[i].setText("?");
		}
		
		mLastUpdatedAt = (TextView) view.findViewById(R.id.lastUpdatedAt);
		Log.d(TAG, "Setting up views for weather");
		mLastUpdatedAt.setText("?");
		// With no forecast in mLastData yet, updateData does nothing, so the "?" placeholders stay
		// until data is restored or received.
		updateData();
		Log.d(TAG, "Views are setup for weather");
		// Set here because onActivityCreated, which runs after onCreateView, uses it to check the
		// network and send the request.
		mNetController = NetLibController.getInstance(this.getActivity());
    	return view;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A forecast is stored only once one exists, and onActivityCreated reads it back under the
		// same "weather" key.
		if(mLastData != null) {
			outState.putParcelable("weather", mLastData);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments Bundle holding these keys, because
		// getArguments returns null when none was set.
		query = getArguments().getString("query");
		key = getArguments().getString("key");
		userAgent = getArguments().getString("userAgent");
		if(savedInstanceState != null) {
			mLastData = savedInstanceState.getParcelable("weather");
			Log.d(TAG, "restoring weather");
			updateData();
		}
		
		// The request is sent even when a restored forecast is already shown, so the screen
		// refreshes. The toast appears only while nothing is on screen yet, and the "5" matches
		// the five slots.
		if(mNetController.isNetworkAvailable()) {
			if(mLastData == null) {
				Toast.makeText(this.getActivity(), R.string.gettingWeather, Toast.LENGTH_SHORT).show();
			}
			Log.d(TAG, "Getting weather");
			mNetController.getWorldWeather(query, "5", key, userAgent, this);
		}
	}
	
	@Override
	public void onWeatherReceived(WorldWeatherData data, Boolean fromCache) {
		// A null result, or one arriving after the fragment left its activity, is ignored, so the
		// last forecast stays on screen.
		if(data != null && getActivity() != null) {
			// Data is ready
			mLastData = data;
			updateData();
		}
	}

	protected void updateData() {
		if(mLastData != null) {
			String lastUpdatedAtLabel = this.getResources().getString(R.string.lastUpdatedAtLabel);
			// timestampToLocalDateTime expects seconds
			mLastUpdatedAt.setText(lastUpdatedAtLabel + " " + timestampToLocalDateTime(System.currentTimeMillis() / 1000));	
			
			// Get the screen dimensions
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			// Five square icons share the screen width less 60 px. For example, a 1080 px wide
			// display gives (1080 - 60) / 5 = 204 px per icon.
			int THUMBNAIL_SIZE = (screenWidth - 60) / 5;
	
			int i = 0;
			// "E" prints the short day name in the device locale. The parser below uses
			// Locale.ENGLISH so that the numeric yyyy-MM-dd dates from the feed parse on any
			// device.
			SimpleDateFormat sdf = new SimpleDateFormat("E");
			for(app.torlenix.netlib.models.WorldWeatherData.Condition c : mLastData.getConditions()) {
				Resources r = getActivity().getResources();
				// weatherCode must be numeric text for Integer.valueOf, and the first element of
				// the pair is the drawable id used for the icon.
				int dr = WorldWeatherIconData.getIcons(Integer.valueOf(c.weatherCode)).first;
				Drawable d = r.getDrawable(dr);
			    // The drawable is treated as a bitmap and rescaled to the square size, so every
			    // icon comes out the same size whatever its source resolution.
			    Bitmap bitmap1 = ((BitmapDrawable) d).getBitmap();
			    d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap1, THUMBNAIL_SIZE, THUMBNAIL_SIZE, true));
				d.setBounds(0, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
				Log.d(TAG, "D: " + d.getBounds().width() + " x " + d.getBounds().height());
				// The icon sits above the day name, in the top compound-drawable slot.
				mWeatherDayText[i].setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
				mWeatherMaxText[i].setText(c.tempMax_F + " F");
				mWeatherMinText[i].setText(c.tempMin_F + " F");
				
				try {
					SimpleDateFormat theDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
					Date date = theDay.parse(c.date);
					mWeatherDayText[i].setText(sdf.format(date));
				} catch (ParseException e1) {
					// A date that fails to parse falls back to the same "?" placeholder shown at
					// startup.
					mWeatherDayText[i].setText("?");
					e1.printStackTrace();
				}
				
				i++;
				// Only five slots exist, so extra conditions are ignored. If fewer arrive, the
				// remaining slots keep whatever they showed before.
				if(i >= 5) { break; }
			}	
		}
	}
	
	/**
	 * Takes seconds since the epoch and returns "hh:mm:ss a" in the device's default time zone, or
	 * "" if anything throws. It shifts the instant by the zone offset and then formats it as UTC.
	 * For example, 10:00:00 UTC with a +2h offset becomes 12:00 UTC and prints "12:00:00 PM".
	 */
	public String timestampToLocalDateTime(long timestamp) {
		String date = "";
		try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getDefault();

			//Set time in milliseconds
			calendar.setTimeInMillis(timestamp * 1000);

			//Add the time zone offset
			calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));

			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
			// The offset is already added, so the formatter must not add it again.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			date = sdf.format(calendar.getTime());
		}catch (Exception e) {
			Log.d(TAG, "Problem converting timestamp to date time string");
		}
		return date;
	}

}
