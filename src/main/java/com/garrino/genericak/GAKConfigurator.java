/*
 * Holds, in a single enum instance, the app-wide contest type manager, data config and screen
 * flow. init stores the listener, creates the manager and the data config and passes each to the
 * listener to fill in, then takes the screen flow from the listener. The public fields stay null
 * until init runs.
 */
package com.garrino.genericak;

import com.garrino.genericak.libEntities.ContestTypeManager;
import com.garrino.genericak.libEntities.DataConfig;
import com.garrino.genericak.libEntities.ScreenFlow;

public enum GAKConfigurator {
    GAK_CONFIGURATOR;

    private InitializationListener mListener;

    public ContestTypeManager contestTypeManager;
    public ScreenFlow screenFlow;
    public DataConfig dataConfig;


    public interface InitializationListener {
        void onContestTypeManagerCreated(ContestTypeManager ctm);
        void onDataConfigCreated(DataConfig dataConfig);
        ScreenFlow getScreenFlow();
        boolean needRatingPopUp();

    }

    public void init(InitializationListener listener) {
        mListener = listener;
        initContestTypeManager();
        initDataConfig();
        initScreenFlow();
    }

    private void initContestTypeManager() {
        contestTypeManager = new ContestTypeManager();
        mListener.onContestTypeManagerCreated(contestTypeManager);
    }

    private void initDataConfig(){
        dataConfig = new DataConfig();
        mListener.onDataConfigCreated(dataConfig);
    }

    /**
     * A null flow throws, but the manager and data config created before it stay assigned.
     */
    private void initScreenFlow() {
        screenFlow = mListener.getScreenFlow();
        if(screenFlow == null){
            throw new RuntimeException("getScreenFlow() can't return null value, extends from ScreenFlow class");
        }
    }

}
