/*
 * Starts the service once on a daemon thread and waits until port 8080 accepts connections, then
 * drives the /push and /pull endpoints over HTTP. A shared helper sends an optional body and
 * X-Forwarded-For header, requires status 200 and parses the reply as a JSON object. The push test
 * checks which readings are dropped, kept unchanged, or altered into integer or one-decimal form.
 * The pull test sends two followers' requests at the same moment, then checks that repeats within
 * the interval are denied and that a wrong key fails authentication.
 */
package com.galravan.wp3.t3_3.ntua.priveletsservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;

// runs against the files installed in /PriveletsService (see the README's test command)
public class ServletsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // the Servlets constructor blocks in join, so the server runs on its own thread
        Thread server = new Thread(() -> {
            try {
                Server.main(new String[0]);
            } catch (IOException ex) {
                // The Runnable lambda cannot throw the checked IOException, so it is wrapped; this
                // ends only the server thread, and the port wait below then times out.
                throw new RuntimeException(ex);
            }
        });
        // Daemon status lets the JVM exit after the tests even though the server thread never
        // returns.
        server.setDaemon(true);
        server.start();
        // A 60 second deadline, polled every 200 ms, allows roughly 300 connection attempts.
        long deadline = System.currentTimeMillis() + 60000;
        while (true) { // wait until jetty listens on 8080
            try (Socket socket = new Socket("127.0.0.1", 8080)) {
                return;
            } catch (IOException ex) {
                // Once past the deadline the last connection failure is rethrown, so the whole
                // class fails in setup.
                if (System.currentTimeMillis() > deadline) throw ex;
                Thread.sleep(200);
            }
        }
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        return call(method, path, body, null);
    }

    /**
     * The forwardedFor header makes one local client look like a different follower address, for
     * example 127.0.0.2.
     */
    private static JSONObject call(String method, String path, String body, String forwardedFor) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        con.setRequestMethod(method);
        if (forwardedFor != null) con.setRequestProperty("X-Forwarded-For", forwardedFor);
        if (body != null) {
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, con.getResponseCode());
        try (InputStream in = con.getInputStream()) {
            // The cast requires the reply to be a top-level JSON object.
            return (JSONObject) new JSONParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pushAnswersWithFuzzedReadings() throws Exception {
        JSONObject out = call("POST", "/push", "{\"patient_name\":\"John Doe\",\"device_id\":\"wrist-17\",\"heart_rate\":72,"
                + "\"body_temperature\":36.6,\"blood_glucose\":\"5.4\",\"step_count\":1200}");
        assertFalse(out.containsKey("patient_name")); // private
        assertEquals("wrist-17", out.get("device_id")); // public
        assertEquals(1200L, out.get("step_count")); // not configured
        assertTrue(out.get("heart_rate").toString().matches("-?\\d+")); // low, integer stays integer
        assertTrue(out.get("body_temperature").toString().matches("-?\\d+\\.\\d")); // medium, one decimal
        assertTrue(out.get("blood_glucose").toString().matches("-?\\d+\\.\\d")); // high, one decimal

        // Same request but with a non-numeric heart rate, to show that only that reading is
        // removed.
        out = call("POST", "/push", "{\"patient_name\":\"John Doe\",\"device_id\":\"wrist-17\",\"heart_rate\":\"fast\","
                + "\"body_temperature\":36.6,\"blood_glucose\":\"5.4\"}");
        assertFalse(out.containsKey("heart_rate")); // non-numeric value removed
        assertTrue(out.containsKey("body_temperature"));

        out = call("POST", "/push", "{\"heart_rate\":20000000}"); // large integer, other configured readings missing
        // Only a change smaller than half the 20000000 input passes; the value is also the failure
        // message.
        assertTrue(out.get("heart_rate").toString(), Long.parseLong(out.get("heart_rate").toString()) > 10000000);
    }

    @Test
    public void pullServesAFollowerOnceAnInterval() throws Exception {
        // the second follower asks at the same time as the first, both write the followers list
        FutureTask<JSONObject> second = new FutureTask<>(() -> call("GET", "/pull?requestKey=request-key-2", null, "127.0.0.2"));
        // The second follower starts before the first call so the two requests overlap.
        new Thread(second).start();
        JSONObject out = call("GET", "/pull?requestKey=request-key-1", null); // 127.0.0.1 is the first follower
        assertEquals("response-key-1", out.get("responseKey"));
        assertFalse(out.containsKey("patient_name")); // private
        assertEquals("wrist-42", out.get("device_id")); // public
        assertTrue(out.get("heart_rate").toString().matches("-?\\d+")); // low

        // The same key again from the same address, inside the interval, must be refused.
        out = call("GET", "/pull?requestKey=request-key-1", null);
        assertTrue(out.get("message_from_VE").toString().startsWith("access denied because you recently sent the same request"));

        // get() blocks until the concurrent call has finished.
        assertEquals("response-key-2", second.get().get("responseKey"));
        out = call("GET", "/pull?requestKey=request-key-2", null, "127.0.0.2"); // its time was kept beside the first's
        assertTrue(out.get("message_from_VE").toString().startsWith("access denied because you recently sent the same request"));

        out = call("GET", "/pull?requestKey=wrong-key", null);
        assertEquals("authentication failed", out.get("message_from_VE"));
    }
}
