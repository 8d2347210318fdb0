/*
 * One stateless static test; an empty polygon skips the loop and gives false.
 */
package com.zalsavik.SDK.Utils;

/**
 * Even-odd ray casting: a point is inside the polygon when a ray from it crosses the polygon's
 * edges an odd number of times. Polygon vertices and the point are [lat, lon] pairs.
 */
public class RayCasting {
	public static boolean contains(double[][] polygon, double[] point) {
		boolean inside = false;
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
			double[] a = polygon[i];
			double[] b = polygon[j];
			// Only edges whose ends straddle the point's longitude pass, which also keeps b[1] -
			// a[1] from being zero; the ray runs toward higher latitude.
			if ((a[1] > point[1]) != (b[1] > point[1])
					&& point[0] < (b[0] - a[0]) * (point[1] - a[1]) / (b[1] - a[1]) + a[0]) {
				inside = !inside;
			}
		}
		return inside;
	}
}
