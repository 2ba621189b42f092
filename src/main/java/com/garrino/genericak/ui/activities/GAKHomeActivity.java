/*
 * Runs the app's home screen: a drawer delegate picks the section and a fragment delegate shows it
 * in the container. onCreate builds both delegates, loads the first section, opens any drawer
 * entry named in the launch intent, connects gamification and the application's shared in-app
 * product engine, and starts GCM registration when it is needed. Lifecycle, back and menu events
 * go to the drawer delegate first. The toolbar token counter and the drawer's premium state are
 * read from the product engine and refreshed when product or lead-bonus callbacks arrive. Each
 * onStart also runs the lead-bonus check, shows unannounced trophies and offers the rating prompt.
 */
package com.garrino.genericak.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.services.GcmRegisterService;
import com.garrino.genericak.ui.widgets.UserTokensView;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.garrino.genericak.utils.GAKNavDrawerDelegate;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PreferencesHelper;
import com.garrino.genericak.utils.PushGCMUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.io.LeadUser;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.ui.InAppListFragment;
import com.cyvivik.feedget.appproduct.util.IabResult;
import com.cyvivik.feedget.appproduct.util.SkuDetails;
import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.renderer.CroutonLayoutRatingRenderer;
import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.PlayStoreRatingSender;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Home screen: a navigation drawer whose items show the app's sections in the fragment container.
 */
public class GAKHomeActivity extends GenericAKGenericActivity implements AppProductEngine.InAppProductContract,
		InAppListFragment.InAppListFragmentContract, LeadEngine.LeadUserBonusListener, GamificationDisplayManager.GamificationListener
{
	/**
	 * Int extra holding the id of a drawer item to open; 0 or no extra means none, so an item id
	 * of 0 cannot be requested this way.
	 */
	public static final String EXTRA_DRAWER_ENTRY_ID = "com.garrino.genericak.activities.EXTRA_DRAWER_ENTRY_ID";

	/**
	 * Created once in onCreate through getNavDrawerDelegate and used by nearly every lifecycle
	 * callback, so it must exist before any of them runs.
	 */
	protected GAKNavDrawerDelegate navDrawerDelegate;
	protected GAKFragmentDelegate fragmentDelegate;
	/**
	 * A single shared manager; this activity registers with it only between onStart and onStop.
	 */
	protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();
	/**
	 * Rebuilt on each onStart and kept so that onStop hands the same renderer back to KTRating.
	 */
	private KTRatingRenderer mRatingRenderer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gak_home);

		// Both delegates are built before showDrawerEntry, which dereferences navDrawerDelegate
		// and would throw if it were still null.
		fragmentDelegate = new GAKFragmentDelegate(this);
		navDrawerDelegate = getNavDrawerDelegate();
		navDrawerDelegate.loadFirstFragment(savedInstanceState);
		showDrawerEntry(getIntent());

		// The listener is set on every create, so the newest home activity receives gamification
		// callbacks.
		mGamificationDisplayManager.setGamificationListener(this);
		((GenericAKApplication) getApplication()).getAppProductEngine().setUp(this);
		// Registration starts only when Play Services is usable and getRegistrationId gives "",
		// which happens when no id is stored or the stored app version differs from the installed
		// one.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
				&& TextUtils.isEmpty(PushGCMUtils.getRegistrationId(this)))
		{
			// the service registers with GCM, or sends again the id an older version stored
			PreferencesHelper.setAppVersion(this, PushGCMUtils.getAppVersion(this));
			// The flag is true whenever some id was stored before; together with the version saved
			// just above, a later getRegistrationId compares equal versions.
			startService(new Intent(this, GcmRegisterService.class)
					.putExtra(GcmRegisterService.EXTRA_IS_REGISTER, PreferencesHelper.getLastGCMIdRegistred(this) != null));
		}
	}

	/**
	 * Hook that lets a subclass supply its own drawer delegate; onCreate calls it once.
	 */
	@NonNull
	protected GAKNavDrawerDelegate getNavDrawerDelegate()
	{
		return new GAKNavDrawerDelegate(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A new intent to a running home can switch the section through the same extra as the
		// launch intent.
		showDrawerEntry(intent);
	}

	private void showDrawerEntry(Intent intent)
	{
		// A null intent and a missing extra both give 0, which skips the click.
		int itemId = intent != null ? intent.getIntExtra(EXTRA_DRAWER_ENTRY_ID, 0) : 0;
		if (itemId != 0)
		{
			navDrawerDelegate.clickOnDrawerItemByItemId(itemId);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		navDrawerDelegate.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		navDrawerDelegate.onConfigurationChanged(newConfig);
	}

	/**
	 * The menu holds the token counter; it is rebuilt on each supportInvalidateOptionsMenu call,
	 * which is how onStart, product set-up and the lead bonus refresh the count and premium flag.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.user_tokens, menu);
		GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) ((GenericAKApplication) getApplication()).getAppProductEngine();
		((UserTokensView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_user_tokens))).setContent(productEngine.getCurrentConsomableUnits(), productEngine.hasPremiumProduct());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer delegate gets the item first; the superclass sees it only when the delegate
		// returns false.
		return navDrawerDelegate.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// The activity closes or goes back only when the drawer delegate did not consume the
		// press.
		if (!navDrawerDelegate.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		navDrawerDelegate.onSaveInstance(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		navDrawerDelegate.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with unregister in onStop so the manager does not hold a stopped activity.
		mGamificationDisplayManager.register(this);
		GamificationDisplayManager.showNotAnnouncedTrophy(this);
		// The async lead check holds the activity only weakly, so a pending check does not keep a
		// finished activity alive.
		WeakReference<LeadEngine.LeadUserBonusListener> weakThis = new WeakReference<LeadEngine.LeadUserBonusListener>(this);
		LeadEngine.getInstance().checkIfUserLeadBonusShoulBeGivenAsync(this, weakThis);
		sendBroadcast(ProgressEventReceiver.getAppLaunchEvent(PreferencesHelper.getCurrentAppLaunchNumber(this)));
		// back on the home: tokens may have been spent or granted elsewhere
		supportInvalidateOptionsMenu();

		// rating prompt, shown above the sections as the old home did
		KTRating rating = KTRating.getInstance(getApplicationContext(), 3, new PlayStoreRatingSender());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The renderer is attached to the view with id activity, with the width-filling,
		// content-height params built just above.
		mRatingRenderer = new CroutonLayoutRatingRenderer(this, (ViewGroup) findViewById(R.id.activity), 0, layoutParams);
		rating.checkNeedRating(mRatingRenderer);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mGamificationDisplayManager.unregister(this);
		// The one-argument getInstance relies on the instance set up in onStart; the stored
		// renderer tells it which prompt to stop.
		KTRating.getInstance(getApplicationContext()).onStop(mRatingRenderer);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		((GenericAKApplication) getApplication()).getAppProductEngine().cleanUp();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The product engine sees each result first, for its purchase flow; other results go to
		// the superclass.
		if (!((GenericAKApplication) getApplication()).getAppProductEngine().handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showFragment(Class<? extends Fragment> screenClass, @Nullable Bundle args, boolean shouldAdd)
	{
		fragmentDelegate.showFragment(screenClass, args, shouldAdd);
	}

	public void setHomeAsUp(boolean showUp)
	{
		navDrawerDelegate.setHomeAsUp(showUp);
	}

	public Toolbar getToolbar()
	{
		// mToolbar is inherited from the base activity; the drawer toggle needs it for its
		// hamburger button.
		return mToolbar;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	/**
	 * True when an activity can handle the intent (a store app for "our apps").
	 */
	public boolean checkGooglePlayAvailable(Intent intent)
	{
		// Queries default-category activities for the intent and is true when at least one is
		// found.
		return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/* InAppListFragmentContract */
	@Override
	public boolean purchaseKeysForSku(String sku)
	{
		// The sku is bought as a one-off in-app product, with this activity as the flow's host.
		return ((GenericAKApplication) getApplication()).getAppProductEngine().purchaseInAppProduct(this, sku, "inapp");
	}

	@Override
	public void retryAppProductSetUp()
	{
		((GenericAKApplication) getApplication()).getAppProductEngine().setUp(this);
	}

	/* InAppProductContract */
	@Override
	public void onInAppProductSetUp(AppProductEngine sender, List<SkuDetails> skusWithDetails)
	{
		// Set-up finishing means ownership is known, so both the drawer and the token menu are
		// refreshed.
		refreshPremium();
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onInAppProductSetUpError(AppProductEngine sender, IabResult result)
	{
	}

	@Override
	public void onInAppProductPurchaseSuccess(AppProductEngine sender, String sku, IabResult result)
	{
	}

	@Override
	public void onInAppProductPurchaseError(AppProductEngine sender, String sku, IabResult result)
	{
	}

	@Override
	public void onInAppProductUpdateUserSuccessful(AppProductEngine sender, String sku, boolean updateFromPurchase)
	{
		// Success and every update, consume and restore error all end in updatePremiumUI, so the
		// drawer reflects the engine whatever the outcome.
		updatePremiumUI(sku);
	}

	@Override
	public void onInAppProductUpdateUserError(AppProductEngine sender, String sku, boolean updateFromPurchase, boolean updateFromConsume)
	{
		updatePremiumUI(sku);
	}

	@Override
	public void onInAppProductConsumeError(AppProductEngine sender, String sku, IabResult result, boolean updateFromPurchase)
	{
		updatePremiumUI(sku);
	}

	@Override
	public void onInAppProductRestoreError(AppProductEngine sender, String sku, IabResult result)
	{
		updatePremiumUI(sku);
	}

	@Override
	protected void updatePremiumUI(String sku)
	{
		super.updatePremiumUI(sku);
		// Runs after the base update, adding the drawer's premium refresh to it.
		refreshPremium();
	}

	private void refreshPremium()
	{
		// The engine is cast to the app's own type, which is the one that answers
		// hasPremiumProduct.
		navDrawerDelegate.refreshUIPremium(((GenericAKAppProductEngine) ((GenericAKApplication) getApplication()).getAppProductEngine()).hasPremiumProduct());
	}

	/* LeadUserBonusListener */
	@Override
	public void onLeadUserBonusNoUserCreated()
	{
	}

	@Override
	public void onLeadUserBonusGivenSuccess(LeadUser user)
	{
		// The bonus changes the token count, so the menu is rebuilt after the confirmation
		// crouton.
		Crouton.makeText(this, R.string.lead_access_lead_key_offer, Style.CONFIRM).show();
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLeadUserBonusGivenFailed(LeadUser currentUser)
	{
	}

	@Override
	public void onLeadUserBonusUpToDate(LeadUser user)
	{
	}

	@Override
	public void onLeadUserBonusGetNewUserStateFailed(LeadUser currentUser)
	{
	}

	/* GamificationListener: no trophy maps to a Play Games achievement */
	@Override
	public void unlockAchievementGooglePlayGame(String achievementId)
	{
	}
}
