package com.cyvivik.feedget.rating.models;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the mail sender's reply. The service judges a sending by its HTTP status
 * alone, so nothing is read from the body.
 */
public class CommentHandler extends DefaultHandler {
}
