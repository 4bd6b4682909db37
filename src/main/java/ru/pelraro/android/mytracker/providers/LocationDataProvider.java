/*
 * Picks one location by asking every LocationManager provider for its last known fix and keeping
 * the best one found. It stores the chosen fix as "location" in "latitude,longitude" form, along
 * with "location_provider". If no provider yields a fix, no parameters are added.
 */
package ru.pelraro.android.mytracker.providers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import ru.pelraro.android.mytracker.Tracer;

public class LocationDataProvider extends AbstractFPDataProvider {

	@Override
	public void collectData(Context context) {
		
		// Clears earlier results, so a run that finds no fix leaves no stale location behind.
		removeAll();
		
		float accuracy = Float.MAX_VALUE;
		long time = 0;
		String providerName = null;
		Location location = null;

		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providerNames = manager.getAllProviders();
		for (String provider : providerNames) {

            try {
                Location loc = manager.getLastKnownLocation(provider);
                if (loc != null) {
                    float acc = loc.getAccuracy();
                    long t = loc.getTime();
                    // take the first known location, then only newer and more accurate ones
                    if (location == null || (t > time && acc < accuracy)) {
                        accuracy = acc;
                        time = t;
                        location = loc;
                        providerName = provider;
                    }
                }
            } catch (SecurityException se) {
                Tracer.d("No permissions for get geo data");
            }

		}

		if (location != null) {
			addParam("location", location.getLatitude() + "," + location.getLongitude());
			addParam("location_provider", providerName);
			Tracer.d("location: " + location.getLatitude() + ", " + location.getLongitude() + "  provider: " + providerName);
		}
	}
}
