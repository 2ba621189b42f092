/*
 * Builds one form section: it inflates the section layout, shows the title with its icon, and asks
 * LeadEngine for a wrapper per field, whose views it adds in field order. The wrappers are kept so
 * the section can update, refresh and validate them together. initView must run before fillView
 * and getView, and fillView before refreshView or checkStepFieldValidity, which iterate the
 * wrapper list without a null check. Date picker clicks from any field are passed on to this
 * section's own listener.
 */
package com.cyvivik.feedget.aklead.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;
import com.cyvivik.feedget.aklead.models.LeadSection;
import com.cyvivik.feedget.aklead.utils.AKLeadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LeadSectionViewWrapper implements LeadFieldWrapper.OnLeadFieldListener {

    protected LeadSection mSection;
    protected final ViewGroup mParent;
    protected HashMap<String, LeadList> mLists;

    protected ViewGroup mSectionView;
    protected ViewGroup mFieldsView;
    ArrayList<LeadFieldWrapper> mFieldWrappers;

    protected TextView mSectionTitle;

    /**
     * Optional; when unset, date picker clicks from fields are dropped.
     */
    protected OnLeadSectionListener mListener;

    public LeadSectionViewWrapper(LeadSection section, ViewGroup parent, HashMap<String, LeadList> lists) {
        mSection = section;
        mParent = parent;
        mLists = lists;
    }

    public void setLeadSectionListener(OnLeadSectionListener listener) {
        mListener = listener;
    }

    public void initView() {
        final Context context = mParent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        mSectionView = (ViewGroup) layoutInflater.inflate(R.layout.view_form_section, mParent, false);
        mSectionTitle = (TextView) mSectionView.findViewById(R.id.form_section_title);
        mFieldsView = (ViewGroup) mSectionView.findViewById(R.id.form_section_fields);
    }

    public void fillView() {
        if (mSection == null)
            throw new IllegalStateException("mSection should be initialized with the correct mSection in the constructor");

        // The title is only made visible and filled when it has text; otherwise its visibility
        // stays as the layout defines it.
        if (mSectionTitle != null && !TextUtils.isEmpty(mSection.getTitle())) {
            mSectionTitle.setVisibility(View.VISIBLE);
            mSectionTitle.setText(mSection.getTitle());
            mSectionTitle.setCompoundDrawablesWithIntrinsicBounds(AKLeadUtils.getSectionIcon(mParent.getContext(), mSection.getIdentifier()), null, null, null);
        }

        // Field views are only built when the layout has the fields container.
        if (mFieldsView != null)
            generateFieldsViews();
    }

    public void refreshView() {
        for (LeadFieldWrapper fieldWrapper : mFieldWrappers) {
            fieldWrapper.updateValue();
            fieldWrapper.refreshFieldView();
        }
    }

    public ViewGroup getView() {
        if (mSectionView == null)
            throw new IllegalStateException("mSectionView should be initialized by calling initView() method");

        return mSectionView;
    }

    protected void generateFieldsViews() {
        final List<LeadField> fields = mSection.getFields();

        // On a repeated call the existing list is cleared rather than replaced, so references from
        // getFieldWrappers stay valid.
        if (mFieldWrappers == null) {
            mFieldWrappers = new ArrayList<LeadFieldWrapper>(fields.size());
        } else {
            mFieldWrappers.clear();
        }

        LeadEngine leadEngine = LeadEngine.getInstance();

        for (LeadField field : fields) {
            final LeadFieldWrapper viewWrapper = leadEngine.createFieldViewWrapper(field, mFieldsView, mLists);
            // The listener is attached before initView and fillView so callbacks raised while the
            // field is filled already reach this section.
            viewWrapper.setLeadFieldListener(this);
            viewWrapper.initView();
            viewWrapper.fillView();
            View fieldView = viewWrapper.getView();
            addField(fieldView, mFieldsView, field);
            mFieldWrappers.add(viewWrapper);
        }
    }

    /**
     * Protected hook so subclasses can place a field view differently; here the field itself is
     * not used.
     */
    protected void addField(View fieldView, ViewGroup parent, LeadField field) {
        parent.addView(fieldView);
    }

    public boolean checkStepFieldValidity() {
        boolean isValid = true;
        for (LeadFieldWrapper leadFieldWrapper : mFieldWrappers) {
            // Uses &= instead of && so every wrapper is checked even after one fails: valid,
            // invalid, valid gives three checks and false.
            isValid &= leadFieldWrapper.checkStepFieldValidity();
        }

        return isValid;
    }

    @Override
    public void onOpenDatePickerClick(LeadFieldWrapper viewWrapper, LeadField field, View fieldView) {
        if (mListener != null)
            mListener.onOpenDatePickerClick(viewWrapper, field, fieldView);
    }

    public interface OnLeadSectionListener {
        void onOpenDatePickerClick(LeadFieldWrapper viewWrapper, LeadField field, View fieldView);
    }

    public ArrayList<LeadFieldWrapper> getFieldWrappers() {

        return mFieldWrappers;
    }

    /**
     * Unlike refreshView, this is safe to call before fillView since it checks for a null list.
     */
    public void updateValue() {

        if (mFieldWrappers != null) {

            for (int i = 0; i < mFieldWrappers.size(); i++) {
                mFieldWrappers.get(i).updateValue();
            }
        }
    }

}
