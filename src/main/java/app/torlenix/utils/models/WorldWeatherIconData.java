/*
 * Picks a weather icon and label from a weather code by testing exact values and ranges in order
 * and returning at the first match.
 */
package app.torlenix.utils.models;

import android.util.Pair;

import app.torlenix.utils.R;

/**
 * Maps a World Weather Online weather code to an icon and a short description.
 */
public class WorldWeatherIconData {

	/**
	 * @return the drawable id of the icon and the description; cloudy for 119, 122 and unknown codes
	 */
	public static Pair<Integer, String> getIcons(int code) {
		if (code == 113)
			return new Pair<Integer, String>(R.drawable.weather_sunny, "Sunny");
		if (code == 116)
			return new Pair<Integer, String>(R.drawable.weather_partly_cloudy, "Partly cloudy");
		if (code == 143 || code == 248 || code == 260)
			return new Pair<Integer, String>(R.drawable.weather_fog, "Fog");
		// 200 lies inside the snow range below, so thunder is checked first.
		if (code == 200 || (code >= 386 && code <= 395))
			return new Pair<Integer, String>(R.drawable.weather_thunder, "Thunder");
		// e.g. 296 lies in 263 to 314, so it gives rain.
		if (code == 176 || (code >= 263 && code <= 314) || (code >= 353 && code <= 359))
			return new Pair<Integer, String>(R.drawable.weather_rain, "Rain");
		// e.g. 227 lies in 179 to 230 and gives snow; 200 is in that range too but has already
		// returned as thunder.
		if ((code >= 179 && code <= 230) || (code >= 317 && code <= 350) || (code >= 362 && code <= 377))
			return new Pair<Integer, String>(R.drawable.weather_snow, "Snow");
		// Codes outside every test, e.g. 119, 122 or 400, land here.
		return new Pair<Integer, String>(R.drawable.weather_cloudy, "Cloudy");
	}
}
