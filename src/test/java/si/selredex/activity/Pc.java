/*
 * Plays the computer end of the remote over TCP on the loopback address and provides user gestures
 * for the remote tests. The constructor opens a listening socket on a free port, points control's
 * static address and port at it and resets control's and Povezi's static state; accept() must come
 * before readLine() and send(), which use the stream it opens. waitFor idles the main looper until
 * a posted result appears, and close() shuts the app's connection before both sockets.
 */
package si.selredex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import si.selredex.util.Povezi;

/** The PC's side of the remote over TCP on 127.0.0.1, and what the tests do as the user. */
class Pc implements AutoCloseable {

    private final ServerSocket server;
    private Socket socket;
    private BufferedReader in;
    private OutputStream out;

    Pc() throws Exception {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        control.povezava = null;
        control.device = null;
        control.isBluetoothConnectivity = false;
        control.isPresentationStarted = false;
        control.ip = "127.0.0.1";
        control.port = String.valueOf(server.getLocalPort());
        // A slide count of 1000 keeps forward clicks from hitting the last slide and ending the
        // show, unless a test sets a smaller count.
        Povezi.SLIDE_SHOW_LEGTH = 1000;
        Povezi.CURRENT_SLIDE_INDEX = 1;
    }

    /** Accepts the app's connection and returns its hello line. */
    String accept() throws Exception {
        socket = server.accept();
        // Reads on the accepted socket also time out after five seconds, so a command the app
        // never sends fails the test instead of blocking it.
        socket.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = socket.getOutputStream();
        return in.readLine();
    }

    String readLine() throws Exception {
        return in.readLine();
    }

    void send(String line) throws Exception {
        out.write((line + "\n").getBytes());
        out.flush();
    }

    /** Runs the main looper until the connection thread's posts make the condition true. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds in all; each round idles the main looper
        // so the connection thread's posts run before the condition is checked again.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A quick horizontal fling over the view, from fromX to toX. */
    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up are stamped 0, 10 and 20 ms apart at a fixed y of 100, with the move
        // halfway, so the whole gesture looks like a fast fling; for 400 to 50 the move lands at x
        // 225.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Override
    public void close() throws Exception {
        // The app's connection is closed first so its thread stops before the PC side goes away;
        // the socket is null when accept was never reached.
        if (control.povezava != null) {
            control.povezava.close();
        }
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
