package com.zalsavik.SDK.Model;

/**
 * Simple structure to define a snapshot of the current service state.
 * 
 *
 */
public class SSMServiceState {

	/** Whether the service has internet connectivity. */
	public boolean isConnectedToInternet = true;
	
	/** Current location service mode. */
	public int locationServiceMode = 3;
	
	/** Whether the service is currently getting position updates. */
	public boolean isGettingPositionUpdates = true;
	
	/** Whether the service believes the current position is in the service area. */
	public boolean isInServiceArea = true;
	
}
