/*
 * Wraps one private SQLite database named "Requests" holding the Saved table of stored coin
 * configurations. The static db field is assigned only in isDatabaseValid, so that must run before
 * UpdateDatabase, getSaved, insertIntoSaved or deleteSaved. getSaved turns each row into a
 * CoinState.
 */
package com.l.dan.dpmonitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBCommands {
    private static SQLiteDatabase db;
    private static final String DBName = "Requests";

    /**
     * Runs CREATE TABLE IF NOT EXISTS, so repeated calls leave existing rows in place.
     */
    public static void UpdateDatabase() {
        CreateSavedTable(db);
    }

    private static void CreateSavedTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS Saved (ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, CoinID INTEGER NOT NULL," +
                "Label TEXT NOT NULL,Wallet TEXT NOT NULL,Email TEXT NOT NULL);";
        db.execSQL(sql);
    }

    public static boolean isDatabaseValid(Context context) {
        if (db == null) {
            db = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
        }
        return db != null;
    }

    public static ArrayList<CoinState> getSaved(Context context) {
        ArrayList<CoinState> retVal = new ArrayList<>();

        String sql = "SELECT ID, CoinID, Label, Wallet, Email FROM Saved ORDER BY Label ASC";
        Cursor cursor = db.rawQuery(sql, null);
        // The column indices follow the SELECT order, so the results come back sorted by label.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            int coinID = cursor.getInt(1);
            String label = cursor.getString(2);
            String wallet = cursor.getString(3);
            String email = cursor.getString(4);
            CoinState cs = new CoinState(context, id, coinID, label, wallet, email);
            retVal.add(cs);
        }
        cursor.close();

        return retVal;
    }

    public static void insertIntoSaved(int coinID, String label, String wallet, String email) {
        // Single quotes are doubled, so a label like it's becomes 'it''s' in the SQL text.
        String sql = "INSERT INTO Saved (CoinID, Label, Wallet, Email )VALUES(" + coinID +
                ", '" + label.replace("'", "''") + "', '" + wallet.replace("'", "''") + "', '" + email.replace("'", "''") + "' );";
        db.execSQL(sql);
    }
    public static void deleteSaved(int id) {
        String sql = "DELETE FROM Saved WHERE ID = " + id + ";";
        db.execSQL(sql);
    }
}
