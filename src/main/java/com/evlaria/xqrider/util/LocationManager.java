package com.evlaria.xqrider.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.evlaria.xqrider.XqApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One location fix from the platform location service, reported on the main thread.
 */
public class LocationManager {
    private static LocationManager sInstance;

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocationManager();
        }
        return sInstance;
    }

    /**
     * Must be called on the main thread. No permission gives onStatusUpdate("cell", 2), no enabled
     * provider (location switched off) gives onStatusUpdate("wifi", 5). Otherwise the last known
     * location of an enabled provider is reported at once, or else the first fix of a single
     * update request on each enabled provider.
     */
    public void fetchLocation(final FetchLocationListener listener) {
        Context context = XqApplication.getInstance();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onStatusUpdate("cell", 2, "定位权限未授予");
            return;
        }
        final android.location.LocationManager manager = (android.location.LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        // The passive provider only relays fixes that others obtain.
        providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            listener.onStatusUpdate("wifi", 5, "定位服务未开启");
            return;
        }
        try {
            for (String provider : providers) {
                Location lastLocation = manager.getLastKnownLocation(provider);
                if (lastLocation != null) {
                    listener.onSuccess(lastLocation.getLatitude(), lastLocation.getLongitude());
                    return;
                }
            }
            final List<LocationListener> requests = new ArrayList<>();
            for (String provider : providers) {
                LocationListener request = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The first fix from any provider ends all the requests.
                        if (requests.isEmpty()) {
                            return;
                        }
                        for (LocationListener each : requests) {
                            manager.removeUpdates(each);
                        }
                        requests.clear();
                        listener.onSuccess(location.getLatitude(), location.getLongitude());
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                requests.add(request);
                manager.requestSingleUpdate(provider, request, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            listener.onFail(1, e.getMessage());
        }
    }

    public interface FetchLocationListener {
        void onSuccess(double latitude, double lontitude);

        void onFail(int errorCode, String failMessage);

        void onStatusUpdate(String provider, int Status, String message);
    }
}
