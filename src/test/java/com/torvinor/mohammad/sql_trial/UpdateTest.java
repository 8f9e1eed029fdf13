/*
 * Robolectric tests of the update screen's download. serve answers every path with one fixed
 * status and body. download reaches the update screen through MainActivity's button, presses the
 * download button, rotates if asked, then drains the main looper before the checks read the dialog
 * and the image view.
 */
package com.torvinor.mohammad.sql_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.torvinor.mohammad.drug_dosage_demo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/**
 * The update screen's download, sent through the JVM's proxy settings to a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    HttpServer server;

    void serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0, as in the 404 test, makes HttpServer use chunked encoding, which then
            // ends with no data.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The proxy properties are JVM-wide, so every plain HTTP request in the test goes to this
        // server, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        // Clearing the proxy properties stops later tests in the same JVM from being routed to a
        // stopped server.
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    update download(boolean rotate) {
        // Makes AsyncTask work run on the calling thread instead of a background pool, so the test
        // never waits on another thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.updateButton).performClick();
        ActivityController<update> controller = Robolectric.buildActivity(update.class, shadowOf(main).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.btnProgressBar).performClick();
        if (rotate) {
            Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Rotating before the looper is drained means the finished download is handled after
            // the configuration change, which the first test checks.
            controller.configurationChange(landscape);
        }
        // Posted work runs here. controller.get() then returns the activity as it stands after any
        // rotation.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void downloadShowsTheServedImage() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", image);
        serve(200, image.toByteArray());

        // the screen is turned while the file comes in
        update screen = download(true);

        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must have been created and then dismissed, even though the screen
        // was turned during the transfer.
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.my_image)).getDrawable();
        // Because width and height differ, these checks show that the shown bitmap has the served
        // image's size.
        assertEquals(7, shown.getBitmap().getWidth());
        assertEquals(5, shown.getBitmap().getHeight());
    }

    @Test
    public void failedDownloadStillClosesTheDialog() throws Exception {
        // A 404 with an empty body: no image may be set, but the dialog still has to close.
        serve(404, new byte[0]);

        update screen = download(false);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) screen.findViewById(R.id.my_image)).getDrawable());
    }
}
