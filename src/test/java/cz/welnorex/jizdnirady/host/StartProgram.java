package cz.welnorex.jizdnirady.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cz.welnorex.stub.crws.CrwsStubServer;
import cz.welnorex.stub.esws.EswsStubServer;
import cz.welnorex.stub.ordering.OrderingStubServer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: Robolectric as the app's device. It starts the stand-in servers of stubs/ on
 * 127.0.0.1 and points the app's server settings at them (as ChangeServerUrlActivity does), sends the
 * launcher intent, keeps the activity stack (started activities, finish, results, services), and
 * then runs commands from the file in -Dcommands (or stdin), one a line:
 *   screen | tap ID-OR-TEXT[#N] | tap X,Y | type ID-OR-HINT TEXT | back | wait [MS] | shot FILE.png | start .ACTIVITY |
 *   shortcut ID-OR-LABEL | browser | scroll ID-OR-TEXT | allow | deny | notifications | notification N | alarm |
 *   location LAT LON [ACC] | quit | # comment
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    /** An activity of the stack and the request code it was started with. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<Entry> stack = new ArrayList<>();
    final List<org.robolectric.android.controller.ServiceController<?>> services = new ArrayList<>();
    ShadowActivity anyActivity;
    Toast lastToast;
    /** The last intent the app sent outside itself (a web page for the browser). */
    Intent outside;
    /** The system's permission request (or special-access page) the user has still to answer, and who asked. */
    public Intent asked;
    int askedCode;
    Activity asker;
    /** How often the user denied each permission: after the second denial the system no longer asks (Android 11+). */
    final java.util.Map<String, Integer> denials = new java.util.HashMap<>();
    /** Back out of the last activity: the app is closed. */
    boolean closed;
    /** The device's position (latitude, longitude, accuracy in metres or -1) since a `location` command, and when it was last reported. */
    double[] fix;
    long fixAt;
    /** The device's one outside app: share, mail, SMS, calendar, store and web links. */
    static final String OUTSIDE_APP = "device.apps";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartProgram.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        launch();
        screen();
        String file = System.getProperty("commands", "");
        BufferedReader in = new BufferedReader(file.isEmpty() || file.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            if (closed) {
                System.out.println("(the app closed)");
                break;
            }
        }
    }

    @After
    public void stopServers() {
        CrwsStubServer.stop();
        EswsStubServer.stop();
        OrderingStubServer.stop();
    }

    /** Servers up, the launcher intent sent and followed; returns the activity on top. */
    public Activity launch() throws Exception {
        // the providers that the device starts with the app (Robolectric starts none)
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // Google Play services, in the version the app asks for (SplashActivity checks it)
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.setLongVersionCode(app.getResources().getInteger(com.google.android.gms.common.R.integer.google_play_services_version));
        shadowOf(app.getPackageManager()).installPackage(services);
        installOutsideApp();
        // the special access "alarms and reminders" that the manifest asks for (SCHEDULE_EXACT_ALARM), granted at install
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(requested != null
                && java.util.Arrays.asList(requested).contains(android.Manifest.permission.SCHEDULE_EXACT_ALARM));
        CrwsStubServer.start(0, CrwsStubServer.DEFAULT_DATA);
        EswsStubServer.start(0, CrwsStubServer.getUrl());
        OrderingStubServer.start(0, OrderingStubServer.DEFAULT_DATA);
        Object appState = Class.forName("cz.welnorex.jizdnirady.common.CommonApplication").getMethod("getInstance").invoke(null);
        Object commonDb = appState.getClass().getMethod("getCommonDb").invoke(appState);
        String[][] urls = {{"setServerUrl", CrwsStubServer.getUrl()}, {"setServerUrlResources", CrwsStubServer.getUrl()},
                {"setEswsServerUrl", EswsStubServer.getUrl()}, {"setOrderingBaseUrl", OrderingStubServer.getUrl()}};
        for (String[] url : urls) {
            commonDb.getClass().getMethod(url[0], String.class).invoke(commonDb, url[1]);
        }
        commonDb.getClass().getMethod("applyServerUrls").invoke(commonDb);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        return top();
    }

    /** One outside app that takes what a phone's share, mail, SMS, calendar, store and browser apps take. */
    void installOutsideApp() throws Exception {
        String[][] activities = {
                {"Share", Intent.ACTION_SEND, null, "text/*", "image/*"}, {"Share", Intent.ACTION_SEND_MULTIPLE, null, "*/*"},
                {"Chooser", Intent.ACTION_CHOOSER, null}, {"Mail", Intent.ACTION_SENDTO, "mailto"},
                {"Messages", Intent.ACTION_SENDTO, "smsto", "sms"}, {"Messages", Intent.ACTION_VIEW, "smsto", "sms"},
                {"Calendar", Intent.ACTION_INSERT, "content"}, {"Calendar", Intent.ACTION_EDIT, "content"}, // the calendar's events (no provider here types them)
                {"Store", Intent.ACTION_VIEW, "market"}, {"Browser", Intent.ACTION_VIEW, "http", "https"}};
        PackageInfo info = new PackageInfo();
        info.packageName = OUTSIDE_APP;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = OUTSIDE_APP;
        info.applicationInfo.nonLocalizedLabel = "Apps";
        shadowOf(app.getPackageManager()).installPackage(info);
        for (String[] activity : activities) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName(OUTSIDE_APP, OUTSIDE_APP + "." + activity[0]))
                    .nonLocalizedLabel = activity[0];
            android.content.IntentFilter filter = new android.content.IntentFilter(activity[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            for (int i = 3; i < activity.length; i++) {
                if (activity[2] == null) {
                    filter.addDataType(activity[i]);
                } else {
                    filter.addDataScheme(activity[i]);
                }
            }
            if (activity[2] != null) {
                filter.addDataScheme(activity[2]);
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(new android.content.ComponentName(OUTSIDE_APP, OUTSIDE_APP + "." + activity[0]), filter);
        }
    }

    /** Waits as the `wait` command does, in steps of 100 ms, until the condition holds (30 s at most). */
    public void waitFor(java.util.function.Supplier<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.get(); i++) {
            command("wait 100");
        }
        org.junit.Assert.assertTrue(condition.get());
    }

    /** Waits until a view with this id name or text is shown (as waitFor), then taps it. */
    public void tapWhenShown(String what) throws Exception {
        waitFor(() -> find(what, false) != null);
        command("tap " + what);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "screen":
                screen();
                return;
            case "tap":
                tap(arg);
                break;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                View view = find(parts[0], true);
                if (!(view instanceof EditText)) {
                    throw new IllegalArgumentException("no field " + parts[0]);
                }
                ((EditText) view).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "back":
                List<View> popups = popups();
                List<Dialog> dialogs = dialogs();
                if (asked != null) { // the system's dialog is dismissed: the app hears "not granted"
                    answer(false, false);
                } else if (!popups.isEmpty()) {
                    popups.get(0).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    popups.get(0).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else if (!dialogs.isEmpty()) {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                long end = System.currentTimeMillis() + (arg.isEmpty() ? 2000 : Long.parseLong(arg));
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                    settle();
                }
                break;
            case "shot":
                shot(arg);
                return;
            case "start": // as "adb shell am start": an activity by class name (for screens with a hidden entry)
                start(new Intent().setClassName(app, arg.startsWith(".") ? app.getPackageName() + ".activity" + arg : arg), -1);
                break;
            case "shortcut":
                shortcut(arg);
                break;
            case "browser":
                browser();
                break;
            case "esws": // the ESWS stand-in's state, read as a client does: GET PATH (to check what the app sent)
                System.out.println(esws(arg));
                return;
            case "scroll":
                scroll(arg);
                break;
            case "allow":
            case "deny":
                answer(words[0].equals("allow"), true);
                break;
            case "notifications":
                printNotifications();
                return;
            case "notification":
                notification(Integer.parseInt(arg.trim()));
                break;
            case "alarm":
                alarm();
                break;
            case "location": {
                String[] parts = arg.trim().split("[\\s,]+");
                location(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts.length > 2 ? Double.parseDouble(parts[2]) : -1);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
        settle();
    }

    /** As a finger dragging up: scrolls the list or scroll view with this id or text to its end. */
    void scroll(String what) throws Exception {
        View view = find(what, false);
        while (view != null && !view.canScrollVertically(1) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        for (int step = 0; view != null && view.canScrollVertically(1) && step < 100; step++) {
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            settle();
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to scroll: " + what);
        }
    }

    /**
     * The device's browser: opens the last web address the app sent out and, where the page sends the
     * browser on to an address of the app (the payment gateway's return link), hands that link to the app.
     */
    public void browser() throws Exception {
        if (outside == null || outside.getData() == null || !String.valueOf(outside.getData().getScheme()).startsWith("http")) {
            throw new IllegalStateException("the app sent no web address out");
        }
        String url = outside.getData().toString();
        outside = null;
        for (int page = 0; page < 10; page++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String next = connection.getHeaderField("Location");
            connection.disconnect();
            System.out.println("(browser: " + url + " -> " + status + (next != null ? " " + next : "") + ")");
            if (next == null) {
                return;
            }
            if (!next.startsWith("http")) {
                start(new Intent(Intent.ACTION_VIEW, Uri.parse(next)).addCategory(Intent.CATEGORY_BROWSABLE), -1);
                return;
            }
            url = next;
        }
    }

    /** The ESWS stand-in's answer (status and body) to a GET of this path. */
    String esws(String path) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(EswsStubServer.getUrl() + path).openConnection();
        int status = connection.getResponseCode();
        try (java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return status + " " + new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** As the launcher: sends the intent of the app's dynamic shortcut with this id or label. */
    void shortcut(String what) throws Exception {
        List<String> shown = new ArrayList<>();
        for (android.content.pm.ShortcutInfo info : app.getSystemService(android.content.pm.ShortcutManager.class).getDynamicShortcuts()) {
            if (what.equals(info.getId()) || what.equalsIgnoreCase(String.valueOf(info.getShortLabel())) || what.equalsIgnoreCase(String.valueOf(info.getLongLabel()))) {
                start(info.getIntent(), -1);
                return;
            }
            shown.add(info.getId() + " (" + info.getShortLabel() + ")");
        }
        throw new IllegalArgumentException("no shortcut " + what + "; the launcher shows " + shown);
    }

    /**
     * The user's answer in the system's permission dialog (or on the special-access page the app opened):
     * the system records it and hands the result to the activity that asked, as the platform does.
     */
    void answer(boolean allow, boolean answered) {
        if (asked == null) {
            throw new IllegalStateException("the system asks nothing");
        }
        Intent request = asked;
        asked = null;
        if (android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM.equals(request.getAction())) {
            if (answered) {
                org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(allow);
            }
            if (allow && answered) {
                app.sendBroadcast(new Intent(android.app.AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED).setPackage(app.getPackageName()));
            }
            return;
        }
        if (android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(request.getAction())) {
            if (answered) {
                shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), allow);
            }
            return;
        }
        String[] permissions = request.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(permissions[i]);
            } else if (answered) {
                shadowOf(app).denyPermissions(permissions[i]);
                denials.merge(permissions[i], 1, Integer::sum);
                // after a first "deny" the system lets the app explain before it asks again
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], true);
            }
            results[i] = allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        Intent data = new Intent(request.getAction())
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        if (!asker.isDestroyed()) {
            shadowOf(asker).internalCallDispatchActivityResult("@android:requestPermissions:", askedCode, Activity.RESULT_OK, data);
        }
    }

    /** What the system asks the user for this intent of the app (a permission or a special access), or null. */
    static String question(Intent intent) {
        String[] permissions = intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        switch (String.valueOf(intent.getAction())) {
            case android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS:
                return "allow the app " + String.join(", ", permissions) + "?";
            case android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM:
                return "allow the app to set alarms and reminders?";
            case android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                return "let the app always run in the background (no battery optimisation)?";
            default:
                return null;
        }
    }

    /** The notifications the app has posted, in the order of their ids. */
    android.service.notification.StatusBarNotification[] posted() {
        android.service.notification.StatusBarNotification[] posted = app.getSystemService(android.app.NotificationManager.class).getActiveNotifications();
        java.util.Arrays.sort(posted, java.util.Comparator.comparingInt(android.service.notification.StatusBarNotification::getId));
        return posted;
    }

    public List<android.app.Notification> notifications() {
        List<android.app.Notification> shown = new ArrayList<>();
        for (android.service.notification.StatusBarNotification n : posted()) {
            shown.add(n.getNotification());
        }
        return shown;
    }

    /** The notifications as the shade shows them: N. #id "title" / "text". */
    void printNotifications() {
        android.service.notification.StatusBarNotification[] posted = posted();
        for (int i = 0; i < posted.length; i++) {
            android.os.Bundle extras = posted[i].getNotification().extras;
            System.out.println((i + 1) + ". #" + posted[i].getId() + " \"" + extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                    + "\" / \"" + extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
        }
        if (posted.length == 0) {
            System.out.println("(no notifications)");
        }
    }

    /** A tap on the N-th notification: its content intent is sent; an auto-cancel one goes away. */
    void notification(int n) throws Exception {
        android.service.notification.StatusBarNotification[] posted = posted();
        if (n < 1 || n > posted.length || posted[n - 1].getNotification().contentIntent == null) {
            throw new IllegalArgumentException("no notification " + n + " to open");
        }
        posted[n - 1].getNotification().contentIntent.send();
        if ((posted[n - 1].getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            app.getSystemService(android.app.NotificationManager.class).cancel(posted[n - 1].getTag(), posted[n - 1].getId());
        }
    }

    /**
     * The next alarm the app set: its time comes and it fires. Wall-clock alarms (RTC) come at the
     * device's real time, which the app reads from the system clock, so the host waits for it, running
     * the app meanwhile; elapsed-time alarms come by moving the device's uptime clock.
     */
    void alarm() throws Exception {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (next == null || alarm.getTriggerAtMs() < next.getTriggerAtMs()) {
                next = alarm;
            }
        }
        if (next == null) {
            throw new IllegalStateException("the app set no alarm");
        }
        boolean wallClock = next.getType() == android.app.AlarmManager.RTC || next.getType() == android.app.AlarmManager.RTC_WAKEUP;
        long left = next.getTriggerAtMs() - (wallClock ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime());
        System.out.println("(alarm " + (wallClock ? "at " + new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(next.getTriggerAtMs())) + ", " : "")
                + "in " + Math.max(0, left / 1000) + " s)");
        if (wallClock) {
            while (System.currentTimeMillis() < next.getTriggerAtMs()) {
                Thread.sleep(Math.min(50, Math.max(1, next.getTriggerAtMs() - System.currentTimeMillis())));
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                settle();
            }
        } else if (left > 0) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(left));
        }
        alarms.fireAlarm(next);
    }

    /** A position fix of the device: GPS and network providers on, both report it (again each second, as a receiver does), with this accuracy (metres; below 0: GPS 5, network 30). */
    void location(double latitude, double longitude, double accuracy) {
        fix = new double[]{latitude, longitude, accuracy};
        android.location.LocationManager manager = app.getSystemService(android.location.LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        reportFix();
    }

    void reportFix() {
        fixAt = System.currentTimeMillis();
        android.location.LocationManager manager = app.getSystemService(android.location.LocationManager.class);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location location = new android.location.Location(provider);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setAccuracy(fix[2] >= 0 ? (float) fix[2] : provider.equals(android.location.LocationManager.GPS_PROVIDER) ? 5 : 30);
            location.setTime(fixAt);
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
    }

    // ---- the activity stack ----

    /** Runs the main looper and follows what it did until nothing more happens. */
    void settle() throws Exception {
        if (fix != null && System.currentTimeMillis() - fixAt >= 1000) {
            reportFix();
        }
        for (boolean changed = true; changed; ) {
            shadowOf(getMainLooper()).idle();
            frame();
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; anyActivity != null && (next = anyActivity.getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                start(next.intent, next.requestCode);
                changed = true;
            }
            for (Entry entry : new ArrayList<>(stack)) {
                if (entry.controller.get().isFinishing()) {
                    finish(entry);
                    changed = true;
                }
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; changed = true) {
                Class<?> type = Class.forName(service.getComponent().getClassName());
                services.add(Robolectric.buildService(type.asSubclass(android.app.Service.class), service).create().startCommand(0, 1));
            }
            for (org.robolectric.android.controller.ServiceController<?> service : new ArrayList<>(services)) {
                if (shadowOf(service.get()).isStoppedBySelf()) { // stopSelf: the system destroys the service
                    services.remove(service);
                    service.destroy();
                    // and takes its foreground notification away
                    if (shadowOf(service.get()).getLastForegroundNotificationId() != 0) {
                        app.getSystemService(android.app.NotificationManager.class).cancel(shadowOf(service.get()).getLastForegroundNotificationId());
                    }
                    changed = true;
                }
            }
        }
    }

    void start(Intent intent, int requestCode) throws Exception {
        if (question(intent) != null) {
            asked = intent;
            askedCode = requestCode;
            asker = top();
            String[] permissions = intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (permissions != null && java.util.Arrays.stream(permissions).allMatch(p -> denials.getOrDefault(p, 0) >= 2)) {
                System.out.println("(the system denies at once: " + String.join(", ", permissions) + " was denied twice)");
                answer(false, false);
                return;
            }
            System.out.println("(the system asks: " + question(intent) + " - allow / deny)");
            return;
        }
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0) == null ? null
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        if (info == null || !info.packageName.equals(app.getPackageName())) {
            System.out.println("(outside the app: " + (info == null ? "no app takes " : info.nonLocalizedLabel + " takes ") + describe(intent) + ")");
            outside = intent;
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            boolean reuse = entry.controller.get().getClass().getName().equals(info.name)
                    && (i == stack.size() - 1 ? singleTop : (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK);
            if (reuse) {
                while (stack.size() > i + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                if (!singleTop) {
                    destroy(stack.remove(i));
                    break;
                }
                if (!entry.stopped) {
                    entry.controller.pause();
                }
                entry.controller.newIntent(intent);
                resume(entry);
                return;
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.controller.pause();
        }
        Intent explicit = new Intent(intent).setClassName(app, info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), explicit);
        // only the first activity of the task is its root
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        Entry entry = new Entry(controller.setup(), intent, requestCode);
        stack.add(entry);
        closed = false;
        anyActivity = shadowOf(entry.controller.get());
        if (below != null) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    void finish(Entry entry) {
        boolean wasTop = top() == entry.controller.get();
        stack.remove(entry);
        destroy(entry);
        if (!stack.isEmpty()) {
            shadowOf(stack.get(0).controller.get()).setIsTaskRoot(true);
        }
        closed = stack.isEmpty();
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (wasTop && top != null) {
            if (entry.requestCode >= 0) {
                ShadowActivity finished = shadowOf(entry.controller.get());
                shadowOf(top.controller.get()).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
            }
            resume(top);
        }
    }

    void resume(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        entry.controller.resume();
    }

    void destroy(Entry entry) {
        if (!entry.stopped) {
            entry.controller.pause().stop();
        }
        entry.controller.destroy();
    }

    /** An intent that leaves the app, as its receiver reads it: action, data, type and the common extras (a chooser's intent inside). */
    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()).replaceFirst("^android\\.[a-z.]*\\.", ""));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(' ').append(intent.getType());
        }
        android.os.Bundle extras = intent.getExtras();
        for (String key : extras != null ? new java.util.TreeSet<>(extras.keySet()) : new java.util.TreeSet<String>()) {
            if (key.contains(".") && !key.startsWith("android.intent.extra.")) {
                continue; // another app's own keys (custom tabs' looks, ...)
            }
            Object value = extras.get(key);
            String name = key.startsWith("android.intent.extra.") ? key.substring(21).toLowerCase() : key;
            text.append(", ").append(name).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    // ---- the screen ----

    List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The pop-up windows shown (popup menus, drop-downs, list pop-ups, other PopupWindows), topmost first. */
    List<View> popups() {
        List<View> popups = new ArrayList<>();
        try {
            android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
            java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
            java.lang.reflect.Field params = windows.getClass().getDeclaredField("mParams");
            views.setAccessible(true);
            params.setAccessible(true);
            List<?> roots = new ArrayList<>((List<?>) views.get(windows));
            List<?> layouts = new ArrayList<>((List<?>) params.get(windows));
            for (int i = 0; i < roots.size() && i < layouts.size(); i++) {
                int type = ((android.view.WindowManager.LayoutParams) layouts.get(i)).type;
                View root = (View) roots.get(i);
                if (type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW
                        && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE) {
                    popups.add(0, root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return popups;
    }

    /** The windows on screen, topmost first. */
    List<View> roots() {
        List<View> roots = new ArrayList<>(popups());
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /**
     * A shown view by id name, else by its text (whole, then a part; hints too for fields). TEXT#N is the
     * N-th view that matches (in screen order, the first way that matches N views).
     */
    public View find(String what, boolean fields) {
        int nth = 1;
        java.util.regex.Matcher index = java.util.regex.Pattern.compile("^(.+)#(\\d+)$").matcher(what);
        if (index.matches()) {
            what = index.group(1);
            nth = Integer.parseInt(index.group(2));
        }
        // a name, not a number: getIdentifier reads "1" as the resource id 1
        int id = what.matches("[A-Za-z_][A-Za-z0-9_]*") ? app.getResources().getIdentifier(what, "id", app.getPackageName()) : 0;
        for (int pass = 0; pass < 3; pass++) {
            List<View> found = new ArrayList<>();
            for (View root : roots()) {
                find(root, what, id, pass, fields, found);
            }
            if (found.size() >= nth) {
                return found.get(nth - 1);
            }
        }
        return null;
    }

    void find(View view, String what, int id, int pass, boolean fields, List<View> found) {
        if (!view.isShown() || beside(view)) {
            return;
        }
        String text = view instanceof TextView ? String.valueOf(fields && view instanceof EditText
                && ((EditText) view).getText().length() == 0 ? ((EditText) view).getHint() : ((TextView) view).getText()) : null;
        if (text == null && view.getContentDescription() != null) {
            text = view.getContentDescription().toString();
        }
        if (pass == 0 ? id != 0 && view.getId() == id
                : text != null && (pass == 1 ? text.equalsIgnoreCase(what) : text.toLowerCase().contains(what.toLowerCase()))) {
            found.add(view);
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), what, id, pass, fields, found);
        }
    }

    void tap(String what) {
        java.util.regex.Matcher point = java.util.regex.Pattern.compile("^(\\d+)\\s*,\\s*(\\d+)$").matcher(what.trim());
        if (point.matches()) {
            touch(Integer.parseInt(point.group(1)), Integer.parseInt(point.group(2)));
            return;
        }
        View view = find(what, false);
        if (view == null) {
            tapMenuItem(what);
            return;
        }
        for (View child = view; child != null; child = child.getParent() instanceof View ? (View) child.getParent() : null) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                return;
            }
        }
        view.performClick();
    }

    /**
     * As a finger: a touch down and up at this point of the screen (pixels, as `shot` draws it), to the
     * top window (a dialog, centred as `shot` draws it, else the activity's); the app's own touch handling clicks.
     */
    void touch(int x, int y) {
        android.view.Window window = top().getWindow();
        View root = window.getDecorView();
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) {
            window = dialogs.get(dialogs.size() - 1).getWindow();
        }
        float left = (root.getWidth() - window.getDecorView().getWidth()) / 2f;
        float top = (root.getHeight() - window.getDecorView().getHeight()) / 2f;
        if ((window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            throw new IllegalStateException("the window takes no touches now");
        }
        long down = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x - left, y - top, 0);
            event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
            window.getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** An options-menu item (also one in the overflow) by id name or title. */
    void tapMenuItem(String what) {
        Toolbar toolbar = (Toolbar) findToolbar(top().getWindow().getDecorView());
        int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
        Menu menu = toolbar != null ? toolbar.getMenu() : null;
        for (int i = 0; id == 0 && menu != null && i < menu.size(); i++) {
            if (String.valueOf(menu.getItem(i).getTitle()).equalsIgnoreCase(what)) {
                id = menu.getItem(i).getItemId();
            }
        }
        if (id == 0 || !shadowOf(top()).clickMenuItem(id)) {
            throw new IllegalArgumentException("nothing to tap: " + what);
        }
    }

    View findToolbar(View view) {
        if (view instanceof Toolbar) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findToolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown views as text: activity, dialogs over it, and a toast that came up meanwhile. */
    void screen() {
        Activity top = top();
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView(), "");
        for (Dialog dialog : dialogs()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        List<View> popups = popups();
        for (int i = popups.size() - 1; i >= 0; i--) {
            System.out.println("== pop-up");
            print(popups.get(i), "");
        }
        if (asked != null) {
            System.out.println("== the system asks");
            System.out.println("\"" + question(asked) + "\"  (allow / deny)");
        }
        if (app.getSystemService(android.app.NotificationManager.class).getActiveNotifications().length > 0) {
            System.out.println("== notifications");
            printNotifications();
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("== toast");
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("\"" + ShadowToast.getTextOfLatestToast() + "\"");
            } else if (toast.getView() != null) {
                print(toast.getView(), "");
            }
        }
    }

    void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || beside(view)) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            System.out.println(indent + line);
            indent += "  ";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    /** A view wholly left or right of its parent's shown box (a pager's pages beside the current one). */
    boolean beside(View view) {
        if (!(view.getParent() instanceof ViewGroup) || view.getWidth() == 0) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        boolean clip = parent.getClipToPadding();
        int left = parent.getScrollX() + (clip ? parent.getPaddingLeft() : 0);
        int right = parent.getScrollX() + parent.getWidth() - (clip ? parent.getPaddingRight() : 0);
        return view.getRight() <= left || view.getLeft() >= right;
    }

    String describe(View view) {
        Rect shown = new Rect();
        String id = null;
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) { // a resource id, not a generated one
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = null;
            }
        }
        String text;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            text = "[" + field.getText() + "]" + (field.getHint() != null ? " (" + field.getHint() + ")" : "");
        } else if (view instanceof CompoundButton) {
            text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText();
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = view.isClickable() ? "<" + ((TextView) view).getText() + ">" : "\"" + ((TextView) view).getText() + "\"";
        } else if (view.isClickable() && (id != null || view.getContentDescription() != null)) {
            text = "<" + (view.getContentDescription() != null ? view.getContentDescription() : "") + ">";
        } else if (view instanceof ImageView && view.isClickable() && view.getGlobalVisibleRect(shown)) {
            // a part of a picture (a seat on a coach picture): its point on the screen, for tap X,Y
            text = "<> @" + shown.centerX() + "," + shown.centerY();
        } else {
            return null;
        }
        return text + (id != null ? "  #" + id : "") + (view.isSelected() || view.isActivated() ? "  *" : "");
    }

    /**
     * A frame, as a phone draws one when a window changed: the windows are drawn (as `shot` draws them), so what
     * moves as it is drawn (a pager's or scroll view's scroll) goes on.
     */
    void frame() {
        if (top() != null && top().getWindow().getDecorView().getWidth() > 0 && roots().stream().anyMatch(View::isDirty)) {
            draw();
        }
    }

    /** The screen as a PNG: the activity's window with the dialogs drawn over it, centred. */
    void shot(String file) throws Exception {
        Bitmap bitmap = draw();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }

    /** The activity's window with the dialogs drawn over it, centred. */
    Bitmap draw() {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
