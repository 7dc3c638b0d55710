/*
 * Exercises Entry's start page and Wi-Fi page as the launcher starts it: page switching by the
 * arrows, the wake lock, the Wi-Fi warning, editing, validating, selecting and deleting stored
 * addresses, and starting the remote. Each test talks to the same IPDataHelpser the activity uses,
 * seeding addresses before Entry starts or checking what the page saved afterwards. The helpers
 * find rows as children of the Wi-Fi address layout and reach each row's address field, port
 * field, radio and plus button by id. The tests count on starting with no stored addresses.
 */
package si.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import org.selredex.R;

import si.selredex.database.IPDataHelpser;
import si.selredex.model.IPValue;

/** The main screen's Wi-Fi jobs, through Entry as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    private IPDataHelpser db;

    @Before
    public void openDatabase() {
        db = new IPDataHelpser(RuntimeEnvironment.getApplication());
    }

    private static Entry start() {
        return Robolectric.buildActivity(Entry.class).setup().get();
    }

    /**
     * One click on the arrow moves from the start page to the Wi-Fi page; idling then runs what
     * the switch posted.
     */
    private static Entry startOnWifiPage() {
        Entry entry = start();
        entry.findViewById(R.id.imageView3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    private static LinearLayout rows(Entry entry) {
        return (LinearLayout) entry.findViewById(R.id.linearLayoutWifiAddresses);
    }

    private static View row(Entry entry, int i) {
        return rows(entry).getChildAt(i);
    }

    private static EditText address(Entry entry, int i) {
        return (EditText) row(entry, i).findViewById(R.id.editText1);
    }

    private static RadioButton radio(Entry entry, int i) {
        return (RadioButton) row(entry, i).findViewById(R.id.radioButtonIP);
    }

    /**
     * The field gets focus before its text is set, as it would when a user types into it.
     */
    private static void type(Entry entry, int i, String ip) {
        address(entry, i).requestFocus();
        address(entry, i).setText(ip);
    }

    private long store(String ip, int port) {
        return db.insertIP(ip, port, 0);
    }

    @Test
    public void startShowsTheStoredAddressAndArrowsFlipThePages() {
        // insertIP returns the new row id, which is then marked as the selected address shown on
        // start.
        int id = (int) store("10.1.2.3", 4000);
        db.updateSelectedIP(id);
        Entry entry = start();
        TextView header = (TextView) entry.findViewById(R.id.textViewIp);
        assertTrue(header.getText().toString().contains("10.1.2.3:4000"));
        assertEquals("10.1.2.3", address(entry, 0).getText().toString());
        assertTrue(radio(entry, 0).isChecked());
        // The start page shows the selected address in its header, while the scroll view holding
        // the Wi-Fi rows stays hidden.
        assertEquals(View.GONE, entry.findViewById(R.id.scrollView1).getVisibility());

        entry.findViewById(R.id.imageView3).performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, entry.findViewById(R.id.listViewDevice).getVisibility());
        // The second arrow goes back to the start view, where both the Wi-Fi rows and the address
        // header are gone.
        entry.findViewById(R.id.imageView2).performClick();
        assertEquals(View.GONE, entry.findViewById(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void wakeLockIsHeldOnlyWhileTheMainScreenShows() {
        ActivityController<Entry> controller = Robolectric.buildActivity(Entry.class).setup();
        // The lock taken during setup is the latest one the shadow power manager has seen.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Pause must release it and resume take it again, so the screen is kept on only while
        // Entry is in front.
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
    }

    @Test
    public void warningBarWhenWifiIsOff() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Entry entry = start();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.linearLayoutWarning).getVisibility());
        assertEquals("WiFi not enabled", ((TextView) entry.findViewById(R.id.textViewWarning)).getText().toString());
    }

    @Test
    public void validAddressIsSavedWithItsPort() {
        Entry entry = startOnWifiPage();
        ((EditText) row(entry, 0).findViewById(R.id.editText2)).setText("9000");
        type(entry, 0, "10.0.0.7");
        List<IPValue> ips = db.getAllIPs();
        assertEquals(1, ips.size());
        assertEquals("10.0.0.7", ips.get(0).getIpAddress());
        assertEquals(9000, ips.get(0).getPort());
        // The row keeps the database id it was saved under as a tag, so later edits and deletes
        // can find the stored entry.
        assertEquals(ips.get(0).getId(), ((Integer) row(entry, 0).getTag(R.id.DB_ID)).intValue());
        // Compound drawables come back in left, top, right, bottom order; index 2 is the
        // right-hand warning icon, which stays empty for a valid address.
        assertNull(address(entry, 0).getCompoundDrawables()[2]);
    }

    @Test
    public void portThatIsNoNumberIsSavedAsDefault() {
        Entry entry = startOnWifiPage();
        ((EditText) row(entry, 0).findViewById(R.id.editText2)).setText("abc");
        type(entry, 0, "10.0.0.8");
        // A port that does not parse as a number is stored as 16135.
        assertEquals(16135, db.getAllIPs().get(0).getPort());
    }

    @Test
    public void invalidAddressShowsTheWarningIconAndIsNotSaved() {
        Entry entry = startOnWifiPage();
        // The first part, 300, is above 255, so the address is rejected: the warning icon appears
        // and nothing is stored.
        type(entry, 0, "300.1.1.1");
        assertNotNull(address(entry, 0).getCompoundDrawables()[2]);
        assertEquals(0, db.getIpCount());
    }

    @Test
    public void plusAddsARowOnlyAfterAValidAddress() {
        Entry entry = startOnWifiPage();
        // "10.0.0" has only three parts, so plus adds no row, and the half-typed field comes back
        // empty.
        type(entry, 0, "10.0.0");
        row(entry, 0).findViewById(R.id.imageButtonPlus).performClick();
        assertEquals(1, rows(entry).getChildCount());
        assertEquals("", address(entry, 0).getText().toString());

        type(entry, 0, "10.0.0.9");
        row(entry, 0).findViewById(R.id.imageButtonPlus).performClick();
        assertEquals(2, rows(entry).getChildCount());
        // After a valid address, plus adds a row and moves the plus button to it, so only the last
        // row ever shows one.
        assertEquals(View.GONE, row(entry, 0).findViewById(R.id.imageButtonPlus).getVisibility());
        assertEquals(View.VISIBLE, row(entry, 1).findViewById(R.id.imageButtonPlus).getVisibility());

        type(entry, 1, "10.0.0.10");
        // Typing a valid address into the new row stores it too, giving two entries.
        assertEquals(2, db.getIpCount());
    }

    @Test
    public void radioSelectsTheAddressAndClearsTheOther() {
        store("10.0.0.1", 1111);
        store("10.0.0.2", 2222);
        Entry entry = startOnWifiPage();
        radio(entry, 0).performClick();
        assertTrue(radio(entry, 0).isChecked());
        // The radios act as one group: checking row 1 unchecks row 0, updates the header and
        // stores row 1 as the selected address.
        radio(entry, 1).performClick();
        assertTrue(radio(entry, 1).isChecked());
        assertFalse(radio(entry, 0).isChecked());
        assertEquals("IP:PORT: 10.0.0.2:2222", ((TextView) entry.findViewById(R.id.textViewIp)).getText().toString());
        assertEquals("10.0.0.2", db.getIP(db.getSelectedIPsID()));

        // A fresh Entry shows the stored selection again.
        Entry again = start();
        assertTrue(radio(again, 1).isChecked());
        assertFalse(radio(again, 0).isChecked());
    }

    @Test
    public void longPressAndYesDeletesTheSelectedRowAndSelectsTheFirst() {
        store("10.0.0.1", 1111);
        int second = (int) store("10.0.0.2", 2222);
        db.updateSelectedIP(second);
        Entry entry = startOnWifiPage();
        // Long-pressing the selected second row and answering yes deletes it from both the page
        // and the database; idling lets the dialog's click run first.
        row(entry, 1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(entry).getChildCount());
        assertEquals(1, db.getIpCount());
        // With the selected address gone, the first remaining one becomes selected and its row
        // regains the plus button.
        assertEquals("10.0.0.1", db.getIP(db.getSelectedIPsID()));
        assertTrue(radio(entry, 0).isChecked());
        assertEquals(View.VISIBLE, row(entry, 0).findViewById(R.id.imageButtonPlus).getVisibility());
    }

    @Test
    public void longPressOnTheLastRowClearsIt() {
        store("10.0.0.1", 1111);
        Entry entry = startOnWifiPage();
        // With a single row, a long press empties that row instead of removing it, so one row
        // always stays.
        row(entry, 0).performLongClick();
        assertEquals(1, rows(entry).getChildCount());
        assertEquals("", address(entry, 0).getText().toString());
    }

    @Test
    public void wifiPageOpensTheRemoteScreenForTheSelectedAddress() {
        int id = (int) store("127.0.0.1", 4321);
        db.updateSelectedIP(id);
        Entry entry = startOnWifiPage();
        entry.findViewById(R.id.TextView02).performClick();
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(control.class.getName(), started.getComponent().getClassName());
        // The address and port reach control as static strings, with the Bluetooth flag cleared
        // for a Wi-Fi connection.
        assertEquals("127.0.0.1", control.ip);
        assertEquals("4321", control.port);
        assertFalse(control.isBluetoothConnectivity);
    }

    @Test
    public void wifiPageWithoutAddressShowsTheWarning() {
        Entry entry = startOnWifiPage();
        // With no stored address nothing is started; the warning bar explains why.
        entry.findViewById(R.id.TextView02).performClick();
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.linearLayoutWarning).getVisibility());
        assertEquals("No ip address saved", ((TextView) entry.findViewById(R.id.textViewWarning)).getText().toString());
    }

    @Test
    public void backClosesTheApp() {
        Entry entry = start();
        // Back is sent straight to onKeyDown, and on the start screen it finishes the activity.
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(entry.isFinishing());
    }
}
