/*
 * Carries a list of weather conditions, each a set of string readings, and lets the list cross
 * component or process boundaries as a Parcelable. Callers get an empty Condition from
 * getNewCondition, fill its fields and add it. writeToParcel writes a count followed by twenty
 * strings per condition. The private Parcel constructor, reached through CREATOR, reads them back
 * in the same order and rebuilds the list.
 */
package app.torlenix.netlib.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WorldWeatherData implements Parcelable{
    /**
     * Inner, non-static class, so each Condition belongs to an enclosing WorldWeatherData and
     * outside code builds one through getNewCondition. Every reading is kept as an unparsed
     * string, so nothing here checks units or ranges.
     */
    public class Condition {
        public String cloudcover;
        public String humidity;
        public String observation_time;
        public String date;
        public String precipMM;
        public String pressure;
        public String tempMax_C;
        public String tempMax_F;
        public String tempMin_C;
        public String tempMin_F;
        public String temp_C;
        public String temp_F;
        public String visibility;
        public String weatherCode;
        public String weatherDesc;
        public String weatherIconUrl;
        public String winddir16Point;
        public String winddirDegree;
        public String windspeedKmph;
        public String windspeedMiles;
    }

    /**
     * Conditions in the order they were added; a parcel round trip keeps that order.
     */
    private ArrayList<Condition> mConditions = new ArrayList<Condition>();

    /**
     * Used by the Android framework to rebuild instances from a Parcel; it delegates to the
     * private constructor, which must read exactly what writeToParcel wrote.
     */
    public static final Parcelable.Creator<WorldWeatherData> CREATOR = new Parcelable.Creator<WorldWeatherData>() {
        @Override
        public WorldWeatherData createFromParcel(Parcel source) {
            return new WorldWeatherData(source);
        }

        @Override
        public WorldWeatherData[] newArray(int size) {
            return new WorldWeatherData[size];
        }
    };

    public WorldWeatherData(){}

    /*
        Take care to update writeToParcel and CREATORs constructor everytime we change a member var
        in this class!
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public Condition getNewCondition(){ return new Condition(); }
    public void add( Condition c ) { mConditions.add(c); }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in later parcelling.
     */
    public ArrayList<Condition> getConditions() { return mConditions; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is always written, because the parcel constructor always reads it
        dest.writeInt(mConditions.size());
        // The field order here is the wire format and must match the reads in the Parcel
        // constructor exactly, or values land in the wrong fields. temp_C and temp_F come before
        // the max and min pairs, which differs from the declaration order.
        for( int i = 0; i < mConditions.size(); i++ ) {
            Condition c = mConditions.get(i);
            dest.writeString(c.cloudcover);
            dest.writeString(c.humidity);
            dest.writeString(c.observation_time);
            dest.writeString(c.date);
            dest.writeString(c.precipMM);
            dest.writeString(c.pressure);
            dest.writeString(c.temp_C);
            dest.writeString(c.temp_F);
            dest.writeString(c.tempMax_C);
            dest.writeString(c.tempMax_F);
            dest.writeString(c.tempMin_C);
            dest.writeString(c.tempMin_F);
            dest.writeString(c.visibility);
            dest.writeString(c.weatherCode);
            dest.writeString(c.weatherDesc);
            dest.writeString(c.weatherIconUrl);
            dest.writeString(c.winddir16Point);
            dest.writeString(c.winddirDegree);
            dest.writeString(c.windspeedKmph);
            dest.writeString(c.windspeedMiles);
        }
    }

    private WorldWeatherData(Parcel source) {
        // With a count of 0 the list stays empty. Each loop pass consumes exactly twenty strings,
        // mirroring one pass of writeToParcel.
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            Condition c = new Condition();
            c.cloudcover = source.readString();
            c.humidity = source.readString();
            c.observation_time = source.readString();
            c.date = source.readString();
            c.precipMM = source.readString();
            c.pressure = source.readString();
            c.temp_C = source.readString();
            c.temp_F = source.readString();
            c.tempMax_C = source.readString();
            c.tempMax_F = source.readString();
            c.tempMin_C = source.readString();
            c.tempMin_F = source.readString();
            c.visibility = source.readString();
            c.weatherCode = source.readString();
            c.weatherDesc = source.readString();
            c.weatherIconUrl = source.readString();
            c.winddir16Point = source.readString();
            c.winddirDegree = source.readString();
            c.windspeedKmph = source.readString();
            c.windspeedMiles = source.readString();
            mConditions.add(c);
        }
    }
}
