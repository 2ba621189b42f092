/*
 * Stand-in for the Smart AdServer SDK (com.smartadserver.android:smart-display-sdk) SASAdElement, the
 * loaded ad handed to AdResponseHandler.adLoadingCompleted. No ad is ever loaded here.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {

    private SASAdElement() {
    }
}
