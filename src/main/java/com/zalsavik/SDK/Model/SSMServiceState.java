package com.zalsavik.SDK.Model;

import android.provider.Settings;

/**
 * Simple structure to define a snapshot of the current service state.
 * 
 *
 */
public class SSMServiceState {

	/** Whether the service has internet connectivity. */
	public boolean isConnectedToInternet = true;
	
	/** Current location service mode. */
	public int locationServiceMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
	
	/** Whether the service is currently getting position updates. */
	public boolean isGettingPositionUpdates = true;
	
	/** Whether the service believes the current position is in the service area. */
	public boolean isInServiceArea = true;
	
}
