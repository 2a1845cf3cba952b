/*
 * Drives the app under Robolectric from system properties. It fakes the device's network and
 * battery, creates the manifest's content providers and starts the launcher activity. Each
 * launch.taps entry then runs either as a device event or as a tap on visible text, with the
 * notification shade as the fallback. After every step, settle pumps the main looper and hands on
 * started services and activities, keeping a stack of activity controllers whose top is current.
 * print then reports what a user would see.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (bin/start): Android's part, done by Robolectric. Starts the manifest's launcher
 * activity, runs the looper past delays, hands started activities and services on, taps the views
 * whose texts launch.taps lists (comma-separated) and prints what is on screen after each step.
 * Not a test: its name matches no surefire pattern and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * The activity print reports: the top of controllers, or null once all of them have finished.
     */
    private Activity current;
    /**
     * Started activities in start order; the last one is on top.
     */
    private final List<org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Toast text last seen, so a toast is printed only when its text differs from the previous
     * one.
     */
    private String lastToast;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the starting network without telling the app, so its first checks already see it.
        network(app, System.getProperty("launch.network", "wifi"), false);
        // The device's part: Android always holds a sticky battery broadcast.
        int battery = Integer.parseInt(System.getProperty("launch.battery", "80"));
        // The scale is 100, so the property is the percentage itself; for example, 80 means 80%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, battery).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        System.out.println("battery: " + battery + "%");
        // Each manifest provider is built and created with its ProviderInfo before the launcher
        // activity starts, so code that runs at start finds it.
        for (android.content.pm.ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity in this package that answers MAIN/LAUNCHER is the one started.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        start(main.setClassName(app, launcher.activityInfo.name));
        settle(app);
        print(app, "start");
        // Entries are split on commas, so a text containing a comma can't be tapped; blank entries
        // are skipped.
        for (String tap : System.getProperty("launch.taps", "").split(",")) {
            if (tap.trim().isEmpty()) continue;
            if (tap.trim().startsWith("wait:") || tap.trim().equals("screen-on") || tap.trim().startsWith("network:")) {
                // The device's part: time passing (with the alarms that fall due), the screen being
                // turned on, or the network changing.
                if (tap.trim().equals("screen-on")) app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                else if (tap.trim().startsWith("network:")) network(app, tap.trim().substring(8), true);
                else wait(app, Long.parseLong(tap.trim().substring(5)));
                // Device events settle and print like taps but never search the screen; wait takes
                // seconds, and network takes wifi, mobile or none.
                settle(app);
                print(app, tap.trim());
                continue;
            }
            View view = find(tap.trim());
            // Screen text wins: the notification shade is tried only when no shown window holds
            // the text.
            if (view == null && tapNotification(app, tap.trim())) {
                settle(app);
                print(app, "tap notification \"" + tap.trim() + "\"");
                continue;
            }
            if (view == null) {
                System.out.println("!! nothing on screen reads \"" + tap.trim() + "\"");
                continue;
            }
            // For text with clickable spans, every span whose own text equals the tap is clicked
            // directly, as a finger on that link would. Only when no span matches does the click
            // go to the view.
            if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
                android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
                android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
                boolean linked = false;
                for (android.text.style.ClickableSpan link : links) {
                    if (text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().equals(tap.trim())) {
                        link.onClick(view);
                        linked = true;
                    }
                }
                // The click goes to the nearest clickable view at or above the match, so text
                // inside a clickable row still works.
                if (!linked) clickable(view).performClick();
            } else {
                clickable(view).performClick();
            }
            settle(app);
            print(app, "tap \"" + tap.trim() + "\"");
        }
        String png = System.getProperty("launch.png", "");
        if (!png.isEmpty()) {
            // Any Throwable, including a failed native graphics load, only prints a note, so the
            // run still ends normally.
            try {
                writePng(new File(png));
            } catch (Throwable e) {
                System.out.println("(no PNG: native graphics did not load here: " + e + ")");
            }
        }
    }

    /**
     * The device's network: wifi, mobile or none. With tell, the app hears of the change as Android
     * tells it: its network callbacks, then the CONNECTIVITY_ACTION broadcast.
     */
    private static void network(Application app, String type, boolean tell) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only "mobile" gives TYPE_MOBILE; anything else, including "none", uses TYPE_WIFI, and
        // "none" only marks the network as down.
        int kind = "mobile".equals(type) ? android.net.ConnectivityManager.TYPE_MOBILE : android.net.ConnectivityManager.TYPE_WIFI;
        boolean up = !"none".equals(type);
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                up ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                kind, 0, up, up ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        // Down means no active network at all, not a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(up ? info : null);
        System.out.println("network: " + type);
        // The initial setup stops here, so the app is never told about its starting network.
        if (!tell) return;
        android.net.Network network = org.robolectric.shadows.ShadowNetwork.newInstance(kind);
        // Iterates over a copy, so a callback that unregisters itself during the call doesn't
        // break the loop.
        for (android.net.ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (up) callback.onAvailable(network);
            else callback.onLost(network);
        }
        // Then the CONNECTIVITY_ACTION broadcast, with EXTRA_NO_CONNECTIVITY true when the network
        // is down.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
    }

    /** Lets time pass, then sends each alarm that fell due once (a repeating one is set again). */
    private static void wait(Application app, long seconds) {
        // The clock moves first, so every alarm set to trigger within the waited seconds is now
        // due.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Types up to RTC (RTC_WAKEUP and RTC) use wall-clock time, and the elapsed types use
            // elapsedRealtime. For example, wait:60 fires an elapsed-time alarm set 30 s ahead.
            long now = alarm.getType() <= android.app.AlarmManager.RTC ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) shadowOf(am).fireAlarm(alarm);
        }
    }

    /**
     * The notification shade's part: a text in a posted notification's custom view is clicked
     * there; else a notification whose title or text holds it sends its content intent.
     */
    private static boolean tapNotification(Application app, String text) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Custom views are checked across all notifications first, so a button in one notification
        // beats a title match in another.
        for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            // contentView.apply inflates a fresh copy of the custom layout, and the click fires on
            // a matching view in that copy.
            if (n.contentView != null && click(n.contentView.apply(app, null), text)) return true;
        }
        for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            // String.valueOf turns a missing title or text into the text "null" instead of
            // throwing.
            if (n.contentIntent != null && (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).contains(text)
                    || String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text))) {
                n.contentIntent.send();
                // Auto-cancel notifications are removed here, as the shade would remove them after
                // a tap.
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(posted.getTag(), posted.getId());
                return true;
            }
        }
        return false;
    }

    private static boolean click(View view, String text) {
        // Only a TextView with its own click listener whose text matches exactly counts. The
        // search is depth-first, and the first match wins.
        if (view instanceof TextView && view.hasOnClickListeners() && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The previous top is paused and stopped and its window hidden, so find and print see only
        // the new activity. This is skipped when the previous top is already finishing, since
        // settle destroys it.
        if (!controllers.isEmpty() && !current.isFinishing()) {
            controllers.get(controllers.size() - 1).pause().stop();
            current.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        // setup takes the activity through create, start, post-create, resume and visible.
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        current = controller.get();
    }

    /** Runs the main looper 20 s ahead in steps, letting background threads finish in between. */
    private void settle(Application app) throws Exception {
        // 40 rounds of 500 ms make the 20 s of looper time. Each round also sleeps 25 ms of real
        // time so background threads can post back before the next round.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(25);
            Intent started;
            // Each started service intent gets a newly built service, created and given one start
            // command with startId 1.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            }
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
                // Only activities in this app's own package are started; an intent for any other
                // app is just printed.
                if (target != null && app.getPackageName().equals(target.activityInfo.packageName)) {
                    start(started.setClassName(app, target.activityInfo.name));
                } else {
                    System.out.println("-> to another app: " + started + " data=" + started.getData());
                }
            }
            // Iterates over a copy, because finished controllers are removed inside the loop.
            for (org.robolectric.android.controller.ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
                if (controller.get().isFinishing()) {
                    // A finishing activity is taken through pause, stop and destroy and popped.
                    // The new top, if not finishing, is made visible again and restarted and
                    // resumed, as returning to it would.
                    controller.pause().stop().destroy();
                    controllers.remove(controller);
                    current = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1).get();
                    if (current != null && !current.isFinishing()) {
                        current.getWindow().getDecorView().setVisibility(View.VISIBLE);
                        controllers.get(controllers.size() - 1).restart().resume();
                    }
                }
            }
        }
    }

    private static List<View> windows() {
        // Every window root in the process, dialogs and popups included, minus those not shown.
        List<View> roots = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        roots.removeIf(root -> !root.isShown());
        return roots;
    }

    /** The view showing exactly text, else the first whose text contains it; dialogs first. */
    private View find(String text) {
        // Exact matches in every window come before any partial match. For example, a tap of "OK"
        // picks a button reading OK over a label reading "OK to continue".
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : windows()) {
                View hit = find(root, text, exact);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static boolean visible(View view) {
        // Shown and at least partly on screen; a view clipped or scrolled fully away doesn't
        // count.
        return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static View find(View view, String text, boolean exact) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!visible(view)) return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = find(group.getChildAt(i), text, exact);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v.isClickable() ? v : view;
    }

    private void print(Application app, String step) {
        Activity resumed = current;
        System.out.println("== after " + step + ": " + (resumed == null ? "no activity" : resumed.getClass().getName()
                + (resumed.isFinishing() ? " (finishing)" : "")));
        for (View root : windows()) {
            List<String> texts = new ArrayList<>();
            texts(root, texts);
            System.out.println("   window " + root.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // Compared with the last toast seen, so the same toast isn't printed again after every
        // step.
        if (toast != null && !toast.equals(lastToast)) System.out.println("   toast: " + toast);
        lastToast = toast;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Progress is printed only when the progress max is positive, for example "progress
            // 40/100".
            System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0 ? " progress " + n.extras.getInt(Notification.EXTRA_PROGRESS)
                    + "/" + n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) : ""));
        }
    }

    private static void texts(View view, List<String> out) {
        if (!visible(view)) return;
        // Empty TextViews are left out, so each window line lists only the text actually shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private void writePng(File out) throws Exception {
        View screen = null;
        for (View root : windows()) {
            // The largest shown window by area counts as the screen, and the others are drawn over
            // it.
            if (screen == null || root.getWidth() * root.getHeight() > screen.getWidth() * screen.getHeight()) screen = root;
        }
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        List<View> roots = windows();
        // The screen is moved to the front of the list so it is painted first, underneath the
        // rest.
        roots.remove(screen);
        roots.add(0, screen);
        for (View root : roots) {
            canvas.save();
            if (root != screen) {
                // Each other window first darkens everything painted so far and is then drawn
                // centered, like a dialog over a dimmed screen.
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                canvas.translate((screen.getWidth() - root.getWidth()) / 2f, (screen.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream os = new FileOutputStream(out)) {
            // Written as PNG; the quality value of 100 is ignored for this lossless format.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("PNG " + out.getAbsolutePath());
    }
}
