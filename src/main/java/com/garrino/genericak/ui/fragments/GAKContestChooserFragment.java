/*
 * Lists contest types in a two-column vertical grid and reacts to the user's pick. The
 * RecyclerView gets a ContestTypeChooserAdapter wired to contestChosenListener; when a type is
 * chosen, the stored contest type and score are reset, the new type is saved, an analytics action
 * is optionally sent, and the next screen from GAK_ScreenflowHelper is started before this
 * activity finishes.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.ui.contestTypeChooser.ContestChosenListener;
import com.garrino.genericak.ui.contestTypeChooser.ContestTypeChooserAdapter;
import com.garrino.genericak.utils.GAK_ScreenflowHelper;
import com.garrino.genericak.utils.PreferencesUtils;

public class GAKContestChooserFragment extends Fragment {

    public static final String TAG = GAKContestChooserFragment.class.getName();

    /**
     * Column count for the grid; package-private so it can be changed before onCreateView builds
     * the layout manager.
     */
    int nbColumn = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_contest_chooser, container, false);

        initContestList(contentView);

        return contentView;
    }

    private void initContestList(View contentView) {
        RecyclerView contestList = (RecyclerView) contentView.findViewById(R.id.contestList);

        // Fixed size tells the RecyclerView that item changes will not resize it, so it can skip a
        // full relayout.
        contestList.setHasFixedSize(true);

        contestList.setLayoutManager(
                new GridLayoutManager(
                        getActivity(),
                        nbColumn,
                        GridLayoutManager.VERTICAL,
                        false
                )
        );

        contestList.setAdapter(new ContestTypeChooserAdapter(contestChosenListener));
    }

    /**
     * Order matters: the old type and score are cleared before the new type is written, so the
     * next screen starts from a fresh score for the new type.
     */
    private ContestChosenListener contestChosenListener = new ContestChosenListener() {
        @Override
        public void onContestChosen(ContestType contestType) {
            // Reset the current contest type + score
            PreferencesUtils.resetContestTypeAndScore(GenericAKApplication.AppContext);

            //Save the new one chosen by the user
            PreferencesUtils.setCurrentContestType(GenericAKApplication.AppContext, contestType);

            // Analytics runs only when the GAK_analytic boolean resource is true; the event text
            // embeds the chosen contest's name.
            if (getResources().getBoolean(R.bool.GAK_analytic)) {
                GenericAKApplication mainApp = (GenericAKApplication) getActivity().getApplication();
                mainApp.analyticsTrackAction(
                        R.string.appTrackingViewContestChooser,
                        getString(R.string.appTrackingEventContestChoose, contestType.getName())
                );
            }
            startActivity(new Intent(getActivity(), GAK_ScreenflowHelper.getNextActivityAfterContestTypeChosen()));
            // Finishing the activity removes the chooser from the back stack, so Back from the
            // next screen does not return here.
            getActivity().finish();
        }
    };
}
