/*
 * Follows turn-by-turn navigation along a straight route heading north: the advice panels, the
 * distances shown in feet, the spoken advice, and a new route request when the destination is
 * reached or the car leaves the route. recordPlayers points audio at /res/ and captures every
 * media player the app creates, so tests can see which files were played and in what order.
 * Navigation states are also fed straight to the session to check the street-name labels and the
 * hiding of the next-advice panel.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class NavigationTest extends MapTestBase {
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    private void recordPlayers() {
        session.setMapResourcesPath("/res/");
        // Every source reports a 10 ms duration and no preparation delay, so each clip finishes
        // quickly once the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void turnPanelsAdviceAndNewRouteAtDestinationOrOffRoute() throws Exception {
        openMap();
        recordPlayers();
        gpsFix(LAT, LON, 90);
        // route points 0.002 deg (222 m) apart, due north
        answer("/v3/route", route(LAT, LON, LAT + 0.002, LON, LAT + 0.004, LON, LAT + 0.006, LON));
        clickMeter();
        next("/v3/route");
        waitFor(() -> SKNavigationManager.getInstance().isNavigating());

        // 0.001 degrees north is about 111 m, shown as 364 ft to the next point; the advice after
        // that is 222 m away, shown as 728 ft.
        gpsFix(LAT + 0.001, LON, 0);
        assertEquals(View.VISIBLE, map.findViewById(R.id.current_advice_root).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.next_advice_root).getVisibility());
        assertEquals("364 ft", text(R.id.current_advice_distance_text));
        assertEquals("728 ft", text(R.id.next_advice_distance_text));
        // No sound plays yet, because advice is spoken only when a route point is passed.
        assertTrue(players.isEmpty());

        gpsFix(LAT + 0.002, LON, 0); // passes a route point: "turn in 728 feet"
        // An advice name resolves to a file of that name with an .mp3 ending under the resources
        // path.
        assertEquals(DataSource.toDataSource("/res/turn.mp3"), players.get(0).getDataSource());
        assertEquals("728 ft", text(R.id.current_advice_distance_text));

        gpsFix(LAT + 0.004, LON, 0);
        // The next route is queued before the destination is reached, so the request made there
        // gets it.
        answer("/v3/route", route(LAT + 0.006, LON, LAT + 0.008, LON, LAT + 0.010, LON));
        gpsFix(LAT + 0.006, LON, 0); // destination
        assertEquals("Recalculating route", ShadowToast.getTextOfLatestToast());
        next("/v3/route");
        waitFor(() -> SKNavigationManager.getInstance().isNavigating());

        ShadowToast.reset();
        // At this latitude, 0.006 degrees of longitude is about 505 m, far enough off the route to
        // trigger a new request.
        gpsFix(LAT + 0.007, LON + 0.006, 0); // 505 m east of the route
        assertEquals("Recalculating route", ShadowToast.getTextOfLatestToast());
        next("/v3/route");
    }

    private static SKNavigationState state(String nextFile, String nextName, String name) throws Exception {
        SKNavigationState state = new SKNavigationState();
        state.setNextAdviceVisualAdviceFile(nextFile);
        state.setNextAdviceNextStreetName(nextName);
        // The current street name has no setter, so the private field is written by reflection.
        Field current = SKNavigationState.class.getDeclaredField("currentAdviceNextStreetName");
        current.setAccessible(true);
        current.set(state, name);
        return state;
    }

    @Test
    public void streetNamesAndNextPanelFollowEachState() throws Exception {
        openMap();
        // A state with empty or null names has to be accepted before real names arrive.
        session.onUpdateNavigationState(state("turn", "", null)); // no street names yet
        session.onUpdateNavigationState(state("turn", "Main St", "Oak Ave"));
        assertEquals("Main St", text(R.id.next_advice_street_name_text));
        assertEquals("Oak Ave", text(R.id.current_advice_street_text));
        session.onUpdateNavigationState(state(null, null, "Oak Ave")); // the next advice is gone
        // The panel is checked only after 1.1 s of looper time, so its hiding may be posted with a
        // delay.
        later(1100);
        assertEquals(View.GONE, map.findViewById(R.id.next_advice_root).getVisibility());
    }

    @Test
    public void adviceFilesPlayInTurnExceptDestinationOrAudioOff() throws Exception {
        recordPlayers();
        // The files play one after another, each starting when the previous 10 ms clip ends, so
        // 100 ms covers all four.
        session.onSignalNewAdviceWithAudioFiles(new String[] {"turn", "in", "200", "feet"}, false);
        later(100);
        List<DataSource> played = new ArrayList<DataSource>();
        for (ShadowMediaPlayer player : players)
            played.add(player.getDataSource());
        assertEquals(Arrays.asList(DataSource.toDataSource("/res/turn.mp3"), DataSource.toDataSource("/res/in.mp3"),
                DataSource.toDataSource("/res/200.mp3"), DataSource.toDataSource("/res/feet.mp3")), played);

        // The destination advice plays nothing, and once toggleAudio has run the later advice
        // plays nothing either, so the count stays at four.
        session.onSignalNewAdviceWithAudioFiles(new String[] {"you_will_reach_your_destination"}, false);
        session.toggleAudio();
        session.onSignalNewAdviceWithAudioFiles(new String[] {"turn"}, false);
        assertEquals(4, players.size());
    }
}
