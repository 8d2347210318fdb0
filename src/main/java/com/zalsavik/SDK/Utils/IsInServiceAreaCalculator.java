/*
 * Builds a latitude-first point from the given coordinates and asks RayCasting whether the
 * service-area polygon contains it.
 */
package com.zalsavik.SDK.Utils;

public class IsInServiceAreaCalculator {
	public static boolean CalculateIsInServiceArea(double longitude,
			double latitude, double[][] serviceAreaPolygon) {
		double[] point = new double[] { latitude, longitude };
		return RayCasting.contains(serviceAreaPolygon, point);
	}
}
