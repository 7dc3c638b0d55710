/*
 * Runs `IPDataHelpser` and `BluetoothDataHelper` against Robolectric's SQLite through the
 * application context. The address test follows one set of rows through selection, update and
 * delete. The device test checks that repeated inserts are merged and that deleting the chosen
 * device clears the choice. The last test writes two older address-table layouts by hand, marks
 * them as version 1, and checks that the helper can still read and extend them.
 */
package si.selredex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two SQLite helpers behind the address rows and the chosen Bluetooth device. */
@RunWith(RobolectricTestRunner.class)
public class DataHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addressesKeepOneSelectedRow() {
        IPDataHelpser db = new IPDataHelpser(context);
        // The inserts return long row ids, which are cast to int because the update and delete
        // methods take ints; the trailing 0 leaves the row unselected.
        int first = (int) db.insertIP("10.0.0.1", 1111, 0);
        int second = (int) db.insertIP("10.0.0.2", 2222, 0);
        // Neither row was inserted as selected, so the selected id reads 0.
        assertEquals(0, db.getSelectedIPsID());
        db.updateSelectedIP(first);
        db.updateSelectedIP(second);
        assertEquals(second, db.getSelectedIPsID());
        // Selecting `second` after `first` must leave exactly one row flagged.
        assertEquals(1, db.getAllIPs().stream().filter(ip -> ip.isSelected()).count());
        db.updateIPAddress(second, "10.0.0.3", 3333);
        assertEquals("10.0.0.3", db.getIP(second));
        // The port was written as the int 3333 but is read back as the String "3333".
        assertEquals("3333", db.getPort(second));
        db.deleteIP(second);
        assertEquals(1, db.getIpCount());
        assertEquals(0, db.getSelectedIPsID());
        // Deleting the selected row clears the selection to 0, and a missing id reads back as ""
        // rather than null.
        assertEquals("", db.getIP(second));
    }

    @Test
    public void storedMacIsNotInsertedTwice() {
        BluetoothDataHelper db = new BluetoothDataHelper(context);
        long id = db.insertMAC("Laptop", "00:11:22:33:44:55", 1);
        db.insertMAC("Phone", "66:77:88:99:AA:BB", 1);
        // A second insert of the same name and MAC returns the existing row's id, so the count
        // below stays at 2.
        assertEquals(id, db.insertMAC("Laptop", "00:11:22:33:44:55", 1));
        assertEquals(2, db.getBtCount());
        db.updateSelectedMAC((int) id);
        assertEquals(id, db.getSelectedBtID());
        assertEquals("Laptop", db.getDeviceName(db.getSelectedBtID()));
        assertEquals("00:11:22:33:44:55", db.getMAC(db.getSelectedBtID()));
        db.deleteMAC((int) id);
        assertEquals(0, db.getSelectedBtID());
        assertEquals(1, db.getAllBT().size());
    }

    @Test
    public void addressDatabaseOfTheFirstVersionKeepsWorking() {
        // The first layout has no port column and the second has one; both are opened as old
        // databases.
        for (String table : new String[] {"IPS (id INTEGER PRIMARY KEY,ip TEXT,selected INTEGER)",
                "IPS (id INTEGER PRIMARY KEY,ip TEXT,port INTEGER,selected INTEGER)"}) {
            // Deleting the file first makes each pass start from a fresh database.
            context.deleteDatabase("IPS");
            // Creating the parent folder is needed because `openOrCreateDatabase` does not create
            // missing directories.
            context.getDatabasePath("IPS").getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("IPS"), null);
            old.execSQL("CREATE TABLE " + table);
            old.execSQL("INSERT INTO IPS (ip,selected) VALUES ('10.0.0.1',1)");
            // Setting `user_version` to 1 makes `SQLiteOpenHelper` treat the file as an existing
            // version 1 database rather than a new one to create.
            old.setVersion(1);
            old.close();
            IPDataHelpser db = new IPDataHelpser(context);
            assertEquals("10.0.0.1", db.getIP(db.getSelectedIPsID()));
            // An insert that includes a port must succeed even on the layout that lacked a port
            // column.
            assertTrue(db.insertIP("10.0.0.2", 2222, 0) > 0);
            assertEquals(2, db.getIpCount());
        }
    }
}
