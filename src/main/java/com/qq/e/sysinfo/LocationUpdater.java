package com.qq.e.sysinfo;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * One-shot listener. The first fix is written to SystemInfo's latitude and longitude, then the
 * listener unregisters. Status and provider callbacks are only logged.
 */
final class LocationUpdater
  implements LocationListener
{
  private final LocationManager locationManager;

  LocationUpdater(LocationManager paramLocationManager)
  {
    this.locationManager = paramLocationManager;
  }

  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
	  DebugLog.logDebug(paramString);
  }

  public final void onProviderEnabled(String paramString)
  {
	  DebugLog.logDebug(paramString);
  }

  public final void onProviderDisabled(String paramString)
  {
	  DebugLog.logDebug(paramString);
  }

  public final void onLocationChanged(Location paramLocation)
  {
    StringBuilder localStringBuilder = new StringBuilder().append(paramLocation.getLatitude());
    String str = localStringBuilder.toString();
    SystemInfo.latitude = str;
    localStringBuilder = new StringBuilder().append(paramLocation.getLongitude());
    str = localStringBuilder.toString();
    SystemInfo.longitude = str;
    // Unregistering after the first fix stops the repeating updates that requestLocation asked
    // for.
    this.locationManager.removeUpdates(this);
  }
}
