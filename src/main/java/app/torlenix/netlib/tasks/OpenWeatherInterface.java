/*
 * Delivers OpenWeatherTask's parsed OpenWeatherData; callers check success before trusting the
 * fields.
 */
package app.torlenix.netlib.tasks;

import app.torlenix.netlib.models.OpenWeatherData;

/**
 * Callback of OpenWeatherTask. The data may be null or partly filled when success is false.
 */
public interface OpenWeatherInterface {
	public void onWeatherReceived(OpenWeatherData weather, Boolean success);
}
