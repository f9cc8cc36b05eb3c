/*
 * Builds a CursorLoader over the feed uri with the contract's projection and sort order, and
 * narrows the selection only when a student id is passed.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract;

/**
 * Builds the feed list loader; with "ID_STUDENT" in the arguments only that student's messages
 * and the messages to all users are read.
 */
public class StudentLoaderFactory {

    public Loader<Cursor> createLoader(Bundle args, Context context) {
        String selection = FeedContract.TIPO_SELECTION;
        String[] selectionArgs = null;
        // Null args or a missing key leave only TIPO_SELECTION with no arguments; with the key,
        // the combined selection takes exactly one argument, the id string.
        if (args != null && args.containsKey("ID_STUDENT")) {
            selection += " AND " + FeedContract.STUDENT_SELECTION;
            selectionArgs = new String[]{args.getString("ID_STUDENT")};
        }
        return new CursorLoader(context, FeedContract.FEED_URI, FeedContract.PROJECTION,
                selection, selectionArgs, FeedContract.SORT_ORDER);
    }
}
