/*
 * Stand-in for the Facebook SDK 3.x (com.facebook:facebook-android-sdk) Response, the type handed to
 * Request.Callback. No request is sent here, so none is ever made.
 */
package com.facebook;

public class Response {

    private Response() {
    }
}
