// Stand-in for the crash-reporting kit: a plain Kit with no behaviour of its own.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Unlike the real Crashlytics kit, nothing here captures or uploads crashes.
 */
public class Crashlytics extends Kit {
}
