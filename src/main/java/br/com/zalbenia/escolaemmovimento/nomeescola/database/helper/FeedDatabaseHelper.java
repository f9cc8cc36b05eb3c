package br.com.zalbenia.escolaemmovimento.nomeescola.database.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedStudentContract;

import java.util.HashMap;
import java.util.Map;

public class FeedDatabaseHelper extends SQLiteOpenHelper {

    private static FeedDatabaseHelper instance;
    /**
     * Raising this number makes onUpgrade add any new column written into both copies of the feed
     * CREATE text.
     */
    private static final int VERSION = 14;

    private FeedDatabaseHelper(Context context) {
        super(context, "feed", null, VERSION);
    }

    public static synchronized FeedDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FeedDatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Takes the first space-separated word of a definition, for example "tipo integer DEFAULT 0"
     * gives "tipo".
     */
    private String getColumnName(String name) {
        return name.split(" ")[0].replace(" ", "");
    }

    private Map<String, String> getColumnNames(SQLiteDatabase db, String tableName) {

        Map<String, String> map = new HashMap<>();

        // table_info returns one row per column with the name at index 1; for a table that does
        // not exist it returns no rows and the map stays empty.
        Cursor cursor = db.rawQuery(String.format("PRAGMA table_info(%s)", tableName), null);
        while (cursor.moveToNext()) {
            String columnName = cursor.getString(1);
            // The map serves only as a set for the containsKey lookup in onCreate.
            map.put(columnName, columnName);
        }
        cursor.close();

        return map;
    }

    // Extracts the column definitions from the feed table's CREATE statement
    private String[] getColumnDefinitions() {
        String createFeedTableStatement = " CREATE TABLE IF NOT EXISTS "
                + "feed ( "
                + "_id integer primary key, "
                + "unread integer, "
                + "idAluno integer, "
                + "sumario text, "
                + "corpoMensagem text, "
                + "data text, "
                + "tipo integer DEFAULT 0, "
                + "remetente text, "
                + "possiveisRespostas text, "
                + "temAnexo integer, "
                + "idEvento integer, "
                + "openImagemUrl text, "
                + "status integer, "
                + "dataAlteracao text, "
                + "isUnread integer, "
                + "todosUsuarios integer DEFAULT 0 "
                + "); ";

        // Keeps everything after the first "(", so no definition may contain parentheses or
        // commas, or the split below breaks.
        createFeedTableStatement = createFeedTableStatement.substring(
                createFeedTableStatement.indexOf("(") + 1);
        createFeedTableStatement = createFeedTableStatement.substring(0,
                createFeedTableStatement.indexOf(")") - 1);
        // The spaces around each comma are normalized so the split yields 16 clean definitions
        // such as "_id integer primary key" and "unread integer".
        createFeedTableStatement = createFeedTableStatement
                .trim()
                .replace("  ", " ")
                .replace(", ", ",")
                .replace(" ,", ",");
        return createFeedTableStatement.split(",");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createFeedTableStatement = " CREATE TABLE IF NOT EXISTS "
                + "feed ( "
                + "_id integer primary key, "
                + "unread integer, "
                + "idAluno integer, "
                + "sumario text, "
                + "corpoMensagem text, "
                + "data text, "
                + "tipo integer DEFAULT 0, "
                + "remetente text, "
                + "possiveisRespostas text, "
                + "temAnexo integer, "
                + "idEvento integer, "
                + "openImagemUrl text, "
                + "status integer, "
                + "dataAlteracao text, "
                + "isUnread integer, "
                + "todosUsuarios integer DEFAULT 0 "
                + "); ";

        // IF NOT EXISTS leaves an existing feed table and its rows in place when this runs again
        // on a version change.
        db.execSQL(createFeedTableStatement);

        db.execSQL(FeedStudentContract.CREATE_TABLE_SQL);

        // Adds any column missing from an already existing feed table
        String[] columnsToAddInFeedTable = getColumnDefinitions();
        Map<String, String> columnNames = getColumnNames(db, "feed");

        for(String columnName : columnsToAddInFeedTable) {

            if(!columnNames.containsKey(getColumnName(columnName))) {
                String addColumn = String.format("ALTER TABLE %s ADD COLUMN %s", "feed", columnName);
                db.execSQL(addColumn);
            }

        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(FeedDatabaseHelper.class.getName(), "Downgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all data");
        // Nothing is dropped despite the log text; rerunning onCreate only adds missing columns.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(FeedDatabaseHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all data");
        // Upgrades work the same way as downgrades, keeping existing rows and adding only columns
        // that are missing.
        onCreate(db);
    }

}
