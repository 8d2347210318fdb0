package com.zalsavik.SDK.Logging;

/**
 * Interface to define basic logging capabilities.
 * 
 *
 */
public interface ILog {
	void writeLog(String text);
	void writeLog(String text, int logLevel);
	/**
	 * NetworkManager passes a tag as dest and uses Log.DEBUG and Log.WARN.
	 */
	void writeLog(String dest, String text, int logLevel);
}
