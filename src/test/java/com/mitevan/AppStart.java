/*
 * Drives the app by hand under Robolectric. start() first starts the stub backend, grants runtime
 * permissions, fills the address book and queues a picker result, then launches the splash screen
 * and lets it settle. After that it loops over standard input, one command per line, and each
 * command goes to the same AppDriver. Before every read, the loop prints the screen's description
 * and saves its picture, so both always show the state that the next command will act on. After a
 * push or widget command, printNotifications or showWidget also prints what the command left
 * behind. A failing command prints its message and the loop continues; end of input or quit
 * returns.
 */
package com.mitevan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import com.mitevan.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start command (build/start.sh): runs the app from its launcher in Robolectric until it waits
 * for the user, prints the screen and saves it as target/screen.png; then reads commands from
 * standard input: "type <view id> <text>", "click <view id> [<text in its row>]", "touch <view id>", "pick <list id> <row text>",
 * "menu <item id>" (an item of the popup menu shown), "confirm" (the alert dialog's positive button), "wait <ms>",
 * "open <link>" (a link tapped outside the app, such as a shared referral link), "back" (the back key),
 * "push <JSON>" (a Firebase data message, as the app's backend sends one; the notifications shown are printed),
 * "widget" (the app's home-screen widget, placed and updated: its texts are printed, its picture saved as target/widget.png), "quit".
 * Not a test: Surefire's default patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the app launches, so the first requests from the splash screen find the
        // backend up.
        AppDriver.startStub();
        // Granted up front so that no permission prompt stops the app on its first screens; the
        // shadow application records the grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the phone's address book, with a few sample contacts that the app syncs after the login
        AddressBook.install();
        AddressBook.put(1, "Amal Hassan", "0100 123 4501");
        AddressBook.put(2, "karim", "+20 111 234 5602");
        // One contact has two numbers, and the next one's display name is its own number, so the
        // contact sync meets both cases.
        AddressBook.put(3, "Nour Adel", "0122 345 6703", "0155 456 7804");
        AddressBook.put(4, "0109 876 5405", "0109 876 5405");
        AppDriver app = new AppDriver();
        app.playPicker(0xFF43A047); // the phone's image chooser gives a green sample picture
        app.launch(SplashScreen.class);
        // Gives the splash screen 6000 ms to finish its start-up before the first screen is
        // printed.
        app.settle(6000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            // Printed and saved before every read, so the printout and target/screen.png match
            // what the next command sees.
            System.out.println("\n=== " + app.describe());
            app.savePng(new File("target/screen.png"));
            System.out.println("(saved target/screen.png) > type <id> <text> | click <id> [<row text>] | touch <id> | pick <list id> <row text> | menu <item id> | confirm | wait <ms> | open <link> | back | push <JSON> | widget | quit");
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            // Split into at most three words, so the last word keeps its spaces: "type status out
            // for lunch" gives "type", "status" and "out for lunch".
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    // With no text given, the field is typed with the empty string.
                    case "type": app.type(words[1], words.length > 2 ? words[2] : ""); break;
                    // With a third word, the click goes to the view of that id in the row that
                    // contains the text; with a bare id, it goes to the view itself.
                    case "click": if (words.length > 2) app.click(words[1], words[2]); else app.click(words[1]); break;
                    case "touch": app.touch(words[1]); break;
                    case "pick": app.pick(words[1], words.length > 2 ? words[2] : ""); break;
                    // A bad number makes parseLong throw NumberFormatException, a
                    // RuntimeException, which the catch below prints.
                    case "wait": app.settle(Long.parseLong(words[1])); break;
                    case "open": app.openLink(words[1]); break;
                    case "back": app.back(); break;
                    case "menu": app.menu(words[1]); break;
                    case "confirm": app.confirm(); break;
                    // The JSON is cut from the trimmed line after the four letters of "push"
                    // rather than taken from words, so nothing depends on how split cut it.
                    case "push": app.push(line.trim().substring(4).trim()); printNotifications(); break;
                    case "widget": showWidget(app.widget()); break;
                    default: System.out.println("?");
                }
            } catch (RuntimeException | AssertionError e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /** The widget as the home screen shows it: its texts, and its picture. */
    private static void showWidget(android.view.View widget) throws Exception {
        // Prints each text view found in the widget's tree on its own line.
        for (android.widget.TextView text : AppDriver.texts(widget)) {
            System.out.println("[widget] " + text.getText());
        }
        // The bitmap uses the widget's laid-out size, so the widget must already be measured: a
        // zero width or height makes createBitmap throw.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        // An opaque background is painted first, so that the widget's transparent areas come out
        // as a solid colour in the PNG.
        picture.eraseColor(0xFFE0E0E0);
        widget.draw(new android.graphics.Canvas(picture));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/widget.png")) {
            // The quality value has no effect for PNG, which is lossless.
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved target/widget.png)");
    }

    /**
     * Prints every notification that the shadow manager still holds, not only those the last push
     * added, each as "title: text".
     */
    private static void printNotifications() {
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
