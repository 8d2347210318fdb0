/*
 * Starts the app by registering the device and its identifiers with the backend through
 * StreetsmartSession, then makes sure the map library is initialized before opening the next
 * screen. init flags a first run from a zero last-login timestamp before registerDevice overwrites
 * that timestamp. A successful registration goes to postLogin, which applies any client
 * configuration and either starts map initialization or proceeds at once; when map initialization
 * runs, onLibraryInitialized takes over. onLoggedIn opens the onboarding tour on a first run and
 * the map screen otherwise, clearing the task. A failed registration shows a dialog that finishes
 * the activity, and a failed map initialization finishes it directly.
 */
package com.zalsavik.driverapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.util.SKLogging;
import com.zalsavik.SDK.Auth.AuthResult;
import com.zalsavik.SDK.Auth.RegisterDeviceRequset;
import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.application.StreetsmartSession;
import com.zalsavik.driverapp.model.StreetsmartSessionConfiguration;
import com.zalsavik.driverapp.util.Action;

import java.util.UUID;

public class SplashActivity extends Activity implements SKMapsInitializationListener {
		
	private static final String TAG = "SplashActivity";

	// Duration of wait
    private int _splashTime = 3500;
    /**
     * Set by postLogin; onLibraryInitialized moves on only when it is true.
     */
    private boolean isLoggedIn;

	/**
	 * True when no login timestamp was stored at start; makes onLoggedIn choose the tour over the
	 * map.
	 */
	private boolean isFirstRun = false;

	/** Called when the activity is first created. */	
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        init();
    }
    
    private void init() {
    	
    	//Enable logs for debugging purposes
    	SKLogging.enableLogs(true);

    	// If not logged in before, this is the first run for this install
    	if(StreetsmartSession.getInstance().getLastLoginTimestamp() == 0)
    		isFirstRun = true;

		SKLogging.writeLog(TAG, "onCreate", 0);

		// Must come after the first-run check, because registerDevice sets the last-login
		// timestamp to now.
		registerDevice();
    }
   
	/**
	 * Collects package info, the push token and device identifiers into a RegisterDeviceRequset
	 * together with the stored username and login token, and sends it.
	 */
	private void registerDevice() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the lookup fails, the packageInfo already in session state is kept, and
		// client_version below reads from it.
		if(packageInfo != null)
			StreetsmartSession.getInstance().state.packageInfo = packageInfo;
		
		// Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        
        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().
        		getSystemService(Context.TELEPHONY_SERVICE);
        
        String deviceid = getDeviceId(telephonyManager);
        
        // in case login succeeds
        StreetsmartSession.getInstance().state.sessionStartTimestamp = System.currentTimeMillis();
        StreetsmartSession.getInstance().setLastLoginTimestamp(
        		StreetsmartSession.getInstance().state.sessionStartTimestamp);
        
        RegisterDeviceRequset request = new RegisterDeviceRequset();
        request.username = StreetsmartSession.getInstance().getUsername();
        request.pushToken = refreshedToken;
        request.os= "android";
        request.phone = getPhone(telephonyManager);
        request.sim_serial_number = getSimSerialNumber(telephonyManager);
        request.phone_id = getPhoneId();
        request.device_id = deviceid;
        request.token = StreetsmartSession.getInstance().getLoginToken();
        request.client_version = StreetsmartSession.getInstance().state.packageInfo.versionName;
        // The callback may come off the main thread; postLogin is called directly, but the dialog
        // is posted to the UI thread.
        StreetsmartSession.getInstance().registerDevice(request, new Action<AuthResult>() {
			@Override
			public void onCompleted(final AuthResult result) {
				SKLogging.writeLog(TAG, "registerDevice success:" 
						+ result.success + ", map initialized: ", 0);
				
				if(result.success) {
					postLogin(result);
				} else {
					SplashActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorDialog();
						}
					});
				}
			}
		});
	}

	/**
	 * Not cancelable, so the only way out is OK, which finishes the splash screen.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.connectin_error_title).
					setMessage(R.string.connectin_error).
					setCancelable(false).
					setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                				SplashActivity.this.finish();
		           							}
		       						});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns an empty string if the lookup throws, whereas getPhoneId and getSimSerialNumber
	 * return null.
	 */
	private String getPhone(TelephonyManager telephonyManager) {
		String phone = "";
        try {
        	phone = telephonyManager.getLine1Number();
        } catch(Exception ex) {
    		SKLogging.writeLog(TAG, " error getting phone details using TelephonyManager, message: " + 
    			ex, 1);
        }
		return phone;
	}

	private String getPhoneId() {
		String phone_id = null;
        try {
        	phone_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception ex) {
        	SKLogging.writeLog(TAG, "getPhoneId error getting phone details using TelephonyManager, message: " + 
        		ex, 1);
        }
		return phone_id;
	}

	private String getSimSerialNumber(TelephonyManager telephonyManager) {
		String simSerialNumber = null;
		try {
        	simSerialNumber = telephonyManager.getSimSerialNumber();
        } catch(Exception ex) {
        	SKLogging.writeLog(TAG, "getSimSerialNumber error getting phone details using TelephonyManager, message: " + 
        		ex, 1);
        }
		return simSerialNumber;
	}

	/**
	 * A non-empty id stored in the session is reused as is. An empty one is replaced by the
	 * telephony device id, or by a random UUID if that lookup throws, and the new value is saved
	 * back to the session.
	 */
	private String getDeviceId(TelephonyManager telephonyManager) {
		String id = StreetsmartSession.getInstance().getDeviceId();
		if("".equals(id)) {
			try {
			        id = telephonyManager.getDeviceId();
	          
	        } catch(Exception ex) {
	        	SKLogging.writeLog(TAG, "getDeviceId error getting phone details using TelephonyManager, message: " + 
	        		ex, 1);
	        	id = UUID.randomUUID().toString();
	        }
        
			StreetsmartSession.getInstance().setDeviceId(id);
		}
		return id;
	}

	private void postLogin(final AuthResult result) {
		SKLogging.writeLog(TAG, "onLoggedIn success:" 
				+ result.success + ", map initialized: " + SKMaps.getInstance().isSKMapsInitialized(), 0);
		
		// do something with configuration when login is successful
		if(result.client_configuration != null) {
			StreetsmartSession.getInstance().setConfiguration(StreetsmartSessionConfiguration.
					fromJSONObejct(result.client_configuration));
		} 
		
		isLoggedIn = true;
			
		// initialize map before loading first activity
		if(!SKMaps.getInstance().isSKMapsInitialized()){
			// initialize the map; on finish we start the next activity
			SKMaps.getInstance().initializeSKMaps(getApplication(), this);
		}else{
		    onLoggedIn();
		}
	}

	/**
	 * Map library callback: on success it records the resource path and continues only if
	 * registration already succeeded; on failure the activity finishes.
	 */
	@Override
	public void onLibraryInitialized(boolean isSuccessful) {
		SKLogging.writeLog(TAG, "onLibraryInitialized isSuccessful: " + isSuccessful, 0);
		if(isSuccessful){
			StreetsmartSession.getInstance().
				setMapResourcesPath(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath());
			if(isLoggedIn) {
				SKLogging.writeLog(TAG, "onLibraryInitialized initialized and logged in, " +
						"starting map", 0);
				onLoggedIn();
			}
		} else {
			SKLogging.writeLog(TAG, "could not init map, exiting" + isSuccessful, 2);
			finish();
		}
	}
	
	private void onLoggedIn() {
		// Example: a stored timestamp of 0 at start gives isFirstRun true and opens
		// OnBoardTourActivity; any other value opens StreetsmartMapActivity.
		Class<?> classToRun = StreetsmartMapActivity.class;
		if(isFirstRun)
			classToRun = OnBoardTourActivity.class;

	    Intent intent = new Intent(this, classToRun);
	    // NEW_TASK with CLEAR_TASK drops every activity in the current task, so going back from
	    // the next screen does not return here.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
	    		Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	    finish();
		
	}
}
