/*
 * Tests three utility classes next to a remote screen built with Bluetooth off and an empty IP and
 * port, which gives them a live `control` activity without a connection. `show` feeds text to
 * `Povezi` through its static fields and reads the result from the remote's notes view. Setting
 * `SLIDE_SHOW_LEGTH` to 1000 before each test gives it a sentinel value, so a message that must
 * not change the slide count can be checked against it. The other tests cover the `Preferences`
 * lists and settings, registration and logging in `SensorHelper`, and the end of the
 * `OmreznaPovezava` reader thread.
 */
package si.selredex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import org.selredex.R;

import si.selredex.activity.control;

/** Povezi's notes rule, Preferences and SensorHelper, on a remote screen with no connection. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private control remote;

    @Before
    public void openRemoteWithoutConnection() {
        // These static fields are read when the activity is set up, so they are cleared before
        // `setup()`.
        control.isBluetoothConnectivity = false;
        control.ip = "";
        control.port = "";
        remote = Robolectric.buildActivity(control.class).setup().get();
        Povezi.SLIDE_SHOW_LEGTH = 1000;
    }

    private String show(String received) {
        // This instance is never kept; only the state its constructor leaves behind matters, since
        // the no-argument instance below has no other way to reach `remote`.
        new Povezi("127.0.0.1", 1, remote);
        Povezi.notes = received;
        Povezi.updateNotes = true;
        // `run()` is called directly on the test thread, so the notes view is updated before
        // `show` reads it.
        new Povezi().run();
        return ((TextView) remote.findViewById(R.id.notes)).getText().toString();
    }

    @Test
    public void notesRule() {
        // A single ":" is not a separator, so the text is shown whole and the count stays at 1000.
        assertEquals("a:b", show("a:b"));
        assertEquals(1000, Povezi.SLIDE_SHOW_LEGTH);
        // The trailing newline is dropped and the third part, 4, becomes the slide count.
        assertEquals("Intro", show("Intro:::1:::4\n"));
        assertEquals(4, Povezi.SLIDE_SHOW_LEGTH);
        assertEquals("Hello world slide notes", show("Hello world slide notes:::3:::12"));
        assertEquals(12, Povezi.SLIDE_SHOW_LEGTH);
        assertEquals("no separator at all here", show("no separator at all here"));
    }

    @Test
    public void badCountKeepsTheSlideCount() {
        // A count that is not a number ("x") leaves the count at 1000 while the text is still
        // shown.
        assertEquals("text", show("text:::1:::x"));
        assertEquals(1000, Povezi.SLIDE_SHOW_LEGTH);
        // With only two parts there is no count, so the first part is shown and the count is kept.
        assertEquals("only", show("only:::two"));
        assertEquals(1000, Povezi.SLIDE_SHOW_LEGTH);
    }

    @Test
    public void addressListDeletesWithShifting() {
        // An empty list reads back as one empty string, not as an empty list.
        assertEquals(Arrays.asList(""), Preferences.getIPs(remote));
        Preferences.saveIP(remote, "A", 0);
        Preferences.saveIP(remote, "B", 1);
        Preferences.saveIP(remote, "C", 2);
        // Saving at an existing position replaces the entry there, so "B" becomes "B2".
        Preferences.saveIP(remote, "B2", 1);
        assertEquals(Arrays.asList("A", "B2", "C"), Preferences.getIPs(remote));
        // Deleting shifts the later entries down: removing position 0 from [A, B2, C] leaves [B2,
        // C], where C is now at position 1.
        Preferences.deleteIP(remote, 0);
        List<String> left = Preferences.getIPs(remote);
        assertEquals(Arrays.asList("B2", "C"), left);
        Preferences.deleteIP(remote, 1);
        assertEquals(Arrays.asList("B2"), Preferences.getIPs(remote));
    }

    @Test
    public void settingsAndSelectedPositions() {
        // A setting that was never saved reads 0.
        assertEquals(0, Preferences.getSetting(remote, Preferences.TIMEOUT));
        Preferences.saveSetting(remote, Preferences.TIMEOUT, 30);
        assertEquals(30, Preferences.getSetting(remote, Preferences.TIMEOUT));
        Preferences.saveSelectedIPPos(remote, 2);
        Preferences.saveSelectedPortPos(remote, 3);
        assertEquals(2, Preferences.getSelectedIPPos(remote));
        assertEquals(3, Preferences.getSelectedPortPos(remote));
    }

    @Test
    public void sensorHelperRegistersAndLogsReadings() {
        SensorManager manager = (SensorManager) remote.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be added before `SensorHelper` is created, because the assertion
        // just below shows that the constructor registers the listener.
        shadowOf(manager).addSensor(accelerometer);
        SensorHelper helper = new SensorHelper(remote);
        assertTrue(shadowOf(manager).hasListener(helper));
        // Clearing the log leaves only the lines written for the one reading below.
        ShadowLog.clear();
        helper.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        // One reading of (1, 2, 3) writes three lines under the "SensorManager" tag.
        assertEquals(3, ShadowLog.getLogsForTag("SensorManager").size());
        // The third line differs from the zero-value text, so the third value, 3, reaches the log.
        assertNotEquals("Gz 0.0", ShadowLog.getLogsForTag("SensorManager").get(2).msg);
        helper.pause();
        // `pause()` must unregister the listener.
        assertTrue(!shadowOf(manager).hasListener(helper));
    }

    @Test
    public void readerEndsWhenTheServerClosesTheConnection() throws Exception {
        // Port 0 asks for any free port, and a backlog of 1 on loopback is enough for the single
        // client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                Socket socket = new Socket(server.getInetAddress(), server.getLocalPort())) {
            // Closing the accepted side at once makes the client's reads hit end of stream.
            server.accept().close();
            OmreznaPovezava reader = new OmreznaPovezava(socket, new Handler(Looper.getMainLooper()));
            reader.start();
            reader.join(5000);
            // The interrupt comes only after the 5-second join, so the assertion still depends on
            // the reader having ended on its own.
            reader.interrupt();
            assertFalse(reader.isAlive());
        }
    }
}
