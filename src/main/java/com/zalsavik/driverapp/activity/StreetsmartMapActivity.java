/*
 * Runs the driver's main map screen: it ties the navigation drawer switches to session settings,
 * polls the server for map layers, and draws the reply as event markers, hotspot polygons, nearby
 * cab and pickup counts, airport lot status and a pickup countdown. A handler-driven runnable is
 * started in onResume and removed in onPause. It calls updateLayers, which hands one JSON result
 * to several update methods. The map surface view exists only after onSurfaceCreated, and the
 * layer methods draw through it. Meter state lives in the StreetsmartSession singleton: the find
 * button flips it, and onMeterStateChanged switches the button look, refreshes the layers and
 * starts or stops the countdown.
 */
package com.zalsavik.driverapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKPolygon;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.util.SKLogging;
import com.squareup.picasso.Picasso;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.Model.MeterState;
import com.zalsavik.SDK.Model.SSMServiceState;
import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.anim.OverlayMask;
import com.zalsavik.driverapp.application.AirportAdapter;
import com.zalsavik.driverapp.application.StreetsmartApplication;
import com.zalsavik.driverapp.application.StreetsmartSession;
import com.zalsavik.driverapp.model.Airport;
import com.zalsavik.driverapp.model.Event;
import com.zalsavik.driverapp.model.Logger;
import com.zalsavik.driverapp.util.Action;
import com.zalsavik.driverapp.util.FontManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class StreetsmartMapActivity extends AppCompatActivity implements SKMapSurfaceListener, View.OnClickListener {
    private static final String TAG = "StreetsmartMapActivity";

    /**
     * Writes the debug lines of updateUiAccordingToSessionState and showSettingsAlertDialog; the
     * other methods log through SKLogging instead.
     */
    private ILog _log = new Logger();

    private SKMapViewHolder mapHolder;
    /**
     * Null until onSurfaceCreated assigns it. The event and hotspot drawing and the drawer switch
     * handlers all call into it.
     */
    private SKMapSurfaceView mapView;

    private View error_panel;
    private TextView error_text;
    private ImageView error_image;

    /**
     * Counts down from lastPickupTimeInSec while the meter is FREE. It is cancelled before a new
     * one starts, when the meter leaves FREE, and in onDestroy.
     */
    private CountDownTimer pickupCountDownTimer;

    AlertDialog.Builder alertAirport;

    private Button button_find;
    Integer lastAirportTime;


    private DrawerLayout dLayout;

    private Dialog eventDialog;

    /**
     * Seconds to the next passenger, taken from the latest layers reply. A value of zero or less
     * makes initPicupCountDown show the "more than" text instead of starting a timer.
     */
    private int lastPickupTimeInSec;

    private OverlayMask overlayMask;
    private DrawerLayout mDrawerLayout;
    private View headerView;

    public final static String USERNAME_ANONYOMOUS = "anonymous";

    /**
     * Posts itself again on backgroundTaskHandler after every run, so the single removeCallbacks
     * in onPause is enough to end the polling loop.
     */
    private Runnable backgroundTaskRunnable;
    private Handler backgroundTaskHandler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A pending post-login URL opens ContentMarketingActivity 300 ms later, with the URL
        // passed under the extra key postLoginUrl; the delayed runnable reads the local variable
        // captured here.
        String postLoginUrl = StreetsmartSession.getInstance().getPostLoginUrl();

        if(postLoginUrl != null){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent cmActivity = new Intent(StreetsmartMapActivity.this, ContentMarketingActivity.class);
                    cmActivity.putExtra("postLoginUrl", postLoginUrl);
                    StreetsmartMapActivity.this.startActivity(cmActivity);
                }
            },300);
        }


        super.onCreate(savedInstanceState);
        digitalFont = FontManager.getInstance(getAssets()).getFont("fonts/digital_7_mono.ttf");

        // If the package lookup fails, only the stack trace is printed and the assignment below is
        // skipped, so the session keeps whatever packageInfo it already had.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            StreetsmartSession.getInstance().state.packageInfo = pInfo;
        }
        // Keeps the display from sleeping for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_streetsmartmap);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        overlayMask = (OverlayMask) findViewById(R.id.overlayMask);

        error_panel = findViewById(R.id.error_panel);
        error_text = (TextView) findViewById(R.id.error_text);
        error_image = (ImageView) findViewById(R.id.error_image);

        mapHolder = (SKMapViewHolder) this.findViewById(R.id.view_group_map);
        mapHolder.setMapSurfaceListener(StreetsmartMapActivity.this);
        // setClipToOutline exists only from API 21, so older devices skip the clipping.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mapHolder.setClipToOutline(true);
        }

        PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());

        dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navView = (NavigationView) findViewById(R.id.navigation);

        // Each top-level drawer item is walked as a submenu. Items inside it are matched by id,
        // and each match gets a switch set from the current session value plus a click handler
        // that toggles that same session setting.
        Menu menu = navView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu subMenu = menu.getItem(i).getSubMenu();
            for (int j = 0; j < subMenu.size(); j++) {
                MenuItem menuItem = subMenu.getItem(j);
                if (menuItem.getItemId() == R.id.settings_voice) {
                    SwitchCompat voiceToggler = (SwitchCompat) MenuItemCompat.getActionView(menuItem);
                    voiceToggler.setChecked(StreetsmartSession.getInstance().getAudioState());
                    if (voiceToggler != null) {
                        voiceToggler.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StreetsmartSession.getInstance().toggleAudio();
                            }
                        });
                    }
                }
                if (menuItem.getItemId() == R.id.settings_night) {
                    SwitchCompat nightToggler = (SwitchCompat) MenuItemCompat.getActionView(menuItem);
                    nightToggler.setChecked(StreetsmartSession.getInstance().getNightDisplayState());
                    if (nightToggler != null) {
                        nightToggler.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StreetsmartSession.getInstance().toggleNightMode();
                            }
                        });
                    }
                }
                // The routing-server switch is hidden unless the user is a test user, but its
                // state and click handler are wired up either way.
                if (menuItem.getItemId() == R.id.alternative_routing_server) {
                    SwitchCompat routeToggler = (SwitchCompat) MenuItemCompat.getActionView(menuItem);
                    menuItem.setVisible(StreetsmartSession.getInstance().getIsTestUser());
                    routeToggler.setChecked(StreetsmartSession.getInstance().getUseRoutingServer());
                    if (routeToggler != null) {
                        routeToggler.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StreetsmartSession.getInstance().toggleRoutingServer();
                            }
                        });
                    }
                }
                // Turning events off removes every annotation and custom POI from the map in one
                // call. updateLayers then refreshes, and updateEvents adds markers back only while
                // the setting is on.
                if (menuItem.getItemId() == R.id.map_events){
                    SwitchCompat eventsToggler = (SwitchCompat) MenuItemCompat.getActionView(menuItem);
                    eventsToggler.setChecked(StreetsmartSession.getInstance().getShowEventsOnMap());
                    if (eventsToggler != null){
                        eventsToggler.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StreetsmartSession.getInstance().toggleShowEvents();
                                if(!StreetsmartSession.getInstance().getShowEventsOnMap()){
                                    mapView.deleteAllAnnotationsAndCustomPOIs();
                                }
                                updateLayers();
                            }
                        });
                    }
                }
                // Turning hotspots off wipes the drawn overlays. On the refresh that follows,
                // updateHotSpots draws polygons again only when the setting is back on.
                if (menuItem.getItemId() == R.id.map_hotspots){
                    SwitchCompat hotspotToggler = (SwitchCompat) MenuItemCompat.getActionView(menuItem);
                    hotspotToggler.setChecked(StreetsmartSession.getInstance().getShowHotspotsOnMap());
                    if (hotspotToggler != null){
                        hotspotToggler.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StreetsmartSession.getInstance().toggleShowHotSpots();
                                if(!StreetsmartSession.getInstance().getShowHotspotsOnMap()){
                                    mapView.clearAllOverlays();
                                }
                                updateLayers();
                            }
                        });
                    }
                }
                if (menuItem.getItemId() == R.id.notification_page){
                    // Returning false leaves the click unconsumed, so after the notifications
                    // screen starts, the navigation listener below also runs and closes the
                    // drawer.
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent = new Intent(StreetsmartMapActivity.this, NotificationsActivity.class);
                            StreetsmartMapActivity.this.startActivity(intent);
                            return false;
                        }
                    });
                }
            }
        }

        // Every drawer selection just closes the drawers; returning false keeps the tapped item
        // from being shown as selected.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                dLayout.closeDrawers();
                return false;
            }
        });

        footer = findViewById(R.id.footer);
        button_find = (Button) findViewById(R.id.button_find);

        // Hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // Its OK button has an empty handler, so pressing it only closes the dialog.
        alertAirport = new AlertDialog.Builder(StreetsmartMapActivity.this);
        alertAirport.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        // Polls the map layers periodically once the initial position is known
        backgroundTaskRunnable = new Runnable() {
            @Override
            public void run() {
                // Until the session has an initial position, the runnable retries every second
                // without fetching. After that it fetches and waits bgLayersReqIntervalSec
                // seconds, converted to milliseconds: a value of 30 becomes 30000 ms.
                if(StreetsmartSession.getInstance().state.isInitialPositionSet) {
                    doBackgroundTask();



                    backgroundTaskHandler.postDelayed(backgroundTaskRunnable, StreetsmartSession.getInstance().configuration.bgLayersReqIntervalSec * 1000);
                }
                else{
                    backgroundTaskHandler.postDelayed(backgroundTaskRunnable, 1000);
                }
            }
        };


        // Tapping the drawer header goes to login or to the logout confirmation, depending on the
        // stored login name.
        headerView = navView.inflateHeaderView(R.layout.settings_header);
        headerView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLoginLogoutDialog();
            }
        });
    }

    /**
     * Fetches the layers through the session and acts only when the reply has "success" set to
     * true. The inner "result" object then goes to the five updaters in turn. Each updater catches
     * its own errors, so a bad field in one section does not stop the others. The catch here
     * covers a missing "result" object or a null reply.
     */
    private void updateLayers()
    {
        StreetsmartSession.getInstance().getLayers(new Action<JSONObject>() {
            @Override
            public void onCompleted(JSONObject result) {
                try{
                    if (result.optBoolean("success", false)) {
                        JSONObject res = result.getJSONObject("result");
                        updateLayersLayout(res);
                        updateAirportWaitTime(res);
                        updatePickupTimeFromServer(res);
                        updateEvents(res);
                        updateHotSpots(res);
                    }
                }catch (Exception e){
                    SKLogging.writeLog(TAG, e.toString(), 6);
                }
            }
        });
    }

    /**
     * Adds one star annotation per event and rebuilds eventsMap keyed by event id;
     * onAnnotationSelected uses that map to find the event behind a tapped marker. Nothing happens
     * when the "events" array is missing or events are switched off.
     */
    private void updateEvents(JSONObject res) {
        try{
            JSONArray events = res.optJSONArray("events");
            if(events != null){
                if ( StreetsmartSession.getInstance().getShowEventsOnMap()){
                    HashMap<Integer,Event> tmpMap = new HashMap();
                    for(int i = 0; i < events.length(); i++){
                        Event event = Event.fromJSONObejct(events.getJSONObject(i));
                        SKAnnotation skAnnotation = new SKAnnotation(10);
                        // Entries 0 and 1 of the event's location list become the first and second
                        // SKCoordinate arguments, in that order.
                        skAnnotation.setLocation(new SKCoordinate(event.location.get(0),event.location.get(1)));
                        tmpMap.put(event.eid,event);
                        // The marker is not drawn at zoom levels below 5.
                        skAnnotation.setMininumZoomLevel(5);
                        // Giving the marker the event id as its unique id is what lets
                        // onAnnotationSelected look the event up in eventsMap.
                        skAnnotation.setUniqueID(event.eid);

                        final SKAnnotationView skAnnotationView = new SKAnnotationView();

                        final ImageView imageView = new ImageView(this);
                        imageView.setImageResource(R.drawable.starevent);
                        skAnnotationView.setView(imageView);
                        skAnnotation.setAnnotationView(skAnnotationView);
                        mapView.addAnnotation(skAnnotation, SKAnimationSettings.ANIMATION_NONE);
                    }
                    // The map is replaced only after the whole array has parsed. A failure partway
                    // through leaves the old entries, although markers added before the failure
                    // stay on the map.
                    eventsMap.clear();
                    eventsMap.putAll(tmpMap);
                }
            }
        }catch (Exception e){
            SKLogging.writeLog(TAG, e.toString(), 6);
        }
    }

    /**
     * Each hotspot's "shape" is an array of two-number pairs that become the polygon's nodes. The
     * fill colour comes from the "val" field and the outline width is zero. The identifier is the
     * index in the array, so identifiers start again at 0 on every refresh. A missing field
     * throws, ends the loop and is logged, while polygons already added stay drawn.
     */
    private void updateHotSpots(JSONObject res) {
        try{
            JSONArray hotspots = res.optJSONArray("hotspots");
            if(hotspots != null && StreetsmartSession.getInstance().getShowHotspotsOnMap()){
                for(int i = 0;i < hotspots.length();i++){
                    JSONObject hotspot = hotspots.getJSONObject(i);
                    JSONArray shape = hotspot.getJSONArray("shape");
                    SKPolygon polygon = new SKPolygon();
                    List<SKCoordinate> coordinateList = new ArrayList<>();
                    for(int j =0;j < shape.length();j++){
                        SKCoordinate co = new SKCoordinate(shape.getJSONArray(j).getDouble(0),shape.getJSONArray(j).getDouble(1));
                        coordinateList.add(co);
                    }
                    polygon.setNodes(coordinateList);
                    polygon.setOutlineSize(0);
                    polygon.setOutlineColor(new float[]{1f, 0.0f, 0.0f, 0.2f});
                    polygon.setColor(getcolorForHotspot(hotspot.getDouble("val")));
                    polygon.setIdentifier(i);
                    mapView.addPolygon(polygon);
                }
            }
        }catch (Exception e){
            SKLogging.writeLog(TAG, e.toString(), 6);
        }
    }

    /**
     * The first three components are the same in every case; only the fourth grows with val. For
     * example, 0.3 gives 0.1, 0.6 gives 0.2 and 0.9 gives 0.4.
     */
    private float[] getcolorForHotspot(double val) {
        if ( 0.5 > val) {
           return new float[]{1f, 0f, 0.0f, 0.1f};
        } else if ( 0.8 > val && val > 0.5){
            return new float[]{1f, 0f, 0.0f, 0.2f};
        } else {
            return new float[]{1f, 0f, 0.0f, 0.4f};
        }
    }

    /**
     * The value is stored even while FREE, because it is the starting point for the next
     * countdown. The label is written directly only in other states. A missing key lands in the
     * catch and leaves the stored value unchanged.
     */
    private void updatePickupTimeFromServer(JSONObject res){
        try{
            int time = res.getInt("time_to_passenger");
            lastPickupTimeInSec = time;
            if(!StreetsmartSession.getInstance().getState().equals(MeterState.FREE)) {
                updatePickupTime(time);
            }
        }catch (Exception e){
            SKLogging.writeLog(TAG, e.toString(), 6);
        }
    }


    /**
     * Fills in the radius, cab count and passenger count only when the meter is not FREE. The
     * radius in meters is divided by 1600 and shown with one decimal, so 2400 becomes "1.5".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    private void updateLayersLayout(JSONObject res) {
        if (!StreetsmartSession.getInstance().getState().equals(MeterState.FREE)) {
            try {
                double radius = res.getInt("radius_meters") / 1600.0F;
                final String radiusText = String.format("%.1f", radius);

                final int cabs = res.getInt("cab_count");
                final int pickups = res.getInt("passenger_count");

                // The three label writes are posted to the UI thread, and a missing view is logged
                // rather than thrown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((TextView)findViewById(R.id.tvLayersRadios))
                                    .setText(getString(R.string.mile_around_you_now, radiusText));
                            ((TextView)findViewById(R.id.tvTaxis))
                                    .setText(String.valueOf(cabs));
                            ((TextView)findViewById(R.id.tvPickups))
                                    .setText(String.valueOf(pickups));
                        } catch (Exception e) {
                            SKLogging.writeLog(TAG, e.toString(), 6);
                        }
                    }
                });
            } catch (Exception e) {
                SKLogging.writeLog(TAG, e.toString(), 6);
            }
        }
    }

    /**
     * Called by the countdown's onFinish, once the timer reaches zero.
     */
    private void updatePickupTimeToNow(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.timeToPassenger)).setText(R.string.pickup_now);
            }
        });
    }

    /**
     * Whole minutes come from integer division, so 150 seconds shows as 2 MIN. Any value under 60
     * seconds leaves the label's previous text in place. The bold span starts one character before
     * text2, which covers the trailing space and the minutes part.
     */
    private void updatePickupTime(final int timeInSec){
        try{
            int timeInMin = timeInSec / 60;
            if (timeInMin >= 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String text1 = "FIND PASSENGERSS IN LESS THEN ";
                        String text2 = timeInMin+" MIN";
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        Spannable span = new SpannableString(text1+text2);
                        span.setSpan(boldSpan,text1.length()-1,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView timeTo = ((TextView) findViewById(R.id.timeToPassenger));
                        timeTo.setText(span);
                    }
                });
            }
        }catch (Exception e){
            SKLogging.writeLog(TAG, e.toString(), 6);
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as logged out, which opens the login screen; any
     * other name gets the logout confirmation.
     */
    private void showLoginLogoutDialog()
    {
        if(TextUtils.isEmpty(StreetsmartSession.getInstance().getLoginUsername()))
        {
            showLogin();
        }
        else
        {
            showLogout();
        }
    }

    /**
     * "Yes" logs an app.close event with the hint "logout", logs the user out and closes the
     * dialog; "Cancel" only closes it.
     */
    private void showLogout()
    {
        new AlertDialog.Builder(StreetsmartMapActivity.this)
                .setTitle("Log out")
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton(
                        "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                StreetsmartSession.getInstance().logAppEvent("app.close", "hint", "logout");
                                StreetsmartSession.getInstance().logout();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Cancel", null).show();
    }

    private void showLogin()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);
        return true;

    }
    /**
     * Only the home button does anything here, opening the drawer, yet every item is reported as
     * handled.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId){
            case android.R.id.home: dLayout.openDrawer(GravityCompat.START); break;
        }

        return true;
    }


    /**
     * Catches exceptions thrown while starting the request, so the polling runnable still reaches
     * its postDelayed call and keeps its loop going.
     */
    void doBackgroundTask() {
        try {
            updateLayers();
        } catch (Exception ex) {
            SKLogging.writeLog(TAG, "doBackgroundTask error:" + ex.getMessage(), 5);
        }
    }

    /**
     * Opens the drawer only when it is not already open.
     */
    public void onClick_button_menu(View v) {
        if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Any state other than FREE becomes FREE, and FREE becomes BUSY. Only the session state
     * changes here; the button's look is set in onMeterStateChanged.
     */
    public void onClick_button_find(View v) {
        if (!StreetsmartSession.getInstance().getState().equals(MeterState.FREE)){
            StreetsmartSession.getInstance().setMeterState(MeterState.FREE);
        } else {
            StreetsmartSession.getInstance().setMeterState(MeterState.BUSY);
        }
    }
    /**
     * Uses the same FREE/BUSY toggle as onClick_button_find for the find button. Clicks on any
     * other view are only logged.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v)
    {
        SKLogging.writeLog(TAG, "onClick view.id:" + v.getId(), 4);
        switch (v.getId()) {
            case R.id.button_find: {
                if (!StreetsmartSession.getInstance().getState().equals(MeterState.FREE)){
                    StreetsmartSession.getInstance().setMeterState(MeterState.FREE);
                } else {
                    StreetsmartSession.getInstance().setMeterState(MeterState.BUSY);
                }
            }
            break;
        }
    }


    /**
     * Builds one Airport row per entry of "airport_lots" from its name, status_string and
     * status_string_2, with absent strings read as empty by optString. A fresh adapter is set on
     * the UI thread every time. A missing array is caught and logged, and the list keeps its
     * previous adapter.
     */
    private void updateAirportWaitTime(JSONObject res) {
        try {
            JSONArray airports = res.optJSONArray("airport_lots");
            final ArrayList<Airport> airportList = new ArrayList<Airport>();
            for (int i = 0; i < airports.length(); i++) {
                final JSONObject obj = airports.optJSONObject(i);
                airportList.add(new Airport(obj.optString("name"), obj.optString("status_string"), obj.optString("status_string_2")));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ListView airportsView = (ListView) findViewById(R.id.airport_list);
                    airportsView.setAdapter(new AirportAdapter(StreetsmartMapActivity.this, R.layout.airport_row, airportList));
                }
            });

        } catch (Exception ex) {
            SKLogging.writeLog(TAG, "refreshAirportWaitTime error:" + ex.getMessage(), 5);
        }
    }

    /**
     * Rounds the magnitude to the nearest multiple of step and drops the sign. For example,
     * round(-7, 5) gives |−1.4| → 1 → 5, and round(12.5, 5) gives 2.5 → 3 → 15. A step of 0 gives
     * 0.
     */
    static int round(final double value, final int step) {
        return (int) (step * Math.round(Math.abs(value/step)));
    }

    /**
     * Back never closes the screen directly. Confirming logs an app.close event, pauses the
     * session and finishes the activity.
     */
    @Override
    public void onBackPressed() {
            AlertDialog.Builder alert = new AlertDialog.Builder(StreetsmartMapActivity.this);
            alert.setTitle("Quit Streetsmart? ");
            alert.setMessage("Do you really want to exit the app?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    StreetsmartSession.getInstance().logAppEvent("app.close", "hint", "onBackPressed");
                    StreetsmartSession.getInstance().pause();
                    StreetsmartMapActivity.this.finish();
                }
            });
            alert.setNegativeButton("Cancel", null);
            alert.show();

    }

    /**
     * The session is resumed with this activity before the map holder, and the current
     * configuration is logged as a map.resume event. Calling the runnable directly makes the first
     * position check happen now rather than after a delay; from then on it reposts itself.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        SKLogging.writeLog(TAG, "onResume", 0);
        StreetsmartSession.getInstance().resume(this);
        StreetsmartSession.getInstance().logAppEvent("map.resume", "preferences", StreetsmartSession.getInstance().configuration.toString());

        updateUserNameInNav();
        mapHolder.onResume();
        StreetsmartSession.getInstance().checkForAppUpdate(this);
        backgroundTaskRunnable.run();
    }

    /**
     * Shown in the drawer header; an empty name is displayed as the anonymous constant.
     */
    private void updateUserNameInNav() {
        TextView username_label = (TextView) headerView.findViewById(R.id.username_label);
        String userName = StreetsmartSession.getInstance().getUsername();
        if("".equals(userName))
        {
            userName = USERNAME_ANONYOMOUS;
        }
        username_label.setText(userName);
        // Asks for the label to be redrawn after the text change.
        username_label.postInvalidate();
    }

    /**
     * Removing the runnable's callbacks stops the polling until the next onResume restarts it.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        StreetsmartSession.getInstance().logAppEvent("map.pause");
        mapHolder.onPause();
        backgroundTaskHandler.removeCallbacks(backgroundTaskRunnable);
    }

    /**
     * Cancelling the timer keeps ticks from writing to this activity's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy()
    {
        StreetsmartSession.getInstance().logAppEvent("map.onDestroy");
        if (pickupCountDownTimer != null) {
            pickupCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActionPan() {}

    @Override
    public void onActionZoom() {}

    /**
     * The surface view is kept here and also handed to the session; the map drawing in this
     * activity depends on this assignment.
     */
    @Override
    public void onSurfaceCreated(final SKMapViewHolder skMapViewHolder)
    {
        mapView = mapHolder.getMapSurfaceView();
        StreetsmartSession.getInstance().setMapView(mapView);

    }

    /**
     * The work runs on the UI thread. FREE switches to the stop-style button, refreshes the layers
     * and starts the countdown from the lastPickupTimeInSec stored at this moment. Any other state
     * restores the busy look, refreshes the layers and cancels a running countdown.
     */
    public void onMeterStateChanged(MeterState newState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newState == MeterState.FREE) {
                    animateBusyToFree();
                    updateLayers();
                    initPicupCountDown();
                } else {
                    animateFreeToBusy();
                    updateLayers();
                    if (pickupCountDownTimer != null) {
                        pickupCountDownTimer.cancel();
                    }
                }
            }
        });
    }

    /**
     * Any running timer is cancelled first, so at most one is ever active. With 300 seconds
     * stored, the timer runs 300000 ms and ticks about once a minute: the first tick shows 5 MIN,
     * later ticks count down, ticks under a minute leave the text as it is, and onFinish shows
     * pickup-now.
     */
    public void initPicupCountDown(){
        if (pickupCountDownTimer != null) {
            pickupCountDownTimer.cancel();
        }
        if(lastPickupTimeInSec <= 0){
            updatePickupTimeToMoreThen();
        } else {
            pickupCountDownTimer = new CountDownTimer(lastPickupTimeInSec * 1000, 60000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The cast applies to the milliseconds before the division, giving whole
                    // seconds for updatePickupTime.
                    int time = (int) millisUntilFinished / 1000;
                    updatePickupTime(time);
                }

                @Override
                public void onFinish() {
                    updatePickupTimeToNow();
                }
            };
            pickupCountDownTimer.start();
        }
    }

    /**
     * Used when no positive pickup time has been stored.
     */
    private void updatePickupTimeToMoreThen(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.timeToPassenger)).setText(R.string.pickup_more_then);
            }
        });
    }

    /**
     * The FREE look uses the stop background together with the driver_free text.
     */
    private void animateBusyToFree() {
        button_find.setText(R.string.driver_free);
        button_find.setBackgroundResource(R.drawable.button_find_background_stop);
    }

    /**
     * Restores the default find background along with the driver_busy text.
     */
    private void animateFreeToBusy() {
        button_find.setBackgroundResource(R.drawable.button_find_background);
        button_find.setText(R.string.driver_busy);
    }

    /**
     * The checks run in a fixed order and only the first match sets the message. For example, with
     * internet on, location mode off but position updates still arriving, the next mode checks are
     * skipped; with a signal inside the service area, the error is cleared. Only the first four
     * branches pick a settings screen, so the no-signal and outside-service-area messages show the
     * panel without offering a dialog.
     */
    public void updateUiAccordingToSessionState(SSMServiceState state, boolean openDialogs) {
        _log.writeLog(TAG, "updateUiAccordingToSessionState openDialogs:" + openDialogs + ", state: " + state, Log.DEBUG);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                _log.writeLog(TAG, "updateUiAccordingToSessionState openDialogs:" + openDialogs + ", state: " + state, Log.DEBUG);

                String settingsIntent = null;

                if (!state.isConnectedToInternet) {
                    error_text.setText(getResources().getString(R.string.error_no_internet));
                    settingsIntent = android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS;
                }
                else if ((state.locationServiceMode == Settings.Secure.LOCATION_MODE_OFF) && !state.isGettingPositionUpdates) {
                    error_text.setText(getResources().getString(R.string.error_no_gps));
                    settingsIntent = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                }
                else if ((state.locationServiceMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING)) {
                    error_text.setText(getResources().getString(R.string.error_gps_in_battery_saving_mode));
                    settingsIntent = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                }
                else if (state.locationServiceMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    error_text.setText(getResources().getString(R.string.error_gps_in_low_accuracy_mode));
                    settingsIntent = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                }
                else if (!state.isGettingPositionUpdates) {
                    error_text.setText(getResources().getString(R.string.error_gps_no_signal));
                }
                else if (!state.isInServiceArea) {
                    error_text.setText(getResources().getString(R.string.error_not_in_service_area));
                }
                else{
                    error_text.setText("");
                }

                // An empty message means no problem was found, so the panel is hidden.
                if (error_text.getText().equals(""))
                {
                    error_panel.setVisibility(View.GONE);
                }
                else
                {
                    error_panel.setVisibility(View.VISIBLE);
                    // The settings prompt appears only when the caller allows dialogs and the
                    // matched condition has a settings screen.
                    if(openDialogs && settingsIntent != null)
                    {
                        showSettingsAlertDialog(settingsIntent);
                    }
                }
            }
        });
    }

    /**
     * "Yes" starts an Intent built from the settings action string passed in; "Cancel" only closes
     * the prompt.
     */
    private void showSettingsAlertDialog(final String settingsIntent) {
        _log.writeLog(TAG, "showSettingsAlertDialog intent:" + settingsIntent, Log.DEBUG);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Change settings required");
        alert.setMessage("Open settings dialog?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(settingsIntent);
                startActivity(intent);
            }
        });

        alert.setNegativeButton("Cancel", null);
        alert.show();
    }



    /**
     * The map callbacks with empty bodies are required by SKMapSurfaceListener and do nothing on
     * this screen.
     */
    @Override
    public void onMapRegionChanged(SKCoordinateRegion skCoordinateRegion) {}

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion skCoordinateRegion) {}

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion skCoordinateRegion) {}

    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint) {}

    @Override
    public void onSingleTap(SKScreenPoint skScreenPoint) {}

    @Override
    public void onRotateMap() {}

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint) {}

    @Override
    public void onInternetConnectionNeeded() {}

    @Override
    public void onMapActionDown(SKScreenPoint skScreenPoint) {}

    @Override
    public void onMapActionUp(SKScreenPoint skScreenPoint) {}


    @Override
    public void onPOIClusterSelected(SKPOICluster skpoiCluster) {}

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI) {
    }

    /**
     * An id that is not in eventsMap gives null. onEventDialogClick then fails inside its try
     * block and logs the error, so no dialog appears.
     */
    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {
        int id = skAnnotation.getUniqueID();
        Event event = eventsMap.get(id);
        onEventDialogClick(event);
    }
    
    Typeface digitalFont;
    /**
     * Filled and replaced by updateEvents, keyed by the same event id used as each marker's unique
     * id.
     */
    HashMap<Integer,Event> eventsMap = new HashMap<>();
    View footer;

    /**
     * Creates a new untitled overlay dialog on every call and stores it in eventDialog, so
     * closeEventDialog always dismisses the most recent one. Picasso loads the image into the view
     * asynchronously. The start and end strings are parsed by Joda's DateTime.parse; the text
     * shows the start date in full format, then the start and end times as 24-hour HH:mm. A parse
     * failure lands in the catch, so the dialog is never shown.
     */
    public void onEventDialogClick(Event event) {
        try{


            eventDialog = new Dialog(StreetsmartMapActivity.this,R.style.overlayDialog);
            eventDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            eventDialog.setContentView(R.layout.event_dialog);
            TextView tvEventName = (TextView)eventDialog.findViewById(R.id.tvEventName);
            ImageView eventImg = (ImageView)eventDialog.findViewById(R.id.eventImg);
            TextView tvEventVenue = (TextView)eventDialog.findViewById(R.id.tvEventVenue);
            TextView tvEventAdress = (TextView)eventDialog.findViewById(R.id.tvEventAdress);
            TextView tvEventTime = (TextView)eventDialog.findViewById(R.id.tvEventTime);

            tvEventName.setText(event.name);
            tvEventVenue.setText(event.venueName);
            tvEventAdress.setText(event.address);
            Picasso.with(this).load(event.image).into(eventImg);
            DateTime startTime = DateTime.parse(event.starttime);
            DateTime endTime = DateTime.parse(event.endtime);
            tvEventTime.setText(startTime.toString(DateTimeFormat.fullDate()) +" "+ startTime.toString("HH:mm")+" - "+endTime.toString("HH:mm"));
            // Both a touch outside the dialog and a tap on its master view close it.
            eventDialog.setCanceledOnTouchOutside(true);
            View masterView = eventDialog.findViewById(R.id.event_dialog_master_view);
            masterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventDialog.dismiss();
                }
            });
            eventDialog.show();
        }catch (Exception e){
            SKLogging.writeLog(TAG, e.toString(), 6);
        }
    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI skMapCustomPOI) {}

    @Override
    public void onCompassSelected() {}

    @Override
    public void onCurrentPositionSelected() {}

    @Override
    public void onObjectSelected(int objectId) {
    }

    @Override
    public void onInternationalisationCalled(int errorCode) {}

    @Override
    public void onBoundingBoxImageRendered(int i) {}

    @Override
    public void onGLInitializationError(String s) {}

    @Override
    public void onScreenshotReady(Bitmap bitmap) {}


    /**
     * Does nothing until an event dialog has been created.
     */
    public void closeEventDialog(View view) {
        if(eventDialog != null){
            eventDialog.dismiss();
        }
    }

    /**
     * Opens the drawer that holds the airport navigation view.
     */
    public void onAirportClick(View view) {
        dLayout.openDrawer(findViewById(R.id.navigationAirport));
    }

}
