package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Forwards ACTION_TROPHY_ACHIEVED broadcasts to a listener held through a WeakReference, so the
 * receiver never keeps the listener alive.
 */
public class TrophyAchievedReceiver extends BroadcastReceiver
{

    /**
     * TAG de <c/>TrophyAchievedReceiver.java</c>
     */
    private static final String TAG = TrophyAchievedReceiver.class.getSimpleName();

    protected static final boolean DEBUG_MODE = false;
    /**
     * Extra transmis lors de la réception du service.
     */
    public static final String EXTRA_TROPHY_ID = "com.cyvivik.garrino.toeic.EXTRA_TROPHY_ID";

    public static final String ACTION_TROPHY_ACHIEVED = "com.cyvivik.garrino.toeic.ACTION_TROPHY_ACHIEVED";

    /**
     * Référence vers le listener du receiver.
     */
    protected WeakReference<TrophyAchievedListener> mRefListener;

    public static IntentFilter getIntentFilter()
    {
	IntentFilter filter = new IntentFilter();
	filter.addAction(ACTION_TROPHY_ACHIEVED);
	return filter;
    }

    /**
     * Interface utilisé par le client qui veut recevoir les notifications des trophées nouvellement obtenus
     */
    public interface TrophyAchievedListener
    {

	/**
	 * Callback permettant d'avertir le client que le trophée d'identifiant trophyId a été obtenu.
	 * @param trophyId L'id du trophée
	 */
	public abstract void onTrophyAchieved(int trophyId);
    }

    public TrophyAchievedListener getListener()
    {
	// Returns null when no listener was set or when it has been garbage-collected.
	return mRefListener == null ? null : mRefListener.get();
    }

    public void setListener(TrophyAchievedListener listener)
    {
	// null clears the reference itself rather than wrapping a null value.
	if (listener == null)
	{
	    mRefListener = null;
	}
	else
	{
	    // The caller must keep its own strong reference to the listener. Otherwise it can be
	    // collected, and later broadcasts are dropped without notice.
	    mRefListener = new WeakReference<TrophyAchievedListener>(listener);
	}
    }

    // Réception d'un trophée obtenu
    @Override
    public void onReceive(Context context, Intent intent)
    {

	// Si l'intent ou la référence sur le listener est nulle, on quitte simplement
	if ((intent == null) || (mRefListener == null))
	{
	    return;
	}
	// Initialisation de la référence sur le listener
	TrophyAchievedListener listener = mRefListener.get();

	// Si la référence sur le listener est invalide, on quitte simplement
	if (listener == null)
	{
	    // The listener was collected after being set, so the broadcast is discarded.
	    return;

	}
	    // Initialisation de la référence sur les extras de l'intent
	    Bundle args = intent.getExtras();
	    // Si la référence sur les extras est invalide, on quitte simplement
	    if (args == null)
	    {
		// A broadcast without extras is dropped, even though a missing trophy id would otherwise
		// default to 0.
		return;
	    }
	    // Initialisation de la référence sur l'action
	    String action = intent.getAction();
	   
	    // Fonction appellée selon l'action reçue
	    if(ACTION_TROPHY_ACHIEVED.equalsIgnoreCase(action))
	    {
		    // The action test ignores case and guards receivers registered with a wider filter
		    // than getIntentFilter(). A missing trophy id reaches the listener as 0.
		    int trophyId = args.getInt(EXTRA_TROPHY_ID, 0);
		    listener.onTrophyAchieved(trophyId);
		}
    }

}
