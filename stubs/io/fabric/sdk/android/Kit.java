/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric) Kit, the base of the kits handed to Fabric.with.
 * Not served by a registry here; no kit does anything.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
