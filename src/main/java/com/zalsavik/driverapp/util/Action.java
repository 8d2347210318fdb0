/*
 * One method, generic in the result type, so each caller fixes the type of what it receives.
 */
package com.zalsavik.driverapp.util;

/**
 * Callback through which every asynchronous call hands back its result.
 */
public interface Action<T> {
    void onCompleted(T result);
}
