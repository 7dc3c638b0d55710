/*
 * Reads a connected TCP socket on its own thread and posts a Povezi task to the given Handler for
 * each chunk, passing the text through Povezi's static notes and updateNotes fields. Other threads
 * send newline-terminated commands with posljiSporocilo, and cancel sends a shutdown line, then
 * closes the streams and the socket.
 */
package si.selredex.util;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * OmreznaPovezava
 */

public class OmreznaPovezava extends Thread {

    private static final String TAG = "OmreznaPovezava";

    private Socket client = null;
    private Handler handler = null;
    private OutputStream output = null;
    private InputStream input = null;

    /**
     * @param socket         WiFi Vtičnik
     * @param messageHandler Obravnava povezave
     */
    public OmreznaPovezava(Socket socket, Handler messageHandler) {
        super();
        try {
            handler = messageHandler;
            client = socket;
            // Failures are only logged, leaving input and output null.
            if (client != null) {
                input = client.getInputStream();
                output = client.getOutputStream();
            }
        } catch (Exception e) {
            Log.e(TAG,"konstruktor omrezna povezava",e);
        }
    }

    @Override
    public void run() {
        int bytes = 0;
        byte[] buffer = new byte[2256];
        String message = "";
        try {
            // Without an input stream, one empty note is posted and the thread ends.
            if (input == null) {
                Povezi.notes = message;
                Povezi.updateNotes = true;
                handler.post(new Povezi());
            } else {
                // read returns -1 at end of stream, which ends the loop. A socket closed by cancel
                // makes read throw instead, which ends the thread in the catch below.
                while (!isInterrupted() && bytes != -1) {
                    bytes = input.read(buffer);
                    if (bytes != -1) {
                        // Each read counts as one whole message, so text longer than the 2256-byte
                        // buffer arrives as several updates.
                        message = new String(buffer, 0, bytes);
                        Log.d(TAG, message);
                        // A chunk containing "connected" keeps the old notes and makes the posted
                        // task show the success toast.
                        if (!message.contains("connected")) {
                            Povezi.notes = message;
                            Povezi.updateNotes = true;
                            handler.post(new Povezi());
                        } else {
                            Povezi.updateNotes = false;
                            handler.post(new Povezi());
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "napaka pri branju " + message, e);
        }
    }

    /**
     * @param sporocilo Upravlja vhodno/izhodni tok
     * @return true ali false
     */
    public boolean posljiSporocilo(String sporocilo) {
        boolean poslano = false;
        try {
            // The newline ends each command; a null output or a failed write returns false.
            sporocilo = sporocilo + "\n";
            output.write(sporocilo.getBytes());
            Log.d(TAG, "sporocilo poslano");
            poslano = true;
        } catch (Exception e) {
            e.printStackTrace();
            poslano = false;
        }
        return poslano;
    }


    public void cancel() {
        try {
            // Any IOException silently skips the remaining close steps.
            posljiSporocilo("shutdown");
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            if (client != null) {
                client.shutdownInput();
                client.shutdownOutput();
                client.close();
            }
        } catch (IOException e) {
        }
    }

}
