package com.cyvivik.feedget.rating.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.rating.R;
import com.cyvivik.feedget.rating.models.CommentHandler;
import com.cyvivik.feedget.rating.models.CommentModel;

import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The Comment service which raises the Network calls needed to send a new comment about the application
 *
 */
public class CommentService extends IntentService {
	/** The TAG **/
	public static final String TAG = CommentService.class.getSimpleName();
	
	// HTTP CODES FOR ERROR AND SUCCESS	
	public static final int STATUS_OK = 200;
	public static final int STATUS_ERROR = 1212191142;

	// API ID
	public static final int API_SEND_COMMENT = 1212191140;

	// BROADCAST EXTRA FIELD NAME
	/** The state field name inside the result intents **/
	public static final String EXTRA_API_STATE = "com.cyvivik.esg.bachelor.EXTRA_API_STATE";
	/** The field name of the started flag inside the start intent **/
	public static final String EXTRA_API_START = "com.cyvivik.esg.bachelor.EXTRA_API_START";
	/** The API ID field name inside the request and result intents **/
	public static final String EXTRA_ID_API = "com.cyvivik.esg.bachelor.EXTRA_ID_API";
	/** The field name of the error message inside the error intents **/
	public static final String EXTRA_ERROR_MESSAGE = "com.cyvivik.esg.bachelor.EXTRA_ERROR_MESSAGE";
	
	/** Contains the user comments **/
	public static final String EXTRA_COMMENTS = "com.cyvivik.feedget.rating.EXTRA_COMMENTS";
	/** Contains the user mail **/
	public static final String EXTRA_MAIL = "com.cyvivik.feedget.rating.EXTRA_MAIL";
	
	// CONSTANTS
    /** MD5 token prefix **/
    public static final String MD5_1 = "TOKEN_PREFIX_";
    /** MD5 token seperator**/
    public static final String MD5_2 = "_";
    /** MD5 token infix **/
    public static final String MD5_3 = "_service_";
    /** MD5 token postfix **/
    public static final String MD5_4 = "_TOKEN_SUFFIX";
    
	/** If true, debug messages are displayed **/
	private static boolean mDebugMode = false;
	
	/** The local broadcast manager used to send the passed request intents **/
	private LocalBroadcastManager mLocalBroadcastManager;
	
	/** Each API ends with this path. **/
	public static final String PATH_MAIL_SENDER = "mailsender/";
	protected static final char PATH_SEPARATOR = '/';
	
	private static GenericHttpClient sHttpClient;
	

	public CommentService() {
		super(TAG);
		
		if (mDebugMode) {
			Log.d(TAG, TAG);
		}
	}

	public CommentService(String name) {
		super(name);
		
		if (mDebugMode) {
			Log.d(TAG, TAG + "(" + name + ")");
		}
	}

	/**
	 * Set the debug mode<br/>
	 * If true, the application outputs debug messages.<br/>
	 * 
	 * The debug messages are displayed thanks to the Log.d(TAG, message)
	 * method.
	 * 
	 * @param state
	 *            True for activate debug mode, false otherwise
	 */
	public static void setDebugMode(boolean state) {
		mDebugMode = state;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Gets a handle to the local broadcast manager.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

		// Creates new HttpClient on the BASE URL of the webservices server (a setting)
		sHttpClient = new GenericHttpClient(getString(R.string.comment_service_base_url));
		GenericHttpClient.setDebugMode(mDebugMode);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		sHttpClient = null;
		mLocalBroadcastManager = null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle params = intent.getExtras();

			if (params != null) {
				// Get the API id
				int idApi = params.getInt(EXTRA_ID_API, -1);

				Intent resultIntent = new Intent(
						"com.cyvivik.esg.bachelor.ACTION_API_CHANGED_STATE");
				resultIntent.putExtra(EXTRA_ID_API, idApi);
				
				if (idApi == -1) {
					resultIntent.putExtra(EXTRA_API_STATE, STATUS_ERROR);
					resultIntent.putExtra(EXTRA_ERROR_MESSAGE,
							R.string.comment_error_unknow_api_id);
				} else {
					Response httpResponse = null;
					
					switch (idApi) {
					case API_SEND_COMMENT:
						// Inform the receiver that the network calls started
						Intent i = new Intent("com.cyvivik.esg.bachelor.ACTION_API_CHANGED_STATE");
						i.putExtra(EXTRA_API_START, true);
						mLocalBroadcastManager.sendBroadcast(i);

						httpResponse = postAddress(params);
						break;
					default:
						break;
					}

					// Based on the Webservices response, generate a new intent with the status code (based on the Status COde returned by the Web Services)
					if (httpResponse == null) {
						resultIntent.putExtra(EXTRA_API_STATE,
								CommentService.STATUS_ERROR);
					} else {
						if (httpResponse.getStatus() == CommentService.STATUS_OK) {
							resultIntent.putExtra(EXTRA_API_STATE,
									CommentService.STATUS_OK);
						} else {
							resultIntent.putExtra(EXTRA_API_STATE,
									CommentService.STATUS_ERROR);
						}
					}
				}

				mLocalBroadcastManager.sendBroadcast(resultIntent);
			}
		}
	}

	/**
	 * Build the mail and make an HTTP Post to the mail sender webservice to send the
	 * feedback / comment.
	 * 
	 * @param params
	 *            The Bundle containing the user mail and the feedback content
	 * @return The webservice response
	 */
	private Response postAddress(Bundle params) {
		String packageName = getPackageName(), versionName;
		try {
			versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "1.0";
			e.printStackTrace();
		}
		
		// TOFIX HARDCODED
		String to;
		if (mDebugMode) {
			to = "developer@feedback.example";
		} else {
			to = new String(getString(R.string.comment_parameter_to_mail));
		}
		
		// Send by BCC to :
		String bcc = getString(R.string.comment_parameter_bcc_mail);
		
		String title = getString(R.string.comment_parameter_title, getString(R.string.app_name));
		
		String comments = params.getString(EXTRA_COMMENTS);
		String mail = params.getString(EXTRA_MAIL);
		
		String languageDevice = getResources().getConfiguration().locale.getLanguage();
		String languageDeviceLanguage = getResources().getConfiguration().locale.getLanguage();
		String languageDeviceCountry = getResources().getConfiguration().locale.getCountry();
		
		String txtContent = getString(R.string.comment_parameter_txtContent, 
				comments, 
				mail,
				versionName,
				languageDevice,
				languageDeviceLanguage,
				languageDeviceCountry,
				android.os.Build.VERSION.SDK_INT,
				getDeviceName());
		
		CommentModel model = new CommentModel(getToken(packageName, versionName), to, null, bcc, title, txtContent, null, mail, packageName, versionName);
		return sHttpClient.post(PATH_MAIL_SENDER, model.getPostParameters(), this);
	}

	/**
	 * Parse the webservice response with a SAX parser
	 * 
	 * @param httpResponse The webservice response
	 * @return The handler filled by the parser
	 */
	@SuppressWarnings("unused")
	private static CommentHandler parseStatus(Response httpResponse) {
		// Declare the parser
		CommentHandler handlerError = new CommentHandler();

		// If connection was ok continue
		if (httpResponse != null) {
			try {
				if (!httpResponse.isError()) {
					// Create parser
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();

					// Parse the XML
					sp.parse(new InputSource(new StringReader(httpResponse.getBodyAsString())), handlerError);
				}
			} catch (SAXException e) {
				if (mDebugMode) {
					Log.e(TAG, "Error when parsing resposne", e);
				}
			} catch (ParserConfigurationException e) {
				if (mDebugMode) {
					Log.e(TAG, "Error when parsing resposne", e);
				}
			} catch (IllegalStateException e) {
				if (mDebugMode) {
					Log.e(TAG, "Error when parsing resposne", e);
				}
			} catch (IOException e) {
				if (mDebugMode) {
					Log.e(TAG, "Error when parsing resposne", e);
				}
			}
		}

		return handlerError;
	}
	
	/**
	 * Build the MD5 token of the request from the package, the current date and the version.
	 * 
	 * @return The MD5 token
	 */
	private String getToken(String packageName, String versionName) {
		Calendar cal = Calendar.getInstance();
		
		StringBuilder sb = new StringBuilder();
		
		// Prefix;Package;separator
		sb.append(MD5_1).append(packageName).append(MD5_2);
		
		// Date
		
		// Day
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (day < 10) {
			sb.append("0");
		}
		sb.append(day);
		
		// Month (0 based)
		int month = cal.get(Calendar.MONTH) + 1;
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month);
		
		// Year
		sb.append(cal.get(Calendar.YEAR) - 2000);
		
		// Infix, ServiceVersion, Postfix
		sb.append(MD5_3).append(versionName).append(MD5_4);
		
		return md5(sb.toString());
	}
	
	private static String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.reset();
	        digest.update(s.getBytes());
	        byte[] messageDigest = digest.digest();

	        // Create Hex String
	        StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
	        int i, l = messageDigest.length;
	        for (i = 0; i < l; i++) {
	        	hexString.append(Character.forDigit((messageDigest[i] & 0xf0) >> 4, 16));
	        	hexString.append(Character.forDigit(messageDigest[i] & 0x0f, 16));
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return null;
	} 
	
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}

		private String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 
	
}
