/*
 * Runs the control remote over a real loopback TCP connection, with a Pc object playing the
 * computer. Before each test Pc resets control's and Povezi's static state and starts listening,
 * the activity is built and connects, and the test accepts it and checks its hello line;
 * afterwards Pc closes both ends. Tests then click views, dispatch keys, sensor readings or touch
 * gestures, and read the commands back line by line, or send lines to the app and poll the main
 * looper until the UI shows them. The slide index and count live in static fields on Povezi, so
 * tests set and check them directly.
 */
package si.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import org.selredex.R;

import si.selredex.util.Povezi;
import si.selredex.util.Preferences;

/** The remote screen over a real TCP connection to a PC played by the test on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    private Pc pc;
    private ActivityController<control> controller;
    private control remote;

    @Before
    public void connect() throws Exception {
        pc = new Pc();
        // The activity connects while it is being set up, so the Pc has to be listening before
        // this line; accept then waits up to five seconds for it.
        controller = Robolectric.buildActivity(control.class).setup();
        remote = controller.get();
        assertEquals("Hello message over network", pc.accept());
    }

    @After
    public void disconnect() throws Exception {
        pc.close();
    }

    private String notes() {
        return ((TextView) remote.findViewById(R.id.notes)).getText().toString();
    }

    private String counter() {
        return ((TextView) remote.findViewById(R.id.counter)).getText().toString();
    }

    private void click(int id) {
        remote.findViewById(id).performClick();
    }

    @Test
    public void connectedReplyShowsSuccess() throws Exception {
        pc.send("connected");
        Pc.waitFor(() -> "Sucessfully connected".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buttonsSendTheirCommandsAndKeepTheSlideIndex() throws Exception {
        click(R.id.relativeLayoutStart);
        assertEquals("start", pc.readLine());
        assertTrue(control.isPresentationStarted);
        click(R.id.relativeLayoutForward);
        assertEquals("next", pc.readLine());
        // Pc starts the index at 1, so one forward makes it 2; the two backs that follow leave it
        // at 1 and not 0, since it does not drop below 1.
        assertEquals(2, Povezi.CURRENT_SLIDE_INDEX);
        click(R.id.relativeLayoutBack);
        click(R.id.relativeLayoutBack);
        assertEquals("back", pc.readLine());
        assertEquals("back", pc.readLine());
        assertEquals(1, Povezi.CURRENT_SLIDE_INDEX);

        // With the length set to 2, a forward from index 1 leaves the index at 1 and clears
        // isPresentationStarted, so this command ends the show.
        Povezi.SLIDE_SHOW_LEGTH = 2;
        click(R.id.relativeLayoutForward);
        assertEquals("next", pc.readLine());
        assertEquals(1, Povezi.CURRENT_SLIDE_INDEX);
        assertFalse(control.isPresentationStarted);

        ((TextView) remote.findViewById(R.id.notes)).setText("slide text");
        click(R.id.relativeLayoutEnd);
        assertEquals("end", pc.readLine());
        assertEquals("Notes", notes());
    }

    @Test
    public void volumeKeysSendNextAndBack() throws Exception {
        // Each key is sent as a down and an up event, as real hardware would; volume up maps to
        // "next" and volume down to "back".
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("next", pc.readLine());
        assertEquals("back", pc.readLine());
    }

    @Test
    public void counterStepsWithinTheSlidesAndGoesToIt() throws Exception {
        // With 2 slides the counter stays between 1 and 2: left from 1 stays at "1", and two
        // rights reach only "2".
        Povezi.SLIDE_SHOW_LEGTH = 2;
        click(R.id.leftWing);
        assertEquals("1", counter());
        click(R.id.rightWing);
        click(R.id.rightWing);
        assertEquals("2", counter());
        // Clicking the counter sends the shown number as a go_to command.
        click(R.id.counter);
        assertEquals("go_to:2", pc.readLine());
        click(R.id.leftWing);
        assertEquals("1", counter());
    }

    @Test
    public void notesFromThePcShowAndSetTheSlideCount() throws Exception {
        // The sent line ends with a newline because the app reads lines; the first field becomes
        // the notes and the third, 3 here, the slide count.
        pc.send("Intro slide:::1:::3");
        Pc.waitFor(() -> "Intro slide".equals(notes()));
        assertEquals(3, Povezi.SLIDE_SHOW_LEGTH);
    }

    @Test
    public void recognizedSpeechFillsTheNotes() {
        click(R.id.linearNotes);
        Intent asked = shadowOf(remote).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("go", "on")));
        shadowOf(remote).receiveResult(asked, Activity.RESULT_OK, result);
        // Each recognised word is added with a leading space, so "go" and "on" give " go on".
        assertEquals(" go on", notes());
    }

    @Test
    public void swipeLeftOpensTheTextScreenAndKeepsTheConnection() throws Exception {
        // A leftward fling of 350 pixels, from x 400 to x 50, over the remote's parent layout.
        Pc.swipe(remote.findViewById(R.id.parentControl), 400, 50);
        Intent started = shadowOf(remote).getNextStartedActivity();
        assertEquals(tekstovninacin.class.getName(), started.getComponent().getClassName());
        // Pausing after opening the text screen must keep both the activity and the static
        // connection, so commands still reach the PC.
        controller.pause();
        assertFalse(remote.isFinishing());
        assertNotNull(control.getPovezava());
        click(R.id.relativeLayoutForward);
        assertEquals("next", pc.readLine());
    }

    @Test
    public void leavingTheRemoteClosesTheConnection() throws Exception {
        // Pausing without having opened another screen sends "shutdown", finishes the activity and
        // clears the static connection.
        controller.pause();
        assertEquals("shutdown", pc.readLine());
        assertTrue(remote.isFinishing());
        assertEquals(null, control.getPovezava());
    }

    @Test
    public void timerFollowsItsSetting() {
        assertEquals(View.GONE, remote.findViewById(R.id.counterText).getVisibility());
        // The timer setting is read only when the activity is created, so the first activity is
        // paused to release its connection and a second one is built.
        Preferences.saveSetting(remote, R.id.timerCheck, 1);
        controller.pause();
        control again = Robolectric.buildActivity(control.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.counterText).getVisibility());
        assertEquals("00", ((TextView) again.findViewById(R.id.textViewTimeSeconds)).getText().toString());
    }

    @Test
    public void steadyAccelerometerReadingLogsItsDirection() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowLog.clear();
        for (int i = 0; i < 2; i++) {
            // The same reading twice in a row; the test expects the direction "left " (with its
            // trailing space) logged under the "Control" tag.
            remote.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {20, 0, 5}).build());
        }
        assertTrue(ShadowLog.getLogsForTag("Control").stream().anyMatch(l -> l.msg.equals("left ")));
    }

    @Test
    public void sendWithoutAServerShowsNotConnected() throws Exception {
        int closedPort;
        // Opening and at once closing a server socket on port 0 yields a free port that nothing is
        // listening on afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        // The first activity is paused so it drops its connection before a second one tries the
        // unused port.
        controller.pause();
        control.port = String.valueOf(closedPort);
        control other = Robolectric.buildActivity(control.class).setup().get();
        other.findViewById(R.id.relativeLayoutForward).performClick();
        assertEquals("Not connected. Command failed!!", ShadowToast.getTextOfLatestToast());
        // Idling runs whatever the failed connection attempt still has queued on the main looper,
        // so none of it is left over.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedConnectReleasesTheWifiLockOnLeaving() throws Exception {
        controller.pause();
        try (ServerSocket free = new ServerSocket(0)) {
            control.port = String.valueOf(free.getLocalPort());
        }
        ActivityController<control> otherController = Robolectric.buildActivity(control.class).setup();
        WifiManager wifi = (WifiManager) otherController.get().getSystemService(Context.WIFI_SERVICE);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        otherController.pause();
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
