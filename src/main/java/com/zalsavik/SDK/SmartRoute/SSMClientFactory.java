package com.zalsavik.SDK.SmartRoute;

import android.content.SharedPreferences;

import com.zalsavik.SDK.Auth.AuthClient;
import com.zalsavik.SDK.Auth.IAuthClient;
import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.SSMClientException;

import org.json.JSONObject;

// Factory to serve as the entry point to the Smart Route Web Service
public class SSMClientFactory {

    private JSONObject _jsonConfig = null;
    private SSMClientFactoryConfiguration _config = null;
    private SharedPreferences _appPref = null;
    private ILog _log = null;
    // We control the buffer from factory only
    private static PositionsBuffer _buffer = null;

    public SSMClientFactory(ILog loggingManager,
                            SharedPreferences appPreferences,
                            JSONObject config) {
        _jsonConfig = config;
        _config = new SSMClientFactoryConfiguration(_jsonConfig);
        _log = loggingManager;
        _appPref = appPreferences;
    }

    public JSONObject getConfig(){
        return _jsonConfig;
    }

    public ISSMClient CreateSmartRouteClient() throws SSMClientException {

        // Initialize buffer if needed or make sure queue size is up to date with
        // factory configuration
        if (_buffer == null) {
            // With buffering off, the buffer size is 1.
            if (_config.get_useBufferingOnUpdates())
                _buffer = new PositionsBuffer(_log, _jsonConfig, _config.get_maxUpdateQueueSize() );
            else
                _buffer = new PositionsBuffer(_log, _jsonConfig, 1 );
        } else {
            // Only resizes while buffering is on. If buffering is later turned off, the previous
            // size stays.
            if (_config.get_useBufferingOnUpdates() &&
                    _config.get_maxUpdateQueueSize() != _buffer.getBufferSize() )
                _buffer.setBufferSize(_config.get_maxUpdateQueueSize());
        }

       // Each call returns a new client, but all of them share the one buffer.
       return new SSMClient(_log, _appPref, _jsonConfig, _buffer);
    }

    public IAuthClient CreateAuthManager() throws SSMClientException {
        return new AuthClient(_log, _appPref, _jsonConfig );
    }
}
