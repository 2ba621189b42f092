/*
 * First-launch contest chooser screen. It inflates its layout, sets the contest type name to the
 * default title bar color, and reports the view to analytics only when the GAK_analytic boolean
 * resource is true.
 */
package com.garrino.genericak.ui.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;

public class GAKFirstTimeChooserActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_time_chooser);

        TextView contestTypeName = (TextView)findViewById(R.id.contestTypeName);
        // Uses the fixed title bar color resource rather than a themed attribute.
        contestTypeName.setTextColor(ContextCompat.getColor(this, R.color.titleBarDefaultColor));

        // When GAK_analytic is false, no tracking call is made.
        if(getResources().getBoolean(R.bool.GAK_analytic))
        {
            ((GenericAKApplication)getApplication()).analyticsTrackView(R.string.appTrackingViewContestChooser);
        }
    }
}
