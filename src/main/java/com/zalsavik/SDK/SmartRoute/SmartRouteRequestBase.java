package com.zalsavik.SDK.SmartRoute;

// class intentionally left blank.
public class SmartRouteRequestBase {
}
