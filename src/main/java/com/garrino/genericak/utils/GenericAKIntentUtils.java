/*
 * Builds ready-to-start Intents for opening web pages, sharing a quiz result, the app or a trophy
 * as plain text, opening the home screen and composing a feedback mail. URLs, subjects and bodies
 * come from string resources. The share texts add the app name, and the app share text also adds
 * the current contest type name read through PreferencesUtils. Intents are only built here, and
 * callers start them.
 */
package com.garrino.genericak.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.OLDAKHomeActivity;

public class GenericAKIntentUtils
{
    public static Intent getGarriNoIntent(Context ctx) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(ctx.getString(R.string.url_garrino)));
        return browserIntent;
    }

    public static Intent getCyvivikIntent(Context ctx) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(ctx.getString(R.string.url_cyvivik)));
        return browserIntent;
    }

    /**
     * The subject joins sharing_app_title and app_name with no separator. The body fills
     * sharing_quiz with rate, quizName and the app name as format arguments in that order, then
     * appends sharing_app_url followed directly by the package name, so the format string's
     * placeholders must match this order.
     */
    public static Intent getShareSimulationIntent(Context ctx, int rate, String quizName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title) + ctx.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_quiz, rate, quizName, ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
        return sendIntent;
    }

    public static Intent getShareApplicationIntent(Context ctx) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title) + ctx.getString(R.string.app_name));
        // Same layout as the quiz share, but the first format argument is the current contest
        // type's name read from preferences.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_app_text, PreferencesUtils.getCurrentContestType(ctx).getName(), ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
        return sendIntent;
    }

    public static Intent getShareTrophyIntent(Context ctx, String trophyName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sharing_app_title) + ctx.getString(R.string.app_name));
        // sharing_trophy takes the trophy name first, then the app name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.sharing_trophy, trophyName, ctx.getString(R.string.app_name)) + ctx.getString(R.string.sharing_app_url) + ctx.getPackageName());
        return sendIntent;
    }

    public static Intent getOurApplicationsIntent(Context ctx) {
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        googlePlayIntent.setData(Uri.parse(ctx.getString(R.string.garrino_url)));
        return googlePlayIntent;
    }

    public static Intent getHomeIntent(Activity activity) {
        return new Intent(activity, OLDAKHomeActivity.class);
    }

    /**
     * Uses ACTION_SEND rather than a mailto Uri, so the chooser may list any text-sharing app.
     * EXTRA_EMAIL must be a String array, here holding the single address from resources.
     */
    public static Intent getReviewAppIntent(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.mail_object, ctx.getString(R.string.app_name)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getString(R.string.mail_address)});
        return intent;
    }
}
