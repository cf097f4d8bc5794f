/*
 * Carries the content choice for SpawnActivity inside an Intent as a Parcelable. writeToParcel and
 * the private Parcel constructor must keep the same field order. CREATOR is what the platform
 * calls to rebuild the object.
 */
package app.torlenix.congregation.controllers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What SpawnActivity shows (its "info" extra): the kind of content, its arguments and a tag naming
 * the congregation's adapter for PAGER content.
 */
public class FragmentInfo implements Parcelable {
	public CongregationInterface.TabType tabType;
	public Bundle bundle;
	public String tag;

	public static final Parcelable.Creator<FragmentInfo> CREATOR = new Parcelable.Creator<FragmentInfo>() {
		@Override
		public FragmentInfo createFromParcel(Parcel source) {
			return new FragmentInfo(source);
		}

		@Override
		public FragmentInfo[] newArray(int size) {
			return new FragmentInfo[size];
		}
	};

	public FragmentInfo(CongregationInterface.TabType tabType, Bundle bundle, String tag) {
		this.tabType = tabType;
		this.bundle = bundle;
		this.tag = tag;
	}

	private FragmentInfo(Parcel in) {
		// Read in the order writeToParcel writes
		tabType = (CongregationInterface.TabType) in.readSerializable();
		// The class loader is passed so that Parcelables inside the bundle can be rebuilt when it
		// is read.
		bundle = in.readBundle(FragmentInfo.class.getClassLoader());
		tag = in.readString();
	}

	@Override
	public int describeContents() {
		// Nothing inside is a file descriptor, so no flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(tabType);
		dest.writeBundle(bundle);
		dest.writeString(tag);
	}
}
