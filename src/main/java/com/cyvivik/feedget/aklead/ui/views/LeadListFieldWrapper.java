/*
 * Shows a list-type lead field as a Spinner and records the chosen entry on the field. The
 * constructor looks up the linked list by the field's list identifier and, when a placeholder
 * exists, builds a one-entry prompt list. fillFieldView tries a saved selection, then the field's
 * own user value, and otherwise falls back to the prompt, the default index or setFinalDataList.
 * While the prompt is showing, releasing a touch swaps in the real list. Every accepted choice
 * goes through selectItem, which stores the value and calls updateValue to switch sub-field
 * wrappers on or off by matching parent identifiers.
 */
package com.cyvivik.feedget.aklead.ui.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadListField;
import com.cyvivik.feedget.aklead.models.LeadListValue;
import com.cyvivik.feedget.aklead.ui.adapters.SpinnerFieldAdapter;
import com.cyvivik.feedget.aklead.utils.LeadPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LeadListFieldWrapper extends LeadFieldWrapper implements View.OnTouchListener, Spinner.OnItemSelectedListener {

    private static final String TAG = LeadListFieldWrapper.class.getSimpleName();

    protected LeadListField mListField;
    protected LeadList mLinkedList;
    protected ArrayList<LeadListValue> mPromptList;

    /**
     * When true, the next onItemSelected callback is ignored and the flag is cleared; matching a
     * saved or user value sets it false so that callback stores the selection.
     */
    protected boolean mInitValue = true;

    protected Spinner mSpinner;
    protected ImageView mErrorView;

    protected SpinnerFieldAdapter mSpinnerAdapter;

    public LeadListFieldWrapper(LeadField leadField, ViewGroup parent, HashMap<String, LeadList> lists) {
        super(leadField, parent, lists);

        if (!(leadField instanceof LeadListField))
            throw new IllegalArgumentException("LeadField should be of type LeadListField : but is :" + mField.getClass().getSimpleName());

        mListField = (LeadListField) mField;
        // HashMap.get gives null when no list has this identifier, and each later branch checks
        // for that.
        mLinkedList = lists.get(mField.getListIdentifier());

        if (mField.getPlaceHolder() != null) {
            mPromptList = new ArrayList<LeadListValue>();
            // The prompt entry has a null identifier, so selecting it can never activate
            // sub-fields in updateValue.
            LeadListValue listValue = new LeadListValue(null, mField.getPlaceHolder());
            mPromptList.add(listValue);
        }

        final Context context = mParent.getContext();

        mSpinnerAdapter = new SpinnerFieldAdapter(context);
    }

    @Override
    public void fillFieldView() {
        mInitValue = true;
        if (mField.getType() != LeadField.LeadFieldType.LIST_ITEM)
            throw new IllegalStateException("mField should be of type LeadFieldType.LIST_ITEM");

        mErrorView = (ImageView) mFieldView.findViewById(R.id.error_iv);
        mSpinner = (Spinner) mFieldView.findViewById(R.id.field_list);
        mSpinner.setPrompt(mField.getPlaceHolder());
        mSpinner.setOnItemSelectedListener(this);


        mSpinner.setAdapter(mSpinnerAdapter);

        boolean alreadySelected = false;
        mListField.getListIdentifier();

        final String fieldIdentifier = mField.getIdentifier();

        final String savedValue = LeadPreferencesHelper.getLeadKeyValue(mSpinner.getContext(), fieldIdentifier);
        final String savedIdentifier = LeadPreferencesHelper.getLeadKeyItemIdentifier(mSpinner.getContext(), fieldIdentifier);

        LeadListValue value = new LeadListValue(savedIdentifier, savedValue);

        // The saved pair is only used when both parts exist and the pair is found in the linked
        // list.
        if (savedValue != null && savedIdentifier != null && mLinkedList != null) {
            int position = mLinkedList.getPositionForValue(value);
            if (position > -1) {
                mInitValue = false;
                mSpinnerAdapter.setData(mLinkedList.getValues());
                mSpinner.setSelection(position);
                alreadySelected = true;
            }
        }

        // Runs after the saved-value check, so when both match, this later setSelection decides
        // the shown position.
        if (mListField.getUserValue() != null && mLinkedList != null) {
            int position = mLinkedList.getPositionForValue(mListField.getUserValue());
            if (position > -1) {
                mInitValue = false;
                mSpinnerAdapter.setData(mLinkedList.getValues());
                mSpinner.setSelection(position);
                alreadySelected = true;
            }
        }

        // Fallback order: prompt list, then the empty-list path (which shows a toast), then the
        // full list with the default index, where -1 means no default.
        if (!alreadySelected) {
            if (mPromptList != null) {
                mSpinner.setOnTouchListener(this);
                mSpinnerAdapter.setData(mPromptList);
            } else if (mLinkedList == null) {
                setFinalDataList();
            } else {
                mSpinnerAdapter.setData(mLinkedList.getValues());
                if (mListField.getDefaultValue() != -1) {
                    mSpinner.setSelection(mListField.getDefaultValue());
                    // The value is stored at once because mInitValue is still true, so the
                    // Spinner's following callback will be skipped.
                    selectItem(mListField.getDefaultValue());
                }
            }
        }

        fillImageView();
        refreshFieldView();
    }

    @Override
    public void updateValue() {
        super.updateValue();

        // Only runs when a chosen value with a non-null identifier exists, so the prompt entry or
        // no choice leaves sub-fields untouched.
        if (mSubFieldWrappers != null && mListField.getUserValue() != null && mListField.getUserValue().getIdentifier() != null) {

            for (LeadFieldWrapper subWrapper : mSubFieldWrappers) {

                LeadField subField = subWrapper.getField();
                boolean parentMatch = false;

                if (subField != null) {

                    for (int i = 0; i < subField.getParentValues().length; i++) {

                        String parent_identifier = subField.getParentValues()[i];

                        // Case-insensitive match: a chosen identifier "A1" activates a sub-field
                        // whose parent values include "a1"; each matching entry refreshes it
                        // again.
                        if (mListField.getUserValue().getIdentifier().equalsIgnoreCase(parent_identifier)) {

                            subField.setActiviated(true);
                            subWrapper.refreshFieldView();
                            parentMatch = true;
                        }

                    }

                    // A sub-field matching none of its parent values is turned off only if
                    // currently active, which avoids a needless refresh.
                    if (!parentMatch && subField.isActivated()) {
                        subField.setActiviated(false);
                        subWrapper.refreshFieldView();
                    }
                }

            }
        }
    }

    @Override
    public void refreshFieldView() {
        super.refreshFieldView();

        // Null until fillFieldView has run, so refreshing earlier only does the base refresh.
        if (mErrorView != null) {
            if (mField.isValid())
                mErrorView.setVisibility(View.GONE);
            else
                mErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        if (event.getAction() == MotionEvent.ACTION_UP) {

            setFinalDataList();

        }
        // Returning false leaves the touch to the Spinner, so it still opens its dropdown after
        // the data has been swapped.
        return false;
    }


    /**
     * Replaces the prompt with the real values, restores the user value or default index, and
     * stores whatever the Spinner now has selected.
     */
    protected void setFinalDataList() {

        if (mLinkedList == null) {

            Context context = mParent.getContext();
            if (context != null)
                Toast.makeText(context, R.string.lead_field_error_list_empty, Toast.LENGTH_LONG).show();
        } else {


            mSpinnerAdapter.setData(mLinkedList.getValues());
            if (mListField.getUserValue() != null) {
                int position = mLinkedList.getPositionForValue(mListField.getUserValue());
                if (position > -1)
                    mSpinner.setSelection(position);
            } else if (mListField.getDefaultValue() != -1)
                mSpinner.setSelection(mListField.getDefaultValue());

            selectItem(mSpinner.getSelectedItemPosition());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {


        // Compared by reference: while the adapter still holds the prompt list, selections are not
        // stored.
        ArrayList<LeadListValue> data = mSpinnerAdapter.getData();
        if (data != mPromptList && !mInitValue) {
            selectItem(pos);
        }

        if (mInitValue)
            mInitValue = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    protected void selectItem(int position) {
        LeadListValue item = (LeadListValue) mSpinnerAdapter.getItem(position);
        mListField.setUserValue(item);

        updateValue();
    }
}
