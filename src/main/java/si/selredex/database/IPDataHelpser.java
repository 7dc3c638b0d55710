/*
 * Stores server endpoints as rows of IP address, port and a selected flag in a local SQLite table,
 * in the same shape as the Bluetooth helper. The constructor opens the database and compiles the
 * insert statement, and the update and lookup methods address rows by id through one shared
 * StringBuilder. updateSelectedIP leaves only the chosen row selected. The schema is at version 2,
 * which added the port column, so opening a version 1 file runs onUpgrade before any query. Unlike
 * insertMAC, insertIP adds a row even when the same address is already stored.
 */
package si.selredex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import si.selredex.model.IPValue;

public class IPDataHelpser {

    private static String CLASS = "IPDataHelper";
    private SQLiteDatabase db;
    /**
     * insertIP binds these placeholders in the order ip, port, selected.
     */
    private String insert = "insert into IPS (ip,port,selected) values(?,?,?)";
    private Context context;
    private SQLiteStatement insertStmt;
    private StringBuilder builder = new StringBuilder();

    public IPDataHelpser(Context context) {
        if (db != null && db.isOpen())
            db.close();

        // If opening or compiling throws SQLiteException, it is only logged and db and insertStmt
        // stay null; isDatabaseOpen then returns false, which lets callers detect that case.
        try {
            this.context = context;
            DatabaseHelper openHelper = new DatabaseHelper(this.context);
            this.db = openHelper.getWritableDatabase();
            this.insertStmt = this.db.compileStatement(insert);
        } catch (SQLiteException e) {
            Log.e("IPDATAHELPER", "Old database");
        }
    }

    public void closeDatabase() {
        try {
            this.db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first row with selected equal to 1, or 0 when none is selected or the
     * query throws; finally closes the cursor even on the early return.
     */
    public int getSelectedIPsID() {
        Log.d(CLASS, "getSelectedIP");
        try {
            Cursor cursor = db.query("IPS", new String[]{"id", "ip", "selected"}, "selected=1", null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    return cursor.getInt(cursor.getColumnIndex("id"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * For selected 5, "id !=5" first clears every other row, then "id=5" marks that row; an id
     * with no row leaves all rows unselected.
     */
    public void updateSelectedIP(int selected) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("selected", 0);
            builder.setLength(0);
            builder.append("id").append(" !=").append(selected);
            db.update("IPS", cv, builder.toString(), null);
            cv.clear();


            cv.put("selected", 1);
            builder.setLength(0);
            builder.append("id").append("=").append(selected);
            db.update("IPS", cv, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites both ip and port on the row whose id equals pos, keeping its selected flag.
     */
    public void updateIPAddress(int pos, String ip, int port) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("ip", ip);
            cv.put("port", port);
            builder.setLength(0);
            builder.append("id").append("=").append(pos);
            db.update("IPS", cv, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because every call rebinds the one shared insertStmt. Returns the new id (the
     * rowid), -1 from a failed executeInsert, or 0 when an exception is caught.
     */
    public synchronized long insertIP(String ip, int port, long selected) {
        Log.d(CLASS, "insert new ip");
        long f = 0;
        try {
            this.insertStmt.bindString(1, ip);
            this.insertStmt.bindLong(2, port);
            this.insertStmt.bindLong(3, selected);
            f = this.insertStmt.executeInsert();
        } catch (Exception e) {
            Log.d("Err", "insertIP", e.fillInStackTrace());
        }

        return f;
    }

    /**
     * Counts rows by walking the cursor over the full table.
     */
    public int getIpCount() {
        Cursor cursor = db.query("IPS", new String[]{"ip", "port", "selected"}, null, null, null, null, null);
        int counter = 0;
        while (cursor.moveToNext()) {
            counter++;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return counter;
    }

    /**
     * Builds one IPValue per row carrying ip, port and id, plus a selected flag that is true only
     * for a stored 1.
     */
    public List<IPValue> getAllIPs() {
        List<IPValue> ips = new ArrayList<IPValue>();
        Cursor cursor = db.query("IPS", new String[]{"id", "ip", "port", "selected"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            IPValue ip = new IPValue();
            ip.setIpAddress(cursor.getString(cursor.getColumnIndex("ip"))).setSelected(cursor.getLong(cursor.getColumnIndex("selected")) == 1).setId(cursor.getInt(cursor.getColumnIndex("id"))).setPort(cursor.getInt(cursor.getColumnIndex("port")));
            ips.add(ip);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return ips;
    }

    /**
     * Removes the row whose id equals index; nothing happens for an unknown id.
     */
    public void deleteIP(int index) {
        Log.d(CLASS, "Delete ip");
        db.delete("IPS", "id" + "=" + String.valueOf(index), null);
    }

    public boolean isDatabaseOpen() {
        return this.db != null ? this.db.isOpen() : false;
    }

    /**
     * Reads the INTEGER port column through getString, so a stored 16135 comes back as the text
     * "16135"; an empty string means no matching row or a failed query.
     */
    public String getPort(int id) {
        try {
            builder.setLength(0);
            builder.append("id").append("=").append(id);
            Cursor cursor = db.query("IPS", new String[]{"ip", "port", "selected"}, builder.toString(), null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex("port"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the ip of the row with this id, or an empty string when none matches or the query
     * fails.
     */
    public String getIP(int id) {
        try {
            builder.setLength(0);
            builder.append("id").append("=").append(id);
            Cursor cursor = db.query("IPS", new String[]{"ip", "port", "selected"}, builder.toString(), null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex("ip"));
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Opens the database file named IPS at schema version 2; onCreate builds the full table for a
     * new file, and onUpgrade runs when the file holds an older version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "IPS", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IPS (id INTEGER PRIMARY KEY,ip TEXT,port INTEGER,selected INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // The default 16135 fills port for rows stored before the column existed, and it
                // matches IPValue's default port.
                db.execSQL("ALTER TABLE IPS ADD COLUMN port  INTEGER DEFAULT 16135");
            } catch (SQLiteException e) {
                // a version 1 database made with the port column keeps it
            }
        }
    }

}
