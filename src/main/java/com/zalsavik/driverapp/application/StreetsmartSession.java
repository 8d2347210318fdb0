/*
 * Keeps one process-wide session that links device location, the map view, turn-by-turn
 * navigation, the taxi meter state and reports to the routing server. Each accepted position from
 * the position provider updates the shared state and serviceState fields and replaces a single
 * PositionLogEntry snapshot, which createStreetsmartRequestBody turns into the JSON body of route,
 * update and layers requests. resume stores the map activity and starts listening for locations,
 * and setMapView attaches the map and registers this object with the navigation and route SDK
 * managers; most UI and map calls check these fields for null first. Navigation callbacks lead
 * into handleRerouting or stopNavigation, which reset route fields and ask the route manager for a
 * new route. Display and audio settings live in the default shared preferences, and every toggle
 * commits a change and then reapplies all of them to configuration.
 */
package com.zalsavik.driverapp.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zalsavik.SDK.Auth.AuthClient;
import com.zalsavik.SDK.Auth.AuthResult;
import com.zalsavik.SDK.Auth.IAuthClient;
import com.zalsavik.SDK.Auth.LoginRequest;
import com.zalsavik.SDK.Auth.RegisterDeviceRequset;
import com.zalsavik.SDK.Auth.SignupRequest;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.Model.MeterState;
import com.zalsavik.SDK.Model.SSMServiceState;
import com.zalsavik.SDK.Notifications.INotificationsClient;
import com.zalsavik.SDK.Notifications.NotifResult;
import com.zalsavik.SDK.Notifications.NotificationsClient;
import com.zalsavik.SDK.SSMClientException;
import com.zalsavik.SDK.SmartRoute.LayersRequest;
import com.zalsavik.SDK.SmartRoute.LayersResponse;
import com.zalsavik.SDK.SmartRoute.RouteRequest;
import com.zalsavik.SDK.SmartRoute.SSMClientFactory;
import com.zalsavik.SDK.SmartRoute.UpdateRequest;
import com.zalsavik.SDK.SmartRoute.UpdateResponse;
import com.zalsavik.SDK.Utils.IsInServiceAreaCalculator;
import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.activity.StreetsmartMapActivity;
import com.zalsavik.driverapp.model.EventTypes;
import com.zalsavik.driverapp.model.GetServiceInfoResult;
import com.zalsavik.driverapp.model.Logger;
import com.zalsavik.driverapp.model.PositionLogEntry;
import com.zalsavik.driverapp.model.StreetsmartSessionConfiguration;
import com.zalsavik.driverapp.model.StreetsmartSessionState;
import com.zalsavik.driverapp.util.Action;
import com.zalsavik.driverapp.util.NavigationAdvicePlayer;
import com.zalsavik.driverapp.util.NavigationUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives navigation callbacks once setMapView registers it with the navigation manager, and
 * position callbacks from the provider set up in the constructor; the two sensor callbacks have
 * empty bodies.
 */
public class StreetsmartSession implements SKNavigationListener, SKCurrentPositionListener, SensorEventListener {

    private static final String TAG = "StreetsmartSession";
    private ILog _log = null;
    private SharedPreferences appPrefs;
    private IAuthClient _authManager = null;
    private INotificationsClient _notificationsClient = null;
    /**
     * Rebuilt from configuration.getJSON() by setConfiguration and by every
     * applyPreferencesToConfig call, so it is created after serverUrl has been chosen; each
     * request creates a fresh smart-route client from it.
     */
    public SSMClientFactory _ssmClientFactory = null;
    /**
     * Content type for the JSON bodies that httpPost sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Defaults for the matching K_ keys below; every getter and toggle reads the default shared
     * preferences with these as the fallback when a key has never been written.
     */
    public final static boolean D_DISPLAY_HOTSPOT = true;
    public final static boolean D_DISPLAY_EVENTS = true;
    public final static boolean D_AUDIO_ON = true;
    public final static boolean D_DISPLAY_NIGHT = false;
    public final static boolean D_USE_STAGING_SERVER = false;
    public final static String K_DISPLAY_HOTSPOT = "check_pref_display_hotspot";
    public final static String K_DISPLAY_EVENTS = "check_pref_display_events";
    public final static String K_AUDIO_ON = "check_pref_audio_commands";
    public final static String K_DISPLAY_NIGHT = "check_pref_display_night";
    /**
     * Holds a string rather than a boolean: "0" selects kilometers and meters, "1" (also the
     * default when absent) miles and feet, and any other value miles and yards.
     */
    public final static String K_DISTANCE_UNIT = "pref_distance_format";
    public final static String K_USE_STAGING_SERVER = "pref_use_staging_server";
    /**
     * Zoom levels used by this class: 18 when navigation starts and 14 when positionMe centers the
     * map, both inside the 12 to 19 limits that setMapView sets.
     */
    public final static float MAP_ZOOM_MAX_ACTUAL = 18;
    public final static float MAP_ZOOM_MIN_ACTUAL = 14;
    /**
     * Paired with emptyRouteReqestsCount; within this class that counter is only reset, in
     * setIsInServiceArea.
     */
    public static final int MAX_EMPTY_ROUTE_RESPONSES_IN_SERVICE_AREA = 4;
    private static final int POSITIONS_QUEUE_MAX_SIZE = 1;
    private static final float MAP_ZOOM_MIN = 12;
    private static final float MAP_ZOOM_MAX = 19;


    static SKMapSettings.SKHeadingMode MAP_DEFAULT_FOLLOWER_MODE = SKMapSettings.SKHeadingMode.ROTATING_MAP;

    /**
     * Appended to configuration.serverUrl by getServiceInfo, so it changes with the
     * staging/production choice.
     */
    public final String SERVICE_INFO_PATH = "/service_info";
    /**
     * Name of the private preferences file behind appPrefs, which holds login, crash and
     * resource-path values; the display and audio toggles use the default shared preferences
     * instead.
     */
    private static final String APP_PREFERENCES_KEY = "demoAppPrefs";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_TOKEN = "token";
    private static final String MAP_RESOURCES_PATH = "mapResourcesPath";
    private static final String MAP_RESOURCES_UPDATE_NEEDED = "mapResourcesUpdateNeeded";
    private static final String PREF_LAST_ERRROR = "appLastError";
    private static final String PREF_LAST_ERRROR_TIMESTAMP = "appLastErrorTimestamp";
    private static final String PREF_APP_CRASHED = "appCrashed";
    private static final String PREF_APP_CRASHED_POSITION = "appCrashedPosition"; //last successfull position

    private static final String PREF_LAST_LOGIN_TIMESTAMP = "pref_last_login_timestamp";
    private static final String PREF_DEVICE_ID = "pref_device_id";
    private static final String CURRENT_VERSION_CODE = "currentVersionCode";
    private static final String PREF_IS_TEST = "isTestUser";

    /**
     * Public and shared with the route manager, which receives this session in the constructor.
     */
    public StreetsmartSessionConfiguration configuration;
    /**
     * Live position, heading, route and meter fields; many methods here read and reset them, so
     * changes to their meaning affect request bodies and navigation together.
     */
    public StreetsmartSessionState state;

    /**
     * Set by resume; until then it is null, so UI updates, toasts and the pickup countdown are
     * guarded by null checks.
     */
    private StreetsmartMapActivity mapActivity;

    private SKMapSurfaceView mapView;
    private SKCurrentPositionProvider currentPositionProvider;

    public TurnByTurnUIManager turnByTurnUIManager;
    /**
     * Built with this session and registered as the SDK route listener in setMapView; onRouteReady
     * is the point where a computed route turns into navigation.
     */
    private StreetsmartRouteManager routeManager;
    // Handler for the position update timeout
    private Handler positionUpdateHandler = new Handler();
    /**
     * Checks whether a position arrived within configuration.POSITION_UPDATE_TIMEOUT_MS; it is
     * posted once per resume or connectivity change and does not re-post itself.
     */
    private Runnable positionUpdateRunnable;
    private Handler commandHandler = new Handler();
    /**
     * stopNavigation removes any pending post of startNavigationRunnable from this handler.
     */
    private Handler startNavigationHandler = new Handler();
    private Runnable startNavigationRunnable;
    private Runnable commandRunnable;
    /**
     * Set by setMeterState and used as the timestamp of the position snapshot taken at that
     * change.
     */
    private long lastMeterStateChangeTimestamp = 0;
    public int emptyRouteReqestsCount = 0;

    private OkHttpClient httpClient;


    /**
     * The single newest snapshot; replaced by addPositionEntry and read by
     * createStreetsmartRequestBody, and null until the first logged position or a meter change
     * that has a position.
     */
    private PositionLogEntry currentPositionEntry;

    /**
     * Created lazily by getInstance.
     */
    static private StreetsmartSession instance = null;

    /**
     * Connectivity, location mode, position-update and service-area flags; after each change it is
     * handed to mapActivity.updateUiAccordingToSessionState.
     */
    private SSMServiceState serviceState;
    /**
     * Flipped by logAppEvent on "map.pause" and "map.resume" and sent in every request body as
     * "foreground".
     */
    private boolean foreground = true;

    /**
     * Replaces the configuration and rebuilds only the smart-route factory; the auth and
     * notifications clients are not rebuilt here and keep the JSON they got in the constructor.
     */
    public void setConfiguration(StreetsmartSessionConfiguration configuration){
        this.configuration = configuration;
        _ssmClientFactory = new SSMClientFactory(_log, appPrefs, configuration.getJSON());
    }

    /**
     * Double-checked creation: the outer test skips locking once an instance exists, and the inner
     * test inside the lock stops two threads from each building one. If the constructor throws
     * SSMClientException the exception is caught, instance stays null and null is returned, so a
     * later call tries again.
     */
    public static StreetsmartSession getInstance() {
        if (instance == null) {
            synchronized (StreetsmartSession.class) {
                if (instance == null)
                    try {
                        instance = new StreetsmartSession();
                    }catch (SSMClientException e){

                    }
            }
        }
        return instance;
    }

    private void InitSSMFactory(){
        _ssmClientFactory = new SSMClientFactory(_log, appPrefs, configuration.getJSON());
    }

    /**
     * Order matters here: the logger comes first because everything logs, appPrefs and
     * configuration must exist before the factory and clients that take them, and state must exist
     * before the route manager and the position listener. mapView is still null, so the style step
     * inside applyPreferencesToConfig does nothing yet.
     */
    private StreetsmartSession() throws SSMClientException {
        _log = new Logger();
        _log.writeLog(TAG, "constructor", Log.DEBUG);

        configuration = new StreetsmartSessionConfiguration();

        state = new StreetsmartSessionState();
        serviceState = new SSMServiceState();

        appPrefs = StreetsmartApplication.getAppContext().getSharedPreferences(APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
        InitSSMFactory();
        _authManager = new AuthClient(_log, appPrefs,  configuration.getJSON());
        _notificationsClient = new NotificationsClient(_log, appPrefs,  configuration.getJSON());

        // Runs after the clients are built; it sets serverUrl from the staging preference and
        // builds the factory again from the updated configuration.
        applyPreferencesToConfig();
        turnByTurnUIManager = new TurnByTurnUIManager();
        routeManager = new StreetsmartRouteManager(this);
        httpClient = new OkHttpClient();



        startNavigationRunnable = new Runnable() {
            @Override
            public void run() {
            startNavigationTick();
            }
        };

        // The listener is registered now, but location updates are only requested later, in
        // resume.
        currentPositionProvider = new SKCurrentPositionProvider(StreetsmartApplication.getAppContext());
        currentPositionProvider.setCurrentPositionListener(this);

        // Marks position updates as lost only; setting them back to true happens when
        // onCurrentPositionUpdate accepts a position.
        positionUpdateRunnable = new Runnable() {
            public void run() {
                _log.writeLog(TAG, "positionUpdateRunnable run", Log.DEBUG);
                long now = System.currentTimeMillis();
                // resume sets currentPositionTimestamp to 0, so if no position arrives before this
                // runs the difference is the whole epoch time in milliseconds and always exceeds
                // the timeout.
                long msSinceLastUpdate = now - state.currentPositionTimestamp;
                if (msSinceLastUpdate > configuration.POSITION_UPDATE_TIMEOUT_MS ) { // If we haven't received a position within the timeout, reset UI accordingly.
                    setIsGettingPositionUpdates(false);
                }
            }
        };
    }

    /**
     * Expects the map activity that will receive UI updates and toasts; it reapplies preferences,
     * restarts the position timeout and checks connectivity and location mode.
     */
    public void resume(StreetsmartMapActivity context) {
        _log.writeLog(TAG, "resume", Log.DEBUG);
        mapActivity = context;

        applyPreferencesToConfig();

        state.currentPositionTimestamp = 0; // default value ( thus interpreted as there were no updates before )

        // Guard so repeated resumes do not register for location updates again while the flag is
        // set.
        if (state.isListeningToLocation == false) {
            // Request location updates from all available providers ( GPS, Network )
            currentPositionProvider.requestLocationUpdates(
                    NavigationUtils.hasGpsModule(mapActivity),
                    NavigationUtils.hasNetworkModule(mapActivity),
                    false
            );
            state.isListeningToLocation = true;
        }

        // Initiate the timeout handler for position updates
        positionUpdateHandler.postDelayed(positionUpdateRunnable, configuration.POSITION_UPDATE_TIMEOUT_MS);

        // Re-initialised on every resume with the current activity and configuration.
        turnByTurnUIManager.init(mapActivity, configuration);

        // Initial check for location / network connectivity
        verifyNetworkAndGpsStatus(context, true);
    }

    public StreetsmartMapActivity getMapActivity()
    {
        return mapActivity;
    }

    /**
     * Asks the route manager with false, then stops navigation with the hint "pause"; logout also
     * goes through here.
     */
    public void pause() {
        _log.writeLog(TAG, "pause", Log.DEBUG);
        routeManager.tryCalcSmartRoute(false);
        stopNavigation("pause");
    }

    /**
     * Checks internet connectivity and the device location service mode; when either has changed,
     * stores the new values, restarts the position update timeout and updates the UI.
     */
    public void verifyNetworkAndGpsStatus(Context context, boolean openDialogs) {
        // Both values are compared with the stored ones, so the UI is refreshed and a new timeout
        // check is posted only when at least one of them differs.
        boolean isConnectedToInternetNow = NavigationUtils.isConnectedToInternet(context);
        int locationServiceModeNow = NavigationUtils.getLocationMode(context);
        if(serviceState.isConnectedToInternet != isConnectedToInternetNow || serviceState.locationServiceMode != locationServiceModeNow ) { // device location service mode has been changed or we are now connected / disconnected
            serviceState.isConnectedToInternet = isConnectedToInternetNow;
            serviceState.locationServiceMode = locationServiceModeNow;
            // Another timeout check is posted so a lost position feed is detected again after the
            // connectivity change.
            positionUpdateHandler.postDelayed(positionUpdateRunnable, configuration.POSITION_UPDATE_TIMEOUT_MS);
            if(mapActivity != null) {
                mapActivity.updateUiAccordingToSessionState( serviceState, openDialogs);
            }

        }
    }

    /**
     * Each getter below reads the default shared preferences directly on every call instead of the
     * configuration object, falling back to the matching D_ constant.
     */
    public boolean getAudioState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        return prefs.getBoolean(K_AUDIO_ON, D_AUDIO_ON);
    }

    public boolean getNightDisplayState() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        return prefs.getBoolean(K_DISPLAY_NIGHT, D_DISPLAY_NIGHT);
    }

    public boolean getUseRoutingServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        return prefs.getBoolean(K_USE_STAGING_SERVER, D_USE_STAGING_SERVER);
    }

    public boolean getShowEventsOnMap() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        return prefs.getBoolean(K_DISPLAY_EVENTS, D_DISPLAY_EVENTS);
    }

    public boolean getShowHotspotsOnMap() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        return prefs.getBoolean(K_DISPLAY_HOTSPOT, D_DISPLAY_HOTSPOT);
    }

    /**
     * Each toggle reads the stored value, inverts it and commits synchronously before
     * applyPreferencesToConfig, so configuration and map style already see the new value. For
     * example, with K_AUDIO_ON never written it reads true, writes false, and the reapply then
     * stops the advice player.
     */
    public void toggleAudio() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        boolean newVal = !prefs.getBoolean(K_AUDIO_ON, D_AUDIO_ON);
        prefs.edit().putBoolean(K_AUDIO_ON, newVal).commit();
        applyPreferencesToConfig();
    }

    public void toggleNightMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        boolean newVal = !prefs.getBoolean(K_DISPLAY_NIGHT, D_DISPLAY_NIGHT);
        prefs.edit().putBoolean(K_DISPLAY_NIGHT, newVal).commit();
        applyPreferencesToConfig();
    }

    public void toggleRoutingServer() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        boolean newVal = !prefs.getBoolean(K_USE_STAGING_SERVER, D_USE_STAGING_SERVER);
        prefs.edit().putBoolean(K_USE_STAGING_SERVER, newVal).commit();
        applyPreferencesToConfig();
    }

    public void toggleShowEvents() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        boolean newVal = !prefs.getBoolean(K_DISPLAY_EVENTS, D_DISPLAY_EVENTS);
        prefs.edit().putBoolean(K_DISPLAY_EVENTS, newVal).commit();
        applyPreferencesToConfig();
    }

    public void toggleShowHotSpots() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        boolean newVal = !prefs.getBoolean(K_DISPLAY_HOTSPOT, D_DISPLAY_HOTSPOT);
        prefs.edit().putBoolean(K_DISPLAY_HOTSPOT, newVal).commit();
        applyPreferencesToConfig();
    }

    /**
     * Rebuilds configuration from the default preferences: stops audio when it is off, picks the
     * distance unit and server URL, rebuilds the factory and applies the map style. Any exception
     * is logged and the remaining steps are skipped, so configuration can be left partly updated.
     */
    private void applyPreferencesToConfig() {
        _log.writeLog(TAG, "applyPreferencesToConfig", Log.DEBUG);
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
            boolean isAudioOn = prefs.getBoolean(K_AUDIO_ON, D_AUDIO_ON);
            // Turning audio back on does nothing here; playback resumes with the next advice in
            // onSignalNewAdviceWithAudioFiles, which checks the preference itself.
            if (isAudioOn == false) {
                NavigationAdvicePlayer.getInstance().stop();
            }

            String prefDistanceFormat = prefs.getString(K_DISTANCE_UNIT, "1");
            if(prefDistanceFormat.equals("0")){
                configuration.distanceUnit = SKMaps.SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS;
            }else if(prefDistanceFormat.equals("1")){
                configuration.distanceUnit = SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET;
            }else{
                configuration.distanceUnit = SKMaps.SKDistanceUnitType.DISTANCE_UNIT_MILES_YARDS;
            }

            boolean useStagingServer = prefs.getBoolean(K_USE_STAGING_SERVER, D_USE_STAGING_SERVER);
            if(useStagingServer){
                configuration.serverUrl = configuration.stagingServerUrl;
            }else{
                configuration.serverUrl = configuration.prodServerUrl;
            }
            // Must come after serverUrl is set so the factory is built from the configuration that
            // holds the new URL.
            InitSSMFactory();
            ensureConfigAppliedtoDisplay();
        }catch(Exception e){
            _log.writeLog(TAG, " applyPreferencesToConfig  error:" + e.getMessage(), Log.ERROR);
        }
    }

    /**
     * Does nothing until setMapView has run. It compares the current style file name so the style
     * is only reloaded when it differs; for example, with night mode on and "grayscalestyle.json"
     * loaded, it loads "nightstyle.json" from the resources path followed by "nightstyle/".
     */
    private void ensureConfigAppliedtoDisplay() {
        _log.writeLog(TAG, "ensureConfigAppliedtoDisplay", Log.DEBUG);
        if(mapView!=null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());

            String curMapStyle = mapView.getMapSettings().getMapStyle().getStyleFileName();
            String styleName = "grayscalestyle";
            boolean isNightMode = prefs.getBoolean(K_DISPLAY_NIGHT, D_DISPLAY_NIGHT);
            if (isNightMode) {
                styleName = "nightstyle";
            }
            if(!curMapStyle.equals(styleName+".json")) {
                String path = getMapResourcesPath() + styleName + "/";
                mapView.getMapSettings().setMapStyle(new SKMapViewStyle(path, styleName + ".json"));
            }
        }
    }

    /**
     * The event is logged with the user name in the local log, then the request is handed to the
     * auth client, which calls back with the result.
     */
    public void signup(SignupRequest request, Action<AuthResult> callback) {
        _log.writeLog(TAG, "signup username: " + request.username, Log.DEBUG);
        logAppEvent("signup.request", "username",  request.username);
        _authManager.signup(request, callback);
    }

    public void login( LoginRequest request, Action<AuthResult> callback) {
        _log.writeLog(TAG, "login username: " + request.username, Log.DEBUG);
        logAppEvent("login.request", "username",  request.username);
        _authManager.login(request, callback);
    }

    /**
     * Delegates to registerPushToken on the auth client; the push token appears only in the local
     * log line, not in the app event.
     */
    public void registerDevice( RegisterDeviceRequset request, Action<AuthResult> callback) {
        _log.writeLog(TAG, "registerPushTokenUserName: " + request.username + "registerPushToken:" + request.pushToken, Log.DEBUG);
        logAppEvent("registerDevice.request", "username",  request.username);
        _authManager.registerPushToken(request, callback);
    }

    /**
     * The logout event and pause run before _authManager.logout(), so the requests they build
     * still read getUsername() from the auth client before its logout runs.
     */
    public void logout( ) {
        _log.writeLog(TAG, "logout", Log.DEBUG);
        logAppEvent("logout");
        pause();
        _authManager.logout();
    }

    public String getUsername() {
        return _authManager.getUsername();
    }
    public String getPostLoginUrl() {
        return _authManager.getPostLoginUrl();
    }

    public boolean getIsTestUser() {
        return _authManager.getIsTestUser();
    }

    /**
     * Locks the map to zoom-only gestures with no rotation, panning or inertia, keeps it 2D and
     * following the position, and then registers this session and the route manager with the SDK
     * managers.
     */
    public void setMapView(SKMapSurfaceView mapView) {
        _log.writeLog(TAG, "setMapView", Log.DEBUG);

        this.mapView = mapView;

        mapView.getMapSettings().setMapRotationEnabled(false);
        mapView.getMapSettings().setMapZoomingEnabled(true);
        mapView.getMapSettings().setMapPanningEnabled(false);
        mapView.getMapSettings().setZoomWithAnchorEnabled(true);
        mapView.getMapSettings().setInertiaRotatingEnabled(false);
        mapView.getMapSettings().setInertiaZoomingEnabled(false);
        mapView.getMapSettings().setInertiaPanningEnabled(false);
        // Gesture zoom is limited to 12 through 19, which includes the 14 and 18 used by
        // positionMe and startNavigation.
        mapView.getMapSettings().setZoomLimits(MAP_ZOOM_MIN, MAP_ZOOM_MAX);
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapView.getMapSettings().setOrientationIndicatorType(SKMapSurfaceView.SKOrientationIndicatorType.NONE);
        mapView.getMapSettings().setFollowPositions(true);
        mapView.getMapSettings().getCameraSettings().setCenter(0.5f);

        SKNavigationManager.getInstance().setMapView(mapView);

        SKNavigationManager.getInstance().setNavigationListener(this);
        SKRouteManager.getInstance().setRouteListener(routeManager);

        // Centers the map once if a position arrived before the map view; positionMe returns false
        // without a position, so the flag stays false and onCurrentPositionUpdate tries again.
        if( ( state.isInitialPositionSet == false ) && ( state.currentPosition != null ) ) {
            state.isInitialPositionSet = positionMe(false);
        }
        if(configuration.isDemoMode) {
            showToast("App in demo mode!");

        }

        // Applies the night or day style now, since earlier calls found no map view.
        ensureConfigAppliedtoDisplay();
    }

    public SKMapSurfaceView getMapView() {
        return mapView;
    }

    /**
     * Accepts a position only if it is not empty and, when mockLocation is set, lies inside the
     * bounding area; an accepted position refreshes the heading, timestamp, service-area flag and
     * SDK positioner, and at most once per logPositionsIntervalMS creates a snapshot and sends a
     * PositionChanged event.
     */
    @Override
    public void onCurrentPositionUpdate(SKPosition newPosition) {

        if(NavigationUtils.isPositionEmpty(newPosition) == false && (configuration.mockLocation==false||NavigationUtils.isInBoudingArea(newPosition))) {
            setIsGettingPositionUpdates(true);
            long now = System.currentTimeMillis();

            // replace a zero heading with the last known heading
            if(newPosition.getHeading()==0){
                // With no earlier non-zero heading the zero is kept; a non-zero heading also
                // records when it was seen.
                if(state.lastHeading!=null) {
                    newPosition.setHeading( state.lastHeading);
                    _log.writeLog(TAG, "onCurrentPositionUpdate fixed heading from 0 to "+ state.lastHeading, Log.DEBUG);
                }
            } else {
                state.lastHeading = newPosition.getHeading();
                state.lastHeadingTimestamp = now;
            }
            // Read by positionUpdateRunnable to decide whether updates have stopped.
            state.currentPositionTimestamp = now;

                state.currentPosition = newPosition;


            // is-in-service-area is calculated on the client side
            boolean isInServiceArea = IsInServiceAreaCalculator.CalculateIsInServiceArea(
                    newPosition.getCoordinate().getLongitude(),
                    newPosition.getCoordinate().getLatitude(), configuration.serviceAreaPolygon);
            // setIsInServiceArea only acts when the value differs from the stored one, so repeated
            // positions inside the area cause no UI updates.
            setIsInServiceArea(isInServiceArea);

            _log.writeLog(TAG, "client side iisa = " + isInServiceArea + " new position " + newPosition.toString(), Log.DEBUG);

            if (mapView != null) {
                // The SDK positioner only receives positions while a map view is attached.
                SKPositionerManager.getInstance().reportNewGPSPosition(state.currentPosition);
                state.lastReportNewGPSPositionTimestamp = now;
                if (state.isInitialPositionSet == false) {
                    state.isInitialPositionSet = positionMe(false);
                }
            }

            // Throttles snapshots and events; with an interval of 5000 ms and the last entry at
            // 10000, a position at 14000 is skipped and one at 15001 creates an entry and sends an
            // event.
            if (now - state.lastCabPositionEntryTimestamp > configuration.logPositionsIntervalMS) {
                boolean isUsed = true;

                addPositionEntry(now, isUsed);



                if (isUsed) {
                    state.lastCabPositionEntryTimestamp = now;
                    logAppEvent(EventTypes.PositionChanged);
                }
            }

        }else {
            _log.writeLog(TAG, "position filtered " + newPosition.toString(), Log.DEBUG);
        }
    }

        /**
         * Replaces the single snapshot built from the current state and serviceState;
         * createStreetsmartRequestBody copies the field to a local first, so one body reads one
         * snapshot.
         */
        private synchronized void addPositionEntry(long now, boolean isUsed) {
            currentPositionEntry = new PositionLogEntry(  getUsername(), now, state, getServiceState());
        }

    /**
     * Updates the UI only on a change and never opens dialogs.
     */
    private void setIsGettingPositionUpdates(boolean value) {
        if (serviceState.isGettingPositionUpdates != value) {
            _log.writeLog(TAG, "setIsGettingPositionUpdates " + value, Log.DEBUG);
            serviceState.isGettingPositionUpdates = value;
            if(mapActivity != null) {
                mapActivity.updateUiAccordingToSessionState(serviceState, false);
            }
        }
    }

    /**
     * Rejects a fix whose accuracy is at or above accuracyThreshold, or a slow fix whose accuracy
     * is at or above the low-speed limit. With thresholds 50, 2 and 20, speed 1 with accuracy 25
     * is rejected, while speed 10 with accuracy 25 passes.
     */
    private boolean isPositionUpdateAccurate(SKPosition pos) {
        if(pos.getHorizontalAccuracy() >= configuration.accuracyThreshold)
            return false;
        if (pos.getSpeed() <= configuration.lowSpeedThreshold && pos.getHorizontalAccuracy() >= configuration.lowSpeedAccuracyThreshold)
            return false;
        return true;
    }

    /**
     * Returns true only when the map was centered, zooming to 14 with a 1000 ms animation; the
     * positionMe event is sent only for user actions, so automatic centering stays silent.
     */
    public boolean positionMe(boolean isUserAction) {
        _log.writeLog(TAG, "positionMe", Log.DEBUG);
        boolean result = true;

        if(mapView != null && state.currentPosition != null) {
            // This line sets the map camera position to the current position and animates the action so it's smoother
            mapView.centerOnCurrentPosition(MAP_ZOOM_MIN_ACTUAL, true, 1000);
            if(isUserAction) {
                logAppEvent("positionMe");
            }
        }else{
            showToast(mapActivity.getResources().getString(R.string.no_position_available));
            result = false;
        }
        return  result;
    }

    public void setMeterState(MeterState newState) {
        _log.writeLog(TAG, "setMeterState " + newState, Log.DEBUG);
        // A repeated meter state is ignored entirely: no annotation clearing, snapshot or route
        // request.
        if(state.meterState.equals(newState)){
            _log.writeLog(TAG, "setMeterState skipping since already " + newState, Log.DEBUG);
        }else {
            if (mapView != null) {
                mapView.deleteAllAnnotationsAndCustomPOIs();
                mapView.animate();
            }

            // meterState is set before the snapshot is taken so the snapshot, built from state,
            // carries the new meter state.
            state.meterState = newState;
            lastMeterStateChangeTimestamp = System.currentTimeMillis();

            if(state.currentPosition != null){
                addPositionEntry(lastMeterStateChangeTimestamp,true);
            }

            onMeterStateChanged(newState);
        }
    }

    /**
     * FREE asks the route manager with true; any other state asks with false, stops navigation and
     * recenters the map.
     */
    private void onMeterStateChanged(MeterState newState) {
        if(mapActivity != null) {
            mapActivity.onMeterStateChanged(newState);
        }
        if(newState == MeterState.FREE) {  // if we just set the meter to free, also trigger route request
            routeManager.tryCalcSmartRoute(true);
        }else {
            routeManager.tryCalcSmartRoute(false);
            stopNavigation("setMeterState.BUSY");
            positionMe(false);
        }
    }

    public MeterState getState() {
        return state.meterState;
    }

    public SSMServiceState getServiceState()
    {
        return serviceState;
    }

    public enum RouteRequestState {FAILED_ALGO_HTTP_REQ, ALGO_HTTP_RES_RECEIVED, FAILED_ALGO_NO_ROUTE, FAILED_ALGO_ROUTE_START_TOO_FAR, FAILED_ALGO_ROUTE_TOO_SHORT, SK_REQ_START, FAILED_EXCEPTION, SUCCESS, ALGO_START }

    /**
     * The body carries the RequestRoute event and no extra metadata.
     */
    public RouteRequest CreateRouteRequest()
    {
        return new RouteRequest( createStreetsmartRequestBody( EventTypes.RequestRoute, null));
    }

    public UpdateRequest CreateUpdateRequest(String event)
    {
        return new UpdateRequest( createStreetsmartRequestBody( event, null));
    }

    /**
     * Builds {"driver_id", "path"}, where path holds one point from the latest snapshot, or is
     * empty when no snapshot exists yet. If any put or field read throws, the error is logged and
     * the body is returned without "path".
     */
    public JSONObject createStreetsmartRequestBody(String appEvent,JSONObject metadata ) {
        JSONObject body = new JSONObject();
        JSONArray routeJson = new JSONArray();

        try {
            body.put("driver_id",getUsername());

            if(currentPositionEntry!=null) {
                PositionLogEntry ple = currentPositionEntry;
                JSONObject p = new JSONObject();
                // "timestamp" is the send time, while "gps_sample_timestamp" is when the snapshot
                // was taken, so the server can see how old the position is.
                p.put("timestamp", System.currentTimeMillis());
                p.put("gps_sample_timestamp", ple.getTimestamp());
                p.put("lat", ple.getLatitude());
                p.put("lng", ple.getLongitude());
                p.put("foreground", foreground);
                p.put("heading", ple.getHeading());
                p.put("speed", ple.getSpeed());
                p.put("accuracy", ple.getAccuracy());
                p.put("event",appEvent);
                p.put("state",ple.getState().toLowerCase());

                // A caller's metadata object gets these keys added in place.
                if(metadata==null){
                    metadata = new JSONObject();
                }
                metadata.put("iisa",serviceState.isInServiceArea);
                // When no route is active currentRouteTimestamp is null, and JSONObject.put with a
                // null value leaves "in_route_id" out.
                metadata.put("in_route_id", state.currentRouteTimestamp);
                metadata.put("client_version", state.packageInfo.versionName);
                metadata.put("client_device","android");
                p.put("metadata",metadata);



                routeJson.put(p);
            }

            body.put("path",routeJson);

        } catch (Exception ePositions) {
            _log.writeLog(TAG, "createStreetsmartRequestBody error: " + ePositions.getMessage(), Log.WARN);
        }
        return body;
    }

    /**
     * Entering the service area resets emptyRouteReqestsCount to 0; leaving it keeps the count.
     */
    private void setIsInServiceArea(boolean val) {
        _log.writeLog(TAG, " setIsInServiceArea " + val + " | currValue " + serviceState.isInServiceArea, Log.DEBUG);
        if(val != serviceState.isInServiceArea) {
            _log.writeLog(TAG, "setIsInServiceArea " + val, Log.DEBUG);
            serviceState.isInServiceArea = val;

            if(serviceState.isInServiceArea) {
                emptyRouteReqestsCount = 0;
            }

            if(mapActivity != null) {
                mapActivity.updateUiAccordingToSessionState(serviceState, false);
            }
        }
    }

    /**
     * Starts navigation as soon as a route is ready.
     */
    public void onRouteReady() {
        startNavigation();
    }

    void startNavigationTick() {
    }

    /**
     * Sets isNavigating first so rerouting and stopNavigation see the active route, then zooms to
     * 18, switches to 3D and starts SDK navigation; it uses mapView directly, so setMapView must
     * have run.
     */
    private void startNavigation() {
        state.isNavigating = true;
        String sCurr = String.valueOf(state.currentRouteTimestamp);
        logAppEvent("nav.start","route",sCurr);

        SKNavigationSettings navigationSettings = newNavSettings();

        mapView.animateToZoomLevel(MAP_ZOOM_MAX_ACTUAL);
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);

        SKNavigationManager.getInstance().startNavigation(navigationSettings);

        if(mapActivity != null) {
            mapActivity.updateUiAccordingToSessionState(serviceState, false);
        }
    }

    /**
     * Uses simulation only when the local flag is set; otherwise real car navigation in the
     * configured distance unit.
     */
    private SKNavigationSettings newNavSettings() {
        // simulation is for development only
        boolean simulate=false;


        SKNavigationSettings navigationSettings = new SKNavigationSettings();
        if(simulate){
            navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.SIMULATION);
        }else {
            navigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
        }
        navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.CAR);
        navigationSettings.setDistanceUnit(configuration.distanceUnit);
        // Positioner drawn at vertical alignment 0.0.
        navigationSettings.setPositionerVerticalAlignment(0.0f);
        return navigationSettings;
    }

    /**
     * Captures the route and navigating flag before clearing them so the final nav.stop event
     * reports the route that ended. SDK navigation is stopped and 2D restored only if navigation
     * was active, while routes are cleared, following restored and the UI updated on every call.
     */
    public void stopNavigation(String hint) {
        _log.writeLog(TAG, "stopNavigation", Log.DEBUG);
        startNavigationHandler.removeCallbacks(startNavigationRunnable);

        Long routeWas = state.currentRouteTimestamp;
        boolean wasNavigating = state.isNavigating;

        state.isNavigating = false;
        // -1 marks that there is no remaining distance until onUpdateNavigationState sets one.
        state.currentRouteDistanceToEnd = -1;
        state.requestedRouteResponse = null;
        state.requestedRouteTimestamp = null;
        state.currentRouteResponse = null;
        state.currentRouteTimestamp = null;
        routeManager.onStopNavigation();
        turnByTurnUIManager.stop();
        if(wasNavigating) {
            SKNavigationManager.getInstance().stopNavigation();
            NavigationAdvicePlayer.getInstance().stop();

            mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        }

        SKRouteManager.getInstance().clearRouteAlternatives();
        SKRouteManager.getInstance().clearCurrentRoute();

        if(mapView != null) {
            mapView.getMapSettings().setFollowPositions(true);
        }

        if(mapActivity != null) {
            mapActivity.updateUiAccordingToSessionState(serviceState, false);
        }
        if(wasNavigating) {
            logAppEvent("nav.stop","route", String.valueOf(routeWas),"hint", hint);
        }

    }

    /**
     * True if any advice file name equals any blacklisted name exactly; order and case must match.
     */
    private boolean containsBlackListedAdvices(String[] advices){
        for(String advice : advices){
            for(String blackListedAdvice: blackListedAdvices){
                if(advice.equals(blackListedAdvice)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Names of arrival announcements; advice containing any of them is not played.
     */
    private String[] blackListedAdvices = new String[] { "you_will_reach_your_destination", "you_have_reached_your_destination", "your_destination"};


    /**
     * A null array or one with an arrival phrase is dropped whole; otherwise the audio preference
     * is checked on each advice before playing.
     */
    @Override
    public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {
        if((audioFiles == null) || containsBlackListedAdvices(audioFiles)) {
            _log.writeLog(TAG, "onSignalNewAdviceWithAudioFiles skipping destination message", Log.DEBUG);
            return;
        }
        _log.writeLog(TAG, "onSignalNewAdviceWithAudioFiles", Log.DEBUG);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StreetsmartApplication.getAppContext());
        boolean isAudioOn =  prefs.getBoolean(K_AUDIO_ON, D_AUDIO_ON);

        if (isAudioOn) {
            NavigationAdvicePlayer.getInstance().playAdvice(audioFiles, 1);
        }
    }

    @Override
    public void onSignalNewAdviceWithInstruction(String instruction) {
        _log.writeLog(TAG, "onSignalNewAdviceWithInstruction " + instruction, Log.DEBUG);
    }

    @Override
    public void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {
    }

    @Override
    public void onSpeedExceededWithInstruction(String instruction, boolean specialSoundFile) {
    }

    @Override
    public void onViaPointReached(int viaPointIndex) {
        _log.writeLog(TAG, "onViaPointReached", Log.DEBUG);
    }

    @Override
    public void onTunnelEvent(boolean isEnteringTunnel) {

    }

    @Override
    public void onUpdateNavigationState(SKNavigationState skNavigationState) {
        // Math.round of the double distance gives a whole number.
        state.currentRouteDistanceToEnd = Math.round(skNavigationState.getDistanceToDestination());
        _log.writeLog(TAG, "onUpdateNavigationState currentRouteDistanceToEnd: " + state.currentRouteDistanceToEnd, Log.DEBUG);
        turnByTurnUIManager.handleNavigationState(skNavigationState);
    }



    /**
     * Arrival is treated like a reroute, so while navigating the driver gets a new route instead
     * of finishing.
     */
    @Override
    public void onDestinationReached() {
        _log.writeLog(TAG, "onDestinationReached", Log.DEBUG);
        handleRerouting("onDestinationReached");
    }



    @Override
    public void onVisualAdviceChanged(boolean isVisible, boolean isDisplayed, SKNavigationState skNavigationState) {
        _log.writeLog(TAG, "onVisualAdviceChanged " + isVisible + "," + isDisplayed, Log.DEBUG);
    }

    @Override
    public void onReRoutingStarted() {
        _log.writeLog(TAG, "onReRoutingStarted", Log.DEBUG);
        handleRerouting("onReRoutingStarted");
    }

    @Override
    public void onFreeDriveUpdated(String countryCode, String streetName, final String secondaryStreetName, SKNavigationState.SKStreetType streetType, double latitude, double longitude) {

    }

    /**
     * Always clears SDK routes and stops audio; a new route is requested only when none is being
     * calculated and navigation is active, and otherwise the clear is all that happens.
     * isNavigating stays true meanwhile, so stopNavigation still stops the SDK later.
     */
    private void handleRerouting(String hint){
        _log.writeLog(TAG, "handleRerouting hint:" + hint, Log.DEBUG);
        SKRouteManager.getInstance().clearRouteAlternatives();
        SKRouteManager.getInstance().clearCurrentRoute();
        NavigationAdvicePlayer.getInstance().stop();
        if(routeManager.getIsCalculatingRoute()){
            _log.writeLog(TAG, "skipping reroute call, already calculating", Log.INFO);
        }else if(state.isNavigating){
            logAppEvent("nav.reroute", "route", String.valueOf(state.currentRouteTimestamp), "hint",hint);
            showToast("Recalculating route");
            routeManager.tryCalcSmartRoute(true);

            if(mapActivity != null) {
                // Restarts the pickup countdown in the activity for the new route.
                mapActivity.initPicupCountDown();

            }
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Cancels the previous toast so rapid messages replace each other instead of queueing; without
     * an activity nothing is shown.
     */
    public void showToast(String message) {

        if (mapActivity != null) {
            if (mToast != null)
                mToast.cancel();
            mToast = Toast.makeText(mapActivity, message, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    Toast mToast;
    /**
     * Params are read as key-value pairs, with null values stored as "null". With
     * ("route","7","hint","pause") the loop runs for i=0 and i=2; an odd last param is ignored.
     * The pairs go only into the local log line, because the update request is built from the
     * event name alone.
     */
    public void logAppEvent(String event, String... params) {
        try {

        JSONObject  metadata = new JSONObject();
        for(int i =0;i<=params.length-2;i=i+2){
            metadata.put(params[i],(params[i+1]!=null)? params[i+1] : "null");
        }
        _log.writeLog(TAG, "logAppEvent "+ event+" "+metadata.toString(), Log.INFO);

            // The flag is changed before the request is built, so the body already carries the new
            // foreground value.
            if(event.equals("map.pause")) foreground = false;
            if(event.equals("map.resume")) foreground = true;
            try {
                // The events for the map closing, map pause and app end pass an extra true
                // argument to update; all other events use the two-argument form.
                if (event.equals("map.onDestroy") || event.equals("map.pause") || event.equals("app.terminate")) {
                    _ssmClientFactory.CreateSmartRouteClient().update(CreateUpdateRequest(event), new Action<UpdateResponse>() {
                        @Override
                        public void onCompleted(UpdateResponse result) {
                            logAppEventCompleted(result);
                        }
                    }, true);
                } else {
                    _ssmClientFactory.CreateSmartRouteClient().update(CreateUpdateRequest(event), new Action<UpdateResponse>() {
                        @Override
                        public void onCompleted(UpdateResponse result) {
                            logAppEventCompleted(result);
                        }
                    });
                }
            }catch (SSMClientException e){
                _log.writeLog(TAG, "logAppEvent error "+e, Log.WARN);
            }

    }catch(Exception e1){
            _log.writeLog(TAG, "logAppEvent error "+e1, Log.WARN);
        }
    }

    /**
     * Only logs the response JSON; a null response is ignored and any exception is swallowed.
     */
    private void logAppEventCompleted(UpdateResponse response) {
        try {
            String body = null;

            if(response!=null) {
                body = response.toJSONObject().toString();
                if (body != null) {
                    _log.writeLog(TAG, "logAppEventCompleted httpPost response body:" + body, Log.DEBUG);
                }
            }


        }catch (Exception e){
        }
    }

    public String getLastError() { return appPrefs.getString(PREF_LAST_ERRROR, null); }
    public long getLastErrorTimestamp() { return appPrefs.getLong(PREF_LAST_ERRROR_TIMESTAMP, 0); }
    public String getAppCrashedPosition() { return appPrefs.getString(PREF_APP_CRASHED_POSITION, null); }
    /**
     * Commits the crash flag, timestamp and error text together. Clearing the flag also clears the
     * stored position, while setting it saves the current position text if known and sends
     * app.crash with the log name, so timestamp 42 and user "d1" give "42_d1.log".
     */
    public void setAppCrashed( boolean value, long errTimestamp, String errorData) {
        try {
            appPrefs
                    .edit()
                    .putBoolean(PREF_APP_CRASHED, value)
                    .putLong(PREF_LAST_ERRROR_TIMESTAMP, errTimestamp)
                    .putString(PREF_LAST_ERRROR, errorData)
                    .commit();

            if (value == false) {
                appPrefs.edit().putString(PREF_APP_CRASHED_POSITION, null).commit();
            } else {
                if(state.currentPosition != null) {
                    appPrefs.edit().putString(PREF_APP_CRASHED_POSITION, state.currentPosition.toString()).commit();
                }
            }

            // report the crash together with the log file name
            if(value == true) {
                logAppEvent( "app.crash", "logfile", errTimestamp + "_"+ getUsername()+ ".log" );
            }


    }catch (Exception e){
    }

}

    public  boolean getAppCrashed() { return appPrefs.getBoolean(PREF_APP_CRASHED, false); }

    /**
     * Sends asynchronously, and OkHttp runs the callback on a background thread, not the UI
     * thread. If building the request throws, the error is logged and handed to the callback's
     * onFailure.
     */
    private void httpGet(String url, Callback callback) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            httpClient.newCall(request).enqueue(callback);
        }catch(Exception e){
            _log.writeLog(TAG, " httpGet  error " + e.getMessage(), Log.WARN);
            // No request object exists when building fails, so null is passed as the request.
            callback.onFailure(null, new IOException(e));
        }
    }

    /**
     * Posts the body as UTF-8 JSON with the API token in the X-Api-Key header, asynchronously like
     * httpGet. Build failures are logged and handed to the callback's onFailure.
     */
    private void httpPost(String url, JSONObject body, Callback callback) {
        try {
            RequestBody rbody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .header("X-Api-Key", configuration.streetsmartApiToken)
                    .post(rbody)
                    .build();

            httpClient.newCall(request).enqueue(callback);
        }catch(Exception e){
            _log.writeLog(TAG, " httpPost  error " + e.getMessage(), Log.WARN);
            callback.onFailure(null, new IOException(e));
        }
    }


    /**
     * ensureConfigAppliedtoDisplay appends the style folder name directly to this path, so the
     * stored path needs its trailing separator.
     */
    public void setMapResourcesPath( String mapResourcesDirPath ) {
        _log.writeLog(TAG, "setMapResourcesPath " + mapResourcesDirPath, Log.DEBUG);
        appPrefs.edit().putString( MAP_RESOURCES_PATH, mapResourcesDirPath ).commit();
    }

    public String getMapResourcesPath() { return appPrefs.getString( MAP_RESOURCES_PATH, "" ); }

    public String getLoginUsername() {
        return appPrefs.getString(PREF_USERNAME, null);
    }

    public String getLoginToken() {
        return appPrefs.getString(PREF_TOKEN, null);
    }

    public void setLastLoginTimestamp( long value ) {
        _log.writeLog(TAG, "setLastLoginTimestamp " + value, Log.DEBUG);
        appPrefs.edit().putLong( PREF_LAST_LOGIN_TIMESTAMP, value ).commit();
    }

    public long getLastLoginTimestamp() { return appPrefs.getLong( PREF_LAST_LOGIN_TIMESTAMP, 0 ); }


    public void setDeviceId( String value ) {
        _log.writeLog(TAG, "setDeviceId " + value, Log.DEBUG);
        appPrefs.edit().putString( PREF_DEVICE_ID, value ).commit();
    }

    public String getDeviceId() { return appPrefs.getString( PREF_DEVICE_ID, "" ); }

    /**
     * The callback runs on an OkHttp background thread; a promoted version code above the
     * installed one shows the update dialog, for example 41 installed and 42 promoted, while 0 or
     * below means no prompt.
     */
    public void checkForAppUpdate(final Activity context) {
        _log.writeLog(TAG, "checkForAppUpdate", Log.DEBUG);
        getServiceInfo(new Action<GetServiceInfoResult>() {
            @Override
            public void onCompleted(GetServiceInfoResult serviceInfoResult) {
                _log.writeLog(TAG, "checkForAppUpdate success:" + serviceInfoResult.success, Log.DEBUG);
                if(serviceInfoResult.success && serviceInfoResult.promote_app_version_code>0) {
                    //Get Current Version Code
                    PackageManager manager = context.getPackageManager();
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {

                    }

                    if (packageInfo.versionCode < serviceInfoResult.promote_app_version_code) {
                        _log.writeLog(TAG, "checkForAppUpdate required", Log.DEBUG);
                        goToAppStore(context);
                    } else {
                        _log.writeLog(TAG, "checkForAppUpdate not required", Log.DEBUG);
                    }
                }
            }
        });
    }

    /**
     * The callback always gets a result: a network failure or a body that cannot be read or parsed
     * yields a default GetServiceInfoResult instead of an error. It runs on a background thread.
     */
    public void getServiceInfo(final Action<GetServiceInfoResult> callback) {
        _log.writeLog(TAG, "getServiceInfo", Log.DEBUG);

        httpGet(configuration.serverUrl + SERVICE_INFO_PATH, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _log.writeLog(TAG, "getServiceInfo httpGet onFailure error:" + e.getMessage(), Log.WARN);
                callback.onCompleted(new GetServiceInfoResult());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The response body can be read as a string only once, so it is kept in a
                    // local for both logging and parsing.
                    final String body = response.body().string();
                    _log.writeLog(TAG, "getServiceInfo httpGet onResponse body:" + body, Log.WARN);
                    GetServiceInfoResult serviceInfoResult = GetServiceInfoResult.fromJSONString(body);
                    callback.onCompleted(serviceInfoResult);
                }catch (Exception e) {
                    _log.writeLog(TAG, "getServiceInfo httpGet onResponse error:" + e.getMessage(), Log.WARN);
                    callback.onCompleted(new GetServiceInfoResult());
                }

            }
        });

    }

    /**
     * Shows the dialog through runOnUiThread because callers such as checkForAppUpdate run on
     * background threads. It first opens the store app link and falls back to the web store page
     * when no activity handles it.
     */
    public void goToAppStore(final Activity context) {

        _log.writeLog(TAG, "goToAppStore", Log.DEBUG);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("App Update Required");
                alert.setMessage("Click \"Go To Store\" and \"Update\"");
                alert.setPositiveButton("Go To Store", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final String appPackageName = context.getPackageName();
                        try {
                            /***
                             * The native store client
                             */
                            String url = "market://details?id=" + appPackageName;
                            _log.writeLog(TAG, "goToAppStore navigating to " + url, Log.DEBUG);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException anfe) {
                            /***
                             * Fall back to the browser
                             */
                            _log.writeLog(TAG, "goToAppStore error: " + anfe.getMessage(), Log.WARN);
                            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                            _log.writeLog(TAG, "goToAppStore navigating to " + url, Log.DEBUG);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });

                alert.setNegativeButton("Cancel", null);
                alert.show();
            }
        });
    }

    /**
     * The request body carries the LayersRequest event; the response is converted to JSON for the
     * caller. If creating the client or request throws, the error is logged and the callback is
     * not called.
     */
    public void getLayers(final Action<JSONObject> callback){
        try {
            _ssmClientFactory.CreateSmartRouteClient().layers(new LayersRequest(createStreetsmartRequestBody(EventTypes.LayersRequest,null)),new Action<LayersResponse>() {
                @Override
                public void onCompleted(LayersResponse result) {
                    callback.onCompleted(result.toJSONObject());
                }
            });
        }catch(Exception ex){
            _log.writeLog(TAG, ex.getMessage(), Log.ERROR);
        }
    }

    /**
     * Passes the notifications client's result straight through; an exception thrown while
     * starting the call is logged and the callback is not called.
     */
    public void getNotifcations(final Action<NotifResult> callback){
        try {
            _notificationsClient.getUnreadMessages( new Action<NotifResult>() {
                @Override
                public void onCompleted(NotifResult result) {
                    callback.onCompleted(result);
                }
            });
        }catch(Exception ex){
            _log.writeLog(TAG, ex.getMessage(), Log.ERROR);
        }
    }


}
