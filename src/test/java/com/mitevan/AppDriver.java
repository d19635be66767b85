package com.mitevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
    /** The app's services that run, by component; the number of the last start; how many services stopped themselves. */
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private int startId;
    private int selfStopped;
    /** The app's widget that the home screen shows (0: none placed). */
    private int widgetId;
    private Bitmap frame;
    private int toastsBefore;
    /** The intents that the app handed to other apps (share sheet, browser, mail), oldest first. */
    public final List<Intent> handedOut = new ArrayList<>();
    /** The picture that the phone's image chooser gives when the app asks for one (playPicker). */
    private File pickedPicture;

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

    /**
     * Plays the payment provider: tells the stub backend that this test started that a store order or card
     * transaction is paid, so that the app's report of it counts.
     */
    public static void stubPaid(String reference) throws java.io.IOException {
        if (stub == null) {
            throw new AssertionError("another stub backend listens on port " + STUB_PORT + "; only this test's own may be told of payments");
        }
        stub.getOutputStream().write(("paid " + reference + "\n").getBytes(StandardCharsets.UTF_8));
        stub.getOutputStream().flush();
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

    /** Whether the stub backend logged a line that contains this text. */
    public static boolean stubLogged(String text) {
        return lastStubLine(text) != null;
    }

    /** How many lines of the stub backend's log contain this text. */
    public static int stubLines(String text) {
        synchronized (stubLog) {
            return (int) stubLog.stream().filter(line -> line.contains(text)).count();
        }
    }

    /** The last line of the stub backend's log that contains this text, or null. */
    public static String lastStubLine(String text) {
        synchronized (stubLog) {
            for (int i = stubLog.size() - 1; i >= 0; i--) {
                if (stubLog.get(i).contains(text)) {
                    return stubLog.get(i);
                }
            }
        }
        return null;
    }

    /** Makes an account in the stub backend for this full number, as its PIN login does for a new one; its password. */
    public static String stubAccount(String number) throws Exception {
        startStub();
        stub("login", "mobileNumber=" + number);
        for (int i = 0; i < 50 && lastPin(number) == null; i++) {
            Thread.sleep(100);
        }
        return stub("verifyLogin", "mobileNumber=" + number + "&pinCode=" + lastPin(number) + "&deviceId=test").getString("password");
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
        return launch(launcher, null);
    }

    /** Starts the activity with this link as its intent's data, as a tapped deep link does. */
    public Activity launch(Class<? extends Activity> launcher, android.net.Uri link) throws Exception {
        createProviders();
        // A microphone gives its samples as time passes; Robolectric's AudioRecord gives them as fast as they are read.
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (record.getSampleRate() * record.getChannelCount() * 2L));
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        // Robolectric's MediaPlayer plays a file for as long as the sound in it lasts (the recordings are WAV files).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(wavMillis(source), 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's shared storage
        controller = Robolectric.buildActivity(launcher, link == null ? null : new Intent(Intent.ACTION_VIEW, link)).setup();
        settle(1000);
        return activity();
    }

    /** How long the WAV file that a media player was given lasts: its data at its byte rate. */
    private static int wavMillis(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field path = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            path.setAccessible(true);
            try (java.io.RandomAccessFile wav = new java.io.RandomAccessFile((String) path.get(source), "r")) {
                wav.seek(28);
                return (int) ((wav.length() - 44) * 1000 / Integer.reverseBytes(wav.readInt()));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("not a WAV file: " + source, e);
        }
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
            runServices();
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
            } else if (next != null) {
                handedOut.add(next);
                Intent shown = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                System.out.println("(handed to another app: " + shown.getAction() + " " + java.util.Objects.toString(shown.getData(), "")
                        + " " + java.util.Objects.toString(shown.getStringExtra(Intent.EXTRA_TEXT), "") + ")");
                if (pickedPicture != null && Intent.ACTION_GET_CONTENT.equals(next.getAction())) {
                    shadowOf(activity()).receiveResult(next, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pickedPicture)));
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

    /**
     * Runs the services that the app started and destroys those that it or they stopped, as
     * Android does: only the manifest's, each created on its first start and given every start.
     */
    private void runServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(String.valueOf(stopped.getComponent()));
            if (service != null) {
                service.destroy();
            }
        }
        for (java.util.Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
            ServiceController<? extends Service> service = i.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                i.remove();
                service.destroy();
                selfStopped++;
            }
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() == null) {
                continue;
            }
            try {
                String name = app.getPackageManager().getServiceInfo(started.getComponent(), 0).name;
                ServiceController<? extends Service> service = services.get(String.valueOf(started.getComponent()));
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                    services.put(String.valueOf(started.getComponent()), service);
                }
                service.withIntent(started).startCommand(0, ++startId);
            } catch (android.content.pm.PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // Android starts none that its manifest doesn't declare
            }
        }
    }

    /**
     * Delivers a data message to the app as Google Play services does: the FCM broadcast, high
     * priority, with this JSON as its one data value; then lets the app run until its messaging
     * service has handled it and stopped.
     */
    public void push(String json) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("message", json));
        int before = selfStopped;
        for (long end = System.currentTimeMillis() + 10000; selfStopped == before && System.currentTimeMillis() < end; ) {
            settle(100);
        }
        settle(300);
    }

    /** Plays the phone's image chooser from now on: it answers with a picture of one colour, written here, which it returns. */
    public File playPicker(int colour) throws java.io.IOException {
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        pickedPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(pickedPicture)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return pickedPicture;
    }

    /**
     * Plays the home screen's widget host: places the app's widget (the manifest's provider) the
     * first time, and sends it the update that Android sends when one is placed and each period that
     * its provider info names; fills its list as the host's adapter does, with the rows that the
     * factory of the app's RemoteViewsService gives for the intent that the widget names. The widget
     * as shown, 1080 by 720.
     */
    public View widget() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
        Intent update = new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // a receiver of the update that names its provider info, as the launcher lists widgets
        android.content.ComponentName provider = app.getPackageManager().queryBroadcastReceivers(update, android.content.pm.PackageManager.GET_META_DATA)
                .stream().map(receiver -> receiver.activityInfo).filter(receiver -> receiver.metaData != null
                        && receiver.metaData.containsKey(android.appwidget.AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
                .map(receiver -> new android.content.ComponentName(app, receiver.name)).findFirst().orElseThrow();
        if (widgetId == 0) {
            shadowOf(manager).bindAppWidgetId(widgetId = 1, provider);
            // each update's views are applied afresh inside the host's frame, where a list can take its remote adapter
            shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        }
        app.sendBroadcast(update.setComponent(provider).putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        settle(500);
        View widget = shadowOf(manager).getViewFor(widgetId);
        for (View v : visible(widget, new ArrayList<>())) {
            if (v instanceof android.widget.AbsListView) {
                android.widget.AbsListView list = (android.widget.AbsListView) v;
                Intent service = ((android.widget.RemoteViewsAdapter) org.robolectric.util.ReflectionHelpers.getField(list, "mRemoteAdapter"))
                        .getRemoteViewsServiceIntent();
                // Android binds only a service of the manifest that asks its binder for this permission
                android.content.pm.ServiceInfo declared = app.getPackageManager().getServiceInfo(service.getComponent(), 0);
                if (!android.Manifest.permission.BIND_REMOTEVIEWS.equals(declared.permission)) {
                    throw new SecurityException(declared.name + " does not require " + android.Manifest.permission.BIND_REMOTEVIEWS);
                }
                android.widget.RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(Class.forName(declared.name)
                        .asSubclass(android.widget.RemoteViewsService.class), service).create().get().onGetViewFactory(service);
                factory.onCreate();
                factory.onDataSetChanged();
                List<View> rows = new ArrayList<>();
                for (int i = 0; i < factory.getCount(); i++) {
                    rows.add(factory.getViewAt(i).apply(app, list));
                }
                list.setAdapter(new android.widget.ArrayAdapter<View>(app, 0, rows) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return rows.get(position);
                    }
                });
            }
        }
        widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 1080, 720);
        return widget;
    }

    /** Lets the app run until the screen shows this text, for at most this long; the screen as it is then. */
    public String settleUntil(String text, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!describe().contains(text) && System.currentTimeMillis() < end) {
            settle(200);
        }
        return describe();
    }

    private void drawFrame() {
        View root = activity().getWindow().getDecorView();
        // the phone's screen (robolectric.properties gives its size and density)
        int width = activity().getResources().getDisplayMetrics().widthPixels;
        int height = activity().getResources().getDisplayMetrics().heightPixels;
        if (frame == null) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        android.graphics.Canvas canvas = new android.graphics.Canvas(frame);
        root.draw(canvas);
        for (Dialog dialog : dialogs()) {
            // a dialog over the screen, dimmed behind: full height when its window asks for it, else centred
            View window = dialog.getWindow().getDecorView();
            boolean full = dialog.getWindow().getAttributes().height == ViewGroup.LayoutParams.MATCH_PARENT;
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            window.layout(0, 0, width, window.getMeasuredHeight());
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate(0, (height - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
    }

    /** The dialogs and bottom sheets showing over the activity, the top one last. */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity())) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /** The activity's window and the dialogs' windows over it, the top one last. */
    List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(activity().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    private List<View> visibleViews() {
        List<View> views = new ArrayList<>();
        windows().forEach(root -> visible(root, views));
        return views;
    }

    /** A view on screen by its id name, a dialog's over the activity's; an id of Android's own is named "android:id/name". */
    public View view(String idName) {
        Activity activity = activity();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View found = null;
        for (View candidate : visibleViews()) {
            if (candidate.getId() == id) {
                found = candidate;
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
        toastsBefore = ShadowToast.shownToastCount();
        ((EditText) view(idName)).setText(text);
        settle(300);
    }

    public void click(String idName) {
        tap(view(idName));
    }

    /** Clicks the view with this id in the row (the nearest group around it) that shows this text. */
    public void click(String idName, String rowText) {
        tap(viewInRow(idName, rowText));
    }

    /** The view with this id in the row (the nearest group around it) that shows this text. */
    public View viewInRow(String idName, String rowText) {
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        for (View candidate : visibleViews()) {
            if (candidate.getId() != id) {
                continue;
            }
            for (View row = candidate; row.getParent() instanceof ViewGroup; ) {
                row = (View) row.getParent();
                if (visible(row, new ArrayList<>()).stream().filter(v -> v.getId() == id).count() > 1) {
                    break;
                }
                if (texts(row).stream().anyMatch(t -> t.getText().toString().contains(rowText))) {
                    return candidate;
                }
            }
        }
        throw new AssertionError("no " + idName + " beside " + rowText + " on " + describe());
    }

    /** A tap: a view that takes no clicks passes it to the first clickable view around it, as a touch does. */
    private void tap(View target) {
        toastsBefore = ShadowToast.shownToastCount();
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        settle(1500);
    }

    /** The phone turns: the activity is made again, as Android does on a configuration change. */
    public void rotate() {
        controller.recreate();
        settle(1500);
    }

    /** The system back button. */
    public void back() {
        activity().onBackPressed();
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

    /** Opens a link with the app, as Android does when the user taps one: its launcher gets the link as its data. */
    public void openLink(String url) {
        activity().startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), com.mitevan.view.SplashScreen.class));
        settle(6000);
    }

    /** Clicks the first row of a list (an AdapterView or a RecyclerView) whose texts contain the given text. */
    public void pick(String listIdName, String text) {
        if (view(listIdName) instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup rows = (ViewGroup) view(listIdName);
            for (int i = 0; i < rows.getChildCount(); i++) {
                for (TextView v : texts(rows.getChildAt(i))) {
                    if (v.getText().toString().contains(text)) {
                        rows.getChildAt(i).performClick();
                        settle(1500);
                        return;
                    }
                }
            }
            throw new AssertionError("no row with " + text + " in " + listIdName);
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(listIdName);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            for (View v : visible(row, new ArrayList<>())) {
                if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                    toastsBefore = ShadowToast.shownToastCount();
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    settle(1500);
                    return;
                }
            }
        }
        throw new AssertionError("no row with " + text + " in " + listIdName);
    }

    /** Picks the item with this id name in the popup menu that the app showed last. */
    public void menu(String itemIdName) {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = popup.getMenu().findItem(activity().getResources().getIdentifier(itemIdName, "id", activity().getPackageName()));
        if (item == null || !item.isVisible() || !shadowOf(popup).isShowing()) {
            throw new AssertionError("no menu item " + itemIdName + " on screen");
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        settle(1500);
    }

    /** Presses the positive button of the alert dialog that the app showed last. */
    public void confirm() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no alert dialog on screen");
        }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
    }

    /** The activity, its top fragment, the texts on screen and the toast shown since the last action. */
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
        for (View window : windows()) {
            out.append(window == activity.getWindow().getDecorView() ? "" : "\n  (dialog)");
            for (View v : visible(window, new ArrayList<>())) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0 || v instanceof EditText || v instanceof CompoundButton) {
                    String name = idName(v);
                    out.append("\n  ").append(v instanceof EditText ? "[edit " : v instanceof CompoundButton
                            ? (((CompoundButton) v).isChecked() ? "[on " : "[off ") : "[").append(name).append("] ").append(((TextView) v).getText());
                }
            }
        }
        if (ShadowToast.shownToastCount() > toastsBefore) {
            out.append("\n  [toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        return out.toString();
    }

    String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : activity().getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException generated) {
            return "";
        }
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
