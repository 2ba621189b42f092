/*
 * Adds nothing to GenericFragment and only gives it a subclass in this package.
 */
package com.garrino.genericak.ui.fragments;

import com.cyvivik.feedget.learning.ui.GenericFragment;

public class GenericAKGenericFragment extends GenericFragment {
}
