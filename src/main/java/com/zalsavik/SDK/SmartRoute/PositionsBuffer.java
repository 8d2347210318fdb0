/*
 * Collects path points from request bodies between sends and writes them back as one path. add
 * appends points and flush decides whether to hand the body out, both under the object's lock.
 * flush never reads the body's own path; it only writes the queued points, so points reach a sent
 * body only through add. The buffer size can change at any time and is checked on the next flush.
 */
package com.zalsavik.SDK.SmartRoute;

import android.util.Log;

import com.zalsavik.SDK.Logging.ILog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the path points of outgoing request bodies so that several positions go to the server in
 * one request. One buffer is shared by every client that the factory builds.
 */
public class PositionsBuffer {

    private static final String TAG = "streetsmart.PositionsBuffer";

    private ILog _log = null;
    private JSONObject _config = null;
    /**
     * Number of queued points at which an unforced flush stops holding back; with 0 or 1 a
     * non-empty queue is never held.
     */
    private int _bufferSize;
    private final List<JSONObject> _points = new ArrayList<JSONObject>();

    public PositionsBuffer(ILog log, JSONObject config, int size) {
        _log = log;
        _config = config;
        _bufferSize = size;
    }

    /** Queues every point of the body's "path". A null body or one without a path adds nothing. */
    public synchronized void add(JSONObject body) {
        JSONArray path = (body == null) ? null : body.optJSONArray("path");
        if (path == null)
            return;
        for (int i = 0; i < path.length(); i++) {
            JSONObject point = path.optJSONObject(i);
            if (point != null)
                _points.add(point);
        }
    }

    /**
     * Returns the body to send, its "path" replaced by every queued point in order, and empties the
     * queue. While not forced and the queue holds fewer than the buffer size, returns null and the
     * positions stay queued; a body with nothing queued has nothing to hold back and is sent.
     * A null body is never sent.
     */
    public synchronized JSONObject flush(JSONObject body, boolean force) {
        if (body == null)
            return null;
        // Example: size 3, two points queued, not forced: 2 < 3, so null comes back and both
        // points stay; after a third add, 3 < 3 fails and all three go out.
        if (!force && !_points.isEmpty() && _points.size() < _bufferSize) {
            _log.writeLog(TAG, "flush holding " + _points.size() + " of " + _bufferSize, Log.DEBUG);
            return null;
        }
        JSONArray path = new JSONArray();
        for (JSONObject point : _points)
            path.put(point);
        // Cleared before the put, so the points leave the queue even when the put fails.
        _points.clear();
        try {
            body.put("path", path);
        } catch (JSONException e) {
            _log.writeLog(TAG, "flush error:" + e.getMessage(), Log.WARN);
        }
        return body;
    }

    public synchronized int getBufferSize() {
        return _bufferSize;
    }

    public synchronized void setBufferSize(int size) {
        _bufferSize = size;
    }
}
