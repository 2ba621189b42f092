package com.garrino.genericak;

import com.cyvivik.feedget.learning.Config;

/**
 * This class is used as a configuration file, it must be edited with the configuration of the AK features desires.
 */
public class GenericAKConfig extends Config {

	public static final String TAG_INTEGRATION_ERROR = "com.cyvivik.aklearning.template.TAG_INTEGRATION_ERROR";

    /*---------------------------------------------------------*/
	/*-------------------------------------------------------*\
     * DEBUGGING
    \*-------------------------------------------------------*/
/*---------------------------------------------------------*/

	/**
	 * Integration debug mode
	 */
 	public static final boolean DEBUG_INTEGRATION = true;

    /**
     * These flags are compile-time constants, so changing one means recompiling every class that
     * reads it.
     */
    public static final boolean INTERNAL_NEED_CONTENT_ACCESS_AND_APP_PRODUCT = true;


    /*---------------------------------------------------*\
     * PING FACEBOOK
    \*---------------------------------------------------*/
    public static final boolean PING_FACEBOOK_ENABLE = true;


    /*---------------------------------------------------*\
     * PUSH
    \*---------------------------------------------------*/
    public static final boolean PUSH_ENABLE = true;


    /**
     * Same as above: readers inline the value at compile time.
     */
    public static final boolean GA_ENABLE = true;


}
