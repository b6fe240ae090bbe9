// Stands in for the mobile operator's header enrichment, the gp build's config_operator_url_gp
// (GET http://127.0.0.1:8481/msisdn): on the operator's network it answers with the phone's number
// and its signature in the X-Msisdn and X-Msisdn-Signature headers, which the token endpoint's
// "signed_msisdn" grant accepts. The phone's number is the setting "server.operator.msisdn"
// (-Dserver.operator.msisdn=N; test code sets the system property before the app starts), read on
// each request; with none set the answer has no headers, as off the operator's network. It writes
// its answers itself, since the JDK's HTTP server sends header names as "X-msisdn" and the app
// looks them up as the operator spells them.
package stub.server;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class HeaderEnrichment {
    /** The number the operator's network gives as the phone's; unset: none. */
    public static final String MSISDN_PROPERTY = "server.operator.msisdn";
    private static final byte[] OPERATOR_KEY = "stub-operator-signing-key".getBytes(StandardCharsets.UTF_8);

    private HeaderEnrichment() {
    }

    /** Answers on 127.0.0.1:port, on a daemon thread. */
    public static void start(int port) {
        ServerSocket socket;
        try {
            socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the operator's header enrichment on port " + port, e);
        }
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    answer(s);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "operator-header-enrichment");
        t.setDaemon(true);
        t.start();
    }

    private static void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String request = in.readLine();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // the request's headers: nothing in them changes the answer
        }
        StringBuilder out = new StringBuilder();
        String msisdn = Store.msisdn(System.getProperty(MSISDN_PROPERTY));
        if (request == null || !request.startsWith("GET /msisdn ")) {
            out.append("HTTP/1.1 404 Not Found\r\n");
        } else {
            out.append("HTTP/1.1 200 OK\r\n");
            if (msisdn != null && !msisdn.isEmpty())
                out.append("X-Msisdn: ").append(msisdn).append("\r\nX-Msisdn-Signature: ").append(signature(msisdn)).append("\r\n");
            System.out.println("[operator] header enrichment: " + (msisdn == null || msisdn.isEmpty() ? "no number" : msisdn));
        }
        out.append("Content-Type: application/json\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}");
        s.getOutputStream().write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
        s.getOutputStream().flush();
    }

    /** The operator's signature of a number (a leading + is ignored). */
    static String signature(String msisdn) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(OPERATOR_KEY, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(Store.msisdn(msisdn).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
