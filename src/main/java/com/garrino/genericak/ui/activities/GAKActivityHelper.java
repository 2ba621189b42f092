/*
 * Static helpers that activities call to apply the contest type theme, place a custom title view
 * in a toolbar, and color backgrounds from theme attributes. The theme must be applied before
 * setContentView so inflated views pick it up. The background helpers then read their colors and
 * images from that theme.
 */
package com.garrino.genericak.ui.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.telly.mrvector.MrVector;

/**
 * Helper class to help initialize the theme of the activity and also the toolbar.
 */
public class GAKActivityHelper
{
    /**
     * The theme changes only when the configurator allows multiple contest types and a current
     * contest type is stored; otherwise the activity keeps its manifest theme.
     */
    public static void initContestTypeTheme(Context context)
    {
        // Change the theme before the setContentView.
        if (GAKConfigurator.GAK_CONFIGURATOR.screenFlow.isMultipleContestType()
            && PreferencesUtils.isCurrentContestTypeSet(context))
        {
            context.setTheme(PreferencesUtils.getCurrentContestType(context).getThemeResId());
        }
    }

    public static void initToolbar(AppCompatActivity activity, Toolbar toolbarContainer, boolean withElevation)
    {
        initToolbar(activity, toolbarContainer, withElevation, Gravity.LEFT);
    }

    /**
     * The activity must already have a support action bar set, because getSupportActionBar is used
     * without a null check.
     */
    public static void initToolbar(AppCompatActivity activity, Toolbar toolbarContainer, boolean withElevation, int gravity)
    {
        // Add the title bar view to the toolbar
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        // Positions the custom view inside the toolbar; the three-argument overload passes
        // Gravity.LEFT.
        lp.gravity = gravity;
        toolbarContainer.addView(getToolbarContentView(activity, toolbarContainer), lp);
        // Hides the default title so that only the inflated title bar shows.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (withElevation)
        {
            // Elevation is applied only on Lollipop and later, so withElevation has no effect on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                toolbarContainer.setElevation(toolbarContainer.getContext().getResources().getDimension(R.dimen.appbar_elevation));
            }
        }
    }

    private static View getToolbarContentView(AppCompatActivity activity, Toolbar toolbarContainer)
    {
        // Inflated with the toolbar as parent to get layout params, but not attached, because
        // addView attaches it with lp.
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_title_bar, toolbarContainer, false);
        // The content inside the title bar is always left-aligned, whatever gravity the toolbar
        // placement uses.
        view.setGravity(Gravity.LEFT);

        return view;
    }

    public static void setBackgroundImage(View rootView)
    {
        if (rootView != null)
        {
            // A null root or a layout without backgroundImage leaves everything unchanged.
            ImageView backGroundImage = (ImageView) rootView.findViewById(R.id.backgroundImage);
            if (backGroundImage != null)
            {
                Context context = rootView.getContext();
                int contestBackgroundResId = GAK_ResourcesHelper.getThemedResId(context.getTheme(), R.attr.contestBackground);
                // A result of -1 is treated as the theme having no contestBackground; the image is
                // then left as is, but the background color below is still applied.
                if (contestBackgroundResId != -1)
                {
                    Drawable image = MrVector.inflate(context.getResources(), contestBackgroundResId);
                    backGroundImage.setImageDrawable(image);
                }
                backGroundImage.setBackgroundColor(GAK_ResourcesHelper.GAKColorBackground(rootView.getContext().getTheme()));
            }
        }
    }

    public static void setBackground(View rootView)
    {
        if (rootView != null)
        {
            rootView.setBackgroundColor(GAK_ResourcesHelper.GAKColorBackground(rootView.getContext().getTheme()));
        }
    }
}
