/*
 * Picks a weather icon and label from a condition id by its hundreds group, with the 800 group
 * split by exact id.
 */
package app.torlenix.utils.models;

import android.util.Pair;

import app.torlenix.utils.R;

/**
 * Maps an OpenWeatherMap condition id to an icon and a short description.
 */
public class OpenWeatherIconData {

	/**
	 * @return the drawable id of the icon and the description; cloudy for 803, 804 and unknown ids
	 */
	public static Pair<Integer, String> getIcons(int code) {
		// Integer division picks the group, e.g. 521 / 100 is 5, giving rain; ids from 800 to 899
		// give 8, which no case takes.
		switch (code / 100) {
			case 2:
				return new Pair<Integer, String>(R.drawable.weather_thunder, "Thunderstorm");
			case 3:
				return new Pair<Integer, String>(R.drawable.weather_rain, "Drizzle");
			case 5:
				return new Pair<Integer, String>(R.drawable.weather_rain, "Rain");
			case 6:
				return new Pair<Integer, String>(R.drawable.weather_snow, "Snow");
			case 7:
				return new Pair<Integer, String>(R.drawable.weather_fog, "Fog");
		}
		if (code == 800)
			return new Pair<Integer, String>(R.drawable.weather_sunny, "Clear");
		// 801 and 802 are partly cloudy; every other id, including groups such as 1xx, 4xx and
		// 9xx, falls back to cloudy.
		if (code == 801 || code == 802)
			return new Pair<Integer, String>(R.drawable.weather_partly_cloudy, "Partly cloudy");
		return new Pair<Integer, String>(R.drawable.weather_cloudy, "Cloudy");
	}
}
