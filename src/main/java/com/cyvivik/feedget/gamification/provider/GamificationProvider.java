/*
 * Serves content requests by turning each uri into a match code with the shared sUriMatcher and
 * passing that code to overridable hooks. A query gets its route's builder from
 * buildSelectSelection, adds the caller's selection, projection and order, runs on the readable
 * database and watches the uri. An insert is left entirely to buildInsertSelection. An update or
 * delete lets buildSimpleEditSelection fill a new builder, adds the caller's selection, runs on
 * the writable database and then notifies the uri. The addUserClause helpers limit a builder to
 * one user's rows.
 */
package com.cyvivik.feedget.gamification.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvivik.feedget.databaseutils.DeleteBuilder;
import com.cyvivik.feedget.databaseutils.EditRequestBuilder;
import com.cyvivik.feedget.databaseutils.RequestBuilder;
import com.cyvivik.feedget.databaseutils.SelectBuilder;
import com.cyvivik.feedget.databaseutils.UpdateBuilder;
import com.cyvivik.feedget.gamification.GamificationEngine;

/**
 * Base gamification provider. It serves no route itself: subclasses add their routes to
 * buildUriMatcher and handle them in the hooks below, giving every other match to super, which
 * throws UnsupportedOperationException.
 */
public abstract class GamificationProvider extends ContentProvider {

    /**
     * The database getters read this field, so a subclass must set it before the first request
     * arrives.
     */
    protected GamificationDatabase mDatabase;

    /**
     * Static, so every instance of every subclass shares it. This class only reads it, so a
     * subclass must assign it before any request is matched.
     */
    protected static UriMatcher sUriMatcher;

    /**
     * The base matcher has no route, so every uri gives NO_MATCH. Subclasses add their routes
     * under the given authority.
     */
    protected UriMatcher buildUriMatcher(String authority) {
        return new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * The match is unused here. It lets a subclass serve some routes from another database.
     */
    protected SQLiteDatabase getReadableDatabase(int match) {
        return mDatabase.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase(int match) {
        return mDatabase.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        // The builder from the hook carries the route's own tables and conditions. The caller's
        // selection is added after it, as an extra condition.
        SelectBuilder builder = buildSelectSelection(uri, match);
        Cursor retVal = builder.where(selection, selectionArgs).addColumns(projection)
                .orderBy(sortOrder).select(getReadableDatabase(match));
        // The cursor watches the request uri, so notifyUriWhenEdit on that uri reloads it.
        return manageNotificationUri(retVal, uri, match);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        // The hook does the whole write. Unlike update and delete, nothing is notified here.
        return buildInsertSelection(uri, match, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        UpdateBuilder builder = new UpdateBuilder();
        // The hook's return value is dropped, so it must change the given builder in place.
        buildSimpleEditSelection(uri, match, builder);
        builder.setValues(values).where(selection, selectionArgs);
        int retVal = builder.update(getWritableDatabase(match));
        // Sent after every write, even when 0 rows changed.
        notifyUriWhenEdit(uri, match);
        return retVal;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int match = sUriMatcher.match(uri);
        DeleteBuilder builder = new DeleteBuilder();
        buildSimpleEditSelection(uri, match, builder);
        builder.where(selection, selectionArgs);
        int retVal = builder.delete(getWritableDatabase(match));
        notifyUriWhenEdit(uri, match);
        return retVal;
    }

    protected SelectBuilder buildSelectSelection(Uri uri, int match) {
        // Reached for every match a subclass does not handle itself.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    protected Cursor manageNotificationUri(Cursor cursor, Uri uri, int match) {
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts the values for the matched uri and returns the uri of the new row.
     */
    protected Uri buildInsertSelection(Uri uri, int match, ContentValues values) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    protected EditRequestBuilder buildSimpleEditSelection(Uri uri, int match, EditRequestBuilder builder) {
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    /**
     * Restricts the request to the rows of the engine's current user.
     */
    protected RequestBuilder addUserClause(RequestBuilder builder, String column) {
        // The user id is read from the engine on each call, so a change of user applies to the
        // next request.
        return addUserClause(builder, column, GamificationEngine.getInstance().getUserId());
    }

    /**
     * Restricts the request to the rows of the given user; a null builder or an empty column adds
     * nothing.
     */
    protected RequestBuilder addUserClause(RequestBuilder builder, String column, int userId) {
        RequestBuilder retVal = builder;
        // A null builder is returned as null, and an empty column returns the builder unchanged.
        // For example, column "c" and user 7 add "c=?" with the argument "7", so the id is bound
        // as an argument.
        if (retVal != null && !TextUtils.isEmpty(column)) {
            retVal = retVal.where(column + "=?", String.valueOf(userId));
        }
        return retVal;
    }

    protected void notifyUriWhenEdit(Uri uri, int match) {
        // A null observer excludes no one, so the cursor registered in manageNotificationUri is
        // told too.
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
