package com.cyvivik.feedget.aklead.io;

import android.util.Log;

import com.cyvivik.feedget.aklead.LeadEngine;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the {@link JSONArray} and {@link JSONObject} data to create as {@link LeadOperationResponse} and its content {@link LeadUser}
 * 
 * 
 */
public abstract class JsonHandler {

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************

	/** String prefix for all kinds of logs */
	public static final String TAG = JsonHandler.class.getSimpleName();

	/** Value to show if {@link LeadEngine#getDebugMode()} function returns true (used for any kind of Logs) */
	protected static final boolean DEBUG_MODE = LeadEngine.getDebugMode();

	/** Tag value to test if the response is success or not */
	protected static String TAG_STATUS = "status";

	/** Tag value to test if the response has any errors */
	protected static String TAG_ERROR = "error_code";

	/** Tag value to have the error message (if any error during the request process) */
	protected static String TAG_MESSAGE_ERROR = "message_error";

	/** Tag value to get the content message containing the {@link LeadUser} uparsed */
	protected static String TAG_CONTENT = "content";

	/** Value when no sorting should be applied during parsing */
	protected static final int NO_SORT = -1;

	// ********************************************************************************************
	// * PUBLIC FUNCTIONS
	// ********************************************************************************************

	/**
	 * Parse the {@link JSONObject} to retrieve the basics informations of operation and the user object
	 * 
	 * @param o
	 *            The JSONObject to transform
	 * @return The {@link LeadOperationResponse}
	 * @throws JSONException
	 *             error when parsing the JSON
	 */
	public LeadOperationResponse parse(final JSONObject o) throws JSONException, JsonHandlerException {
		// Top-level fields are always read from the main object, never from the content. The
		// content may be an array, a single object, or absent.
		LeadOperationResponse leadResponse = new LeadOperationResponse();

		// Getting elements based on the web service response (ALWAYS IN THE MAIN OBJECT, NOT INSIDE THE CONTENT)
		leadResponse.setWsStatus(o.optBoolean(TAG_STATUS));
		// A missing or non-numeric error_code gives -1, so -1 means the server sent no code. A
		// missing status reads as false.
		leadResponse.setErrorCode(o.optInt(TAG_ERROR, -1));
		leadResponse.setErrorMessage(o.optString(TAG_MESSAGE_ERROR));

		// Getting the content, either unique, either multiple objects
		JSONArray contentArray = o.optJSONArray(TAG_CONTENT);
		// The array is tried first because optJSONArray returns null when the value is an object.
		// This lets both shapes be told apart.
		if (contentArray != null) { // content is an array
			if (DEBUG_MODE) {
				Log.d(TAG, "The content is a JSONArray");
			}
			// Whatever the subclass returns is stored as is, null included.
			List<Object> leadObjects = parseDatas(contentArray);
			leadResponse.setContent(leadObjects);

		} else { // content may be an object
			JSONObject contentObject = o.optJSONObject(TAG_CONTENT);
			if (contentObject != null) { // object was found
				if (DEBUG_MODE) {
					Log.d(TAG, "The content is a JSONObject");
				}
				Object leadObject = parseData(contentObject);
				leadResponse.setContent(leadObject);

			} else { // item invalid. Just don't set data content
				if (DEBUG_MODE) {
					Log.d(TAG, "The data is a neither a JSONArray, nor a JSONObject");
				}
			}

		}
		return leadResponse;
	}

	/**
	 * This method must parse an array of {@link Object} sub class based on JSon. This method must be implemented by parsers of JSON
	 * 
	 * @param o
	 *            Contains the JSONArray array to parse
	 * @return A list corresponding to the concrete implementation
	 * @throws JSONException
	 *             when parsing an element
	 * */
	public abstract List<Object> parseDatas(JSONArray o) throws JSONException, JsonHandlerException;

	/**
	 * This method must parse an {@link Object} sub class based on JSon. This method must be implemented by parsers of JSON
	 * 
	 * @param o
	 *            Contains the object to parse
	 * @return An object corresponding to the concrete implementation
	 * @throws JSONException
	 *             when parsing the element
	 * */
	public abstract Object parseData(JSONObject o) throws JSONException, JsonHandlerException;

	// ********************************************************************************************
	// * EXCEPTIONS DEFINITIONS
	// ********************************************************************************************
	public static class JsonHandlerException extends IOException {

		private static final long serialVersionUID = -384549840810346698L;

		public JsonHandlerException(final String message) {
			super(message);
		}

		public JsonHandlerException(final String message, final Throwable cause) {
			// The cause is attached separately so that toString can append it.
			super(message);
			initCause(cause);
		}

		@Override
		public String toString() {
			// For example: "bad content: org.json.JSONException: ..." with a cause, or just the
			// message without one.
			return (getCause() != null) ? getLocalizedMessage() + ": " + getCause() : getLocalizedMessage();
		}
	}
}
