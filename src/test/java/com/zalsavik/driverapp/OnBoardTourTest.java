/*
 * Walks through the three-page intro tour with the next button. It checks that each page shows its
 * own image, that the map opens only after the last page, and that the tour then closes.
 */
package com.zalsavik.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsavik.driverapp.activity.OnBoardTourActivity;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OnBoardTourTest extends AppTestBase {

    @Test
    public void threePagesThenMapAlsoWhenRecreated() throws Exception {
        // recreated as on rotation: the pages come back through the fragments' empty constructor
        OnBoardTourActivity tour = Robolectric.buildActivity(OnBoardTourActivity.class).setup().recreate().get();
        ViewPager pager = (ViewPager) tour.findViewById(R.id.tour_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        int[] images = {R.drawable.onboard_1, R.drawable.onboard_2, R.drawable.onboard_3};
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            // Runs pending work so the pager has moved to the page the previous click selected.
            idle();
            assertEquals(i, pager.getCurrentItem());
            View page = tour.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.tour_pager + ":" + i).getView();
            assertEquals(images[i], shadowOf(page.findViewById(R.id.pageImage).getBackground()).getCreatedFromResId());
            // No activity may start before the last page.
            assertNull(shadowOf(app).getNextStartedActivity());
            tour.findViewById(R.id.tour_next).performClick();
        }
        assertEquals(StreetsmartMapActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tour.isFinishing());
    }
}
