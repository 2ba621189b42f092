/*
 * Parses a form description into list-file paths, step titles and sections, then gets its lists
 * from the list files through fillFormList. The form's other methods read the fields depth-first:
 * getActivatedFields walks each section's fields and their sub-fields, and getField and
 * getUserValues build on that walk. The form travels between screens as a Parcelable, written and
 * read back in one fixed order.
 */
package com.cyvivik.feedget.aklead.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lead form read from its description:
 *
 * <pre>
 * { "list-files": ["aklead_lists.json"], "steps": ["Step title", ...],
 *   "sections": [ { "identifier": "...", "title": "...", "fields": [ ... ] } ] }
 * </pre>
 *
 * Its lists are filled afterwards from the list files (fillFormList).
 */
public class LeadForm implements Parcelable {

	protected String mIsoCountry;
	protected ArrayList<String> mRelativePaths = new ArrayList<String>();
	protected ArrayList<String> mSteps = new ArrayList<String>();
	protected ArrayList<LeadSection> mSections = new ArrayList<LeadSection>();
	protected HashMap<String, LeadList> mLists = new HashMap<String, LeadList>();

	/**
	 * Missing "list-files", "steps" or "sections" arrays leave the matching list empty, and a
	 * section entry that is not a JSON object is skipped.
	 */
	public LeadForm(JSONObject entry, String isoCountry) {
		mIsoCountry = isoCountry;
		readStrings(entry.optJSONArray("list-files"), mRelativePaths);
		readStrings(entry.optJSONArray("steps"), mSteps);
		JSONArray sections = entry.optJSONArray("sections");
		if (sections != null) {
			for (int i = 0; i < sections.length(); i++) {
				JSONObject section = sections.optJSONObject(i);
				if (section != null) {
					mSections.add(new LeadSection(section, isoCountry));
				}
			}
		}
	}

	private static void readStrings(JSONArray array, ArrayList<String> into) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				into.add(array.optString(i));
			}
		}
	}

	public ArrayList<String> getRelativePath() {
		return mRelativePaths;
	}

	public ArrayList<String> getSteps() {
		return mSteps;
	}

	public ArrayList<LeadSection> getSections() {
		return mSections;
	}

	public HashMap<String, LeadList> getLists() {
		return mLists;
	}

	/** Adds to the descriptor's list one value per item of the list file's content */
	public void fillFormList(LeadListDescriptor descriptor, JSONArray values) {
		if (values == null) {
			return;
		}
		// Lists are merged by identifier, so two list files that fill "country" add to one list,
		// and values found in both are kept twice.
		LeadList list = mLists.get(descriptor.getListIdentifier());
		if (list == null) {
			list = new LeadList(descriptor.getListIdentifier());
			mLists.put(descriptor.getListIdentifier(), list);
		}
		for (int i = 0; i < values.length(); i++) {
			list.getValues().add(descriptor.createValue(values.opt(i)));
		}
	}

	/** The activated fields, sub-fields included, in form order */
	public ArrayList<LeadField> getActivatedFields() {
		ArrayList<LeadField> result = new ArrayList<LeadField>();
		for (LeadSection section : mSections) {
			addActivated(section.getFields(), result);
		}
		return result;
	}

	/**
	 * A deactivated field also hides all its sub-fields, even activated ones. Each parent is
	 * followed at once by its sub-fields: sections [A(sub B, C), D] give A, B, C, D.
	 */
	private static void addActivated(List<LeadField> fields, ArrayList<LeadField> into) {
		for (LeadField field : fields) {
			if (field.isActivated()) {
				into.add(field);
				addActivated(field.getSubFields(), into);
			}
		}
	}

	/** The activated field of that identifier, or null */
	public LeadField getField(String identifier) {
		// Rebuilds the activated list on each call and returns the first match in form order.
		for (LeadField field : getActivatedFields()) {
			if (field.getIdentifier().equals(identifier)) {
				return field;
			}
		}
		return null;
	}

	/** The save request: each activated field's value under its identifier */
	public JSONObject getUserValues() {
		JSONObject json = new JSONObject();
		// Fields sharing an identifier overwrite each other, so the last one in form order wins.
		for (LeadField field : getActivatedFields()) {
			field.putSpecificValue(json);
		}
		return json;
	}

	/** Fills the fields that name a profile property with the Facebook profile */
	public void fillWithFacebookGraph(JSONObject graph) {
		// Passes only the top-level fields, since each field fills its own sub-fields, and
		// deactivated fields are filled too.
		for (LeadSection section : mSections) {
			for (LeadField field : section.getFields()) {
				field.fillWithFacebookGraph(graph, mLists);
			}
		}
	}

	// ********************************************************************************************
	// * PARCELABLE FUNCTIONS
	// ********************************************************************************************

	protected LeadForm(Parcel in) {
		// Reads in exactly the order writeToParcel writes: country, paths, steps, section count
		// and sections, list count, then for each list its identifier, value count and
		// identifier/label pairs.
		mIsoCountry = in.readString();
		in.readStringList(mRelativePaths);
		in.readStringList(mSteps);
		int sections = in.readInt();
		for (int i = 0; i < sections; i++) {
			mSections.add(new LeadSection(in));
		}
		int lists = in.readInt();
		for (int i = 0; i < lists; i++) {
			LeadList list = new LeadList(in.readString());
			int values = in.readInt();
			for (int j = 0; j < values; j++) {
				// Java evaluates arguments left to right, so the identifier is read before the
				// label, as they were written.
				list.getValues().add(new LeadListValue(in.readString(), in.readString()));
			}
			mLists.put(list.getListIdentifier(), list);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mIsoCountry);
		dest.writeStringList(mRelativePaths);
		dest.writeStringList(mSteps);
		dest.writeInt(mSections.size());
		for (LeadSection section : mSections) {
			section.writeToParcel(dest, flags);
		}
		// HashMap order is not fixed, but lists are read back by identifier, so it does not
		// matter.
		dest.writeInt(mLists.size());
		for (LeadList list : mLists.values()) {
			dest.writeString(list.getListIdentifier());
			dest.writeInt(list.getValues().size());
			for (LeadListValue value : list.getValues()) {
				dest.writeString(value.getIdentifier());
				dest.writeString(value.getValue());
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LeadForm> CREATOR = new Creator<LeadForm>() {
		@Override
		public LeadForm createFromParcel(Parcel in) {
			return new LeadForm(in);
		}

		@Override
		public LeadForm[] newArray(int size) {
			return new LeadForm[size];
		}
	};
}
