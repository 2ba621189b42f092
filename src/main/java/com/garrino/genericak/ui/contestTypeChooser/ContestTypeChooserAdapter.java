/*
 * Feeds every contest type held by the configurator's contest type manager into a RecyclerView,
 * building each row through ContestTypeChooserViewHolderBuilder and binding it by position. When a
 * row's view holder calls chooseContest, the adapter looks the type up again through
 * ContestTypeManager and hands it to the listener given at construction.
 */
package com.garrino.genericak.ui.contestTypeChooser;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.libEntities.ContestTypeManager;
import com.garrino.genericak.model.ContestType;

import java.util.ArrayList;

/**
 * Adapter to show contest types to choose
 */
public class ContestTypeChooserAdapter extends RecyclerView.Adapter {
    private final ArrayList<ContestType> data;
    private ContestChosenListener contestChosenListener;

    public ContestTypeChooserAdapter(ContestChosenListener contestChosenListener) {
        data = GAKConfigurator.GAK_CONFIGURATOR.contestTypeManager.getAllContestTypes();
        this.contestChosenListener = contestChosenListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent);
    }

    /**
     * Protected so a subclass can supply its own holder; the cast assumes the parent passed in is
     * the RecyclerView itself.
     */
    protected RecyclerView.ViewHolder buildViewHolder(ViewGroup parent) {
        return new ContestTypeChooserViewHolderBuilder((RecyclerView) parent).build();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ContestTypeChooserViewHolder) holder).setContestType(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Resolves the type through the static ContestTypeManager.getContestType rather than from
     * data, so both must index the types in the same order.
     */
    public void chooseContest(int position) {
        contestChosenListener.onContestChosen(ContestTypeManager.getContestType(position));
    }
}
