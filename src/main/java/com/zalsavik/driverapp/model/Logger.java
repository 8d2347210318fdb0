package com.zalsavik.driverapp.model;

import android.util.Log;

import com.skobbler.ngx.util.SKLogging;
import com.zalsavik.SDK.Logging.ILog;

/**
 * Used to set the logging method for the Streetsmart API
 */
public class Logger implements ILog {
    private final static String TAG = "StreetsmartSession";
    /**
     * Writes the log message
     *
     * @param TAG       : the tag for the log message
     * @param message   : the log message
     * @param logType : the type of the log
     */
    @Override
    public void writeLog(String TAG, String message, int logType) {
        SKLogging.writeLog(TAG, message, logType);
    }

    @Override
    public void writeLog(String message, int logType) {
        writeLog(TAG, message, logType);
    }

    @Override
    public void writeLog(String s) {
        writeLog(s, Log.DEBUG);
    }
}
