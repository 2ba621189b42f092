/*
 * Stand-in for the Facebook SDK 3.x (com.facebook:facebook-android-sdk) Request: only its Callback
 * interface, which the app implements. No request is ever sent from here.
 */
package com.facebook;

public class Request {

    private Request() {
    }

    public interface Callback {
        void onCompleted(Response response);
    }
}
