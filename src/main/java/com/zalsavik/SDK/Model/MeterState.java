package com.zalsavik.SDK.Model;

/**
 * Enumeration of meter state.
 * 
 *
 */
public enum MeterState {

	/** Meter is free. */
	FREE, 
	
	/** Meter is busy. */
	BUSY
	
}
