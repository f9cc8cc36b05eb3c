/*
 * Converts feed records held as AppVersion objects into ContentValues rows for the feed table, and
 * holds the content URIs, projection, sort order and SQL fragments that queries on that table use.
 * PROJECTION prefixes every column with "feed." so the names stay unambiguous once STUDENT_JOIN
 * brings in the feedStudent table. STUDENT_SELECTION takes one selection argument, the student id.
 * toValuesArray builds its rows by calling toValues on each element, while toReadValues builds a
 * smaller row for changing only the read flag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.feed;

import android.content.ContentValues;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.BaseTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;

import java.util.List;

public class FeedContract extends BaseTable{

    public static final Uri BASE_URI = Uri.parse("content://br.com.zalbenia.escolaemmovimento.psyalive.feedprovider");
    public static final Uri FEED_URI = Uri.withAppendedPath(BASE_URI, "feed");
    public static final Uri FEED_ID_URI = Uri.withAppendedPath(BASE_URI, "feed_id");
    /**
     * Parses data as an SQLite datetime and puts the newest feed first.
     */
    public static String SORT_ORDER = "DATETIME(data) DESC";

    public static String[] PROJECTION = new String[] {
            "feed._id", "feed.isUnread", "feed.unread", "feed.idAluno", "feed.sumario",
            "feed.corpoMensagem", "feed.data", "feed.tipo", "feed.remetente", "feed.possiveisRespostas",
            "feed.temAnexo", "feed.idEvento", "feed.openImagemUrl", "feed.dataAlteracao", "feed.todosUsuarios"
    };

    /**
     * Keeps only rows whose tipo is above zero; the feed table defaults tipo to 0, so rows stored
     * without a type are left out.
     */
    public static String TIPO_SELECTION = String.format(" ( %s > 0 ) ", "tipo");

    public static String STUDENT_SELECTION = String.format(" (%s = ? OR %s = 1) ",
            "FEED_ID_STUDENT", "todosUsuarios");

    /**
     * Expands to "feed LEFT JOIN feedStudent ON (feed._id = feedStudent.FEED_ID)"; a feed linked
     * to three students yields three joined rows.
     */
    public static String STUDENT_JOIN = String.format( " %s "
            + "LEFT JOIN %s ON (%s.%s = %s.%s) ",
            "feed", "feedStudent", "feed", "_id",
            "feedStudent", "FEED_ID");


    /**
     * Carries only the key and isUnread, so an update with these values leaves every other column
     * untouched.
     */
    public static ContentValues toReadValues(AppVersion value) {
        ContentValues values = new ContentValues();

        values.put("_id", value.getId());
        values.put("isUnread", value.getUnread());

        return values;
    }

    /**
     * The array has the list's size, so an empty list gives an empty array.
     */
    public static ContentValues[] toValuesArray(List<AppVersion> values) {
        ContentValues[] valuesArray = new ContentValues[values.size()];

        for(int i = 0; i < valuesArray.length; i++) {
            valuesArray[i] = toValues(values.get(i));
        }

        return valuesArray;
    }

    /**
     * Fills every feed column. status is written here although PROJECTION does not
     * read it.
     */
    public static ContentValues toValues(AppVersion value) {
        ContentValues values = new ContentValues();

        values.put("_id", value.getId());
        // The same getUnread value is stored in both isUnread and unread.
        values.put("isUnread", value.getUnread());
        values.put("unread", value.getUnread());
        values.put("idAluno", value.getStudentId());
        values.put("sumario", value.getSummary());
        values.put("corpoMensagem", value.getBody());
        values.put("tipo", value.getType());
        values.put("remetente", value.getSender());
        values.put("possiveisRespostas", value.getPossibleAnswers());
        values.put("temAnexo", value.getHasAttachment());
        values.put("idEvento", value.getEventId());
        values.put("openImagemUrl", value.getImageUrl());
        values.put("data", value.getDate());
        values.put("status", value.isApproved());
        values.put("dataAlteracao", value.getUpdateDate());
        values.put("todosUsuarios", value.getAllUsers());

        return values;
    }

}
