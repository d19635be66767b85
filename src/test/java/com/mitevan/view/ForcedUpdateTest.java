/*
 * Points the app at a stub backend on a fixed port, using a temp copy of the stub's catalog with
 * its minimum version raised. It then launches the splash screen and looks for the update message
 * among the texts of the last dialog shown.
 */
package com.mitevan.view;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.mitevan.AppDriver;
import com.mitevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

/** When the server answers that the app's version is outdated, the app asks for the update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForcedUpdateTest {
    /**
     * Used both in the server property below and as the port the stub listens on, so the two must
     * stay the same.
     */
    private static final int PORT = 8481;

    static {
        // set before the app reads its server address
        System.setProperty("mitevan.api.server", "http://127.0.0.1:" + PORT + "/");
    }

    @Test
    public void outdatedAppIsAskedToUpdate() throws Exception {
        Path catalog = Files.createTempFile("catalog", ".tsv");
        // Every catalog line is copied unchanged except the minVersion setting, whose value
        // becomes 99.0, so the app's version falls below it.
        Files.write(catalog, Files.readAllLines(Path.of("stubs/catalog.tsv")).stream()
                .map(line -> line.startsWith("setting\tminVersion\t") ? "setting\tminVersion\t99.0" : line).toList());
        AppDriver.startStub(PORT, catalog.toString());
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        AppDriver app = new AppDriver();
        app.launch(SplashScreen.class);
        app.settle(6000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog on " + app.describe(), dialog != null && dialog.isShowing());
        String message = app.activity().getString(R.string.new_version_availble);
        boolean shown = false;
        for (TextView text : AppDriver.texts(dialog.getWindow().getDecorView())) {
            // contentEquals compares the characters whatever the CharSequence type is, so a styled
            // text still matches the plain string.
            shown |= message.contentEquals(text.getText());
        }
        assertTrue(shown);
    }
}
