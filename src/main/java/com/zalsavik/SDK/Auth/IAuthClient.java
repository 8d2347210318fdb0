package com.zalsavik.SDK.Auth;

import com.zalsavik.driverapp.util.Action;

/**
 * Authentication Client Interface
 */
public interface IAuthClient {

    /**
     * Returns the URL saved from the last login or signup response, or null if none is stored or
     * after logout.
     */
    String getPostLoginUrl();
    /**
     * Sends asynchronous request for signup
     * @param callback
     * @param signupRequest
     */
    void signup(SignupRequest signupRequest, Action<AuthResult> callback);

    /**
     * Sends asynchronous request for login
     * @param callback
     * @param loginRequest
     */
    void login(LoginRequest loginRequest, Action<AuthResult> callback);

    /**
     * Sends asynchronous request to update push token
     * @param callback
     * @param registerDeviceRequset
     */
    void registerPushToken(RegisterDeviceRequset registerDeviceRequset, Action<AuthResult> callback);

    /**
     * Logs out of system
     */
    void logout();

    /**
     * Returns the logged in user's username, or an empty string if none
     * @return
     */
    String getUsername();

    /**
     * Returns whether the logged in user is a test user
     * @return
     */
    boolean getIsTestUser();
}
