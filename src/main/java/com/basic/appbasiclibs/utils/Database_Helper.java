package com.basic.appbasiclibs.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Table helpers over the app's one SQLite database, kept open in Constant.SDB. Where clauses are
 * raw SQL given by the caller, without the word WHERE.
 */
public class Database_Helper
{
    static final String DB_NAME = "gearwrench.db";

    Context mContext;

    public Database_Helper(Context context)
    {
        mContext = context;
        String path = context.getDatabasePath(DB_NAME).getPath();
        // Reopen when this context's database is another file (a new install or test run).
        if (Constant.SDB == null || !Constant.SDB.isOpen() || !path.equals(Constant.SDB.getPath()))
        {
            Constant.SDB = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }

    public Database_Helper(Context context, Activity activity)
    {
        this(context);
    }

    /** cols maps each column name to its SQL type. */
    public void CREATE_TABLE(String table, HashMap<String, String> cols)
    {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
        String sep = "";
        for (Map.Entry<String, String> col : cols.entrySet())
        {
            sql.append(sep).append(col.getKey()).append(' ').append(col.getValue());
            sep = ", ";
        }
        Constant.SDB.execSQL(sql.append(')').toString());
    }

    /** Returns the new row id, or -1 when the row was refused (e.g. an unknown column). */
    public long INSERT(String table, HashMap<String, String> values)
    {
        return Constant.SDB.insert(table, null, contentValues(values));
    }

    public int UPDATE(String table, HashMap<String, String> values, String where)
    {
        return Constant.SDB.update(table, contentValues(values), where, null);
    }

    /** Deletes every row; the table stays. */
    public void REMOVE(String table)
    {
        Constant.SDB.delete(table, null, null);
    }

    /** One map per row, column name to text; an empty where means all rows. */
    public ArrayList<HashMap<String, String>> getdata(String table, String where)
    {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        Cursor cursor = Constant.SDB.query(table, null, where.isEmpty() ? null : where, null, null, null, null);
        try
        {
            while (cursor.moveToNext())
            {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        finally
        {
            cursor.close();
        }
        return rows;
    }

    public int TOTAL_ROW(String table)
    {
        return (int) DatabaseUtils.queryNumEntries(Constant.SDB, table);
    }

    public int TOTAL_ROW(String table, String where)
    {
        return (int) DatabaseUtils.queryNumEntries(Constant.SDB, table, where);
    }

    private static ContentValues contentValues(HashMap<String, String> values)
    {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> value : values.entrySet())
        {
            cv.put(value.getKey(), value.getValue());
        }
        return cv;
    }
}
