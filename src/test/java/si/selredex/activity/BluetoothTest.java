/*
 * Drives the Bluetooth page of Entry and the Bluetooth path of the control remote against
 * Robolectric's shadow adapter, devices and RFCOMM socket. Each test starts from radio(), which
 * enables the adapter with one bonded device ("Laptop") and one unbonded one ("Phone") and clears
 * control's static connection state. The helpers reach the page through Entry's arrow, read rows
 * straight from the list adapter, and deliver broadcasts one main-looper task at a time. Device
 * choices go through BluetoothDataHelper, so tests both seed it before starting Entry and read it
 * back afterwards.
 */
package si.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import org.selredex.R;

import si.selredex.database.BluetoothDataHelper;
import si.selredex.util.Povezi;

/** The Bluetooth page and the remote over RFCOMM, with Robolectric's adapter, devices and socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Shadow default adapter, enabled by radio() before each test; single tests may switch it off
     * to reach the disabled state.
     */
    private BluetoothAdapter adapter;
    private BluetoothDevice laptop;
    private BluetoothDevice phone;

    @Before
    public void radio() {
        // The shadow application grants the Bluetooth connect and scan permissions up front, so
        // the page can read names and bond states and can start discovery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        laptop = device("00:11:22:33:44:55", "Laptop", BluetoothDevice.BOND_BONDED);
        phone = device("66:77:88:99:AA:BB", "Phone", BluetoothDevice.BOND_NONE);
        // Only the laptop is in the bonded set; the phone can appear only through a discovery
        // broadcast.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(laptop)));
        // These are static fields on control, so a connection or device left behind by an earlier
        // test would otherwise carry over into the next one.
        control.povezava = null;
        control.device = null;
    }

    private static BluetoothDevice device(String mac, String name, int bond) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bond);
        return device;
    }

    /**
     * The arrow is clicked twice because one click only moves from the start page to the Wi-Fi
     * page, as EntryTest shows; the second click reaches the Bluetooth list. Idling the looper
     * then runs whatever the page switch posted.
     */
    private static Entry startOnBluetoothPage() {
        Entry entry = Robolectric.buildActivity(Entry.class).setup().get();
        entry.findViewById(R.id.imageView3).performClick();
        entry.findViewById(R.id.imageView3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    private static CustomListView list(Entry entry) {
        return (CustomListView) ((ListView) entry.findViewById(R.id.listViewDevice)).getAdapter();
    }

    private static View row(Entry entry, int pos) {
        ListView listView = (ListView) entry.findViewById(R.id.listViewDevice);
        // A null convertView makes the adapter inflate a fresh row each time, so the row reflects
        // the adapter's current data and its listeners are the ones the adapter sets.
        return list(entry).getView(pos, null, listView);
    }

    private static String warning(Entry entry) {
        return ((TextView) entry.findViewById(R.id.textViewWarning)).getText().toString();
    }

    /**
     * Delivers the broadcast task by task: while the scan's "Searching" animation restarts itself,
     * idling the looper would never end.
     */
    private static void broadcast(Intent intent) {
        // The marker runnable is posted after sendBroadcast, so it sits behind the delivery on the
        // main looper; when it has run, the receivers have run too. The cap of 1000 tasks and the
        // assertion stop the loop from spinning forever if the marker never comes up.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        boolean[] delivered = {false};
        new Handler(Looper.getMainLooper()).post(() -> delivered[0] = true);
        for (int i = 0; i < 1000 && !delivered[0]; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(delivered[0]);
    }

    @Test
    public void enablingBluetoothListsThePairedDevicesWithTheStoredOneMarked() {
        // The stored row names the laptop's address, so once the list is built its radio should
        // come up checked.
        new BluetoothDataHelper(RuntimeEnvironment.getApplication()).insertMAC("Laptop", laptop.getAddress(), 1);
        shadowOf(adapter).setEnabled(false);
        Entry entry = startOnBluetoothPage();
        assertEquals("Bluetooth disabled!", warning(entry));

        // With the adapter off, this button asks for it to be enabled rather than opening the
        // remote.
        entry.findViewById(R.id.TextView03).performClick();
        Intent ask = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // The shadow adapter is switched on before the result is delivered, so the page sees
        // Bluetooth enabled when it handles the answer.
        shadowOf(adapter).setEnabled(true);
        shadowOf(entry).receiveResult(ask, Activity.RESULT_OK, null);

        // Two rows: the single bonded laptop and the trailing "SCAN >>" row.
        assertEquals(2, list(entry).getCount());
        assertTrue(((RadioButton) row(entry, 0).findViewById(R.id.radioButtonBluetooth)).isChecked());
        assertEquals("SCAN >>", ((TextView) row(entry, 1).findViewById(R.id.devicename)).getText().toString());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.listViewDevice).getVisibility());
    }

    @Test
    public void radioStoresTheChosenDeviceOnce() {
        Entry entry = startOnBluetoothPage();
        RadioButton radio = (RadioButton) row(entry, 0).findViewById(R.id.radioButtonBluetooth);
        // Clicking the same radio twice must not store the device twice: the count stays at 1 and
        // the selected id still resolves to the laptop's address.
        radio.performClick();
        radio.performClick();
        BluetoothDataHelper db = new BluetoothDataHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getBtCount());
        assertEquals(laptop.getAddress(), db.getMAC(db.getSelectedBtID()));
        assertTrue(((RadioButton) row(entry, 0).findViewById(R.id.radioButtonBluetooth)).isChecked());
        assertEquals("Name: Laptop", ((TextView) entry.findViewById(R.id.textViewName)).getText().toString());

        // A second Entry started from scratch has to read the choice back from the database, which
        // shows the selection is persisted and not only held in the view.
        Entry again = startOnBluetoothPage();
        assertEquals("Name: Laptop", ((TextView) again.findViewById(R.id.textViewName)).getText().toString());
        assertTrue(((RadioButton) row(again, 0).findViewById(R.id.radioButtonBluetooth)).isChecked());
    }

    @Test
    public void scanAddsFoundDevicesThatAreNotPaired() {
        Entry entry = startOnBluetoothPage();
        // Row 1 is the "SCAN >>" row; clicking its name starts discovery and shows the "Searching"
        // warning bar.
        row(entry, 1).findViewById(R.id.devicename).performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.linearLayoutWarning).getVisibility());
        assertTrue(warning(entry).startsWith("Searching"));

        // The phone is reported twice and the already bonded laptop once, yet the list grows by
        // one to 3 (phone, laptop, scan row): duplicates and paired devices are not added again.
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, laptop));
        assertEquals(3, list(entry).getCount());
        // New finds go in at position 0, ahead of the bonded device.
        View phoneRow = row(entry, 0);
        assertEquals("    MAC: " + phone.getAddress(), ((TextView) phoneRow.findViewById(R.id.deviceid)).getText().toString());
        // An unpaired device offers the pair icon instead of a radio, since it cannot be chosen
        // before bonding.
        assertEquals(View.VISIBLE, phoneRow.findViewById(R.id.imageViewPair).getVisibility());
        assertEquals(View.GONE, phoneRow.findViewById(R.id.radioButtonBluetooth).getVisibility());

        // The end of discovery hides the warning bar and brings back imageView1.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(View.GONE, entry.findViewById(R.id.linearLayoutWarning).getVisibility());
        assertEquals(View.VISIBLE, entry.findViewById(R.id.imageView1).getVisibility());
    }

    @Test
    public void pairIconOpensTheSettingsAndTheAnswerRefreshesTheList() {
        Entry entry = startOnBluetoothPage();
        row(entry, 1).findViewById(R.id.devicename).performClick();
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Row 0 is the phone found by the scan; its pair icon opens the system Bluetooth settings
        // for a result.
        row(entry, 0).findViewById(R.id.imageViewPair).performClick();
        Intent settings = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());

        // Pairing is simulated before the answer arrives: the phone becomes bonded and joins the
        // bonded set that the refreshed list reads.
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(laptop, phone)));
        shadowOf(entry).receiveResult(settings, Activity.RESULT_OK, null);
        // Still 3 rows, but both devices are now bonded, so rows 0 and 1 both show a radio.
        assertEquals(3, list(entry).getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, row(entry, i).findViewById(R.id.radioButtonBluetooth).getVisibility());
        }
    }

    @Test
    public void bluetoothPageConnectsTheRemoteOverRfcomm() throws Exception {
        BluetoothDataHelper db = new BluetoothDataHelper(RuntimeEnvironment.getApplication());
        // insertMAC returns the new row id, which is then marked as selected, so the page has a
        // device to connect to.
        db.updateSelectedMAC((int) db.insertMAC("Laptop", laptop.getAddress(), 1));
        Entry entry = startOnBluetoothPage();
        // With the adapter enabled and a device selected, this button opens the remote in
        // Bluetooth mode and hands it the selected device through control's static fields.
        entry.findViewById(R.id.TextView03).performClick();
        assertEquals(control.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertEquals(laptop, control.device);
        assertTrue(control.isBluetoothConnectivity);

        // The test relies on the activity getting this same shadow socket from the laptop, so the
        // sink shows what the app writes and the feeder supplies what it reads; the UUID itself is
        // not checked.
        BluetoothSocket socket = laptop.createRfcommSocketToServiceRecord(UUID.randomUUID());
        BufferedReader sent = new BufferedReader(new InputStreamReader(shadowOf(socket).getOutputStreamSink()));
        OutputStream pc = shadowOf(socket).getInputStreamFeeder();
        control remote = Robolectric.buildActivity(control.class).setup().get();
        // The app greets the PC first; readLine blocks until the connection thread has written the
        // whole line.
        assertEquals("Hello bluetooth device!!!", sent.readLine());
        // Bytes fed here reach the app's reader; Pc.waitFor keeps idling the main looper until the
        // thread's posted toast shows.
        pc.write("connected".getBytes());
        Pc.waitFor(() -> "Sucessfully connected".equals(ShadowToast.getTextOfLatestToast()));

        remote.findViewById(R.id.relativeLayoutForward).performClick();
        remote.findViewById(R.id.relativeLayoutBack).performClick();
        assertEquals("next", sent.readLine());
        assertEquals("back", sent.readLine());
        // Notes arrive as fields split by ":::": the first becomes the notes text and the third, 7
        // here, becomes the slide count.
        pc.write("Welcome everyone:::1:::7".getBytes());
        TextView notes = (TextView) remote.findViewById(R.id.notes);
        Pc.waitFor(() -> "Welcome everyone".equals(notes.getText().toString()));
        assertEquals(7, Povezi.SLIDE_SHOW_LEGTH);
        // Closing the connection ends the app's reading thread so it does not outlive the test.
        control.povezava.close();
    }

    @Test
    public void socketThatFailsToConnectShowsConnectionFailed() throws Exception {
        control.device = laptop;
        control.isBluetoothConnectivity = true;
        // Closing the socket before the activity exists makes its connect attempt fail.
        laptop.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        control remote = Robolectric.buildActivity(control.class).setup().get();
        assertEquals("Connection failed!!", ShadowToast.getTextOfLatestToast());
        remote.findViewById(R.id.relativeLayoutForward).performClick();
        assertEquals("Not connected. Command failed!!", ShadowToast.getTextOfLatestToast());
        // A failed connection leaves the remote open; commands only produce the not-connected
        // toast.
        assertFalse(remote.isFinishing());
    }
}
