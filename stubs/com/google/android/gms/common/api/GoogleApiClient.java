/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-basement 8.4.0)
 * GoogleApiClient: only the type the Play Games calls take. Nothing connects here.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
