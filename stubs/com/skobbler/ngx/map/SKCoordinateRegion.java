// Stand-in for the map SDK class of the same name; the app only names it, so it stays empty.
package com.skobbler.ngx.map;

public class SKCoordinateRegion {
}
