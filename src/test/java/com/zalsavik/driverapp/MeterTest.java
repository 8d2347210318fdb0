package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.skobbler.ngx.map.SKMapSettings;
import com.zalsavik.SDK.Model.MeterState;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MeterTest extends AppTestBase {

    @Test
    public void freeRequestsSmartRouteAndNavigatesBusyStops() throws Exception {
        StreetsmartMapActivity map = Robolectric.buildActivity(StreetsmartMapActivity.class).setup().get();
        gpsFix(LAT, LON, 90);
        answer("/v3/route", "{\"routes\":[{\"path\":[[40.7580,-73.9855],[40.7600,-73.9800],[40.7650,-73.9750]]}]}");
        map.findViewById(R.id.button_find).performClick();
        assertEquals(MeterState.FREE, session.getState());
        next("/v3/route");
        waitFor(() -> session.state.isNavigating);
        assertEquals(SKMapSettings.SKMapDisplayMode.MODE_3D, session.getMapView().getMapSettings().getMapDisplayMode());
        assertEquals(View.GONE, map.findViewById(R.id.error_panel).getVisibility());

        map.findViewById(R.id.button_find).performClick();
        assertEquals(MeterState.BUSY, session.getState());
        assertFalse(session.state.isNavigating);
        assertEquals(SKMapSettings.SKMapDisplayMode.MODE_2D, session.getMapView().getMapSettings().getMapDisplayMode());
    }
}
