/*
 * Holds one place's current weather and carries it between Android components by writing every
 * field to a Parcel and reading the fields back, in the same order, through CREATOR and the
 * private Parcel constructor.
 */
package app.torlenix.netlib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current weather of one place that can be passed between Android components as a Parcelable.
 * Times are seconds since 1970 (UTC), temperatures Kelvin and speeds meters per second.
 */
public class OpenWeatherData implements Parcelable {
	public long sunrise;
	public long sunset;
	public long lastUpdatedAt;
	public String description;
	public String icon;
	public int code;
	public double temp;
	public double temp_min;
	public double temp_max;
	public double humidity;
	public double pressure;
	public double wind_speed;
	public double wind_degree;
	public double clouds;
	/**
	 * NaN when the service sent no gust.
	 */
	public Double wind_gust = Double.NaN;

	/**
	 * Required by Parcelable; rebuilds an instance through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<OpenWeatherData> CREATOR = new Parcelable.Creator<OpenWeatherData>() {
		@Override
		public OpenWeatherData createFromParcel(Parcel source) {
			return new OpenWeatherData(source);
		}

		@Override
		public OpenWeatherData[] newArray(int size) {
			// newArray only allocates; every slot of the array stays null.
			return new OpenWeatherData[size];
		}
	};

	/**
	 * Fields start at zero or null, except wind_gust, which starts at NaN.
	 */
	public OpenWeatherData() {}

	/*
		Take care to update writeToParcel and CREATORs constructor everytime we change a member var
		in this class!
	 */
	@Override
	public int describeContents() {
		// 0 marks the parcel as holding no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back one for one.
		dest.writeLong(sunrise);
		dest.writeLong(sunset);
		dest.writeLong(lastUpdatedAt);
		dest.writeString(description);
		dest.writeString(icon);
		dest.writeInt(code);
		dest.writeDouble(temp);
		dest.writeDouble(temp_min);
		dest.writeDouble(temp_max);
		dest.writeDouble(humidity);
		dest.writeDouble(pressure);
		dest.writeDouble(wind_speed);
		dest.writeDouble(wind_degree);
		dest.writeDouble(clouds);
		// A null gust is written as NaN so the matching readDouble always has a value; after a
		// round trip wind_gust is NaN, never null.
		dest.writeDouble(wind_gust == null ? Double.NaN : wind_gust);
	}

	/**
	 * Reads the fields in exactly writeToParcel's order; one read out of place shifts every later
	 * value, e.g. swapping the first two reads would swap sunrise and sunset.
	 */
	private OpenWeatherData(Parcel source) {
		sunrise = source.readLong();
		sunset = source.readLong();
		lastUpdatedAt = source.readLong();
		description = source.readString();
		icon = source.readString();
		code = source.readInt();
		temp = source.readDouble();
		temp_min = source.readDouble();
		temp_max = source.readDouble();
		humidity = source.readDouble();
		pressure = source.readDouble();
		wind_speed = source.readDouble();
		wind_degree = source.readDouble();
		clouds = source.readDouble();
		// readDouble's result is autoboxed into the Double field.
		wind_gust = source.readDouble();
	}
}
