/*
 * Lets a driver log in with a username and password, log in silently with a stored token, or
 * register a new account, all through the shared StreetsmartSession. onCreate binds both forms and
 * then calls init, which uses the token login when a username and token are stored. Otherwise init
 * shows the signup form on a first install, or the login form after an earlier login. Each request
 * shows the progress bar and gets its AuthResult in a callback that posts UI changes with
 * runOnUiThread. A successful password login or signup records the token and session timestamps in
 * the session state, and the activity finishes on success.
 */
package com.zalsavik.driverapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.skobbler.ngx.util.SKLogging;
import com.zalsavik.SDK.Auth.AuthResult;
import com.zalsavik.SDK.Auth.LoginRequest;
import com.zalsavik.SDK.Auth.SignupRequest;
import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.application.StreetsmartSession;
import com.zalsavik.driverapp.model.StreetsmartSessionConfiguration;
import com.zalsavik.driverapp.util.Action;

/**
 * A screen that offers login via username/password or signup.
 */
public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";

    /**
     * Spinner shown by showProgress while a login or signup request is in flight.
     */
    private View progress_bar;
    private View login_form;
    /**
     * Set to true after a successful signup.
     */
    boolean isLoggedIn = false;

    // UI references.
    private EditText login_username;
    private EditText login_password;
    /**
     * Tapping it calls showLoginOrSignup(false), which switches to the signup form.
     */
    private TextView login_toggle;
    private Button   login_button;
    
    private EditText signup_username;
    private EditText signup_password;
    private EditText signup_phone;
    private TextView signup_eula_link;
    private EditText signup_invite_token;
    /**
     * Tapping it calls showLoginOrSignup(true), which switches back to the login form.
     */
    private TextView signup_toggle;
    private Button   signup_button;
    private View signup_form;
    		



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progress_bar = findViewById(R.id.progress_bar);

        // login form
        login_form = findViewById(R.id.login_form);
        login_toggle = (TextView) findViewById(R.id.login_toggle);
        login_username = (EditText) findViewById(R.id.login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        login_button = (Button) findViewById(R.id.login_button);
        
        login_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginOrSignup(false);
			}
		});
        
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {attemptLogin(); }
        });
        
        // The Go key on the username field submits the login as if the button were pressed;
        // returning true marks the key handled, and any other action falls through to the default
        // handling.
        login_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    login_button.performClick();
                    return true;
                }
                return false;
            }
        });
        
        // signup form
        signup_form = findViewById(R.id.signup_form);
        signup_toggle = (TextView) findViewById(R.id.signup_toggle);
        signup_username = (EditText) findViewById(R.id.signup_username);
        signup_password = (EditText) findViewById(R.id.signup_password);
        signup_phone = (EditText) findViewById(R.id.signup_phone);
        signup_eula_link = (TextView) findViewById(R.id.signup_eula_link);
        
        signup_eula_link.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                Intent browserIntent = 
                		new Intent(Intent.ACTION_VIEW, 
                				Uri.parse("https://docs.example/eula"));
             	LoginActivity.this.startActivity(browserIntent);
             }
        });
        signup_invite_token = (EditText) findViewById(R.id.signup_invite_token);
        signup_button = (Button) findViewById(R.id.signup_button);
        
        signup_toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginOrSignup(true);
			}
		});
        
        signup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	signup();
            }
        });
        
        // Same Go-key shortcut for the signup form, bound to the password field.
        signup_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    signup_button.performClick();
                    return true;
                }
                return false;
            }
        });
        
        // Must run after every view above is found, since init may fill the username field and
        // toggle the forms.
        init();
    }

    /**
     * Builds a SignupRequest from the signup fields plus device identifiers and sends it. On the
     * main thread it then either marks the field named by the server's hint with the error, or
     * stores the new session and closes the screen.
     */
    private void signup() {
    	SKLogging.writeLog(TAG, "signup", 0);
        // Reset errors.
        signup_username.setError(null);
        signup_password.setError(null);
        signup_phone.setError(null);
        signup_invite_token.setError(null);
        
        SignupRequest request = new SignupRequest();
        request.username = signup_username.getText().toString();
        request.password = signup_password.getText().toString();
        request.invite_token = signup_invite_token.getText().toString();
        request.phone = signup_phone.getText().toString();
        
        // Any exception from these lookups, such as a missing phone-state permission, is only
        // logged. Identifiers read before the failure stay set, and later ones are left unset.
        try {
	        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().
	        		getSystemService(Context.TELEPHONY_SERVICE);
	
	        request.device_id = telephonyManager.getDeviceId();
	        request.sim_serial_number = telephonyManager.getSimSerialNumber();
	        request.phone_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception ex) {
        	SKLogging.writeLog(TAG, "signup error getting phone details using TelephonyManager, message: " + 
        			ex, 1);
        }

        
        showProgress(true);
        StreetsmartSession.getInstance().signup(request, new Action<AuthResult>() {
			@Override
			public void onCompleted(final AuthResult result) {
				SKLogging.writeLog(TAG, "signup result success:" + result.success + 
						", message: " + result.message, 0);

                // The callback may arrive off the main thread, so all view work is posted to it.
                LoginActivity.this.runOnUiThread(new Runnable() { public void run() {
        			showProgress(false);
                	
    				if(!result.success) {
    					String message = result.message;
    					// A null or empty message falls back to a generic text.
    					if(message == null || message.isEmpty())
    						message = "Sorry, registration could not be completed";
    					String uiHint = result.uiHint;
    					if(uiHint == null || uiHint.isEmpty())
    						uiHint = "signup_username";
                		// uiHint is looked up as a view id name in this package, so "signup_phone"
                		// resolves to R.id.signup_phone; a name that matches no view sends the
                		// error to the username field instead.
                		int id = getResources().getIdentifier(uiHint, "id", getPackageName());
                		TextView errorView = (TextView)findViewById(id);
                		if(errorView == null)
                			errorView = (TextView)findViewById(R.id.signup_username);
                		errorView.setError(message);
                		errorView.requestFocus();
    				} else {
    					// successful registration logs user in by default
    					StreetsmartSession.getInstance().state.token = result.token;
    					StreetsmartSession.getInstance().state.isTestUser = result.isTest;
    					StreetsmartSession.getInstance().state.sessionStartTimestamp = System.currentTimeMillis();
    					// The last-login timestamp is made equal to the session start, and a
    					// non-zero value there makes init open the login form instead of signup.
    					StreetsmartSession.getInstance().setLastLoginTimestamp(
    							StreetsmartSession.getInstance().state.sessionStartTimestamp);
    					
    					isLoggedIn = true;
    					// Fields are cleared before the activity finishes.
    					signup_username.setText("");
   					 	signup_password.setText("");
			            signup_phone.setText("");
			            signup_invite_token.setText("");
			            LoginActivity.this.onLoggedIn();
    				}
                }});
			}
		});
	}
    
    
    /**
     * showLogin true shows the login form and hides signup. False does the reverse, first
     * pre-filling an empty phone field with the SIM's line number when the device reports one.
     */
    private void showLoginOrSignup(boolean showLogin) {
    	if(showLogin) {
    		signup_form.setVisibility(View.GONE);
    		login_form.setVisibility(View.VISIBLE);
    	} else {
	    	// fill with phone number in case it was returned by phone SIM card
	        try {
	        	// A number the user already typed is never overwritten.
	        	if(TextUtils.isEmpty(signup_phone.getText())) {
			        TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().
			        		getSystemService(Context.TELEPHONY_SERVICE);
			        String phone = telephonyManager.getLine1Number();
			        if(phone != null)
			        	signup_phone.setText(phone);
	        	}
	        } catch(Exception ex) {
	        	SKLogging.writeLog(TAG, "signup error getting phone details using TelephonyManager, message: " + 
	        			ex, 1);
	        }
	        
    		signup_form.setVisibility(View.VISIBLE);
    		login_form.setVisibility(View.GONE);
    	}
	}

	/**
	 * Pre-fills the login username from the session without replacing typed text, then picks the
	 * start path. A stored username and token give a token login; otherwise a last-login timestamp
	 * of 0 opens signup, and any other value opens login.
	 */
	private void init() {
    	if(StreetsmartSession.getInstance().getLoginUsername() != null && 
    		TextUtils.isEmpty(login_username.getText())) {
    		login_username.setText(StreetsmartSession.getInstance().getLoginUsername());
    	}

    	if(StreetsmartSession.getInstance().getLoginUsername() != null && StreetsmartSession.getInstance().getLoginToken() != null ) {
    		attemptLoginWithToken();
    	} else {
    		if(StreetsmartSession.getInstance().getLastLoginTimestamp() == 0) {
    		    showLoginOrSignup(false);
    		} else {
        		showLoginOrSignup(true);
    		}
    	}
    }

    /**
     * If there is a session token, we should get other details required by an auth request
     * and login the user
     */
    public void attemptLoginWithToken() {
    	SKLogging.writeLog(TAG, "attemptLoginWithToken", 0);
    	
    	showProgress(true);
        // Show a progress spinner, and kick off a background task to
        // perform the user login attempt.
    	LoginRequest loginRequest = new LoginRequest();
        loginRequest.username = StreetsmartSession.getInstance().getLoginUsername();
        loginRequest.token = StreetsmartSession.getInstance().getLoginToken();

        // Unlike attemptLogin, no token is copied into session state here; the result goes to
        // completeLogin whether it succeeds or fails.
        StreetsmartSession.getInstance().login(loginRequest, new Action<AuthResult>() {
			@Override
			public void onCompleted(AuthResult result) {
				
				 // Get new FCM registration id
		        FirebaseInstanceId.getInstance().getToken();
				
				completeLogin(result);
			}
		});
    }
    
    /**
     * verify user - error can be displayed on the username/password fields, so no need for toast
     */
    public void attemptLogin() {
    	SKLogging.writeLog(TAG, "attemptLogin", 0);
        // Reset errors.
        login_username.setError(null);
        login_password.setError(null);

        // Store values at the time of the login attempt.
        String username = login_username.getText().toString();
        String password = login_password.getText().toString();


        boolean cancel = false;
        View focusView = null;


        // Check for a valid username
        if (TextUtils.isEmpty(username)) {
            login_username.setError(getString(R.string.error_field_required));
            focusView = login_username;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            login_password.setError(getString(R.string.error_invalid_password));
            focusView = login_password;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
        	showProgress(true);
        	// The callback stores token, test flag and timestamps only on success; completeLogin
        	// then handles both outcomes.
        	LoginRequest loginRequest = new LoginRequest(username, password);
            StreetsmartSession.getInstance().login(loginRequest, new Action<AuthResult>() {
				@Override
				public void onCompleted(AuthResult result) {
					if(result.success) {
						StreetsmartSession.getInstance().state.token = result.token;
						StreetsmartSession.getInstance().state.isTestUser = result.isTest;
						StreetsmartSession.getInstance().state.sessionStartTimestamp = System.currentTimeMillis();
						StreetsmartSession.getInstance().setLastLoginTimestamp(
								StreetsmartSession.getInstance().state.sessionStartTimestamp);
						
						// Get new FCM registration id
				        FirebaseInstanceId.getInstance().getToken();
				    }
					
					completeLogin(result);
				}
			});
        }
    }

	/**
	 * Applies any client configuration from the result, even on failure. On the main thread it
	 * then either finishes the activity, or returns to the login form with the server message on
	 * the username field.
	 */
	private void completeLogin(final AuthResult result) {
		// do something with configuration when login is successful
		if(result.client_configuration != null) {
			StreetsmartSession.getInstance().setConfiguration(
					StreetsmartSessionConfiguration.fromJSONObejct(result.client_configuration));
		} 

		// Run on UI thread
        LoginActivity.this.runOnUiThread(new Runnable() { public void run() {
				if(result.success) {
					LoginActivity.this.onLoggedIn();
				} else {
					showLoginOrSignup(true);
					// The spinner is hidden only on failure; on success the activity finishes with
					// it still shown.
					showProgress(false);
					login_username.setError(result.message);
					login_username.requestFocus();
				}}
			});
	}

	/**
	 * Ends the activity after any successful login or signup.
	 */
	private void onLoggedIn() {
		finish();
	}



    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
    	SKLogging.writeLog(TAG, "showProgress " + show, 0);

        // On API 13 and above the bar fades to full or zero alpha over the system's short
        // animation time, with visibility set at once and applied again when the fade ends; older
        // versions only toggle visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            progress_bar.setVisibility(show ? View.VISIBLE : View.GONE);
            progress_bar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progress_bar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progress_bar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
