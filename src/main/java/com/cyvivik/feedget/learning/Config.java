package com.cyvivik.feedget.learning;

/**
 * Base of the application configuration files: subclasses add their own public static final
 * flags.
 */
public class Config {
}
