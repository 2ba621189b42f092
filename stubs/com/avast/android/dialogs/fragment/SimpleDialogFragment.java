/*
 * Stand-in for android-styled-dialogs 2.x (com.avast:android-styled-dialogs), SimpleDialogFragment,
 * which is not served by a registry here. The app's dialogs extend it and fill the builder in their
 * own build(Builder); this one adds nothing.
 */
package com.avast.android.dialogs.fragment;

import com.avast.android.dialogs.core.BaseDialogFragment;

public class SimpleDialogFragment extends BaseDialogFragment {

    public SimpleDialogFragment() {
    }

    @Override
    protected Builder build(Builder builder) {
        return builder;
    }
}
