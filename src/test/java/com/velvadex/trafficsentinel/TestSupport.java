package com.velvadex.trafficsentinel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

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

    /** The text of the dialog shown last, support or framework AlertDialog alike. */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private TestSupport() {
    }
}
