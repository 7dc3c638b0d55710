/*
 * Stores Bluetooth devices as rows of name, MAC address and a selected flag in a local SQLite
 * table. The constructor opens the writable database and compiles the insert statement, so every
 * other method relies on it having run and on closeDatabase not yet having been called. Reads go
 * through short-lived cursors. Queries by id build their where clause in one shared StringBuilder,
 * which each method empties first. updateSelectedMAC leaves only the chosen row marked selected.
 * insertMAC returns the existing id instead of adding a second row for an address already stored.
 */
package si.selredex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import si.selredex.model.MACValue;

public class BluetoothDataHelper {

    private static String CLASS = "MACDataHelper";
    private SQLiteDatabase db;
    /**
     * Compiled once into insertStmt; insertMAC binds the three placeholders in the order name,
     * mac, selected.
     */
    private String insert = "insert into BT (name,mac,selected) values(?,?,?)";
    private Context context;
    private SQLiteStatement insertStmt;
    /**
     * Reused for every id where clause; each user resets it with setLength(0) first, so text from
     * the previous query never carries over.
     */
    private StringBuilder builder = new StringBuilder();

    public BluetoothDataHelper(Context context) {
        if (db != null && db.isOpen())
            db.close();

        this.context = context;
        // getWritableDatabase runs DatabaseBluetoothHelper.onCreate when the file is first
        // created, so the BT table exists before the insert statement below is compiled against
        // it.
        DatabaseBluetoothHelper openHelper = new DatabaseBluetoothHelper(this.context);
        this.db = openHelper.getWritableDatabase();
        this.insertStmt = this.db.compileStatement(insert);

    }

    public void closeDatabase() {
        try {
            this.db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first row whose selected column is 1, or 0 when no row is selected or
     * the query throws; the finally block closes the cursor even on the early return.
     */
    public int getSelectedBtID() {
        Log.d(CLASS, "getSelectedMAC");
        try {
            Cursor cursor = db.query("BT", new String[]{"id", "name", "mac", "selected"}, "selected=1", null, null, null, null);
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
     * Runs as two separate updates. For selected 3, the first update runs with "id !=3" and sets
     * every other row to 0, and the second runs with "id=3" and sets that row to 1. If no row has
     * that id, every row ends up unselected.
     */
    public void updateSelectedMAC(int selected) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("selected", 0);
            builder.setLength(0);
            builder.append("id").append(" !=").append(selected);
            db.update("BT", cv, builder.toString(), null);
            cv.clear();


            cv.put("selected", 1);
            builder.setLength(0);
            builder.append("id").append("=").append(selected);
            db.update("BT", cv, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the mac of the row whose id equals pos; its name and selected flag are kept.
     */
    public void updateMACAddress(int pos, String mac) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("mac", mac);
            builder.setLength(0);
            builder.append("id").append("=").append(pos);
            db.update("BT", cv, builder.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the single compiled insertStmt is rebound on each call, and two threads
     * binding it at once would mix their values.
     */
    public synchronized long insertMAC(String name, String mac, long selected) {
        Log.d(CLASS, "insert new mac");
        long f = 0;
        try {
            // An already stored address is not inserted again; its id is returned instead.
            List<MACValue> macs = getAllBT();
            for (MACValue m : macs) {
                if (m.getMacAddress().equals(mac)) {
                    f = m.getId();
                    return f;
                }
            }

            this.insertStmt.bindString(1, name);
            this.insertStmt.bindString(2, mac);
            this.insertStmt.bindLong(3, selected);
            // executeInsert yields the new row id, which equals the id column because an INTEGER
            // PRIMARY KEY is SQLite's rowid. It yields -1 if the insert fails, and f stays 0 when
            // an exception is caught.
            f = this.insertStmt.executeInsert();
        } catch (Exception e) {
            Log.d("Err", "insertMAC", e.fillInStackTrace());
        }

        return f;
    }

    /**
     * Counts rows by stepping the cursor through the whole table; the chosen columns do not affect
     * the count.
     */
    public int getBtCount() {
        Cursor cursor = db.query("BT", new String[]{"mac", "selected"}, null, null, null, null, null);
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
     * Builds one MACValue per row with mac and id, plus a selected flag that is true only when the
     * stored value is exactly 1; the name column is not read.
     */
    public List<MACValue> getAllBT() {
        List<MACValue> bt = new ArrayList<>();
        Cursor cursor = db.query("BT", new String[]{"id", "mac", "selected"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            MACValue newValue = new MACValue();
            newValue.setMacAddress(cursor.getString(cursor.getColumnIndex("mac"))).setSelected(cursor.getLong(cursor.getColumnIndex("selected")) == 1).setId(cursor.getInt(cursor.getColumnIndex("id")));
            bt.add(newValue);
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return bt;
    }

    /**
     * Deletes the row whose id equals index; an unknown id deletes nothing.
     */
    public void deleteMAC(int index) {
        Log.d(CLASS, "Delete mac");
        db.delete("BT", "id" + "=" + String.valueOf(index), null);
    }

    public boolean isDatabaseOpen() {
        return this.db != null ? this.db.isOpen() : false;
    }

    /**
     * Returns the name of the row with this id, or an empty string when no row matches or the
     * query fails.
     */
    public String getDeviceName(int id) {
        try {
            builder.setLength(0);
            builder.append("id").append("=").append(id);
            Cursor cursor = db.query("BT", new String[]{"name", "selected"}, builder.toString(), null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex("name"));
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
     * Same lookup as getDeviceName, but returns the mac column.
     */
    public String getMAC(int id) {
        try {
            builder.setLength(0);
            builder.append("id").append("=").append(id);
            Cursor cursor = db.query("BT", new String[]{"mac", "selected"}, builder.toString(), null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex("mac"));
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
     * Opens the database file named BT at schema version 1; onCreate builds the table the first
     * time the file is created, and onUpgrade does nothing.
     */
    private static class DatabaseBluetoothHelper extends SQLiteOpenHelper {

        public DatabaseBluetoothHelper(Context context) {
            super(context, "BT", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE BT (id INTEGER PRIMARY KEY,name TEXT,mac TEXT,selected INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
