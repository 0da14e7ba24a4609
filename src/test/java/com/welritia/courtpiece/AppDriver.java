/*
 * Runs the app's activities by hand on Robolectric. Its own stack of ActivityControllers is kept
 * with a stopped flag at each index. runUntil and settle advance the main looper in 25 ms slices
 * between real sleeps, then call pump. pump launches the intents queued by the front activity (or
 * by the application when the stack is empty), destroys finishing activities and passes their
 * results to the activity below. find, texts and report read the window roots from
 * WindowManagerGlobal, limited to the front activity and any activity under a translucent one,
 * down to the first opaque one. launchApp starts a run; close ends it.
 */
package com.welritia.courtpiece;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.utils.PreferenceManager;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the system would, for the start (AppStart) and the tests: the manifest's content
 * providers, then the launcher activity; activities the app starts are created, those it finishes
 * are destroyed, results go back. The main looper runs in step with the real clock.
 */
public class AppDriver {
    /**
     * The back stack, bottom first; index i matches index i of stopped, so every add and remove
     * changes both lists at the same index.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Whether the controller at the same index went through stop(); used to avoid a second stop
     * and to call restart before resume.
     */
    private final List<Boolean> stopped = new ArrayList<>();
    public final GameServer server;
    /**
     * Screenshot counter: report names its files 00-, 01-, and so on, in the order they are taken.
     */
    private int shot;

    public AppDriver(GameServer server) {
        this.server = server;
    }

    /** Starts the app from its launcher, as a new process would (nothing signed in on this device yet). */
    public void launchApp() throws Exception {
        // This in-memory flag is reset as a new process would reset it, since the JVM outlives the
        // earlier tests.
        PreferenceManager.setAppOpenBlocked(false);
        // The host plays every sound the app loads as a short clip (Robolectric has no media decoder).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // A device has an ANDROID_ID (Robolectric's is empty); the guest login is keyed by it.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Set only when absent, so an id a test has already put (LoginJobsTest puts its own) is
        // kept.
        if (android.provider.Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID) == null)
            android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "4f3c2b1a0d9e8f7a");
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // getPackageInfo leaves providers null when the manifest declares none; that case runs no
        // loop pass.
        for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
            try {
                // Each provider is created with its manifest ProviderInfo before any activity; one
                // that fails to load or create is logged and skipped, and the rest still start.
                Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
            } catch (Throwable t) {
                System.out.println("(provider " + p.name + " not started: " + t + ")");
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo main = pm.resolveActivity(launcher, 0);
        // launch takes only an explicit component in the app's package; anything else it treats as
        // leaving the app.
        launcher.setComponent(new ComponentName(app.getPackageName(), main.activityInfo.name));
        launch(launcher);
    }

    /** Ends every activity, as the process's end would. */
    public void close() {
        // Top first, so each activity ends before the one beneath it; errors are swallowed so one
        // failing teardown does not leave the rest running.
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).get().finish();
                stack.get(i).pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        stack.clear();
        stopped.clear();
    }

    /** Runs the app until the condition holds (true) or the time is up (false). */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) throws Exception {
        // The limit is wall-clock time: each pass idles the looper 25 ms of virtual time and
        // sleeps 10 ms of real time, which lets network threads reply and post back.
        long limit = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(10);
            pump();
            // Checked after pump, so a condition on top() already sees the activities started in
            // this pass.
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the app until the given activity is in front. */
    public <T extends Activity> T runUntilShown(Class<T> screen, long timeoutMs) throws Exception {
        // On timeout the error names the front activity and lists the shown texts with their ids.
        if (!runUntil(() -> screen.isInstance(top()), timeoutMs))
            throw new AssertionError("expected " + screen.getSimpleName() + " in front, not " + (top() == null ? "nothing" : top().getClass().getSimpleName()) + "\n" + texts(true));
        return screen.cast(top());
    }

    /** Taps the shown view with that id name. */
    public void tap(String idName) {
        View v = find(idName);
        // find returns only a shown view in the front windows, so a view that exists but is hidden
        // counts as missing here.
        if (v == null) throw new AssertionError("no view '" + idName + "' is shown\n" + texts(true));
        v.performClick();
    }

    /** The texts on the screen, one a line. */
    public String screenText() {
        return texts(false);
    }

    // ---- activities, as the system runs them

    public Activity top() {
        // Null once the stack is empty, after close or after the app has finished every activity.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void launch(Intent intent) {
        ComponentName c = intent.getComponent();
        Class<? extends Activity> cls;
        try {
            // A null component or one in another package goes to the catch and is only logged;
            // such an intent starts nothing.
            if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) throw new ClassNotFoundException();
            cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("(an intent for outside the app: " + intent + ")");
            return;
        }
        // CLEAR_TASK empties the whole stack first. CLEAR_TOP finishes from the lowest instance of
        // the same class upward, that instance included, so a fresh one is created. Neither
        // resumes what is below, because a new activity is about to take the front.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finishTop(false);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++)
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) finishTop(false);
                    break;
                }
        }
        // The order follows the system's: pause the old top, create and resume the new one, and
        // only then stop the old one.
        Activity below = top();
        if (below != null) stack.get(stack.size() - 1).pause();
        // setup() runs create, start, postCreate, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        stopped.add(false);
        // A translucent or floating new activity leaves the one below only paused, so roots()
        // still shows it.
        if (below != null && !translucent(controller.get())) {
            stack.get(stack.size() - 2).stop();
            stopped.set(stack.size() - 2, true);
        }
    }

    private static boolean translucent(Activity a) {
        // Reads windowIsTranslucent and windowIsFloating from the theme; either one being true
        // counts. The TypedArray is recycled after reading.
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean r = t.getBoolean(0, false) || t.getBoolean(1, false);
        t.recycle();
        return r;
    }

    private void finishTop(boolean resumeBelow) {
        int i = stack.size() - 1;
        ActivityController<? extends Activity> c = stack.remove(i);
        boolean wasStopped = stopped.remove(i);
        // An activity that is already stopped goes straight to destroy, so it is never stopped
        // twice.
        if (!wasStopped) c.pause().stop();
        c.destroy();
        // The task is empty: the system's record of started activities holds only ones started already
        // (the front activity's starts are taken from its for-result twin); none is started again.
        if (stack.isEmpty()) shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Only pump, on finishing the top, passes true; the activity below is then brought back to
        // the front.
        if (resumeBelow && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // A stopped activity needs restart before resume; one that is only paused resumes
            // directly.
            if (stopped.get(stack.size() - 1)) below.restart();
            stopped.set(stack.size() - 1, false);
            below.resume().visible();
        }
    }

    // The system reports the app's task with the activity in front (the app's sounds ask for it).
    private void reportTask() {
        Application app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        // With an empty stack the task list is empty and topActivity stays null.
        task.topActivity = top() == null ? null : top().getComponentName();
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(top() == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(task));
    }

    /** Starts what the app asked to start, then destroys what it finished; true when anything happened. */
    private boolean pump() {
        boolean changed = false;
        // Each pass launches one queued intent, then reads the queue of whichever activity is now
        // in front, until nothing is queued.
        while (true) {
            Activity t = top();
            Intent intent;
            // Stays -1 unless the queued start carries a request code of 0 or more, so only starts
            // for a result are recorded.
            int requestCode = -1;
            if (t != null) {
                ShadowActivity.IntentForResult next = shadowOf(t).getNextStartedActivityForResult();
                intent = next == null ? null : next.intent;
                if (next != null) requestCode = next.requestCode;
            } else {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (intent == null) break;
            launch(intent);
            // Recorded only if the launch put a new activity in front (an intent leaving the app
            // changes nothing); the intent is kept for receiveResult.
            if (requestCode >= 0 && top() != t) forResult.put(top(), intent);
            changed = true;
        }
        // Second phase, from the top down: the result code and intent of each finishing activity
        // are read from its shadow before it is destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i >= stack.size()) continue;
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) continue;
            ShadowActivity s = shadowOf(a);
            Intent result = s.getResultIntent();
            int code = s.getResultCode();
            boolean onTop = i == stack.size() - 1;
            // The top goes through finishTop so the one below is restarted and resumed; a
            // finishing activity lower down is removed without resuming anything.
            if (onTop) finishTop(true);
            else {
                ActivityController<? extends Activity> c = stack.remove(i);
                if (!stopped.remove(i)) c.pause().stop();
                c.destroy();
            }
            // After the removal, index i-1 holds the activity that was directly below. A result
            // reaches it only if the finished activity was started for a result.
            Activity parent = i > 0 ? stack.get(i - 1).get() : null;
            if (parent != null && forResult.containsKey(a)) shadowOf(parent).receiveResult(forResult.remove(a), code, result);
            changed = true;
        }
        // The reported task is refreshed only after a change, so later lookups of the running task
        // see the new front.
        if (changed) reportTask();
        return changed;
    }

    /**
     * Child activity to the intent that started it for a result; an entry is removed when its
     * result is delivered.
     */
    private final java.util.Map<Activity, Intent> forResult = new java.util.HashMap<>();

    /** Runs the main looper in step with the real clock until the screen stays the same for a while. */
    public void settle() throws Exception {
        // The upper bound comes from the settle system property (20000 ms when unset); the method
        // returns early once the screen has stayed the same for 1.5 s.
        long limit = System.currentTimeMillis() + Long.getLong("settle", 20000);
        long quietSince = System.currentTimeMillis();
        String last = "";
        while (System.currentTimeMillis() < limit) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
            boolean changed = pump();
            // The front class name plus every shown text: a new front or a changed text resets the
            // quiet timer.
            String now = top() == null ? "" : top().getClass().getName() + texts(false);
            if (changed || !now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                return;
            }
        }
    }

    // ---- steps

    public void step(String step) {
        // Steps: "wait" only prints; "back" presses back on the front activity; "id:text" types
        // into an EditText; a bare id clicks the view if it is enabled. A miss is printed, not
        // thrown as tap throws.
        System.out.println();
        System.out.println(">> " + step);
        if (step.equals("wait")) return;
        if (step.equals("back")) {
            if (top() != null) top().onBackPressed();
            return;
        }
        // "etName:Ann" gives the name etName and the text Ann; only the first ':' splits, so the
        // text may itself contain ':'.
        String name = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        View v = find(name);
        if (v == null) {
            System.out.println("no view with id '" + name + "' is shown");
        } else if (step.contains(":")) {
            if (v instanceof EditText) ((EditText) v).setText(step.substring(step.indexOf(':') + 1));
            else System.out.println("'" + name + "' is no text field");
        } else if (!v.isEnabled()) {
            System.out.println("'" + name + "' is disabled");
        } else {
            v.performClick();
        }
    }

    public View find(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // getIdentifier gives 0 for an unknown name, which ends the search at once.
        if (id == 0) return null;
        List<View> roots = roots();
        // The last root is searched first, so a dialog wins over the activity beneath it; a hidden
        // match is passed over for a shown one lower down.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    // ---- what is on the screen

    /**
     * The windows that show, bottom first: the top activity's (and, under a translucent one, those below
     * it down to the first opaque one) with their dialogs.
     */
    @SuppressWarnings("unchecked")
    private List<View> roots() {
        // From the top down, the first opaque activity is the last one included.
        java.util.Set<Activity> shown = new java.util.HashSet<>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            shown.add(stack.get(i).get());
            if (!translucent(stack.get(i).get())) break;
        }
        try {
            // Reads the private mRoots list of WindowManagerGlobal by reflection; it holds every
            // window's root, dialogs included, in the order they were added. Any reflection
            // failure becomes an IllegalStateException.
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mRoots");
            f.setAccessible(true);
            List<View> views = new ArrayList<>();
            for (Object root : new ArrayList<>((List<Object>) f.get(global))) {
                View v = (View) root.getClass().getMethod("getView").invoke(root);
                // Windows of activities outside shown, such as stopped ones below an opaque front,
                // are left out.
                if (v != null && v.isShown() && shown.contains(owner(v))) views.add(v);
            }
            return views;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity owner(View root) {
        // An activity's own window matches its decor view; any other window, such as a dialog, is
        // traced through its context's wrapper chain to the activity that owns it, or null if
        // there is none.
        for (ActivityController<? extends Activity> c : stack) if (c.get().getWindow().getDecorView() == root) return c.get();
        android.content.Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private String texts(boolean withIds) {
        StringBuilder b = new StringBuilder();
        List<String> tappable = new ArrayList<>();
        for (View root : roots()) collect(root, b, tappable, withIds);
        // Ids are listed once at the end, in tree order, for clickable views that have a resource
        // name.
        if (withIds && !tappable.isEmpty()) b.append("  tappable: ").append(String.join(" ", tappable)).append('\n');
        return b.toString();
    }

    private static void collect(View v, StringBuilder b, List<String> tappable, boolean withIds) {
        if (!v.isShown()) return;
        String id = "";
        // Views with NO_ID (-1) skip the lookup; a positive id with no resource entry throws, and
        // the view stays unnamed.
        if (v.getId() > 0) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            b.append("  ").append(withIds && !id.isEmpty() ? id + ": " : "").append(((TextView) v).getText().toString().replace('\n', ' ')).append('\n');
        if (withIds && v.isClickable() && !id.isEmpty()) tappable.add(id);
        // Depth-first; a hidden view cuts off its whole subtree at the isShown check.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b, tappable, withIds);
    }

    /** The build directory: the one above test-classes, where the build wrote Robolectric's test config. */
    private static File buildDir() throws Exception {
        java.net.URL config = AppDriver.class.getClassLoader().getResource("com/android/tools/test_config.properties");
        if (config == null || !config.getProtocol().equals("file")) return new File("target");
        // Five steps up: tools, android, com, the class output directory, then the directory above
        // it. A missing file or one inside a jar falls back to ./target.
        return new File(config.toURI()).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
    }

    /**
     * Index of the first entry of server.received not yet printed, so each report lists only the
     * events since the previous one.
     */
    private int seen;

    public void report(String step) throws Exception {
        Activity a = top();
        System.out.println("== " + (a == null ? "(no activity)" : a.getClass().getSimpleName()) + " after " + step);
        System.out.print(texts(true));
        StringBuilder got = new StringBuilder();
        // Read under the list's lock, as the other readers of server.received do.
        synchronized (server.received) {
            for (; seen < server.received.size(); seen++) got.append(' ').append(server.received.get(seen).optString("en"));
        }
        if (got.length() > 0) System.out.println("  the server got:" + got);
        File dir = new File(buildDir(), "screens");
        dir.mkdirs();
        // The fourth report, after step "btnPlay", writes 03-btnPlay.png; every character other
        // than letters, digits and _ becomes _.
        File png = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_]", "_")));
        View decor = a == null ? null : a.getWindow().getDecorView();
        // Falls back to 960×540 when nothing is in front or its decor is not laid out, the size of
        // the tests' w960dp-h540dp mdpi screen.
        int w = decor != null && decor.getWidth() > 0 ? decor.getWidth() : 960, h = decor != null && decor.getHeight() > 0 ? decor.getHeight() : 540;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            View r = roots.get(i);
            // A root after the first that is narrower than the canvas counts as a dialog:
            // everything drawn so far is darkened with half-opaque black first.
            if (i > 0 && r.getWidth() < w) canvas.drawColor(0x88000000);      // a dialog dims what is under it
            canvas.save();
            // A window is centred on each axis where it is smaller; a 600×300 dialog on 960×540 is
            // shifted by (180, 120), and a full-size window stays at the origin.
            canvas.translate((w - r.getWidth()) / 2f * (r.getWidth() < w ? 1 : 0), (h - r.getHeight()) / 2f * (r.getHeight() < h ? 1 : 0));
            r.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png);
    }
}
