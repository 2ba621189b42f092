package com.cyvivik.widget.digisplash;

/**
 *
 * Config pour les parametres internes a la library
 */
public class InternalConfig {

	/**
	 * ENABLE/DISABLE DEBUG MODE TODO desactiver en mode release
	 */
	public static final boolean DEBUG_MODE = false;

}
