// Stand-in for the lead web service (the sign-up server of the lead form), which can't be had:
// it answers, on this machine, the two operations LeadOperationService sends, in the answer
// format io/JsonHandler reads ({"status", "error_code", "message_error", "content"}):
//   POST <base>users               save a lead user (JSON body of the form values): stored, or
//                                  "alreadyExist" for a known e-mail (an "old-email" sent with it
//                                  is replaced), "missing"/"invalid" fields otherwise
//   GET  <base>users/state?email=  the user's state: {"activated": 0|1, "code": []}, or
//                                  {"unknown": ["user"]} for an unknown e-mail
// and one admin call of its own, standing for the confirmation e-mail the real server sends:
//   POST <base>admin/activate?email=   marks the user activated
// Users live in memory while it runs. Start: see README, "Stand-ins".
package leadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadServerStandIn implements HttpHandler {

	public static final int DEFAULT_PORT = 18089;
	public static final String BASE_PATH = "/lead/";

	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");
	private static final String[] MANDATORY = { "email", "password" };

	private final HttpServer mServer;
	/** e-mail (lower case) → the stored lead, with its "activated" flag */
	private final Map<String, JSONObject> mUsers = new ConcurrentHashMap<String, JSONObject>();

	private LeadServerStandIn(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(BASE_PATH, this);
		mServer.start();
	}

	public static LeadServerStandIn start(int port) throws IOException {
		return new LeadServerStandIn(port);
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Lead server stand-in on http://127.0.0.1:" + port + BASE_PATH);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
		String method = exchange.getRequestMethod();
		String email = queryParameter(exchange.getRequestURI().getRawQuery(), "email");
		JSONObject answer;
		int code = 200;
		try {
			if ("POST".equals(method) && "users".equals(path)) {
				answer = saveUser(new JSONObject(readBody(exchange.getRequestBody())));
			} else if ("GET".equals(method) && "users/state".equals(path)) {
				answer = userState(email);
			} else if ("POST".equals(method) && "admin/activate".equals(path)) {
				answer = activate(email);
			} else {
				code = 404;
				answer = error(404, "no such operation", null);
			}
		} catch (JSONException e) {
			code = 400;
			answer = new JSONObject();
			put(answer, "status", false);
			put(answer, "error_code", 400);
			put(answer, "message_error", "body is not JSON");
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject saveUser(JSONObject user) throws JSONException {
		JSONArray missing = new JSONArray();
		for (String field : MANDATORY) {
			if (user.optString(field).trim().isEmpty()) {
				missing.put(field);
			}
		}
		if (missing.length() > 0) {
			return error(2, "missing fields", new JSONObject().put("missing", missing));
		}
		String email = user.getString("email").trim().toLowerCase();
		if (!EMAIL.matcher(email).matches()) {
			return error(3, "invalid fields", new JSONObject().put("invalid", new JSONArray().put("email")));
		}
		if (mUsers.containsKey(email)) {
			return error(1, "user already exists", new JSONObject().put("value", "alreadyExist"));
		}
		String oldEmail = user.optString("old-email").trim().toLowerCase();
		if (!oldEmail.isEmpty()) {
			mUsers.remove(oldEmail);
		}
		user.remove("old-email");
		user.put("activated", 0);
		mUsers.put(email, user);
		JSONObject answer = new JSONObject();
		answer.put("status", true);
		answer.put("content", new JSONObject().put("value", "stored"));
		return answer;
	}

	private JSONObject userState(String email) throws JSONException {
		JSONObject user = email == null ? null : mUsers.get(email.trim().toLowerCase());
		if (user == null) {
			return error(4, "unknown user", new JSONObject().put("unknown", new JSONArray().put("user")));
		}
		JSONObject answer = new JSONObject();
		answer.put("status", true);
		answer.put("content", new JSONObject().put("activated", user.getInt("activated")).put("code", new JSONArray()));
		return answer;
	}

	private JSONObject activate(String email) throws JSONException {
		JSONObject user = email == null ? null : mUsers.get(email.trim().toLowerCase());
		if (user == null) {
			return error(4, "unknown user", new JSONObject().put("unknown", new JSONArray().put("user")));
		}
		user.put("activated", 1);
		return new JSONObject().put("status", true);
	}

	private static JSONObject error(int code, String message, JSONObject content) {
		JSONObject answer = new JSONObject();
		put(answer, "status", false);
		put(answer, "error_code", code);
		put(answer, "message_error", message);
		if (content != null) {
			put(answer, "content", content);
		}
		return answer;
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String queryParameter(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0 && pair.substring(0, equals).equals(name)) {
					return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toString("UTF-8");
	}
}
