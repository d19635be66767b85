package com.mitevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app in Robolectric as a user would: follows the activities it starts, types and clicks by
 * view id name, and starts the stub backend (stubs/StubServer.java) when nothing listens on its port.
 */
public class AppDriver {
    /** The stub backend's port: the one that the app's API_SERVER setting names (8480 unless set). */
    static final int STUB_PORT = java.net.URI.create(com.mitevan.utilities.ServerConfig.API_SERVER).getPort();
    private static final Pattern SMS = Pattern.compile("SMS to \\+(\\d+): your verification code is (\\d+)");
    private static final List<String> stubLog = new ArrayList<>();
    private static Process stub;

    private ActivityController<? extends Activity> controller;
    /** The activities under the current one, with the intents that started the ones above them. */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
    private final java.util.ArrayDeque<Intent> startedBy = new java.util.ArrayDeque<>();
    private Bitmap frame;

    public static void startStub() throws Exception {
        startStub(STUB_PORT, "stubs/catalog.tsv");
    }

    /** Starts the stub backend on this port with this catalog, unless something listens there already. */
    public static synchronized void startStub(int port, String catalog) throws Exception {
        if (stub != null || portOpen(port)) {
            return;
        }
        File root = new File(System.getProperty("user.dir"));
        stub = new ProcessBuilder("java", "-Dstub.catalog=" + catalog, "stubs/StubServer.java", String.valueOf(port))
                .directory(root).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (stubLog) {
                        stubLog.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> stub.destroy()));
        for (int i = 0; i < 200 && !portOpen(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean portOpen(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last PIN the stub backend sent to this number (digits only), or null. */
    public static String lastPin(String number) {
        synchronized (stubLog) {
            for (int i = stubLog.size() - 1; i >= 0; i--) {
                Matcher m = SMS.matcher(stubLog.get(i));
                if (m.find() && (number.endsWith(m.group(1)) || m.group(1).endsWith(number))) {
                    return m.group(2);
                }
            }
        }
        return null;
    }

    /** Posts a form to one of the stub backend's web services, as the app does; its JSON answer. */
    public static org.json.JSONObject stub(String service, String form) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(com.mitevan.utilities.ServerConfig.API_SERVER + "webservices/" + service).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new org.json.JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.content.pm.ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers;
        for (android.content.pm.ProviderInfo provider : providers == null ? new android.content.pm.ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    public Activity launch(Class<? extends Activity> launcher) throws Exception {
        createProviders();
        controller = Robolectric.buildActivity(launcher).setup();
        settle(1000);
        return activity();
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * Lets the app run: drains the main looper, lets background threads and HTTP answers arrive,
     * moves the clock on for delayed posts, draws a frame (view animations advance as they draw),
     * switches to each activity that the app starts, and goes back, with its result, when the
     * current one finishes.
     */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            drawFrame();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    if (!activity().isFinishing()) {
                        controller.pause().stop();
                        below.push(controller);
                        startedBy.push(next);
                    }
                    controller = Robolectric.buildActivity(cls, next).setup();
                    end = Math.max(end, System.currentTimeMillis() + 500);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (activity().isFinishing() && !below.isEmpty()) {
                Activity finished = activity();
                controller = below.pop();
                controller.restart().start();
                shadowOf(activity()).receiveResult(startedBy.pop(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                controller.resume().postResume();
                end = Math.max(end, System.currentTimeMillis() + 500);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void drawFrame() {
        View root = activity().getWindow().getDecorView();
        if (frame == null) {
            frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Canvas canvas = new android.graphics.Canvas(frame);
        root.draw(canvas);
        for (View dialog : windows().subList(1, windows().size())) {
            dialog.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            canvas.save();
            canvas.translate((1080 - dialog.getWidth()) / 2f, (1920 - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
    }

    /** The windows on screen, bottom first: the activity's, then each dialog that shows over it. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(activity().getWindow().getDecorView());
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** The view with this id name on screen; in the dialog on top where one shows it. */
    public View view(String idName) {
        Activity activity = activity();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = null;
        for (View window : windows()) {
            for (View candidate : visible(window, new ArrayList<>())) {
                if (candidate.getId() == id) {
                    found = candidate;
                }
            }
        }
        if (found == null) {
            throw new AssertionError("no view " + idName + " on " + describe());
        }
        return found;
    }

    /** The text that the text view with this id name shows. */
    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
        settle(300);
    }

    public void click(String idName) {
        view(idName).performClick();
        settle(1500);
    }

    /**
     * Touches a view as a finger does, for views that listen to touches rather than clicks: down,
     * then up if the view took the down (as a window hands on the rest of a gesture).
     */
    public void touch(String idName) {
        View view = view(idName);
        long now = android.os.SystemClock.uptimeMillis();
        if (view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0))) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 80, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        }
        settle(1500);
    }

    /**
     * From the launcher to the PIN screen, as a new user: the welcome screen, the country list,
     * the number and the terms.
     */
    public void loginUpToPin(String country, String number) throws Exception {
        startStub();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_CONTACTS);
        launch(com.mitevan.view.SplashScreen.class);
        settle(6000);
        if (!describe().startsWith("LoginHostActivity > WelcomeFragment")) {
            throw new AssertionError("a new user should land on the welcome screen: " + describe());
        }
        click("start");
        settle(6000);
        pick("country_list", country);
        type("phoneNumber", number);
        click("terms");
        click("create_account");
        settle(2000);
    }

    /**
     * From the launcher to the home screen, as a new user of Egypt with this national number: the
     * PIN that the stub backend sent, the name and the consents.
     */
    public void logIn(String number, String name) throws Exception {
        loginUpToPin("Egypt", number);
        type("pin_code", lastPin("20" + number));
        click("next");
        type("nickName", name);
        type("email", name.toLowerCase() + "@example.com");
        click("next_button");
        click("finish_button");
        settle(3000);
        if (!(activity() instanceof com.mitevan.view.BlaBlaHome)) {
            throw new AssertionError("the login should end on the home screen: " + describe());
        }
    }

    /** Clicks the first row of a list whose texts contain the given text. */
    public void pick(String listIdName, String text) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(listIdName);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            for (View v : visible(row, new ArrayList<>())) {
                if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    settle(1500);
                    return;
                }
            }
        }
        throw new AssertionError("no row with " + text + " in " + listIdName);
    }

    /** The activity, its top fragment and the texts on screen. */
    public String describe() {
        Activity activity = activity();
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            Fragment top = null;
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                top = fragment.isVisible() ? fragment : top;
            }
            if (top != null) {
                out.append(" > ").append(top.getClass().getSimpleName());
            }
        }
        List<View> windows = windows();
        for (View window : windows) {
            out.append(window == windows.get(0) ? "" : "\n  -- dialog --");
            for (View v : visible(window, new ArrayList<>())) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0 || v instanceof EditText) {
                    String name = v.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(v.getId());
                    out.append("\n  ").append(v instanceof EditText ? "[edit " : "[").append(name).append("] ")
                            .append(((TextView) v).getText());
                }
            }
        }
        return out.toString();
    }

    public void savePng(File file) throws Exception {
        drawFrame();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The text views shown under a view. */
    public static List<TextView> texts(View root) {
        List<TextView> texts = new ArrayList<>();
        for (View v : visible(root, new ArrayList<>())) {
            if (v instanceof TextView) {
                texts.add((TextView) v);
            }
        }
        return texts;
    }

    private static List<View> visible(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visible(group.getChildAt(i), into);
            }
        }
        return into;
    }
}
