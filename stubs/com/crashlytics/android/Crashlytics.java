// Stand-in for the Crashlytics kit (not served by a registry): the kit handed to Fabric.with, which
// logs crashes instead of reporting them.
package com.crashlytics.android;

/**
 * This is an empty class, unlike the real Crashlytics kit.
 */
public class Crashlytics {
}
