/*
 * Binds a string lead field to an EditText. Input is masked when the field identifier contains
 * "password" in any case, saved text is restored, every edit is copied into the field's user
 * value, and an error message is shown on the EditText whenever the field is invalid.
 */
package com.cyvivik.feedget.aklead.ui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadStringField;
import com.cyvivik.feedget.aklead.utils.LeadPreferencesHelper;

import java.util.HashMap;

public class LeadStringFieldWrapper extends LeadFieldWrapper {

    protected LeadStringField mStringField;

    protected EditText mEditText;

    protected ImageView mImageField;

    public LeadStringFieldWrapper(LeadField leadField, ViewGroup parent, HashMap<String, LeadList> lists) {
        super(leadField, parent, lists);

        if (!(leadField instanceof LeadStringField))
            throw new IllegalArgumentException("LeadField should be of type LeadStringField : but is :" + mField.getClass().getSimpleName());

        mStringField = (LeadStringField) mField;
    }

    @Override
    public void fillFieldView() {
        if (mField.getType() != LeadField.LeadFieldType.STRING)
            throw new IllegalStateException("mField should be of type LeadFieldType.STRING");


        mEditText = (EditText) mFieldView.findViewById(R.id.field_string);

        // Lowercasing first makes identifiers such as "userPassword" or "PASSWORD" also get masked
        // input.
        if (mField.getIdentifier().toLowerCase().contains("password")) {

            mEditText.setTransformationMethod(new PasswordTransformationMethod());

        } else {
            // Setting null explicitly shows the text in plain form for all other fields.
            mEditText.setTransformationMethod(null);
        }

        // Only a non-empty saved value is applied, and it goes into both the view and the field so
        // they agree before the watcher exists.
        final String savedString = LeadPreferencesHelper.getLeadKeyValue(mEditText.getContext(), mStringField.getIdentifier());
        if (!TextUtils.isEmpty(savedString)) {
            mEditText.setText(savedString);
            mStringField.setUserValue(savedString);
        }

        // Added after restoring the saved text, so that setText does not reach the watcher; the
        // later setText with the user value does, and stores the same string again.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStringField.setUserValue(s.toString());
            }
        });

        mEditText.setHint(mField.getPlaceHolder());

        // Runs after the saved-value restore, so a non-empty user value takes precedence over the
        // saved text.
        if (!TextUtils.isEmpty(mStringField.getUserValue()))
            mEditText.setText(mStringField.getUserValue());

        fillImageView();
    }

    @Override
    public void refreshFieldView() {
        super.refreshFieldView();

        // Null before fillFieldView has run, so an early refresh only does the base refresh.
        if (mEditText != null) {
            if (mField.isValid())
                mEditText.setError(null);
            else {
                final Context context = mFieldView.getContext();
                mEditText.setError(context.getResources().getString(R.string.lead_field_error_string));
            }
        }
    }
}
