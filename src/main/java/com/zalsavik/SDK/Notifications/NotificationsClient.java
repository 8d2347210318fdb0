/*
 * Fetches notifications and marks them read through the inherited network manager, turning each
 * HTTP reply into a NotifResult passed to the caller's Action. Each call takes its path from
 * NotificationsConfiguration, sends a GET or POST, and parses the reply body as a JSON array.
 * Connection failures and parse failures both end in a NotifResult with success false and a
 * user-facing message. The unread list also has its first-of-day flags set before it is delivered.
 * The callback runs on OkHttp's thread after an enqueued call, or on the caller's thread when
 * NetworkManager cannot build the request.
 */
package com.zalsavik.SDK.Notifications;

import android.content.SharedPreferences;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.SSMClientBase;
import com.zalsavik.SDK.SSMClientException;
import com.zalsavik.driverapp.model.StreetsmartNotifcation;
import com.zalsavik.driverapp.util.Action;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Basic implementation of a {@link INotificationsClient}, utilizing a network manager instance to send the
 * various requests to the notifications service.
 * 
 * 
 */
public class NotificationsClient extends SSMClientBase implements INotificationsClient {

    /** Internal log tag. */
    private static final String TAG = "streetsmart.NotificationsClient";

    /** Holds the {@link NotificationsConfiguration} instance to use. */
    protected NotificationsConfiguration _notifConfig = null;

    /**
     * Initializes a new instance of the {@link NotificationsClient} class.
     * 
     * @param log {@link ILog} used for logging
     * @param appPrefs {@link SharedPreferences} instance to use
     * @param jsConf {@link JSONObject} that represents the configuration options
     */
    public NotificationsClient(ILog log, SharedPreferences appPrefs, JSONObject jsConf)
            throws SSMClientException {
        // _log and _networkManager are not assigned in this class; every call below uses them as
        // set up by the base class built here.
        super(log, appPrefs, jsConf);

        // The paths are fixed constants, so this configuration takes nothing from jsConf.
        _notifConfig = new NotificationsConfiguration();
    }

    @Override
    public void getAllMessages(final Action<NotifResult> callback) {
        // The anonymous Callback turns either outcome of the GET into an onCompleted call on the
        // caller's Action.
        _networkManager.httpGet(_notifConfig.get_notifPath(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Reached on transport errors and also when NetworkManager fails to build the
                // request, so both give the same connectivity message.
                _log.writeLog(TAG, "Notifcations httpGet onFailure error:" + e.getMessage(), Log.WARN);
                callback.onCompleted(new NotifResult(false, "Please verify you are connected to the internet"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {

                    // The whole body is read once as text; the HTTP status is not checked, so only
                    // the body's shape decides success.
                    String body = response.body().string();
                    if (body != null) {
                        _log.writeLog(TAG, "notifcations httpGet response body:" + body, Log.DEBUG);
                    }
                    // A body that is a JSON object, empty or not JSON throws here and falls to the
                    // catch, giving success false.
                    JSONArray res = new JSONArray(body);
                    NotifResult notifres = new NotifResult(res);
                    // The JSONArray constructor leaves success false, so it is set only once
                    // parsing has finished.
                    notifres.success = true;
                    callback.onCompleted(notifres);
                } catch (Exception ex) {
                    _log.writeLog(TAG, "notifcations httpGet onResponse error:" + ex.getMessage(), Log.WARN);
                    // Also catches exceptions from building the result, reporting them with a
                    // generic failure message.
                    callback.onCompleted(new NotifResult(false, "Oops! Something went wrong"));
                }
            }
        });
    }

    @Override
    public void getUnreadMessages(final Action<NotifResult> callback) {
        // Same flow as getAllMessages against the unread path, plus first-of-day marking.
        _networkManager.httpGet(_notifConfig.get_notifUnreadPath(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _log.writeLog(TAG, "Notifcations httpGet onFailure error:" + e.getMessage(), Log.WARN);
                callback.onCompleted(new NotifResult(false, "Please verify you are connected to the internet"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {

                    String body = response.body().string();
                    if (body != null) {
                        _log.writeLog(TAG, "notifcations httpGet response body:" + body, Log.DEBUG);
                    }
                    JSONArray res = new JSONArray(body);
                    NotifResult notifres = new NotifResult(res);
                    // Runs before success is set; a timestamp that fails to parse throws into the
                    // catch and the whole list is reported as failed.
                    setFirstOfDay(notifres);
                    notifres.success = true;
                    callback.onCompleted(notifres);
                } catch (Exception ex) {
                    _log.writeLog(TAG, "notifcations httpGet onResponse error:" + ex.getMessage(), Log.WARN);
                    callback.onCompleted(new NotifResult(false, "Oops! Something went wrong"));
                }
            }
        });
    }

    /** Marks the first notification of each calendar day. */
    private void setFirstOfDay(NotifResult notifres) {

        // Day strings already seen; list order decides which entry counts as the first of its day.
        Set<String> dates = new HashSet<String>();
        for (StreetsmartNotifcation notif : notifres.notifcations) {

            // DateTime.parse keeps the offset written in the timestamp, and fullDate prints only
            // the calendar day in the default locale, so two times on the same day give equal
            // strings.
            String time = DateTime.parse(notif.timestamp).toString(DateTimeFormat.fullDate());

            // Example: entries on day A, day A, then day B get true, unchanged, true; the flag is
            // only ever set here, never cleared.
            if (!dates.contains(time)) {
                notif.isDayFirst = true;
                dates.add(time);
            }
        }

    }

    @Override
    public void setReadMessage(NotifRequest request, Action<NotifResult> callback) {
        // The request's JSON object is sent unchanged as the POST body.
        postRead(request.toJSONObject(), callback);
    }

    /** A body that names no notification marks them all read. */
    @Override
    public void setAllAsReadMessages(Action<NotifResult> callback) {
        postRead(new JSONObject(), callback);
    }

    /** The server answers a read call with the notifications that are still unread. */
    private void postRead(JSONObject body, final Action<NotifResult> callback) {
        // The reply is parsed like the GET replies but without first-of-day marking.
        _networkManager.httpPost(_notifConfig.get_notifReadPath(), body, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                _log.writeLog(TAG, "Notifcations read httpPost onFailure error:" + e.getMessage(), Log.WARN);
                callback.onCompleted(new NotifResult(false, "Please verify you are connected to the internet"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String body = response.body().string();
                    _log.writeLog(TAG, "notifcations read httpPost response body:" + body, Log.DEBUG);
                    NotifResult notifres = new NotifResult(new JSONArray(body));
                    // Set only after the array parsed, matching the GET handlers.
                    notifres.success = true;
                    callback.onCompleted(notifres);
                } catch (Exception ex) {
                    _log.writeLog(TAG, "notifcations read httpPost onResponse error:" + ex.getMessage(), Log.WARN);
                    callback.onCompleted(new NotifResult(false, "Oops! Something went wrong"));
                }
            }
        });
    }
}
