/*
 * Registers the provider managers when the application object is constructed, then starts ACRA
 * crash reporting in onCreate. Crashes are announced with a toast showing the crashToast string.
 */
package app.torlenix.congregation;

import android.app.Application;

import app.torlenix.coc.hxr.providers.HXRProviderManager;
import app.torlenix.congregation.providers.CongregationProviderManager;
import app.torlenix.netlib.providers.ProviderManager;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
                mailTo = "crashreports@mail.example",
                mode = ReportingInteractionMode.TOAST,
                resToastText = R.string.crashToast)
public class CongregationApplication extends Application {
	private CongregationProviderManager mMgr;
	
	public CongregationApplication() {
        super.onCreate();
        mMgr = new CongregationProviderManager();
        // The HXR manager goes to CongregationProviderManager's static setter first. Then the new
        // CongregationProviderManager is registered with ProviderManager, so both are in place
        // before any component is created.
        CongregationProviderManager.set(HXRProviderManager.getInstance());
        ProviderManager.set(mMgr);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Starts crash reporting with the settings of the annotation above.
		ACRA.init(this);
	}
	
}
