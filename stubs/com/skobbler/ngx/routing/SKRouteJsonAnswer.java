// Stand-in for the map SDK class of the same name; the app only names it, so it stays empty.
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {
}
