package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Relays the outcome of GCM (un)registration, broadcast with ACTION_GCM_REGISTRATION_STATE, to one
 * listener. Register it with getIntentFilter() so that only that action reaches onReceive.
 */
public class GCMRegistrationReceiver extends BroadcastReceiver
{
    /**
     * Déclaration du TAG de<c/>GCMRegistrationReceiver.
     */
    private static final String TAG = GCMRegistrationReceiver.class.getSimpleName();

    private static final boolean DEBUG_MODE = false;

    /**
     * Déclaration de la constante codant que l'enregistrement de l'appareil sur les serveurs GCM ont échoué.
     */
    public static final int REGISTRATION_FAILED = 0;

    /**
     * Déclaration de la constante codant que le désenregistrement de l'appareil sur les serveurs GCM ont échoué.
     */
    public static final int UNREGISTRATION_FAILED = 1;

    /**
     * Déclaration de la constante codant que l'enregistrement de l'appareil sur les serveurs GCM s'est déroulé correctement
     */
    public static final int REGISTRATION_SUCCEED = 2;

    /**
     * Déclaration de la constante codant que le désenregistrement de l'appareil sur les serveurs GCM s'est déroulé correctement
     */
    public static final int UNREGISTRATION_SUCEED = 3;

    // Constantes

    /**
     * Déclaration de l'action déclenchée lors de la réception du résultat du (dés)enregistrement sur les serveurs GCM
     */
    public static final String ACTION_GCM_REGISTRATION_STATE = "com.garrino.genericak.ACTION_GCM_REGISTRATION_STATE";

    /**
     * Déclaration de l'extra contenant le résultat du (dés)enregistrement sur les serveurs GCM
     */
    public static final String EXTRA_GCM_STATE = "com.garrino.genericak.EXTRA_GCM_STATE";

    /**
     * Déclaration de l'objet que doit implémenter un client pour recevoir les résultats du (dés)enregistrement sur les serveurs GCM
     */
    public interface GCMRegistrationReceiverListener
    {

        public abstract void onRegistrationFailed();

        public abstract void onUnregistrationFailed();

        public abstract void onRegistrationReceived();

        public abstract void onUnregistrationReceived();
    }

    /**
     * Déclaration de la référence vers le listener du receiver
     */
    private GCMRegistrationReceiverListener mListener;

    /**
     * The listener may be null. Every callback is guarded, so with no listener the results are
     * dropped silently.
     */
    public GCMRegistrationReceiver(GCMRegistrationReceiverListener listener)
    {
	this.mListener = listener;
    }

    /**
     * cette méthode crée un filtre d'intent permettant de récupérer les intents concernants les résultats du (dés)enregistrement sur les serveurs GCM.
     * 
     * @return L'intent filter permettant de filtrer les résultats du (dés)enregistrement sur les serveurs GCM.
     */
    public static IntentFilter getIntentFilter()
    {
	return new IntentFilter(ACTION_GCM_REGISTRATION_STATE);
    }

    /**
     * Cette méthode va recevoir les résultats du (dés)enregistrement sur les serveurs GCM, et appellera les méthodes associées dans le listener.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
	// States 0 to 3 each map to one listener callback. A missing EXTRA_GCM_STATE reads as -1 and
	// is ignored like any other unknown code.
	if (intent != null)
	{
	    // Récupération du code du statut de l'enregistrement
	    int gcmState = intent.getIntExtra(EXTRA_GCM_STATE, -1);

	    // Selon l'état reçu
	    switch (gcmState)
	    {
	    // L'enregistrement a échoué
		case REGISTRATION_FAILED:
		    if(mListener != null) {
			mListener.onRegistrationFailed();
		    }
		break;

	    // Le désenregistrement a échoué
		case UNREGISTRATION_FAILED:
		    if(mListener != null) {
			mListener.onUnregistrationFailed();
		    }
		break;

	    // L'enregistrement a réussit
		case REGISTRATION_SUCCEED:
		    if(mListener != null) {
			mListener.onRegistrationReceived();
		    }
		break;

	    // Le désenregistrement a réussit
		case UNREGISTRATION_SUCEED:
		    if(mListener != null) {
			mListener.onUnregistrationReceived();
		    }
		break;

	    // L'état est inconnu
		default:
		// Unknown codes, including the -1 default, trigger no callback.
		break;
	    }
	}
    }

    /**
     * Cette méthode permet d'affecter un listener au receiver
     */
    public void setListener(GCMRegistrationReceiverListener listener)
    {
	// Replaces the current listener. Passing null stops the callbacks but leaves the receiver
	// registered.
	this.mListener = listener;
    }
}
