/*
 * Stores each product's user data as a JSON array in one file of the app. Reads and rewrites are
 * serialized on the class object, so the two public methods never interleave, even across
 * instances. modifyUserDataOfProduct reads the whole array, replaces one product's entry and
 * writes the array back. loadUserDataOfProducts fills products from the array.
 */
package com.cyvivik.feedget.appproduct;

import android.content.Context;
import android.util.Log;

import com.cyvivik.feedget.appproduct.model.AppProduct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user data of the products (units, locked / unlocked, per user) in the app's file
 * {@link AppProduct#DEFAULT_USER_PRODUCTS_FILE}: an array of each product's user JSON
 * representation.
 */
public class AppProductStorageEngine {

	/**
	 * Copied once when the class is initialized, so a later AppProductEngine.setDebugMode call
	 * does not change logging here.
	 */
	private static boolean DEBUG_MODE = AppProductEngine.getDebugMode();
	private static final String TAG = AppProductStorageEngine.class.getSimpleName();

	private static AppProductStorageEngine sInstance;

	private final Context mContext;

	private AppProductStorageEngine(Context context) {
		mContext = context;
	}

	public static synchronized AppProductStorageEngine getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The single instance is replaced whenever a caller's application context differs from the
		// one it holds.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new AppProductStorageEngine(appContext);
		}
		return sInstance;
	}

	/**
	 * Writes the product's user data in place of its stored entry. If it can't be written, the
	 * product gets its previous user data back.
	 *
	 * @return true if the product's user data is stored
	 */
	public boolean modifyUserDataOfProduct(AppProduct product, JSONObject previousState) {
		// A read-modify-write of the whole file: the lock keeps another update from writing
		// between this read and write and losing its change.
		synchronized (AppProductStorageEngine.class) {
			try {
				JSONArray stored = read();
				JSONArray updated = new JSONArray();
				for (int i = 0; i < stored.length(); i++) {
					JSONObject entry = stored.getJSONObject(i);
					// Every entry with the product's name is dropped, duplicates included.
					// Example: stored [A, B, A] with A modified gives [B, A'].
					if (!product.getName().equals(entry.optString(AppProduct.JSON_KEY_NAME))) {
						updated.put(entry);
					}
				}
				updated.put(product.getUserJSONRepresentation());
				write(updated);
				return true;
			} catch (IOException | JSONException e) {
				if (DEBUG_MODE)
					Log.e(TAG, "modifyUserDataOfProduct() impossible to store " + product.getName(), e);
				// Rolls the in-memory product back so it matches the file again. A null
				// previousState skips this, and the product keeps its unsaved data.
				if (previousState != null) {
					product.setUserDataWithJSONRepresentation(previousState);
				}
				return false;
			}
		}
	}

	/**
	 * Gives each product its stored user data, if any.
	 */
	public void loadUserDataOfProducts(Collection<AppProduct> products) {
		synchronized (AppProductStorageEngine.class) {
			try {
				JSONArray stored = read();
				for (int i = 0; i < stored.length(); i++) {
					JSONObject entry = stored.getJSONObject(i);
					for (AppProduct product : products) {
						if (product.getName().equals(entry.optString(AppProduct.JSON_KEY_NAME))) {
							// A product with several stored entries ends with the last one; a
							// product with no entry keeps its current data.
							product.setUserDataWithJSONRepresentation(entry);
						}
					}
				}
			} catch (IOException | JSONException e) {
				// The products keep the user data they had when the file can't be read or parsed.
				if (DEBUG_MODE)
					Log.e(TAG, "loadUserDataOfProducts() impossible to read the stored products", e);
			}
		}
	}

	private JSONArray read() throws IOException, JSONException {
		File file = mContext.getFileStreamPath(AppProduct.DEFAULT_USER_PRODUCTS_FILE);
		// No file yet means no stored data, so an empty array is returned rather than an error.
		if (!file.exists()) {
			return new JSONArray();
		}
		byte[] content = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			// One read may return fewer bytes than asked, so it loops until the buffer is full or
			// the stream ends.
			while (read < content.length) {
				int n = in.read(content, read, content.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		return new JSONArray(new String(content, "UTF-8"));
	}

	private void write(JSONArray products) throws IOException {
		File file = mContext.getFileStreamPath(AppProduct.DEFAULT_USER_PRODUCTS_FILE);
		// The array is written to a sibling temporary file first, so the real file is replaced
		// only by a complete copy.
		File temp = new File(file.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(temp);
		try {
			out.write(products.toString().getBytes("UTF-8"));
			// Flushes the bytes to the device before the rename makes the copy the stored file.
			out.getFD().sync();
		} finally {
			out.close();
		}
		// A failed rename becomes an IOException, so modifyUserDataOfProduct reports false and
		// restores the previous state.
		if (!temp.renameTo(file)) {
			throw new IOException("Impossible to replace " + file);
		}
	}
}
