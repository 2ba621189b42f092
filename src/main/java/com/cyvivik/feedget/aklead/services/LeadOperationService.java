/*
 * Runs the three lead operations on the IntentService worker thread, one intent at a time. Each
 * outcome goes out through sendResult as a local ACTION_OPERATION_END broadcast carrying the
 * operation, status, email and response. onHandleIntent dispatches by action. saveUser and
 * getUserState go through call, which prefixes the lead_ws_url resource, runs request and hands
 * the JSON answer to a parser. fillFormWithFacebook uses request directly on the graph URL and
 * fills the form in place. A successful save or state check stores the LeadUser through
 * LeadEngine, and a save also caches field values in preferences.
 */
package com.cyvivik.feedget.aklead.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.BasicContent;
import com.cyvivik.feedget.aklead.io.JsonHandler;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.aklead.io.LeadUserHandler;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.models.LeadListField;
import com.cyvivik.feedget.aklead.utils.LeadPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the lead web service (address: string resource lead_ws_url) off the main thread and
 * sends each result by local broadcast to the {@link com.cyvivik.feedget.aklead.receivers.LeadOperationReceiver}s.
 * <ul>
 * <li>ACTION_SAVE_USER (EXTRA_USER_FORM, optional EXTRA_OLD_EMAIL): POST users with the form values</li>
 * <li>ACTION_GET_USER_STATE (EXTRA_USER_EMAIL): GET users/state?email=</li>
 * <li>ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH (EXTRA_USER_TOKEN, EXTRA_USER_FORM): reads the Facebook
 * profile (lead_facebook_graph_url) and fills the form with it</li>
 * </ul>
 */
public class LeadOperationService extends IntentService {

	/**
	 * Status codes travel as ints in the broadcast; fromInt maps an unknown code, such as -1 for a
	 * missing extra, to WS_ERROR.
	 */
	public enum LeadOperationStatus {
		SUCCES(0), BAD_PARAMETERS(1), WS_ERROR(2), USER_ALREADY_EXIST(3);

		private final int mValue;

		LeadOperationStatus(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		public static LeadOperationStatus fromInt(int value) {
			for (LeadOperationStatus status : values()) {
				if (status.mValue == value) {
					return status;
				}
			}
			return WS_ERROR;
		}
	}

	private static final String TAG = LeadOperationService.class.getSimpleName();
	/**
	 * Copied from LeadEngine when the class is initialised, so a later change there is not seen
	 * here unless this field is reassigned.
	 */
	public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

	public static final String ACTION_SAVE_USER = "com.cyvivik.feedget.aklead.services.ACTION_SAVE_USER";
	public static final String ACTION_GET_USER_STATE = "com.cyvivik.feedget.aklead.services.ACTION_GET_USER_STATE";
	public static final String ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH = "com.cyvivik.feedget.aklead.services.ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH";
	public static final String EXTRA_USER_FORM = "com.cyvivik.feedget.aklead.services.EXTRA_USER_FORM";
	public static final String EXTRA_USER_EMAIL = "com.cyvivik.feedget.aklead.services.EXTRA_USER_EMAIL";
	public static final String EXTRA_USER_TOKEN = "com.cyvivik.feedget.aklead.services.EXTRA_USER_TOKEN";
	public static final String EXTRA_OLD_EMAIL = "com.cyvivik.feedget.aklead.services.EXTRA_OLD_EMAIL";

	/** Broadcast of every result, with the operation, its status, the email and the response */
	public static final String ACTION_OPERATION_END = "com.cyvivik.feedget.aklead.services.ACTION_OPERATION_END";
	public static final String EXTRA_OPERATION = "com.cyvivik.feedget.aklead.services.EXTRA_OPERATION";
	public static final String EXTRA_STATUS = "com.cyvivik.feedget.aklead.services.EXTRA_STATUS";
	public static final String EXTRA_RESPONSE = "com.cyvivik.feedget.aklead.services.EXTRA_RESPONSE";

	/** Read permissions asked at the Facebook login */
	public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday");

	/** Value of the save answer's content when the email is already known */
	private static final String VALUE_ALREADY_EXIST = "alreadyExist";

	private static final String FIELD_EMAIL = "email";
	private static final String JSON_OLD_EMAIL = "old-email";

	public LeadOperationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, like an unknown action, does nothing and sends no broadcast.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_SAVE_USER.equals(action)) {
			saveUser((LeadForm) intent.getParcelableExtra(EXTRA_USER_FORM), intent.getStringExtra(EXTRA_OLD_EMAIL));
		} else if (ACTION_GET_USER_STATE.equals(action)) {
			getUserState(intent.getStringExtra(EXTRA_USER_EMAIL));
		} else if (ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH.equals(action)) {
			fillFormWithFacebook(intent.getStringExtra(EXTRA_USER_TOKEN), (LeadForm) intent.getParcelableExtra(EXTRA_USER_FORM));
		}
	}

	// ********************************************************************************************
	// * OPERATIONS
	// ********************************************************************************************

	protected void saveUser(LeadForm form, String oldEmail) {
		// The email is read from the form's "email" field and trimmed; a missing form, a missing
		// field or a blank value ends with BAD_PARAMETERS and no request is made.
		LeadField emailField = form != null ? form.getField(FIELD_EMAIL) : null;
		String email = emailField != null ? emailField.getFieldUserValue().trim() : null;
		if (TextUtils.isEmpty(email)) {
			sendResult(ACTION_SAVE_USER, LeadOperationStatus.BAD_PARAMETERS, email, null);
			return;
		}

		LeadOperationResponse response = null;
		try {
			// The trimmed email replaces whatever the form put under "email", and "old-email" is
			// added only when a previous address is given; the request then goes to LeadEngine
			// before the POST.
			JSONObject request = form.getUserValues();
			request.put(FIELD_EMAIL, email);
			if (!TextUtils.isEmpty(oldEmail)) {
				request.put(JSON_OLD_EMAIL, oldEmail);
			}
			LeadEngine.getInstance().saveUserFillSupplementaryParams(this, request);
			response = call(this, "POST", "users", request.toString(), new BasicContent.BasicContentHandler());
		} catch (JSONException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "saveUser() request can't be built", e);
			}
		}

		LeadOperationStatus status;
		// No answer gives WS_ERROR. A positive ws status gives SUCCES, stores the user and caches
		// the values. A BasicContent of "alreadyExist", in any letter case, gives
		// USER_ALREADY_EXIST, and anything else gives WS_ERROR. The response is broadcast in each
		// of these cases.
		if (response == null) {
			status = LeadOperationStatus.WS_ERROR;
		} else if (response.getWsStatus()) {
			status = LeadOperationStatus.SUCCES;
			LeadEngine.getInstance().saveLeadUser(this, new LeadUser(email));
			cacheFieldValues(form);
		} else if (response.getContent() instanceof BasicContent && VALUE_ALREADY_EXIST.equalsIgnoreCase(((BasicContent) response.getContent()).getValue())) {
			status = LeadOperationStatus.USER_ALREADY_EXIST;
		} else {
			status = LeadOperationStatus.WS_ERROR;
		}
		sendResult(ACTION_SAVE_USER, status, email, response);
	}

	/** Keeps what the user typed for the next form, passwords excepted */
	protected void cacheFieldValues(LeadForm form) {
		// Only activated fields are cached, and a field is skipped when its identifier is empty or
		// contains "password" in any letter case, for example "confirm-Password".
		for (LeadField field : form.getActivatedFields()) {
			String identifier = field.getIdentifier();
			if (TextUtils.isEmpty(identifier) || identifier.toLowerCase().contains("password")) {
				continue;
			}
			if (field instanceof LeadListField) {
				LeadListField listField = (LeadListField) field;
				// A list choice is cached only when it has an identifier, so the placeholder entry
				// is not saved; both the label and the identifier are stored under the field
				// identifier.
				if (listField.getUserValue() != null && listField.getUserValue().getIdentifier() != null) {
					LeadPreferencesHelper.saveLeadKeyValue(this, identifier, listField.getUserValue().getValue());
					LeadPreferencesHelper.saveLeadKeyItemIdentifier(this, identifier, listField.getUserValue().getIdentifier());
				}
			} else if (field instanceof LeadDateField) {
				// -1 marks an unset date, so an unset date is not cached.
				if (((LeadDateField) field).getUserValue() != -1) {
					LeadPreferencesHelper.saveLeadKeyValue(this, identifier, field.getFieldUserValue());
				}
			} else if (field.getType() == LeadField.LeadFieldType.STRING) {
				LeadPreferencesHelper.saveLeadKeyValue(this, identifier, field.getFieldUserValue());
			}
		}
	}

	protected void getUserState(String email) {
		if (TextUtils.isEmpty(email)) {
			sendResult(ACTION_GET_USER_STATE, LeadOperationStatus.BAD_PARAMETERS, email, null);
			return;
		}
		LeadOperationResponse response = requestUserState(this, email);
		LeadOperationStatus status = LeadOperationStatus.WS_ERROR;
		// Only a positive ws status with LeadUser content counts as SUCCES and stores that user.
		// Otherwise the status stays WS_ERROR. If the content is a LeadUser that needs revoking,
		// the stored user is removed, but only when its email matches this one ignoring case.
		if (response != null && response.getWsStatus() && response.getContent() instanceof LeadUser) {
			status = LeadOperationStatus.SUCCES;
			LeadEngine.getInstance().saveLeadUser(this, (LeadUser) response.getContent());
		} else if (response != null && response.getContent() instanceof LeadUser && ((LeadUser) response.getContent()).needRevoke()) {
			LeadUser stored = LeadEngine.getInstance().loadLeadUser(this);
			if (stored != null && email.equalsIgnoreCase(stored.getEmail())) {
				LeadEngine.getInstance().removeLeadUser(this);
			}
		}
		sendResult(ACTION_GET_USER_STATE, status, email, response);
	}

	/** Asks the server the state of the lead user of that email; null when it can't be reached */
	public static LeadOperationResponse requestUserState(Context ctx, String email) {
		// The email is URI-encoded, so characters such as '+' or '@' survive in the query string.
		return call(ctx, "GET", "users/state?email=" + Uri.encode(email), null, new LeadUserHandler(email));
	}

	protected void fillFormWithFacebook(String token, LeadForm form) {
		if (TextUtils.isEmpty(token) || form == null) {
			sendResult(ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH, LeadOperationStatus.BAD_PARAMETERS, null, null);
			return;
		}
		LeadOperationResponse response = null;
		try {
			// The access token is URI-encoded into the query. An unreachable graph or unreadable
			// JSON leaves response null, which is reported as WS_ERROR. On success the same form
			// object, now filled, is sent back as the response content.
			String graph = request("GET", getString(R.string.lead_facebook_graph_url) + "?access_token=" + Uri.encode(token), null);
			if (graph != null) {
				form.fillWithFacebookGraph(new JSONObject(graph));
				response = new LeadOperationResponse();
				response.setWsStatus(true);
				response.setContent(form);
			}
		} catch (JSONException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "fillFormWithFacebook() profile unreadable", e);
			}
		}
		sendResult(ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH, response != null ? LeadOperationStatus.SUCCES : LeadOperationStatus.WS_ERROR, null, response);
	}

	protected void sendResult(String operation, LeadOperationStatus status, String email, LeadOperationResponse response) {
		// The status goes as its int code, and the receiver reads the response back with
		// getSerializableExtra. LocalBroadcastManager keeps the broadcast inside the app.
		Intent result = new Intent(ACTION_OPERATION_END);
		result.putExtra(EXTRA_OPERATION, operation);
		result.putExtra(EXTRA_STATUS, status.value());
		result.putExtra(EXTRA_USER_EMAIL, email);
		result.putExtra(EXTRA_RESPONSE, response);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
	}

	// ********************************************************************************************
	// * HTTP
	// ********************************************************************************************

	/** Calls the lead web service and parses its answer; null when it can't be reached or read */
	private static LeadOperationResponse call(Context ctx, String method, String path, String body, JsonHandler handler) {
		// path is appended directly to the lead_ws_url string; no separator is added.
		String answer = request(method, ctx.getString(R.string.lead_ws_url) + path, body);
		LeadOperationResponse response = null;
		if (answer != null) {
			try {
				// A body that is not JSON, or that the handler rejects, gives null, the same as no
				// answer at all.
				response = handler.parse(new JSONObject(answer));
			} catch (JSONException | IOException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "call() answer unreadable " + answer, e);
				}
			}
		}
		return response;
	}

	/** The body of the answer, whatever its HTTP status; null when there is none */
	private static String request(String method, String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 15000 ms, so an unresponsive server can hold the worker thread about
			// 15 s for the connect and again for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Codes of 400 and above read the error stream, so an error body still reaches the
			// parser; a null error stream returns null.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return null;
			}
			// Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
			// across two 4096-byte reads is not broken.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "request() " + method + " " + url + " failed", e);
			}
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
