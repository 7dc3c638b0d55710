/*
 * Opens a Bluetooth RFCOMM or a TCP connection, hands it to a reader thread, and sends text
 * commands over whichever transport the static control.isBluetoothConnectivity flag selects. The
 * same class also serves as the UI task: reader threads post new Povezi() instances, whose run
 * reads the static notes, updateNotes and ctx fields to show a toast or update a notes TextView.
 * Construct it with a device or an address, then call connect or poveziVOmrezje before sending;
 * disconnect or close releases the connection and, for TCP, the Wi-Fi lock.
 */
package si.selredex.util;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

import org.selredex.R;

import si.selredex.activity.control;

/**
 * Povezovanja vtičnikov
 */

public class Povezi extends TimerTask implements Serializable {

    private static final String TAG = "Povezi";

    private static final long serialVersionUID = 1L;

    /**
     * Preveri ali so se osvežili zapiski
     */
    public static boolean updateNotes = false;

    /**
     * Niz zapiskov
     */
    public static String notes = "";

    private BluetoothSocket mmSocket = null;
    private BluetoothDevice mmDevice = null;

    private PovezavaVzpostavljena vzpo = null;

    /**
     * Static so that tasks posted by reader threads, which are built with the no-argument
     * constructor, can still reach the Activity; each constructor with arguments overwrites it.
     */
    private static Context ctx = null;
    /**
     * Updated by run from the third ":::"-separated field of incoming notes.
     */
    public static int SLIDE_SHOW_LEGTH = 1000;
    public static int CURRENT_SLIDE_INDEX = 1;
    /**
     * Bound to the looper of the thread that created it, so the tasks that reader threads post run
     * on that thread.
     */
    private Handler handle = null;
    private String notConnected = "Not connected. Command failed!!";
    private String sucessConnected = "Sucessfully connected";

    private WifiManager wManager;
    private WifiManager.WifiLock lock;

    /**
     * BT vtičnik Identifier
     */
    private String uuid = "E075D486-E23D-4887-8AF5-DAA1F6A5B172";
    private String failedConnection = "Connection failed!!";

    private String ipAddress = "0.0.0.0";
    private InetAddress serverAddr;
    private Socket client = null;

    /**
     * The address constructor replaces it, and SERVERPORT_OLD is the fallback tried when
     * connecting to it fails.
     */
    private int SERVERPORT = 3356;
    private final int SERVERPORT_OLD = 8888;

    private OmreznaPovezava omp = null;

    public Povezi() {
        super();
    }

    /**
     * @param d BluetoothDevice
     * @param c BT connection Context
     */
    public Povezi(BluetoothDevice d, Context c) {
        super();
        mmDevice = d;
        BluetoothSocket tmp = null;
        ctx = c;
        handle = new Handler();

        // Creating the socket does not connect it. On failure mmSocket stays null, and connect
        // then fails into its catch.
        try {
            tmp = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
        } catch (Exception e) {
            Log.d(TAG, "neuspesno ustvarjen bluetooth vticnik");
            e.printStackTrace();
        }
        mmSocket = tmp;
    }

    /**
     * @param ip   IP Address
     * @param port IP Port
     * @param c    IP connection Context
     */
    public Povezi(String ip, int port, Context c) {
        // Creates no Handler or socket; poveziVOmrezje makes both.
        this.ipAddress = ip;
        this.SERVERPORT = port;
        ctx = c;
    }

    /**
     * Povezava na omrežje
     */
    public void poveziVOmrezje() {
        try {
            Log.d(TAG, "poveziVOmrezje");
            // A failure to resolve the address jumps to the outer catch, so no reader thread is
            // started.
            serverAddr = InetAddress.getByName(ipAddress);
            try {
                wManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                lock = wManager.createWifiLock("PPTLock");
                // disconnect releases this lock, whether or not a connect succeeded.
                lock.acquire();

                Log.d(TAG, "IP " + ipAddress + ":" + String.valueOf(SERVERPORT));
                client = new Socket();
                // Any failure in this block, including the lock setup, falls through to the
                // fallback port with a 5000 ms timeout.
                client.connect(new InetSocketAddress(serverAddr, SERVERPORT), 4000);
                Log.d(TAG, "Is Bound: " + String.valueOf(client.isBound()));
                Log.d(TAG, "Is Connected: " + String.valueOf(client.isConnected()));
                Log.d(TAG, "Is Closed: " + String.valueOf(client.isClosed()));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Cannot connect to " + ipAddress + ":" + SERVERPORT);
                Log.d(TAG, "Trying to connect " + ipAddress + ":" + SERVERPORT_OLD);
                // a socket whose connect failed is closed and cannot be reused
                client = new Socket();
                client.connect(new InetSocketAddress(serverAddr, SERVERPORT_OLD), 5000);
            }
            // Reached only after one of the two connects succeeds.
            handle = new Handler();
            manageConnectedSocket();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Cannot connect via network");
        }
    }

    /**
     * Vrne kontekst
     *
     * @return Context
     */
    public Context getCtx() {
        return ctx;
    }

    /**
     * Nastavi kontekst
     *
     * @param ctx
     */
    public void setCtx(Context ctx) {
        Povezi.ctx = ctx;
    }

    /**
     * Poveži se na napravo
     */
    public void connect() {

        try {
            // Blocks until the link is up or fails. On failure the socket is closed and a toast
            // reports the error.
            mmSocket.connect();
            manageConnectedSocket(mmSocket);

        } catch (Exception e) {
            Log.d(TAG, "povezava je neuspela");
            try {
                mmSocket.close();
            } catch (Exception closeError) {
            }
            showToast(failedConnection);
        }
    }

    /**
     * Upravlja s povezavo
     */
    private void manageConnectedSocket() {
        omp = new OmreznaPovezava(client, handle);
        omp.start();
        // Starts the reader thread, then sends a greeting line over the same socket.
        omp.posljiSporocilo("Hello message over network");
    }

    /**
     * Upravlja s povezavo
     *
     * @param s vtičnik
     */
    private void manageConnectedSocket(BluetoothSocket s) {
        vzpo = new PovezavaVzpostavljena(s, handle);
        vzpo.start();
        vzpo.posljiSporocilo("Hello bluetooth device!!!");
    }

    /**
     * Odvezavanje od connection streama in zaustavljeni vtičniki
     */
    public void disconnect() {
        Log.d(TAG, "disconnect");
        // The branch follows the activity's flag rather than which connection was opened, so the
        // flag must match the connect method used.
        if (control.isBluetoothConnectivity) {
            if (vzpo != null) {
                vzpo.cancel();
                // cancel closes the socket, which unblocks the reader's read; interrupt alone
                // would leave it waiting.
                vzpo.interrupt();
            }

        } else {
            if (omp != null) {
                omp.cancel();
                omp.interrupt();
            }
            if (lock != null) {
                // Released only on the TCP path, where poveziVOmrezje acquired it.
                lock.release();
            }
        }
    }

    /**
     * Obvestilo o povezavi
     *
     * @param message sporocilo
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(control.getCtx(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Pošlji sporočilo
     *
     * @param sporocilo
     */
    public void posljiSporocillo(String sporocilo) {

        // On Bluetooth, having no connection or a failed write is reported by toast; the TCP path
        // may first try to reconnect.
        if (control.isBluetoothConnectivity) {
            if (vzpo != null) {
                boolean poslano = vzpo.posljiSporocilo(sporocilo);
                Log.d(TAG, "poslano" + String.valueOf(poslano));
                if (!poslano) {
                    showToast(notConnected);
                }
            } else {
                showToast(notConnected);
            }
        } else {
            posljiOmreznoSporocilo(sporocilo);
        }
    }

    /**
     * Network message
     *
     * @param sporocilo
     */
    protected void posljiOmreznoSporocilo(String sporocilo) {
        Log.d(TAG, "posljiOmreznoSporocilo");
        // serverAddr is set only by poveziVOmrezje. If this reconnect fails, omp stays null, so
        // the toast below is shown and the next send tries again.
        if (omp == null) {
            Log.d(TAG, "OMP NULL tring to reconnect");
            client = new Socket();
            try {
                client.connect(new InetSocketAddress(serverAddr, SERVERPORT), 5000);
                handle = new Handler();
                manageConnectedSocket();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // omp is set here either by an earlier connection or by the reconnect above.
        if (omp != null) {
            boolean poslano = omp.posljiSporocilo(sporocilo);
            Log.d(TAG, "poslano" + String.valueOf(poslano));
            if (!poslano) {
                showToast(notConnected);
            }
        } else {
            Log.d(TAG, "OMP NULL");
            showToast(notConnected);
        }
    }

    public void close() {
        try {
            // Exceptions from disconnect are printed and swallowed.
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Runs on the Handler's thread, so it may touch views. ctx must be the Activity that holds
        // R.id.notes or R.id.text.
        if (updateNotes) {
            TextView notesView = (TextView) ((Activity) ctx).findViewById(R.id.notes);
            // Notes may end with ":::"-separated fields. For example, "hello:::3:::10" splits into
            // [hello, 3, 10], sets SLIDE_SHOW_LEGTH to 10 and is cut to "hello" at index 5.
            if (notes.length() > 3) {
            List<String> message;
            int indexWipe = 0;
            // Notes over 22 chars are searched only in their last 15 chars. For example, "Some
            // longer note text:::3:::12" (30 chars) yields [e text, 3, 12], so SLIDE_SHOW_LEGTH
            // becomes 12 and the displayed text is "Some longer note text".
            if (notes.length() > 22) {
                message = Arrays.asList(notes.substring(notes.length() - 15, notes
                    .length())
                    .split(":::"));
                indexWipe = notes.indexOf(":::", notes.length() - 15);
            } else {
                message = Arrays.asList(notes.split(":::"));
                indexWipe = notes.indexOf(":::");
            }
            try {
                if (message.size() > 2) {
                    // Only the third field is stored; the second is just logged.
                    Log.d(TAG, "CURRENT_SLIDE_INDEX " + message.get(1));
                    Log.d(TAG, "SLIDE_SHOW_LEGTH " + message.get(2));
                    SLIDE_SHOW_LEGTH = Integer.parseInt(message.get(2).trim());
                } else {
                    Log.d(TAG, "SIZE OF  " + message.size());
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse current slide index and slide " + "count");
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "araay length exceprion");
            }

            // indexWipe is -1 when no separator was found and 0 when the note starts with one; in
            // both cases the text is kept whole.
            if (notes.length() > indexWipe && indexWipe > 0) {
                notes = notes.substring(0, indexWipe);
            }
            }
            // Falls back to the R.id.text view when the layout has no notes view.
            if (notesView != null) {
                notesView.setText(notes);
            } else {
                TextView notesbig = (TextView) ((Activity) ctx).findViewById(R.id.text);
                if (notesbig != null) {
                    notesbig.setText(notes);
                }
            }
        } else {
            // A "connected" message leaves updateNotes false, which leads here to the success
            // toast.
            if (!updateNotes) {
                showToast(sucessConnected);
            }
        }
    }

}
