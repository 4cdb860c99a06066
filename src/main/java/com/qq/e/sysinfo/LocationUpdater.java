package com.qq.e.sysinfo;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Receives location updates that SystemInfo.requestLocation registers when there is no cached fix.
 * It stores the first fix in SystemInfo's shared latitude and longitude fields, then unregisters
 * itself through the LocationManager it was built with.
 */
final class LocationUpdater
  implements LocationListener
{
  private final LocationManager locationManager;

  LocationUpdater(LocationManager locationManager)
  {
    this.locationManager = locationManager;
  }

  /**
   * Status and provider changes only log the provider name.
   */
  public final void onStatusChanged(String provider, int status, Bundle extras)
  {
	  DebugLog.logDebug(provider);
  }

  public final void onProviderEnabled(String provider)
  {
	  DebugLog.logDebug(provider);
  }

  public final void onProviderDisabled(String provider)
  {
	  DebugLog.logDebug(provider);
  }

  public final void onLocationChanged(Location location)
  {
    SystemInfo.latitude = String.valueOf(location.getLatitude());
    SystemInfo.longitude = String.valueOf(location.getLongitude());
    // Removing itself here means only the first delivered fix is stored.
    this.locationManager.removeUpdates(this);
  }
}
