/*
 * Reads an already connected Bluetooth socket on its own thread and posts a Povezi task to the
 * handler for each chunk, passing the text through Povezi's static notes and updateNotes fields.
 * posljiSporocilo writes newline-terminated text from the caller's thread, and cancel closes the
 * socket.
 */
package si.selredex.util;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Trieden vtičnik
 */

public class PovezavaVzpostavljena extends Thread {

    private BluetoothSocket socket = null;
    InputStream input = null;
    OutputStream output = null;
    Handler handle = null;

    private String TAG = "PovezavaVzpostavljena";

    /**
     * @param btSocket BT vtičnik
     * @param h        Obravnava vtičnika
     */
    public PovezavaVzpostavljena(BluetoothSocket btSocket, Handler h) {
        super();
        socket = btSocket;
        handle = h;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        // If getting the streams fails, input and output stay null.
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        input = tmpIn;
        output = tmpOut;
    }

    @Override
    public void run() {
        int bytes = 0;
        byte[] buffer = new byte[2256];
        try {
            // -1 means end of stream. When cancel closes the socket, a blocked read throws
            // instead, and the thread ends through the catch.
            while (!isInterrupted() && bytes != -1) {
                bytes = input.read(buffer);
                if (bytes != -1) {
                    String message = new String(buffer, 0, bytes);
                    Log.d("SERVER", message);

                    // A chunk containing "connected" makes the task show the success toast; any
                    // other chunk becomes the displayed notes.
                    if (message.contains("connected")) {
                        Povezi.updateNotes = false;
                        handle.post(new Povezi());
                    } else {
                        Povezi.notes = message;
                        Povezi.updateNotes = true;
                        handle.post(new Povezi());
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "napaka pri branju");
        }
    }

    /**
     * @param sporocilo Omogoča pregled vhodno/izhodnega toka
     * @return true ali false
     */
    public boolean posljiSporocilo(String sporocilo) {
        boolean poslano = false;
        try {
            // A newline ends each command; a missing stream or a failed write returns false.
            sporocilo = sporocilo + "\n";
            output.write(sporocilo.getBytes());
            Log.d("SPOROCILO", "sporocilo poslano");
            poslano = true;
        } catch (Exception e) {
            e.printStackTrace();
            poslano = false;
        }
        return poslano;
    }

    /**
     * Omogoča prekinitev vtičnika
     */
    public void cancel() {
        try {
            socket.close();
        } catch (IOException e) {

        }
    }
}
