/*
 * Checks when KTRating shows its rating prompt and what each choice leads to, with
 * RatingHostActivity hosting the dialog fragments and Robolectric shadows recording started
 * activities and toasts. Each test gets an instance with a period of uses and a sender. It then
 * calls checkNeedRating once per simulated use, with a dialog, comment-dialog or in-layout banner
 * renderer. The result is looked up by fragment tag or in the banner's parent. installStore
 * registers a resolvable store intent, and checkActivities makes a start that nothing resolves
 * throw.
 */
package com.cyvivik.feedget.rating;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.cyvivik.feedget.rating.renderer.CroutonLayoutRatingRenderer;
import com.cyvivik.feedget.rating.renderer.DialogFragmentCommentRatingRenderer;
import com.cyvivik.feedget.rating.renderer.DialogFragmentRatingRenderer;
import com.cyvivik.feedget.rating.renderer.KTRatingRenderer;
import com.cyvivik.feedget.rating.sender.AmazonAppStoreRatingSender;
import com.cyvivik.feedget.rating.sender.CommentRatingSender;
import com.cyvivik.feedget.rating.sender.PlayStoreRatingSender;
import com.cyvivik.feedget.rating.ui.CommentDialogFragment;
import com.cyvivik.feedget.rating.ui.CommentRatingDialogFragment;
import com.cyvivik.feedget.rating.ui.RatingDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rate-the-app prompt: when it shows, what its buttons lead to. */
@RunWith(RobolectricTestRunner.class)
public class KTRatingTest {

    private RatingHostActivity mActivity;
    private Context mApp;

    @Before
    public void setUp() {
        // start also clears a KTRating singleton left by an earlier test, so each getInstance
        // below builds a new one with its own period.
        mActivity = RatingHostActivity.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void promptShowsAfterThePeriodAndNeverStopsItForGood() {
        // With a period of 3, the first two checks show nothing and the third shows the dialog.
        KTRating rating = KTRating.getInstance(mApp, 3, new PlayStoreRatingSender());
        DialogFragmentRatingRenderer renderer = new DialogFragmentRatingRenderer(mActivity);

        rating.checkNeedRating(renderer);
        rating.checkNeedRating(renderer);
        assertNull(mActivity.find(RatingDialogFragment.TAG));

        rating.checkNeedRating(renderer);
        RatingDialogFragment dialog = mActivity.find(RatingDialogFragment.TAG);
        assertNotNull("shown at the 3rd use", dialog);
        assertTrue(dialog.getDialog().isShowing());

        // The negative button dismisses the prompt; the rest of the test checks that it never
        // comes back.
        dialog.getView().findViewById(R.id.dialog_btn_negative).performClick();
        assertNull(mActivity.find(RatingDialogFragment.TAG));

        // never again, also after the app is started anew
        useNineTimes(rating, renderer);
        // After the singletons are dropped, getInstance builds a new instance that still shows
        // nothing for nine uses, so the refusal outlives the instance.
        RatingHostActivity.forgetSingletons();
        useNineTimes(KTRating.getInstance(mApp, 3, new PlayStoreRatingSender()), renderer);
    }

    @Test
    public void promptStaysShownWhenTheScreenIsRotated() {
        // A controller of its own, since recreate needs one; mActivity is not used in this test.
        ActivityController<RatingHostActivity> host = Robolectric.buildActivity(RatingHostActivity.class).setup();
        // A period of 1 shows the dialog at the first check.
        KTRating.getInstance(mApp, 1, new PlayStoreRatingSender()).checkNeedRating(new DialogFragmentRatingRenderer(host.get()));
        assertNotNull(host.get().find(RatingDialogFragment.TAG));

        // Destroys and rebuilds the activity as a configuration change does; the fragment manager
        // is expected to restore the dialog fragment.
        host.recreate();

        RatingDialogFragment dialog = host.get().find(RatingDialogFragment.TAG);
        assertNotNull("kept through the rotation", dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void bannerShowsEveryPeriodUntilTappedAndATapOpensTheStore() {
        // With checkActivities on, starting an activity that nothing resolves throws, so the store
        // is registered first.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent play = installStore("market://details?id=" + mApp.getPackageName());
        LinearLayout parent = new LinearLayout(mActivity);
        mActivity.setContentView(parent);
        KTRating rating = KTRating.getInstance(mApp, 3, new PlayStoreRatingSender());
        // The banner is added into parent, and its child count tells whether the banner shows.
        CroutonLayoutRatingRenderer banner = new CroutonLayoutRatingRenderer(mActivity, parent, 0,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Nothing shows before each of the three uses; the third check adds the banner.
        for (int use = 1; use <= 3; use++) {
            assertEquals(0, parent.getChildCount());
            rating.checkNeedRating(banner);
        }
        assertEquals(1, parent.getChildCount());
        // Closing only means not now: the banner goes, and it shows again at the end of the next
        // period, at use 6.
        parent.findViewById(R.id.close_bt).performClick();
        assertEquals("closed: not now", 0, parent.getChildCount());

        for (int use = 4; use <= 6; use++) {
            assertEquals(0, parent.getChildCount());
            rating.checkNeedRating(banner);
        }
        // Tapping the banner itself counts as rating: it goes away and the Play store intent is
        // started.
        parent.getChildAt(0).performClick();
        assertEquals(0, parent.getChildCount());
        assertEquals(play.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
        // Six more uses, two full periods, bring nothing back.
        for (int use = 7; use <= 12; use++) {
            rating.checkNeedRating(banner);
        }
        assertEquals("rated: never again", 0, parent.getChildCount());
    }

    @Test
    public void lowRatingLeadsToTheCommentDialog() {
        // With a CommentRatingSender, the stars chosen in the dialog decide between the comment
        // dialog and the store.
        KTRating rating = KTRating.getInstance(mApp, 1, new CommentRatingSender());
        rating.checkNeedRating(new DialogFragmentCommentRatingRenderer(mActivity));
        CommentRatingDialogFragment dialog = mActivity.find(CommentRatingDialogFragment.TAG);

        ((RatingBar) dialog.getView().findViewById(R.id.dialog_rating_bar)).setRating(2);
        // After two stars and send, the rating dialog goes and the comment dialog opens instead of
        // the store.
        dialog.getView().findViewById(R.id.dialog_btn_positive).performClick();

        assertNull(mActivity.find(CommentRatingDialogFragment.TAG));
        CommentDialogFragment comment = mActivity.find(CommentDialogFragment.TAG);
        assertTrue(comment.getDialog().isShowing());
        assertNull("no store for a low rating", shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void highRatingOpensTheStore() {
        // Here the Play store intent is registered, so the high rating is able to start it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent play = installStore("market://details?id=" + mApp.getPackageName());
        KTRating rating = KTRating.getInstance(mApp, 1, new CommentRatingSender());
        rating.checkNeedRating(new DialogFragmentCommentRatingRenderer(mActivity));
        CommentRatingDialogFragment dialog = mActivity.find(CommentRatingDialogFragment.TAG);

        ((RatingBar) dialog.getView().findViewById(R.id.dialog_rating_bar)).setRating(5);
        dialog.getView().findViewById(R.id.dialog_btn_positive).performClick();

        assertNull(mActivity.find(CommentRatingDialogFragment.TAG));
        assertEquals(play.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
        assertNull("no comment for a high rating", mActivity.find(CommentDialogFragment.TAG));
    }

    @Test
    public void storeSendersOpenTheStoreOrSayNoneWasFound() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // No period is given, since only the senders are exercised, called directly.
        KTRating rating = KTRating.getInstance(mApp, new PlayStoreRatingSender());

        // Nothing resolves the Play store intent yet, so no activity starts and a toast names the
        // missing store.
        new PlayStoreRatingSender().openStoreToRate(rating, mActivity);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.no_play_store_found), ShadowToast.getTextOfLatestToast());

        AmazonAppStoreRatingSender amazon = new AmazonAppStoreRatingSender();
        amazon.openStoreToRate(rating, mActivity);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mApp.getString(R.string.no_amazon_app_store_found), ShadowToast.getTextOfLatestToast());

        // Once an activity resolves the Amazon URI, the same call starts it.
        Intent appstore = installStore("amzn://apps/android?p=" + mApp.getPackageName());
        amazon.openStoreToRate(rating, mActivity);
        assertEquals(appstore.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
    }

    /**
     * Registers an activity for ACTION_VIEW on uri with Robolectric's package manager and returns
     * that intent, so a test can compare the data of the started intent.
     */
    private Intent installStore(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.Details";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(intent, info);
        return intent;
    }

    /**
     * Nine uses, three periods of 3, with a check after each that the dialog did not appear.
     */
    private void useNineTimes(KTRating rating, KTRatingRenderer renderer) {
        for (int i = 0; i < 9; i++) {
            rating.checkNeedRating(renderer);
            assertNull(mActivity.find(RatingDialogFragment.TAG));
        }
        // Runs anything still queued on the main looper before the next step of the test.
        shadowOf(getMainLooper()).idle();
    }
}
