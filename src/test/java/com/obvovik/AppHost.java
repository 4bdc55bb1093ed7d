/*
 * Drives the app by hand inside Robolectric: main runs the run test through JUnit, which sets up
 * the device, launches the launcher activity and then reads commands line by line. Activities live
 * on a stack that the host keeps itself. After each command, settle drains the main looper,
 * finishes, starts and resumes activities, hands results down to their callers, and prints new
 * pages and toasts. tap, type and back act on a showing dialog if there is one, else on the top
 * activity, while show prints the visible view tree and, with native graphics, saves a picture.
 */
package com.obvovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: starts the manifest's launcher activity under Robolectric as Android would,
 * starts each activity that the app starts and hands results back, and takes commands from
 * standard input: tap <id, text or view class>, type <id> <text>, back, wait <ms>, show, js <method> <args>.
 * Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.Browser.class)
public class AppHost {

    /**
     * The browser engine's part of a WebView: records every URL the app loads, and reports a
     * loaded page finished to its WebViewClient, as a browser does once the page is in.
     */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * The list is static, so the loads of every WebView go into one list in order; settle
         * prints the entries from shownUrls onward.
         */
        public static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            loaded.add(url);
            // The callback is posted rather than called, so onPageFinished runs on a later looper
            // pass after loadUrl has returned, and only local file pages are reported as finished.
            if (url.startsWith("file:")) {
                new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished((WebView) realView, url));
            }
        }
    }

    /**
     * The task's back stack: index 0 holds the first activity and the last entry holds the one
     * shown.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Holds the last toast text seen, so one toast prints only once however many settles follow.
     */
    private String lastToast;
    private int shots;
    private int shownUrls;

    public static void main(String[] args) {
        // Native graphics are used only on x86-64 hosts, where show can render pictures; other
        // hosts get legacy mode.
        boolean x86 = System.getProperty("os.arch").matches("amd64|x86_64");
        System.setProperty("robolectric.graphicsMode", x86 ? "NATIVE" : "LEGACY");
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println("the host stopped: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device: online, as a phone on a network is; its media player plays any file (1 s long)
     * and, as Android's, throws or fails when called in a wrong state.
     */
    public static void device() {
        // Every media source prepares without delay and reports a duration of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available Wi-Fi network, so ConnectivityManager reports a live active
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void run() throws Exception {
        device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in this package that answers the launcher intent; get(0) throws
        // if there is none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Request code -1 marks an activity started without asking for a result, so nothing is
        // handed back when it finishes.
        start(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name), -1);
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // The loop stops at end of input or once every activity has finished.
        for (String line = in.readLine(); line != null && !stack.isEmpty(); line = in.readLine()) {
            // Only the first run of blanks splits the line, so type and js keep the spaces inside
            // their arguments.
            String[] cmd = line.trim().split("\\s+", 2);
            String arg = cmd.length > 1 ? cmd[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (cmd[0]) {
                    case "tap": tap(arg); break;
                    case "type": type(arg); break;
                    case "back": back(); break;
                    case "wait": waitFor(Long.parseLong(arg)); break;
                    case "show": show(); break;
                    case "js": js(arg); break;
                    default: System.out.println("commands: tap <id, text or view class>, type <id> <text>, back, wait <ms>, show, js <method> <args>");
                }
            } catch (Exception e) {
                // Reflection wraps whatever the app's method threw, so the cause is printed
                // instead; a failing command never ends the loop.
                System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            // settle runs after failures too, because a command can start or finish activities
            // before it throws.
            settle();
        }
        if (stack.isEmpty()) {
            // No activity is left, but the process lives on until the app ends it, as on Android.
            waitFor(10000);
            System.out.println("no activity is left");
        } else {
            System.out.println("end of input");
        }
    }

    /** An activity of the app's task, with what the host knows of it. */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        /**
         * Negative when the starter asked for no result.
         */
        int requestCode;
        /**
         * True while the host has paused and stopped this activity because another one covers it;
         * settle resumes it once it is on top again.
         */
        boolean stopped;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        // The intent must name its component, because the activity class is loaded from that name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The activity being covered is paused and stopped first, as Android does before showing a
        // new one, unless it is already stopped.
        if (!stack.isEmpty() && !stack.get(stack.size() - 1).stopped) {
            stack.get(stack.size() - 1).controller.pause().stop();
            stack.get(stack.size() - 1).stopped = true;
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        stack.add(entry);
        entry.controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("started " + type.getSimpleName());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Runs what is due on the main thread, then finishes and starts activities until none is left to do. */
    private void settle() throws Exception {
        // The loop repeats until a whole pass changes nothing, because finishing one activity can
        // resume another that then starts more.
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // Started intents are gathered from every activity before any is removed, so an intent
            // started by an activity that then finished is not lost. Each pass takes at most one
            // intent per activity, and later passes take the rest.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (Entry e : stack) {
                ShadowActivity.IntentForResult next = shadowOf(e.controller.get()).getNextStartedActivityForResult();
                if (next != null) {
                    started.add(next);
                }
            }
            // Walks from the top down, so removing index i leaves the lower indexes valid and
            // stack.get(i - 1) is the activity that started this one.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                Activity activity = e.controller.get();
                if (activity.isFinishing()) {
                    stack.remove(i);
                    if (!e.stopped) {
                        // Only activities that are still running get paused and stopped here; the
                        // host has already stopped the covered ones.
                        e.controller.pause().stop();
                    }
                    e.controller.destroy();
                    System.out.println("finished " + activity.getClass().getSimpleName());
                    ShadowActivity shadow = shadowOf(activity);
                    if (e.requestCode >= 0 && i > 0) {
                        Activity caller = stack.get(i - 1).controller.get();
                        // The finished activity's own intent identifies the request, so the
                        // caller's onActivityResult receives that activity's result code and data.
                        shadowOf(caller).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
                        System.out.println("result " + shadow.getResultCode() + " to " + caller.getClass().getSimpleName());
                    }
                    changed = true;
                }
            }
            // New activities are started after the removals, so they land on top of the activities
            // that survived.
            for (ShadowActivity.IntentForResult next : started) {
                start(next.intent, next.requestCode);
                changed = true;
            }
            // After the top activity has finished, the one now shown gets onRestart, onStart and
            // onResume, as when a user returns to it.
            if (!stack.isEmpty() && stack.get(stack.size() - 1).stopped) {
                stack.get(stack.size() - 1).stopped = false;
                stack.get(stack.size() - 1).controller.restart().resume();
            }
        }
        for (; shownUrls < Browser.loaded.size(); shownUrls++) {
            System.out.println("page: " + Browser.loaded.get(shownUrls));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
        }
        lastToast = toast;
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View screen() {
        // A showing dialog takes both input and output, since it covers the activity on screen.
        return dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private void tap(String what) {
        // Finds the first visible match in depth-first order, checking a parent before its
        // children.
        View v = find(screen(), what);
        if (v == null) {
            System.out.println("nothing shown is " + what);
            return;
        }
        v.performClick();
    }

    private void type(String arg) {
        String[] parts = arg.split("\\s+", 2);
        // A missing view or one that is not a text view throws here, and run prints that as an
        // error.
        TextView field = (TextView) find(screen(), parts[0]);
        field.setText(parts.length > 1 ? parts[1] : "");
    }

    private View find(View v, String what) {
        // GONE and INVISIBLE views are never matched, and neither are their children.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view matches by the entry name of its id, by its simple class name, or, for text
        // views, by exact text.
        if (what.equals(idName(v)) || what.equals(v.getClass().getSimpleName())
                || v instanceof TextView && what.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String idName(View v) {
        try {
            // Views with an id of 0 or less have no name; ids missing from the resources make
            // getResourceEntryName throw, which also gives null.
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void back() {
        if (dialog() != null) {
            dialog().onBackPressed();
            return;
        }
        // Sends a down event and then an up event, the pair a hardware back key produces.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Real time passes for other threads (the splash's Timer) and clock time for the main thread. */
    private void waitFor(long ms) throws Exception {
        // Waits in 50 ms steps and settles after each one, so activities started during the wait
        // appear. A wait that is not a multiple of 50 rounds up: wait 120 runs 3 steps, which is
        // 150 ms.
        for (long done = 0; done < ms; done += 50) {
            Thread.sleep(50);
            // The main looper's clock is moved forward by the same 50 ms that the thread just
            // slept.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Calls the page's JS interface "feiyi" as a page would: js jsCMD http://_next_ ("" is an empty text) */
    private void js(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String[] args = parts.length > 1 ? parts[1].split("\\s+") : new String[0];
        // Looks for the view with id webView1 in the top activity's window, not in a dialog.
        WebView web = (WebView) find(top().getWindow().getDecorView(), "webView1");
        Object feiyi = ((ShadowWebView) shadowOf(web)).getJavascriptInterface("feiyi");
        for (Method m : feiyi.getClass().getMethods()) {
            // Uses the first public method with this name and argument count, and its parameter
            // types decide how each word is converted.
            if (m.getName().equals(parts[0]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    // int and float parameters get parsed numbers, such as 3 or 0.5; every other
                    // parameter receives the word as text.
                    values[i] = t == int.class ? Integer.valueOf(args[i]) : t == float.class ? Float.valueOf(args[i])
                            : args[i].equals("\"\"") ? "" : args[i];
                }
                // setAccessible is needed when the interface's class is not public, even for its
                // public methods.
                m.setAccessible(true);
                m.invoke(feiyi, values);
                return;
            }
        }
        System.out.println("feiyi has no " + parts[0] + " taking " + args.length + " arguments");
    }

    private void show() throws Exception {
        System.out.println("screen: " + top().getClass().getSimpleName() + (dialog() != null ? " with a dialog" : ""));
        View root = screen();
        print(root, "  ");
        // A picture needs native graphics and a root that has been laid out, because a bitmap
        // cannot be created with width 0.
        if (System.getProperty("robolectric.graphicsMode", "").equals("NATIVE") && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = "target/screen-" + (++shots) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file);
        }
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Layouts with no id and no text print nothing for themselves, only their children, which
        // are indented one level deeper.
        if (id != null || !text.isEmpty() || !(v instanceof ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName() + (id != null ? " #" + id : "") + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
