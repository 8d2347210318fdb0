/*
 * Serves as the base for the SDK clients. It checks that the logger, preferences and configuration
 * are present, builds a NetworkManager from the logger and configuration, and keeps all of them in
 * protected fields for subclasses such as AuthClient.
 */
package com.zalsavik.SDK;

import android.content.SharedPreferences;

import com.zalsavik.SDK.Logging.ILog;
import com.zalsavik.SDK.Network.INetworkManager;
import com.zalsavik.SDK.Network.NetworkManager;

import org.json.JSONObject;

public class SSMClientBase {

    protected ILog _log = null;
    protected INetworkManager _networkManager = null;
    protected JSONObject _config = null;
    protected SharedPreferences _appPrefs = null;

    public SSMClientBase(ILog log, SharedPreferences appPrefs, JSONObject jsConf) throws SSMClientException {

        // Checked in the order log, jsConf, appPrefs; the first null one is named in the
        // exception, and no field is set.
        if (log == null){
            throw new SSMClientException("clientBase : log cannot be  null");
        }
        if (jsConf == null){
            throw new SSMClientException("clientBase : jsConf cannot be  null");
        }
        if (appPrefs == null){
            throw new SSMClientException("clientBase : appPrefs cannot be  null");
        }

        _log = log;


        // Each client object gets its own network manager, built from the same logger and
        // configuration it was given.
        _networkManager = new NetworkManager(log, jsConf);

        _config = jsConf;
        _appPrefs = appPrefs;

    }

}
