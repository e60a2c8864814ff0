package com.velvadex.trafficsentinel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.velvadex.trafficsentinel.Database.Database;
import com.velvadex.trafficsentinel.Utility.Prefrence;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the backend replacement, waiting for answers, and reading dialogs. */
public final class TestSupport {
    public static final int BACKEND_PORT = 8086;

    /** Starts stubs/backend/BackendServer.java once for the whole run, unless one already answers. */
    public static synchronized void startBackend() throws Exception {
        if (answers()) {
            return;
        }
        File log = new File("target/backend.log");
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/backend/BackendServer.java", String.valueOf(BACKEND_PORT))
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!answers() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue("backend did not start, see " + log, answers());
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("localhost", BACKEND_PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Logs phone in at the backend, as the OTP screen does, and keeps its token as the app's login. */
    public static String login(Context context, String phone) throws Exception {
        String token = post("/api/get_otp", "phone_number=" + phone)
                .getJSONObject("data").getJSONArray("user_detail").getJSONObject(0).getString("token");
        Prefrence.setToken(context, token);
        return token;
    }

    /** A urlencoded POST to the backend replacement, answered with JSON. */
    public static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + BACKEND_PORT + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The offence catalogue as the OTP step stores it: 101 to 111. */
    public static void seedOffences(Context context) {
        ArrayList<HashMap<String, String>> offences = new ArrayList<>();
        for (int id = 101; id <= 111; id++) {
            HashMap<String, String> offence = new HashMap<>();
            offence.put("offenceName", "Offence " + id);
            offence.put("offenceId", String.valueOf(id));
            offence.put("serverImagePath", id + ".png");
            offences.add(offence);
        }
        Database database = new Database(context);
        database.deleteOffenceTable();
        database.saveOffenceList(offences);
    }

    /** A real JPEG where the camera app would have written it. */
    public static File writePhoto(File file) throws Exception {
        System.setProperty("java.awt.headless", "true");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Runs the main looper until the condition holds: network answers arrive on other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** The text of the dialog shown last, support or framework AlertDialog alike; "" if none shows. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private TestSupport() {
    }
}
