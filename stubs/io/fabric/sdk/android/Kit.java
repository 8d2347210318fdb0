// Stand-in for the crash-reporting framework's kit base class; it holds nothing.
package io.fabric.sdk.android;

/**
 * Fabric's real Kit is generic and declares abstract identifier and version methods; this one
 * declares none.
 */
public abstract class Kit {
}
