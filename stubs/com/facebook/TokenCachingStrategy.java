/*
 * Stand-in for the Facebook SDK 3.x (com.facebook:facebook-android-sdk) TokenCachingStrategy: only
 * the type of Session.restoreSession's parameter (the app passes null). No token is cached here.
 */
package com.facebook;

public abstract class TokenCachingStrategy {
}
