/*
 * Drives the app along one fixed route from the splash screen to log out under Robolectric with
 * native graphics, and checks every screen it reaches. Views are found by id through the shared
 * AppDriver. Each one is touched by sending real down and up events to the centre of its window.
 * Layout faults are gathered in a list across all screens and reported together at the end, while
 * a touch that misses throws at once and ends the walk. Each step acts on the screen that the
 * steps before it left, so the order of calls is the route itself.
 */
package com.mitevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mitevan.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the screens within reach of the start on a phone of 360 by 740 dp, by touch, as a user does:
 * on each screen every control (a view that takes clicks, a field, a text) has a size and lies on the
 * screen, unless a list or scroll brings it there, and each touch reaches the view that it is aimed at.
 * Prints each control's place and size and saves each screen as target/walk/NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    /**
     * One driver serves the whole walk, and every helper reads views and windows through it.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Faults from every check are kept here, so one run lists them all; failed touches are thrown
     * instead.
     */
    private final List<String> faults = new ArrayList<>();
    /**
     * Counts the checks done so far, which numbers the saved pictures.
     */
    private int screens;

    @Test
    public void screensWithinReachAreUsableByTouch() throws Exception {
        AppDriver.startStub();
        // These are granted before launch, so the app finds them held from its first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.RECORD_AUDIO);
        app.launch(SplashScreen.class);
        app.settle(6000);
        check("welcome");
        touch("start");
        app.settle(6000);
        check("countries");
        touchRow("country_list", "Egypt");
        check("phone");
        app.type("phoneNumber", "1001239876");
        touch("terms");
        touch("create_account");
        app.settle(2000);
        check("pin");
        // The pin is asked for under the typed number with 20 in front of it.
        app.type("pin_code", AppDriver.lastPin("201001239876"));
        touch("next");
        check("name");
        app.type("nickName", "Walker");
        app.type("email", "walker@example.com");
        touch("next_button");
        check("consents");
        touch("finish_button");
        app.settle(3000);
        check("home");
        touch("contacts");
        check("contacts");
        touch("searchIcon");
        check("contacts search");
        app.back();
        touch("buy_credit");
        check("bundles");
        touch("buy_button", "Egypt 60");
        check("payment methods");
        app.back();
        touch("tabItemView", "Pay as you go");
        check("pay as you go");
        touch("free_credit");
        check("free credit");
        touch("see_rewards");
        check("rewards");
        app.back();
        touch("keyPad");
        // Each digit has its own key, whose id is num followed by that digit, and the keys are
        // touched one by one.
        for (char digit : "01001009010".toCharArray()) {
            touch("num" + digit);
        }
        check("keypad");
        touch("recent");
        touch("make_acall");
        check("make a call");
        app.back();
        touch("open_menu");
        check("drawer");
        touch("contact_image");
        check("profile");
        app.back();
        app.back();
        touch("open_menu");
        touchRow("menu_list", "Send credit");
        check("send credit");
        touch("send_credit_button");
        check("send credit form");
        app.back();
        app.back();
        app.back();
        touch("open_menu");
        // After two backs the drawer is opened again, so each pass, and Settings after the loop,
        // start from an open drawer.
        for (String item : new String[]{"Mini call", "About"}) {
            touchRow("menu_list", item);
            check(item);
            app.back();
            app.back();
            touch("open_menu");
        }
        touchRow("menu_list", "Settings");
        check("settings");
        touch("privacyTitle");
        check("privacy");
        app.back();
        touch("friends");
        check("friends");
        app.back();
        touch("logoutTitle");
        check("log out");
        touch("md_buttonDefaultNegative");
        check("logged out");
        // Fails once, with every fault on its own line; an empty list passes.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Checks the screen as it is: each control on it has a size and lies inside its window and its
     * parents, unless a scrolling parent holds it; prints them and saves the picture.
     */
    private void check(String name) throws Exception {
        // A short wait lets the last touch's layout finish before anything is measured.
        app.settle(500);
        // The count is raised first, so numbering starts at 01; %02d pads it, so the seventh check
        // writes 07-name.
        String screen = String.format("%02d-%s", ++screens, name);
        app.savePng(new File("target/walk/" + screen + ".png"));
        // Only the first line of the driver's description is printed, as the screen's heading.
        System.out.println("=== " + screen + ": " + app.describe().split("\n")[0]);
        for (View root : app.windows()) {
            for (View v : controls(root, new ArrayList<>())) {
                Rect r = bounds(v);
                System.out.println("  " + app.idName(v) + " " + v.getClass().getSimpleName() + " " + r.left + "," + r.top + " " + r.width() + "x" + r.height());
                // A zero side is a fault even inside a scroll, since scrolling brings a view into
                // sight but gives it no size.
                if (v.getWidth() == 0 || v.getHeight() == 0) {
                    faults.add(screen + ": " + app.idName(v) + " is 0 px");
                } else if (!scrolled(v) && !shown(v)) {
                    faults.add(screen + ": " + app.idName(v) + " lies off the screen at " + r);
                }
            }
        }
    }

    /** Touches the centre of the view with this id, through its window; it must take the touch. */
    private void touch(String idName) {
        touch(app.view(idName), idName);
    }

    /** Touches the view with this id in the row (the nearest group around it) that shows this text. */
    private void touch(String idName, String text) {
        touch(app.viewInRow(idName, text), idName);
    }

    /**
     * Touches the view's centre through its window, as a finger does: the view, or the first one around it
     * that takes clicks, must take the touch (a click, an item click of its list, or its own touch listener).
     */
    private void touch(View target, String idName) {
        // The view's own touch listener is read from its private listener holder; a null holder
        // means no listener was ever set.
        Object listeners = org.robolectric.util.ReflectionHelpers.getField(target, "mListenerInfo");
        View.OnTouchListener own = listeners == null ? null : org.robolectric.util.ReflectionHelpers.getField(listeners, "mOnTouchListener");
        // Climbs to the first ancestor that takes clicks, as a finger's touch would fall through.
        // It stops just below a list, whose rows take item clicks, and also stops on a view with
        // its own touch listener.
        while (own == null && !target.isClickable() && !(target.getParent() instanceof AbsListView) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // This throws rather than being collected, because a touch cannot be aimed at a view with
        // no area.
        if (target.getWidth() == 0 || target.getHeight() == 0) {
            throw new AssertionError(idName + " is 0 px on " + app.describe());
        }
        // This is an array, so that the lambda and the delegate can set it.
        boolean[] reached = {false};
        View.AccessibilityDelegate delegate = target.getAccessibilityDelegate();
        if (own != null) {
            // The assignment yields true, so && always goes on to the original listener, and its
            // answer stays the result.
            target.setOnTouchListener((v, event) -> (reached[0] = true) && own.onTouch(v, event));
        } else {
            // A performed click sends TYPE_VIEW_CLICKED through the view's delegate, so catching
            // that event shows the touch landed. The previous delegate, or a plain one, still
            // receives every event.
            target.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    reached[0] |= eventType == AccessibilityEvent.TYPE_VIEW_CLICKED;
                    (delegate == null ? new View.AccessibilityDelegate() : delegate).sendAccessibilityEvent(host, eventType);
                }
            });
        }
        Rect r = bounds(target);
        // The bounds are in window coordinates, the same frame as the root view's, so the centre
        // lands where a finger would.
        View root = target.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 80 ms apart make a short tap, not a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        // The wait comes before the restore, so a click posted on the up event runs while the
        // wrapper is still in place.
        app.settle(1500);
        if (own != null) {
            target.setOnTouchListener(own);
        } else {
            target.setAccessibilityDelegate(delegate);
        }
        // This throws rather than collecting, because the steps after it need the screen this
        // touch opens.
        if (!reached[0]) {
            throw new AssertionError("a touch at " + r.centerX() + "," + r.centerY() + " does not reach " + idName + " on " + app.describe());
        }
    }

    /** Scrolls the list until a row with this text shows whole, and touches it. */
    private void touchRow(String listIdName, String text) {
        View list = app.view(listIdName);
        // Each pass searches the rows that are laid out, then scrolls to the next position (0, 1,
        // 2 and on), for at most 300 passes.
        for (int position = 0; position < 300; position++) {
            for (View v : controls(list, new ArrayList<>())) {
                if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
                    View row = v;
                    // Climbs to the list's direct child, which is the whole row around the
                    // matching text.
                    while (row.getParent() != list) {
                        row = (View) row.getParent();
                    }
                    // A row cut by the list's edge is passed over and the list scrolled further,
                    // so the touch lands inside the row.
                    if (shown(row)) {
                        touch(row, text);
                        return;
                    }
                }
            }
            // Only RecyclerView and ListView are scrolled here.
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
            } else {
                ((android.widget.ListView) list).setSelection(position);
            }
            app.settle(100);
        }
        throw new AssertionError("no row with " + text + " in " + listIdName + " shows whole");
    }

    /** The shown views under this one that a user works: those that take clicks, fields, texts. */
    private static List<View> controls(View view, List<View> into) {
        // A hidden or gone view drops its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // A view needs an id. It also needs to take clicks, to be a field (even an empty one), or
        // to be a text with content; an empty plain TextView is left out.
        if (view.getId() != View.NO_ID && (view.isClickable() || view instanceof EditText
                || view instanceof TextView && ((TextView) view).getText().length() > 0)) {
            into.add(view);
        }
        // Depth first, so each parent comes before its children in the list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The view's place in its window. */
    private static Rect bounds(View v) {
        int[] at = new int[2];
        // The location includes the scroll offsets of its parents, so a scrolled-away child gets a
        // place outside its list.
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** Whether all of the view shows inside its parents and its window. */
    private static boolean shown(View v) {
        Rect r = bounds(v);
        // Every ancestor up to the root must hold the view. Rect.contains counts shared edges, so
        // a child at 0,0 with its parent's full size is shown.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (!bounds((View) p).contains(r)) {
                return false;
            }
        }
        return true;
    }

    /** Whether a list or scroll holds the view, which brings it on the screen. */
    private static boolean scrolled(View v) {
        // Any such ancestor counts, however far up, so ViewPager pages beside the current one
        // count as brought in.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof HorizontalScrollView
                    || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }
}
