/*
 * A dialog-backed input that picks one entry from a string array resource. The stored value is the
 * entry's position, while the edit text shows the entry itself. Tapping a list item turns its
 * position into text with transformFromPref and sets that text.
 */
package com.garrino.englishtests.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garrino.englishtests.utils.RessourceHelper;

public class ScoreContestListDialogInput extends DialogInputWithImage<Integer> {

    /**
     * Stored when the text matches no entry; transformFromPref turns it back into an empty string.
     */
    private static final int NOT_SETTED = -1;

    private DialogInterface.OnClickListener itemCLickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setText(transformFromPref(which));
        }
    };
    private String[] items;

    public ScoreContestListDialogInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The entries must be loaded before the dialog is built or any value is converted.
        items = retrieveContestItems();
    }

    @Override
    protected Dialog buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setItems(items, itemCLickListener);
        return builder.create();
    }

    private String[] retrieveContestItems() {
        int arrayId = RessourceHelper.getETDataConfigResId(getContext(), 0);
        return getResources().getStringArray(arrayId);
    }

    @Override
    protected Integer transformToPref(String visibleValue) {
        // A linear search in which the first match wins, so when entries are duplicated the
        // earlier position is stored.
        for (int pos = 0; pos < items.length; pos++) {
            String item = items[pos];
            if (TextUtils.equals(item, visibleValue)) {
                return pos;
            }
        }
        return NOT_SETTED;
    }

    @Override
    protected String transformFromPref(Integer position) {
        // A position of -1, or one at or beyond the number of entries (for example 5 with three
        // items), gives an empty string, which refreshEditTextFromPref then skips.
        return (position < items.length && position != NOT_SETTED) ? items[position] : "";
    }


}
