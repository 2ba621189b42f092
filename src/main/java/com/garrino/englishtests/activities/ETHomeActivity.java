/*
 * Home screen that customises the framework's navigation drawer. Its delegate loads a themed
 * vector drawable into the drawer header. Its toggle starts the header animation when the drawer
 * opens and stops it when the drawer closes. The toggle reaches the header drawable by casting the
 * activity's navDrawerDelegate, which depends on getNavDrawerDelegate returning an
 * ETNavDrawerDelegate.
 */
package com.garrino.englishtests.activities;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.garrino.englishtests.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.GAKActionBarDrawerToggle;
import com.garrino.genericak.utils.GAKNavDrawerDelegate;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.telly.mrvector.MrVector;

public class ETHomeActivity extends GAKHomeActivity {

    @Override
    @NonNull
    protected GAKNavDrawerDelegate getNavDrawerDelegate() {
        return new ETNavDrawerDelegate(this);
    }

    private class ETNavDrawerDelegate extends GAKNavDrawerDelegate {

        /**
         * Set in onHeaderInflated and null before that; a null value fails the instanceof checks,
         * so animating or stopping before inflation does nothing.
         */
        public Drawable headerDrawable;

        public ETNavDrawerDelegate(GAKHomeActivity activity) {
            super(activity);
        }

        @NonNull
        @Override
        protected GAKActionBarDrawerToggle buildActionBarDrawerToggle() {
            return new ETActionBarDrawerToggle(activity, drawerLayout);
        }

        @Override
        protected void onHeaderInflated(View headerView) {
            ImageView headerImage = (ImageView) headerView.findViewById(R.id.headerImage);
            if (headerImage != null) {
                // The drawable is resolved through a theme attribute, so the header image follows
                // whichever theme is currently applied.
                this.headerDrawable = MrVector.inflate(ETHomeActivity.this.getResources(), GAK_ResourcesHelper.getThemedResId(ETHomeActivity.this.getTheme(), R.attr.navigationDrawerHeaderBackground));
                headerImage.setImageDrawable(headerDrawable);
                // The posted check starts the animation if the drawer is already open by the time
                // the header is inflated, a case the open callback does not cover.
                headerImage.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            animateDrawerHeader();
                        }
                    }
                });

            }
        }

        public void animateDrawerHeader() {
            // Stopping before starting restarts the animation from its beginning instead of
            // leaving a run that is already in progress.
            if (headerDrawable instanceof Animatable) {
                ((Animatable) headerDrawable).stop();
                ((Animatable) headerDrawable).start();
            }
        }

        public void stopDrawerHeaderAnimation() {
            if (headerDrawable instanceof Animatable) {
                ((Animatable) headerDrawable).stop();
            }
        }
    }

    private class ETActionBarDrawerToggle extends GAKActionBarDrawerToggle {

        public ETActionBarDrawerToggle(GAKHomeActivity drawerDelegate, DrawerLayout drawerLayout) {
            super(drawerDelegate, drawerLayout);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // After the base handling, restarts the header animation; the cast assumes the
            // delegate is the ETNavDrawerDelegate built by getNavDrawerDelegate.
            super.onDrawerOpened(drawerView);
            ((ETNavDrawerDelegate) ETHomeActivity.this.navDrawerDelegate).animateDrawerHeader();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            ((ETNavDrawerDelegate) ETHomeActivity.this.navDrawerDelegate).stopDrawerHeaderAnimation();
        }
    }
}
