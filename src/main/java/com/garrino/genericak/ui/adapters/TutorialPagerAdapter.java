/*
 * Feeds a tutorial pager from two parallel resource arrays, one of images and one of descriptions,
 * whose ids are looked up from the tutorial style. initData runs in the constructor and copies
 * both arrays into int arrays. getItem builds a TutorialPageFragment from the image and
 * description at the same index. The page count follows the image array.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.TutorialPageFragment;
import com.garrino.genericak.utils.GAK_ResourcesHelper;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private int[] dataImageResIdArray;
    private int[] dataDescriptionResIdArray;
    private Context context;

    public TutorialPagerAdapter(FragmentManager fragmentManager, Context context) throws NoDataException {
        super(fragmentManager);
        this.context = context;
        initData(context);
    }

    private void initData(Context context) throws NoDataException {
        int GAK_tutorialListImageResId = GAK_ResourcesHelper.getTutorialResId(context, R.styleable.GAK_screenTutorialStyle_GAK_tutorialListImage);
        int GAK_tutorialListDescriptionResId = GAK_ResourcesHelper.getTutorialResId(context, R.styleable.GAK_screenTutorialStyle_GAK_tutorialListDescription);
        // If either style id is -1, no arrays are read and no exception is thrown; the data arrays
        // stay null, so getCount returns 0.
        if(GAK_tutorialListImageResId != -1 && GAK_tutorialListDescriptionResId != -1) {
            TypedArray descriptionArray = context.getResources().obtainTypedArray(GAK_tutorialListDescriptionResId);
            TypedArray imageArray = context.getResources().obtainTypedArray(GAK_tutorialListImageResId);
            // Mismatched lengths or an empty description array abort construction, and both typed
            // arrays are recycled before the throw so they are released.
            if(imageArray.length() != descriptionArray.length() || descriptionArray.length() == 0) {
                descriptionArray.recycle();
                imageArray.recycle();
                throw new NoDataException();
            }
            dataDescriptionResIdArray = new int[descriptionArray.length()];
            dataImageResIdArray = new int[imageArray.length()];
            for(int i = 0; i < imageArray.length(); i++) {
                // An entry that is not a resource comes out as -1.
                dataDescriptionResIdArray[i] = descriptionArray.getResourceId(i, -1);
                dataImageResIdArray[i] = imageArray.getResourceId(i, -1);
            }
            descriptionArray.recycle();
            imageArray.recycle();
        }
    }

    @Override public int getCount() {
        return dataImageResIdArray != null ? dataImageResIdArray.length : 0;
    }

    @Override public Fragment getItem(int position) {
        // Fragment.instantiate creates the page by class name and passes the built bundle as its
        // arguments.
        return (Fragment.instantiate(context, TutorialPageFragment.class.getCanonicalName(), TutorialPageFragment.buildBundle(dataImageResIdArray[position], dataDescriptionResIdArray[position])));
    }

    public class NoDataException extends Exception {

    }
}
