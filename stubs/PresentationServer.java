/*
 * Stand-in for the presentation server that runs on the PC and drives the slide show. It is not
 * part of the app and shows no slides: it keeps a slide index over the notes it reads from a text
 * file (one line a slide) and answers the app's lines the way the app expects.
 *
 * Run: java stubs/PresentationServer.java [port] <notes file>
 * Listens on 127.0.0.1, port 16135 by default, one connection at a time.
 */

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class PresentationServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[0]) : 16135;
        List<String> slides = Files.readAllLines(Paths.get(args[args.length - 1]), StandardCharsets.UTF_8);
        int count = slides.size();
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("Listening on 127.0.0.1:" + port + " with " + count + " slides");
            while (true) {
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = client.getOutputStream();
                    int index = 1;
                    String line;
                    while ((line = in.readLine()) != null) {
                        System.out.println("< " + line);
                        String reply = null;
                        if (line.startsWith("Hello")) {
                            reply = "connected";
                        } else if (line.equals("shutdown")) {
                            break;
                        } else if (line.equals("end")) {
                            index = 1;
                            continue;
                        } else if (line.equals("start")) {
                            index = 1;
                        } else if (line.equals("next")) {
                            index = Math.min(index + 1, count);
                        } else if (line.equals("back")) {
                            index = Math.max(index - 1, 1);
                        } else if (line.startsWith("go_to:")) {
                            index = Math.max(1, Math.min(Integer.parseInt(line.substring(6).trim()), count));
                        } else {
                            continue;
                        }
                        if (reply == null) {
                            reply = slides.get(index - 1) + ":::" + index + ":::" + count;
                        }
                        System.out.println("> " + reply);
                        out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                    System.out.println("Connection closed");
                }
            }
        }
    }
}
