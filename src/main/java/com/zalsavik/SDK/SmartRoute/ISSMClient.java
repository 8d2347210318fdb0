/*
 * Declares the asynchronous Smart Route calls. Each takes a JSON-backed request and hands its
 * typed response to a callback instead of returning it.
 */
package com.zalsavik.SDK.SmartRoute;

import com.zalsavik.driverapp.util.Action;

public interface ISSMClient {

    public void route(RouteRequest request, Action<RouteResponse> callback);
    public void update(UpdateRequest request, Action<UpdateResponse> callback);
    public void update(UpdateRequest request, Action<UpdateResponse> callback, boolean forcePostToServer);
    public void layers (LayersRequest request, Action<LayersResponse> callback);
}
