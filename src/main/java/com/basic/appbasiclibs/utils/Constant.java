package com.basic.appbasiclibs.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * Shared state of the helper library.
 */
public class Constant
{
    /** The app's one database, opened by Database_Helper. */
    public static SQLiteDatabase SDB;
}
