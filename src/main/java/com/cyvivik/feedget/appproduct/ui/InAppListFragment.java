/*
 * Shows purchasable in-app products in a ViewAnimator with three pages: page 0 is used by
 * displayLoader, page 1 by displayAppProduct and page 2 by displayError. The host pushes data in
 * through displayBillingProducts or displayError, and onStart picks the page again from the stored
 * state. Row clicks and the retry button call back into the host activity through
 * InAppListFragmentContract. The activity is cast to that interface, so the host must implement
 * it.
 */
package com.cyvivik.feedget.appproduct.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.R;
import com.cyvivik.feedget.appproduct.ui.adapter.InAppListAdapter;
import com.cyvivik.feedget.appproduct.util.SkuDetails;

import java.util.HashMap;
import java.util.List;

public class InAppListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Callbacks the host activity implements. When purchaseKeysForSku returns false, a toast is
     * shown. retryAppProductSetUp is called from the retry button.
     */
    public interface InAppListFragmentContract {

        boolean purchaseKeysForSku(String productFullKey);

        void retryAppProductSetUp();
    }

    private static String TAG = InAppListFragment.class.getSimpleName();
    private static boolean DEBUG_MODE = AppProductEngine.getDebugMode();

    public static InAppListFragment newInstance() {
        InAppListFragment frag = new InAppListFragment();

        return frag;
    }

    protected InAppListAdapter mAdapter;
    protected AbsListView mInAppListView;
    protected Button mRetry;
    protected ViewAnimator mViewAnimator;
    /**
     * A null value means no products are available yet. onStart then shows either the loader or
     * the error page, depending on mDisplayError.
     */
    protected List<SkuDetails> mInAppProducts = null;
    protected HashMap<String, Integer> mInAppIcons = null;
    /**
     * Remembers that an error was shown, so that onStart after a restart shows the error page
     * again instead of the loader.
     */
    protected boolean mDisplayError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        bindView(view);
        return view;
    }

    protected int getContentLayoutId() {
        return R.layout.fragment_in_app_list;
    }

    protected void bindView(View view) {
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.in_app_animator);

        mInAppListView = (AbsListView) view.findViewById(R.id.listview);
        // Each view is looked up and null-checked, so a subclass layout from getContentLayoutId
        // may leave out the list or the retry button.
        if (mInAppListView != null) {
            mInAppListView.setOnItemClickListener(this);
            mAdapter = getInAppAdapter();
            mInAppListView.setAdapter(mAdapter);
        }

        mRetry = (Button) view.findViewById(R.id.retry_bt);
        if (mRetry != null) {
            mRetry.setOnClickListener(this);
        }
    }

    protected InAppListAdapter getInAppAdapter() {
        return new InAppListAdapter(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data can arrive before the view exists; in that case mAdapter is still null and
        // displayAppProduct skipped binding. Here the stored state is applied once the view is
        // ready.
        if (mInAppProducts == null) {
            if (mDisplayError)
                displayError();
            else
                displayLoader();
        } else {
            displayAppProduct();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only a row whose root view has the id in_app_container starts a purchase.
        if (v.getId() == R.id.in_app_container) {
            SkuDetails skuDetails = (SkuDetails) mAdapter.getItem(position);
            if (skuDetails != null) {
                try {
                    purchaseKeys(skuDetails.getSku());
                } catch (IllegalStateException e) {
                    if (DEBUG_MODE) {
                        Log.e(TAG, "Impossible to start 2 buying process at the same time", e);
                    }
                }
            }
        }
    }

    protected void purchaseKeys(String sku) {
        // Skips the call once the fragment has no activity or is detached, because the cast below
        // needs a live host.
        if (getActivity() != null && !isDetached()) {
            if (!((InAppListFragmentContract) getActivity()).purchaseKeysForSku(sku)) {
                Toast.makeText(getActivity(), R.string.in_app_initialize_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void displayBillingProducts(List<SkuDetails> in_app, HashMap<String, Integer> inAppIcons) {
        mDisplayError = false;
        // This compares references, not contents. Passing the same list instance again does not
        // redraw, even if it was changed in place.
        if (mInAppProducts != in_app || mInAppIcons != inAppIcons) {
            mInAppIcons = inAppIcons;
            mInAppProducts = in_app;
            displayAppProduct();
        }
    }

    protected void displayAppProduct() {
        mDisplayError = false;
        // Without an adapter, the data stays in the fields and is bound later by onStart.
        if (mAdapter != null) {
            mAdapter.setData(mInAppProducts, mInAppIcons);
            showAnimatorPage(1);
        }
    }

    public void displayError() {
        mDisplayError = true;
        mInAppProducts = null;
        if (mAdapter != null) {
            mAdapter.setData(null, null);
        }
        showAnimatorPage(2);
    }

    protected void displayLoader() {
        mDisplayError = false;
        mInAppProducts = null;
        if (mAdapter != null) {
            mAdapter.setData(null, null);
        }
        showAnimatorPage(0);
    }

    protected void showAnimatorPage(int pageIndex) {
        if (mViewAnimator != null) {
            // Moves one child at a time toward the target. For example, if child 2 is shown and
            // page 0 is wanted, nbMove is -2 and showPrevious runs twice.
            int nbMove = pageIndex - mViewAnimator.getDisplayedChild();
            while (nbMove != 0) {
                if (nbMove < 0) {
                    mViewAnimator.showPrevious();
                    nbMove++;
                } else if (nbMove > 0) {
                    mViewAnimator.showNext();
                    nbMove--;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry_bt) {
            // Asks the host to set up again, then shows the loader and clears the list until new
            // data or an error arrives.
            if (getActivity() != null && !isDetached()) {
                ((InAppListFragmentContract) getActivity()).retryAppProductSetUp();
                displayLoader();
            }
        }
    }
}
