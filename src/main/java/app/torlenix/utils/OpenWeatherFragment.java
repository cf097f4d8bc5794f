package app.torlenix.utils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.OpenWeatherData;
import app.torlenix.netlib.tasks.OpenWeatherInterface;
import app.torlenix.utils.models.OpenWeatherIconData;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment that shows the current OpenWeather conditions for the
 * coordinates passed in its arguments.
 */
public class OpenWeatherFragment extends SherlockFragment implements OpenWeatherInterface {
    protected static final String TAG = "OpenWeatherFragment";
    protected NetLibController mNetController;
    private ImageView mStatusImg;
    private TextView mTemp, mDescription, mLastUpdatedAt;
    private Button mMoreInfo;
    private double lat, lng;
    private String userAgent;
    
    /**
     * Last weather received, or null until data arrives or is restored. The More Info button and
     * state saving both depend on it.
     */
    private OpenWeatherData mLastData = null;
   

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.fragment_openweather, container, false);
        
        mStatusImg = (ImageView) view.findViewById(R.id.statusImg);
        mTemp = (TextView) view.findViewById(R.id.temp);
        mDescription = (TextView) view.findViewById(R.id.description);
        mLastUpdatedAt = (TextView) view.findViewById(R.id.lastUpdatedAt);
        mMoreInfo = (Button) view.findViewById(R.id.moreInfo);
        
        //set up UI for status
        Log.d(TAG, "Setting up views for weather");
        // Placeholders shown until the first weather result arrives.
        mTemp.setText("?");
        mDescription.setText("?");
        mLastUpdatedAt.setText("?");
        
        mMoreInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Clicks before any data has arrived do nothing.
				if(mLastData != null){
					final String sunriseLabel = getResources().getString(R.string.sunriseLabel);
					final String sunsetLabel = getResources().getString(R.string.sunsetLabel);
					final String windLabel = getResources().getString(R.string.windLabel);
					final String cloudsLabel = getResources().getString(R.string.cloudsLabel);
					//get degree direction
					String windDirection = "";
					// Splits the compass into eight 45-degree sectors centred on multiples of 45.
					// The first sector wraps around 0, covering 337.5 and up as well as below
					// 22.5, and also takes negative values.
					if(mLastData.wind_degree < 22.5 || mLastData.wind_degree >= 337.5){
						windDirection = "N";
					}
					else if(mLastData.wind_degree >= 22.5 && mLastData.wind_degree < 67.5){
						windDirection = "NE";
					}
					else if(mLastData.wind_degree >= 67.5 && mLastData.wind_degree < 112.5){
						windDirection = "E";
					}
					else if(mLastData.wind_degree >= 112.5 && mLastData.wind_degree < 157.5){
						windDirection = "SE";
					}
					else if(mLastData.wind_degree >= 157.5 && mLastData.wind_degree < 202.5){
						windDirection = "S";
					}
					else if(mLastData.wind_degree >= 202.5 && mLastData.wind_degree < 247.5){
						windDirection = "SW";
					}
					else if(mLastData.wind_degree >= 247.5 && mLastData.wind_degree < 292.5){
						windDirection = "W";
					}
					else if(mLastData.wind_degree >= 292.5 && mLastData.wind_degree < 337.5){
						windDirection = "NW";
					}
					
					// Stays empty only when no branch matched, as for a NaN degree, so no "from
					// the" text is added.
					if(!TextUtils.isEmpty(windDirection)) windDirection = " from the " + windDirection;
					//get gust
					String gusts = "";
					// NaN marks a missing gust. Speeds are multiplied by 2.23694 to turn metres
					// per second into mph, e.g. 10 m/s shows as 22 mph.
					if(!mLastData.wind_gust.isNaN()){
						gusts = String.format("(gusts to %.0f mph)", mLastData.wind_gust.doubleValue() * 2.23694); 
					}
					// %% prints a literal percent sign after the cloud value.
					final String info = 
						String.format("%s: %s\n%s: %s\n\n%s%s: %.0f mph %s\n\n%s: %s%%\n", 
								sunriseLabel, 
								timestampToLocalDateTime(mLastData.sunrise), 
								sunsetLabel, 
								timestampToLocalDateTime(mLastData.sunset), 
								windLabel, windDirection, mLastData.wind_speed * 2.23694, gusts, 
								cloudsLabel, mLastData.clouds
					);		            					
					Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
				}
			}        	
        });
        Log.d(TAG, "Views are setup for weather");
       
        mNetController = NetLibController.getInstance(getActivity());

        return view;
    }
    
    /**
     * Stores the last received weather data so it can be restored after
     * an orientation change.
     * @param savedInstanceState Instance state to hand over to super class 
     * instance state handler.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState){
    	//check if has data
    	if(mLastData != null){
    		// The key "weather" must match the one read back in onActivityCreated.
    		savedInstanceState.putParcelable("weather", mLastData);
    	}
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	// Requires arguments to have been set on the fragment. A missing lat or lng falls back to
    	// 0.0.
    	Bundle args = getArguments();
    	lat = args.getDouble("lat", 0.0);
    	lng = args.getDouble("lng", 0.0);
    	userAgent = args.getString("userAgent");
    	if(savedInstanceState != null){
    		mLastData = savedInstanceState.getParcelable("weather");
    		Log.d(TAG, "restoring weather");
    		// Shows the saved data at once, before a fresh request replaces it.
    		if(mLastData != null) updateData();
    	}
    	//just get weather if we have network
    	if(mNetController.isNetworkAvailable()){
    		// Only announces the fetch when nothing is on screen yet, so a restored fragment
    		// refreshes silently.
    		if(mLastData == null) Toast.makeText(getActivity(), R.string.gettingWeather, Toast.LENGTH_SHORT).show();
    		Log.d(TAG, "Getting weather");
        	// The result comes back through onWeatherReceived.
        	mNetController.getWeather(
        		new Pair(lat, lng), 
        		userAgent, 
        		this
        	);
    	} 
    }
    
    /**
     * Callback for when the net lib controller has received weather data.
     * This will do nothing with the result if the weather data is null or the fragment has left
     * its activity.
     * @param weather Weather data that was sent in by net lib controller.
     * @param success If the request was successful or not.
     */
    @Override
    public void onWeatherReceived(OpenWeatherData weather, Boolean success) {
    	//get weather status info
    	if(weather != null && getActivity() != null){
    		mLastData = weather;
    		updateData();
    	}   	
    }
    
    /**
     * Requires mLastData to be non-null, and every caller checks this first. temp is in Kelvin and
     * shown in Fahrenheit, e.g. 300 K gives 26.85 * 1.8 + 32, about 80 F.
     */
    private void updateData(){
    	final String lastUpdatedAtLabel = getResources().getString(R.string.lastUpdatedAtLabel);
    	Drawable d = getActivity().getResources().getDrawable(
    		OpenWeatherIconData.getIcons(mLastData.code).first
    	);
    	
    	mStatusImg.setImageDrawable(d);
    	mTemp.setText(String.format("%.0f F", (mLastData.temp - 273.15)*1.8 + 32));
    	mDescription.setText(mLastData.description);
    	mLastUpdatedAt.setText(lastUpdatedAtLabel + " " + timestampToLocalDateTime(mLastData.lastUpdatedAt));
    }
    
    /**
     * Converts GMT / UTC time stamps to a human readable time in the current local time zone
     * @param timeStamp GMT / UTC timestamp in seconds elapsed since 1970.
     * @return Human readable local time as a string.
     */
    public String timestampToLocalDateTime(long timeStamp) {
      // Returns an empty string if anything below throws.
      String dateTimeString = "";
      try {
          Calendar calendar = Calendar.getInstance();
          TimeZone timeZone = TimeZone.getDefault();
          // Converts seconds to milliseconds. The multiply is done in long, so it does not
          // overflow int.
          calendar.setTimeInMillis(timeStamp * 1000);
          calendar.add(Calendar.MILLISECOND,
                  timeZone.getOffset(calendar.getTimeInMillis()));
          // 12-hour clock with an AM/PM marker and no date, e.g. 07:05:09 PM.
          SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
          // The offset is already added, so the formatter must not add it again.
          sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
          dateTimeString = sdf.format(calendar.getTime());
      } catch (Exception e) {
          Log.d(TAG, "Problem converting timestamp to date time string");
      }
      	return dateTimeString;
  }

}
