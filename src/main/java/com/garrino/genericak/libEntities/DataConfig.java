/*
 * Holds one product base key string behind a plain getter and setter; it stays null until set.
 */
package com.garrino.genericak.libEntities;

public class DataConfig
{
    private String appProductBaseKey;

    public String getAppProductBaseKey() {
        return appProductBaseKey;
    }

    public void setAppProductBaseKey(String appProductBaseKey) {
        this.appProductBaseKey = appProductBaseKey;
    }
}
