/*
 * Delivers WorldWeatherTask's parsed WorldWeatherData together with whether the fetch succeeded.
 */
package app.torlenix.netlib.tasks;

import app.torlenix.netlib.models.WorldWeatherData;

/**
 * Callback of WorldWeatherTask. The data is null when nothing could be read.
 */
public interface WorldWeatherInterface {
	public void onWeatherReceived(WorldWeatherData data, Boolean success);
}
