/*
 * Looks up the device's position and turns it into a short place-name string. requestLocation
 * fills the shared geocoder field and returns the last known fix. It tries the network provider
 * first and uses GPS only as a fallback. formatAddress reverse-geocodes that fix with the
 * geocoder. getCurrentAddress runs the two steps in the required order, so callers that go through
 * it never reach formatAddress with the field unset.
 */
package android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.IOException;
import java.util.List;

public class LocationHelper implements LocationListener {

    /**
     * Assigned only inside requestLocation, so formatAddress needs requestLocation to have run
     * first.
     */
    private Geocoder geocoder;
    public Location requestLocation(Context context) {
        geocoder = new Geocoder(context);
        Location mCurrentLocation = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            Boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled || isNetworkEnabled) {
                try {
                if (isNetworkEnabled) {
                    // Registers this listener for at most one update per 10 minutes (10 * 60 *
                    // 1000 ms) or per 40 metres. The returned fix comes from getLastKnownLocation,
                    // not from this listener.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 60 * 1000, 40, this);
                    if (locationManager != null) {
                        mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                if (isGPSEnabled) {
                    // GPS is consulted only when the network provider gave no cached fix.
                    if (mCurrentLocation == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 60 * 1000, 40, this);
                        if (locationManager != null) {
                            mCurrentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                } finally {
                    // Runs in finally, so the listener is unregistered even when a call above
                    // throws.
                    locationManager.removeUpdates(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCurrentLocation;
    }

    public String getCurrentAddress(Context context) {
        return formatAddress(requestLocation(context));
    }

    private String formatAddress(Location location) {
        String strArea = "";
        // A null location is not rejected; it is geocoded as latitude 0, longitude 0.
        double latitude = 0, longitude = 0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        List<Address> list = null;
        try {
            // Asks for at most one address; an IOException leaves the list null, which yields an
            // empty string.
            list = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            Address address = list.get(0);
            // Joins country, admin area and locality with underscores. A missing part is
            // concatenated as the text "null".
            strArea += address.getCountryName() + "_";
            strArea += address.getAdminArea() + "_";
            strArea += address.getLocality();
        }
        if(strArea.length() != 0){
            return strArea;
        }
        return strArea;
    }
   
	@Override
	@Instrumented
	public void onLocationChanged(Location location) {
		// Forwards each fix to VdsAgent; no other handling happens here.
		VdsAgent.onLocationChanged(this, location);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
