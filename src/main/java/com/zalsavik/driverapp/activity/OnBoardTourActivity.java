/*
 * Pages through the tour with a view pager and, past the last page, hands over to the map screen.
 * The page count comes from TourAdapter, so adding pages needs no change here.
 */
package com.zalsavik.driverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.application.TourAdapter;

/**
 * First-run tour: the tour pages, then on into the map.
 */
public class OnBoardTourActivity extends AppCompatActivity {

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_tour);

        pager = (ViewPager) findViewById(R.id.tour_pager);
        pager.setAdapter(new TourAdapter(getSupportFragmentManager()));
    }

    /** Shows the next page; on the last page opens the map and closes the tour. */
    public void onNextClick(View view) {
        int next = pager.getCurrentItem() + 1;
        // Example: with three pages, a click on the third gives next = 3, which is not below 3, so
        // the map opens; finish drops the tour so Back doesn't return to it.
        if (next < pager.getAdapter().getCount()) {
            pager.setCurrentItem(next);
        } else {
            startActivity(new Intent(this, StreetsmartMapActivity.class));
            finish();
        }
    }
}
