package com.cyvivik.feedget.aklead.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.models.LeadListDescriptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the form from the config asset, then fills its lists from list assets, off the main
 * thread. The result, possibly null, goes to the listener.
 */
public class LeadFormLoader extends AsyncTask<Void, Void, LeadForm> {

	// ********************************************************************************************
	// * INTERFACES AND HANDLERS
	// ********************************************************************************************

	public static interface LeadFormLoaderListener {

		/** Called when the form loading ends */
		public void onFormLoaderEnd(final LeadForm form);
	}

	// ********************************************************************************************
	// * ATTRIBUTES
	// ********************************************************************************************

	/** Tag used to debug the class */
	private static final String TAG = LeadFormLoader.class.getSimpleName();

	/** Set to true to see debug info. */
	public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

	private static final String JSON_LIST_CONTENT = "content";
	private static final String JSON_LIST_DESCRIPTOR = "descriptors";

	/**
	 * Held weakly so that a pending task does not keep the listener alive. If it has been
	 * collected, the result is dropped.
	 */
	protected final WeakReference<LeadFormLoaderListener> mWeakListener;

	/** Context where the loader is launching */
	protected final Context mContext;

	/** The country file corresponding to the form */
	protected String mIsoCountry;

	/** The form that will be loaded by parsing the files and list files */
	protected LeadForm mForm;

	// ********************************************************************************************
	// * CONSTRUCTOR
	// ********************************************************************************************

	public LeadFormLoader(final Context ctx, final String isoCountry, final LeadFormLoaderListener listenerStart) {
		mContext = ctx;
		mIsoCountry = isoCountry;
		mWeakListener = new WeakReference<LeadFormLoaderListener>(listenerStart);
	}

	@Override
	protected LeadForm doInBackground(final Void... lParams) {

		// parse the config file to retrieve the array of relative path to get the lists
		String jsonLocation = LeadEngine.getInstance().getConfigFilePath(mIsoCountry);
		// An unreadable config leaves mForm null, and the listener receives null.
		String json = read(jsonLocation);
		if (json != null) {

			try {
				JSONObject entry = new JSONObject(json);
				// Lists are filled only after the form exists, because each list file writes into
				// mForm.
				mForm = new LeadForm(entry, mIsoCountry);

				// now read and parse all the relative paths to fill the list values
				if (mForm != null) {
					ArrayList<String> paths = mForm.getRelativePath();
					for (String relativePath : paths) {

						// get the list file and parse it to fill the values of the list
						String listPath = LeadEngine.getInstance().getListFilePath(mIsoCountry, relativePath);
						// Each list file is read and parsed on its own. A missing or invalid one
						// is logged and the remaining paths still load.
						readAndParseFileToFillFormList(listPath);
					}
				}

			} catch (JSONException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "json from config is not a valid json format", e);
				}
			}

		}

		return mForm;
	}

	@Override
	protected void onPostExecute(final LeadForm form) {

		// Runs on the main thread.
		LeadFormLoaderListener listener = mWeakListener.get();
		if (listener != null) {
			listener.onFormLoaderEnd(form);
		}
	}

	// ********************************************************************************************
	// * PRIVATE FUNCTIONS
	// ********************************************************************************************

	/** Read the asset file and return its content as a {@link String}, or null if it can't be read. */
	private String read(final String file) {

		String result = null;
		StringBuilder buf = new StringBuilder();
		try {
			InputStream json = mContext.getAssets().open(file);
			// Decoded with the platform default charset.
			BufferedReader in = new BufferedReader(new InputStreamReader(json));
			String str;
			// readLine drops line terminators, so lines are joined with nothing between them. This
			// is fine for JSON unless a string value spans lines.
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
			in.close();
			result = buf.toString();

		} catch (IOException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "Impossible to open file =" + file, e);
			}
		}

		return result;
	}

	/**
	 * <pre>
	 * 
	 * { "content" :
	 * 	[ value1, value2, value3 ],
	 *  "descriptors": [
	 *  	{
	 *  	 	"field" : "list_value_field",
	 *  	 	"value" : "label"
	 *  	}
	 *  ]
	 *  
	 * </pre>
	 */
	private void readAndParseFileToFillFormList(final String listFile) {

		String content = read(listFile);
		if (content != null) {

			try {
				JSONObject entry = new JSONObject(content);
				// allValues is null when "content" is missing. It is passed on as is.
				JSONArray allValues = entry.optJSONArray(JSON_LIST_CONTENT);
				JSONArray descriptors = entry.optJSONArray(JSON_LIST_DESCRIPTOR);
				if (descriptors != null) {
					for (int i = 0; i < descriptors.length(); i++) {
						JSONObject descEntry = descriptors.optJSONObject(i);
						if (descEntry != null) {
							LeadListDescriptor descriptor = new LeadListDescriptor(descEntry);
							// Every descriptor fills its list from the same values array.
							mForm.fillFormList(descriptor, allValues);
						}
					}
				}

			} catch (JSONException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "json list file has an invalid format file=" + listFile, e);
				}
			}
		}
	}

}
