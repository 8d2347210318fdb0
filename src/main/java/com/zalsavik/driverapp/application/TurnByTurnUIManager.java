/*
 * Drives the two turn-advice panels of a navigation screen from navigation state updates. init
 * binds the panel, image and text views from the activity. Each handleNavigationState call moves
 * to the UI thread, reads the current and next advice, and writes only the texts that differ from
 * the values it last cached. The first state after construction or reset shows the panels, and
 * later states slide the next-advice panel in or out as a next advice appears or disappears. stop
 * slides both panels out, and reset clears the caches and flags so the next state is handled as
 * the first again.
 */
package com.zalsavik.driverapp.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.model.StreetsmartSessionConfiguration;
import com.zalsavik.driverapp.util.NavigationUtils;

import java.util.concurrent.TimeUnit;

class TurnByTurnUIManager {

    StreetsmartSessionConfiguration configuration;
    Activity mapActivity;
    private LinearLayout topNextNavigationPanel;
    private LinearLayout topCurrentNavigationPanel;

    private ImageView currentAdviceImage;
    private ImageView nextAdviceImageView;

    private TextView nextAdviceDistanceTextView;
    private TextView nextAdviceStreetNameTextView;

    private TextView currentAdviceName;
    private TextView currentAdviceDistance;

    /**
     * Destination distance from the latest state, rounded to the nearest whole number; 1234.6
     * becomes 1235.
     */
    private int distanceEstimatedUntilDestination;
    /**
     * Copied from the latest state's last-advice flag. While it is true, the current street text
     * is left as it was.
     */
    private boolean showDestinationReachedFlag;
    /**
     * Captured from the first state read while this is still 0. reset() does not clear it.
     */
    private long navigationTotalDistance;

    /**
     * Records whether the next-advice panel was last asked to show. Each later state compares it
     * with the presence of a next advice file to decide whether to slide the panel.
     */
    private boolean isNextAdviceVisible;
    /**
     * False until the first state has been handled. It decides which block shows the panels: the
     * first-state block at the end, or the toggle block before it.
     */
    private boolean firstAdviceReceived;

    /**
     * These four fields hold the last values written to the advice views. Each new state is
     * compared with them so that unchanged texts are not set again. reset() restores them to 0 and
     * empty strings.
     */
    private int nextVisualAdviceDistance;
    private String nextVisualAdviceStreetName;
    private int currentVisualAdviceDistance;
    private String currentVisualAdviceStreetName;

    /**
     * Starts with cleared caches and flags; the views stay null until init runs.
     */
    TurnByTurnUIManager(){
        reset();
    }

    /**
     * Must run before handleNavigationState, which uses mapActivity and the views found here.
     */
    public void init(Activity mapActivity, StreetsmartSessionConfiguration configuration){
        this.mapActivity = mapActivity;
        this.configuration = configuration;

        topNextNavigationPanel = (LinearLayout) mapActivity.findViewById(R.id.next_advice_root);
        topCurrentNavigationPanel = (LinearLayout) mapActivity.findViewById(R.id.current_advice_root);
        nextAdviceImageView = (ImageView) mapActivity.findViewById(R.id.next_image_turn_advice);
        nextAdviceDistanceTextView = (TextView) mapActivity.findViewById(R.id.next_advice_distance_text);
        nextAdviceStreetNameTextView = (TextView) mapActivity.findViewById(R.id.next_advice_street_name_text);
        currentAdviceName = (TextView) mapActivity.findViewById(R.id.current_advice_street_text);
        currentAdviceName.setSelected(true); // make the TextView focused in order to apply the marquee effect
        currentAdviceDistance = (TextView) mapActivity.findViewById(R.id.current_advice_distance_text);
        currentAdviceImage = (ImageView) mapActivity.findViewById(R.id.current_advice_image_turn);
    }

    /**
     * Slides the advice panels out; does nothing when init was never called.
     */
    public void stop() {
        if (mapActivity != null) {
            mapActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideViewIfVisible(topCurrentNavigationPanel);
                    hideViewIfVisible(topNextNavigationPanel);
                }
            });
        }
    }

    /**
     * All work is posted to the UI thread, so the views and cache fields are touched there and not
     * on the caller's thread. The state object passed in is changed: an empty next street name or
     * an empty next advice file is set to null on it.
     */
    public void handleNavigationState(final SKNavigationState skNavigationState){
        mapActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on every state, so the current panel slides back in once a hide has made it
                // GONE.
                showViewIfNotVisible(topCurrentNavigationPanel);

                distanceEstimatedUntilDestination = (int) Math.round(skNavigationState.getDistanceToDestination());
                // current advice
                String value = skNavigationState.getCurrentAdviceVisualAdviceFile();
                // A null bitmap leaves the previous image and its visibility untouched.
                Bitmap bitmap = NavigationUtils.decodeFileToBitmap(value);
                if (bitmap != null) {
                    currentAdviceImage.setImageBitmap(bitmap);
                    currentAdviceImage.setVisibility(View.VISIBLE);
                }
                int secondsUntilDestnation = skNavigationState.getCurrentAdviceTimeToDestination();
                long minutesToDestination = TimeUnit.SECONDS.toMinutes(secondsUntilDestnation);

                String currentAdviceNextStreetName = skNavigationState
                        .getCurrentAdviceNextStreetName();
                String nextAdviceNextStreetName = skNavigationState.getNextAdviceNextStreetName();
                // Empty strings become null here and on the state itself, so the checks below only
                // need to test for null.
                if (nextAdviceNextStreetName != null && nextAdviceNextStreetName.equals("")) {
                    nextAdviceNextStreetName = null;
                    skNavigationState.setNextAdviceNextStreetName(null);
                }
                String currentAdviceExitNumber = skNavigationState.getCurrentAdviceExitNumber();

                // Replaces each of four characters with a counterpart before the name is shown or
                // cached.
                if (currentAdviceNextStreetName != null) {
                    currentAdviceNextStreetName = currentAdviceNextStreetName
                            .replace("\u021B", "\u0163").replace("\u021A", "\u0162")
                            .replace("\u0218", "\u015E").replace("\u0219", "\u015F");
                }

                int distanceToNextAdvice;

                String nextVisualAdviceFile = skNavigationState.getNextAdviceVisualAdviceFile();

                if (nextVisualAdviceFile != null && nextVisualAdviceFile.equals("")) {
                    nextVisualAdviceFile = null;
                    skNavigationState.setNextAdviceVisualAdviceFile(null);
                }
                showDestinationReachedFlag = skNavigationState.isLastAdvice();

                int distanceToCurrentAdvice = skNavigationState.getCurrentAdviceDistanceToAdvice();

                distanceToNextAdvice = skNavigationState.getNextAdviceDistanceToAdvice();

                // When the destination distance is 0, the total stays 0 and a later state fills
                // it.
                if (navigationTotalDistance == 0) {
                    navigationTotalDistance = distanceEstimatedUntilDestination;
                }

                // The next-advice distance, name and image are updated only while a next advice
                // file is present. Otherwise they keep their last values while the panel slides
                // out.
                if (nextVisualAdviceFile != null) {
                    // Example: with the cache at 0 and a next distance of 350, the formatted 350
                    // is written and cached; a repeat of 350 writes nothing.
                    if (nextVisualAdviceDistance != distanceToNextAdvice) {
                        nextVisualAdviceDistance = distanceToNextAdvice;
                        nextAdviceDistanceTextView.setText(SKNavigationManager.getInstance().formatDistance(
                                distanceToNextAdvice));
                    }
                    // reset() starts the cache at an empty string so this runs. A null name is
                    // cached too, and the next name differs from it.
                    if (!TextUtils.equals(nextVisualAdviceStreetName, nextAdviceNextStreetName)) {
                        nextVisualAdviceStreetName = nextAdviceNextStreetName;
                        nextAdviceStreetNameTextView.setText(nextAdviceNextStreetName);
                    }
                    Bitmap nextBitmap = NavigationUtils.decodeFileToBitmap(nextVisualAdviceFile);
                    if (nextBitmap != null) {
                        nextAdviceImageView.setImageBitmap(nextBitmap);
                        nextAdviceImageView.setVisibility(View.VISIBLE);
                    }
                    // Visibility follows the cached name, which the branch above set to this state's.
                    if (nextVisualAdviceStreetName != null) {
                        nextAdviceStreetNameTextView.setVisibility(View.VISIBLE);
                    } else {
                        nextAdviceStreetNameTextView.setVisibility(View.GONE);
                    }

                }
                // Skipped on the first state, because the block at the end shows the panels then.
                // After that the next panel follows the file: marked shown with no file, it is
                // hidden; marked hidden with a file, it is shown.
                if (firstAdviceReceived) {
                    if (!isNextAdviceVisible) {
                        if (nextVisualAdviceFile != null) {
                            isNextAdviceVisible = true;
                            showViewIfNotVisible(topNextNavigationPanel);
                        }
                    } else {
                        if (nextVisualAdviceFile == null) {
                            isNextAdviceVisible = false;
                            hideViewIfVisible(topNextNavigationPanel);
                        }
                    }
                }

                // With the cache at 0 after reset, a current distance of 0 writes no text.
                if (currentAdviceDistance != null && currentVisualAdviceDistance != distanceToCurrentAdvice) {
                    currentVisualAdviceDistance = distanceToCurrentAdvice;
                    currentAdviceDistance.setText(SKNavigationManager.getInstance()
                            .formatDistance(distanceToCurrentAdvice));
                }

                if (currentAdviceName != null) {
                    // On the last advice the street text is not updated.
                    if (!showDestinationReachedFlag) {
                        // An exit number takes precedence. The text is the exit label, the number
                        // and, when present, the street: label, 12 and Main St give "<label> 12
                        // Main St". This text is written and cached on every state without
                        // comparing it to the cache.
                        if (currentAdviceExitNumber != null && currentAdviceExitNumber.length() > 0) {
                            // show exit number with street name
                            String streetAdvice = mapActivity.getResources().getString(
                                    R.string.exit_highway_advice_label) + " " + currentAdviceExitNumber;
                            if (currentAdviceNextStreetName != null
                                    && currentAdviceNextStreetName.length() > 0) {
                                streetAdvice = streetAdvice + " " + currentAdviceNextStreetName;
                            }
                            currentAdviceName.setText(streetAdvice);
                            currentVisualAdviceStreetName = streetAdvice;
                        } else {
                            if (!TextUtils.equals(currentVisualAdviceStreetName, currentAdviceNextStreetName)) {
                                currentVisualAdviceStreetName = currentAdviceNextStreetName;
                                currentAdviceName.setText(currentAdviceNextStreetName);
                            }
                        }
                    }
                }

                // navigation should be enabled now, do it
                if (!firstAdviceReceived) {
                    // Set before the panels are shown, so later states take the toggle path above.
                    firstAdviceReceived = true;

                    showViewIfNotVisible(topCurrentNavigationPanel);


                    if (nextVisualAdviceFile != null) {
                        isNextAdviceVisible = true;
                        showViewIfNotVisible(topNextNavigationPanel);
                    }
                    // The current distance view is made visible only here, and only when the first
                    // state is not the last advice.
                    if (currentAdviceDistance != null && !showDestinationReachedFlag) {
                        currentAdviceDistance.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Slides the panel up over 1000 ms and sets it GONE only when the animation ends. The panel
     * stays VISIBLE meanwhile, so a show request during the slide does nothing. Null targets and
     * views that are not VISIBLE are ignored.
     */
    private void hideViewIfVisible(final ViewGroup target){
        if (target!= null) {
            if (target.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.SlideOutUp).duration(1000).
                        withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                target.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(target);
            }
        }
    }

    /**
     * Acts only on GONE views, so an INVISIBLE panel is never shown here. The view is made VISIBLE
     * when the 1000 ms slide-down starts, so it is seen as it moves in.
     */
    private void showViewIfNotVisible(final ViewGroup target){
        if (target!= null){
            if (target.getVisibility() == View.GONE) {
                YoYo.with(Techniques.SlideInDown).duration(1000).
                        withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                target.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).playOn(target);
            }
        }
    }

    /**
     * Clears the text caches and the panel flags so the next state is handled as the first. It
     * changes no views and leaves navigationTotalDistance and the other state fields as they are.
     */
    public void reset() {

        nextVisualAdviceDistance = 0;
        nextVisualAdviceStreetName = "";
        currentVisualAdviceDistance = 0;
        // The empty string differs from a null name, so the first state writes the current street
        // text even when the name is null.
        currentVisualAdviceStreetName = "";

        isNextAdviceVisible = false;
        firstAdviceReceived = false;
    }


}
