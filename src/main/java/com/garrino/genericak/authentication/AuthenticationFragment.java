/*
 * Shows the same three choices as an embedded screen instead of a dialog. onAttach throws
 * ClassCastException if the host does not implement AuthenticationContract. Each button click is
 * forwarded to the matching contract method on the host activity. Subclasses can replace the
 * layout and binding through getContentLayoutId and bindView.
 */
package com.garrino.genericak.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrino.genericak.R;

public class AuthenticationFragment
        extends Fragment
        implements View.OnClickListener{

    private static final boolean DEBUG_MODE = false;
    public static final String TAG = AuthenticationFragment.class.getSimpleName();
    private Button mLogInBtn;
    private Button mSubscribeBtn;
    private Button mLaterBtn;


    public static AuthenticationFragment newInstance() {
        AuthenticationFragment frag = new AuthenticationFragment();
        Bundle b = new Bundle();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checking at attach time makes a host without the contract fail immediately, not on the
        // first click.
        if (!(context instanceof AuthenticationContract)) {
            throw new ClassCastException(
                    "The container activity " + context.getClass().getCanonicalName() + " does not implement this fragment's contract " + AuthenticationContract.class.getCanonicalName());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container is passed only for layout params; attachToRoot is false because the fragment
        // manager attaches the view.
        View contentView = inflater.inflate(getContentLayoutId(), container, false);
        bindView(contentView);
        // Null checks allow subclass layouts that omit a button.
        if (mLogInBtn != null) mLogInBtn.setOnClickListener(this);
        if (mSubscribeBtn != null) mSubscribeBtn.setOnClickListener(this);
        if (mLaterBtn != null) mLaterBtn.setOnClickListener(this);

        return contentView;
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_authentication;
    }

    protected void bindView(View contentView) {
        mLogInBtn = (Button) contentView.findViewById(R.id.log_in_btn);
        mSubscribeBtn = (Button) contentView.findViewById(R.id.subscribe_btn);
        mLaterBtn = (Button) contentView.findViewById(R.id.later_btn);
    }


    @Override
    public void onStart() {
        super.onStart();
        refreshUI();
    }

    private void refreshUI() {
    }


    @Override
    public void onClick(View view) {
        if (view == mLogInBtn) {
            getContract().onLogInSelected();
        }
        if (view == mSubscribeBtn) {
            getContract().onSubscribeSelected();
        }
        if (view == mLaterBtn) {
            getContract().onLaterSelected();
        }

    }


    /**
     * The activity is read again on every click, so the current host is always the one called.
     */
    private AuthenticationContract getContract() {

        Activity activity = getActivity();
        if (activity != null && activity instanceof AuthenticationContract) {
            return (AuthenticationContract) activity;
        }

        throw new IllegalStateException("The parent Activity " + activity.getClass().getSimpleName() +
                " must implement " + AuthenticationContract.class.getSimpleName());
    }


    public interface AuthenticationContract{
        void onSubscribeSelected();
        void onLogInSelected();
        void onLaterSelected();

    }
}
