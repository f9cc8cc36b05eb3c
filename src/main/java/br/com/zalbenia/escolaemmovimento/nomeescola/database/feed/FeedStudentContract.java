/*
 * Declares the content URIs and the creation SQL for feedStudent, the link table whose FEED_ID
 * column FeedContract.STUDENT_JOIN matches against feed._id.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.feed;

import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;

public class FeedStudentContract extends BaseTable {

    public static final Uri BASE_URI = Uri.parse("content://br.com.zalbenia.escolaemmovimento.psyalive.feedStudentProvider");
    public static final Uri FEED_STUDENT_URI = Uri.withAppendedPath(BASE_URI, "feedStudent");
    public static final Uri FEED_STUDENT_ID_URI = Uri.withAppendedPath(BASE_URI, "feedStudent_id");

    /**
     * The composite key lets one feed link to many students but rejects a repeated (feed, student)
     * pair; IF NOT EXISTS lets FeedDatabaseHelper.onCreate run this on every version change.
     */
    public static final String CREATE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS "
            + "feedStudent ( "
            + "FEED_ID integer, "
            + "FEED_ID_STUDENT integer, "
            + String.format(" PRIMARY KEY (%s, %s));", "FEED_ID", "FEED_ID_STUDENT");

}
