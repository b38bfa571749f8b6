/*
 * Drives the app under Robolectric as a device would. It keeps its own stack of Screens (activity
 * controllers with their caller and request code): it opens, pauses, stops, resumes and destroys
 * them, and hands a finished screen's result to its caller. settle is the central loop. It runs
 * the main looper, hands AsyncTask work held back by the overridden executor to a thread pool and
 * waits for it. Then follow picks up started activities, services and finishing screens, and short
 * timers are let pass. Each user action works on the top screen or its dialog and then calls
 * settle, and screen prints a text dump of what is shown.
 */
package com.renretix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the app under Robolectric, and no more: it starts the manifest's launcher
 * activity, starts the activities, services and results that the app asks for, lets background tasks finish
 * and the main looper run, and reads the screen (activity, visible texts with their view-id names, list
 * rows, dialogs, toasts, notifications). The start command (AppConsole) and the tests drive the app
 * through it.
 */
public class Phone {

    /** One started screen, with the one that started it for a result. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        /**
         * close sends the result here; a requestCode of -1 means no result was asked for.
         */
        Screen caller;
        int requestCode = -1;
        /**
         * The intent as started, before copy, which close and receiveResult pass back as the
         * request.
         */
        Intent intent;
        /**
         * Set when a screen opened above this one paused and stopped it, so close and clearTop do
         * not pause or stop it twice and close resumes only screens that were stopped.
         */
        boolean stopped;

        Activity activity() {
            return controller.get();
        }
    }

    /** A request that the app sent outside itself (camera, gallery, browser...) for a result. */
    static class Outside {
        /**
         * Only one outside request is kept; a later one that waits for a result replaces it.
         */
        Screen caller;
        int requestCode;
        Intent intent;
    }

    /**
     * Counts tasks handed to the executor and not yet finished. It is static, as the executor
     * override is, so it covers every Phone in the JVM.
     */
    private static final AtomicInteger running = new AtomicInteger();
    private final Executor pool = Executors.newCachedThreadPool();
    /**
     * Tasks wait here until settle hands them to the pool. The list is synchronized because
     * execute can be called from any thread.
     */
    private final List<Runnable> queued = java.util.Collections.synchronizedList(new ArrayList<Runnable>());
    final List<Screen> stack = new ArrayList<Screen>();
    Outside outside;
    /**
     * How many toasts and notifications screen has already printed, so that each one appears once.
     */
    private int toastsSeen, notificationsSeen;
    /**
     * Notes on intents that left the app and services that were not run; screen prints them and
     * clears the list.
     */
    final List<String> events = new ArrayList<String>();

    public Phone() {
        // Background work starts once the main thread is free, as on a phone where it takes longer than
        // the code that starts it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                // The count rises when a task is queued, not when it runs, so settle treats queued
                // work as running. The finally lowers it even when the task throws.
                running.incrementAndGet();
                queued.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity that the manifest names. */
    public Phone launch() throws Exception {
        // The launcher is found through the package manager from the manifest, not named here.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        main.setComponent(new ComponentName(app(), info.activityInfo.name));
        open(main, null, -1);
        settle();
        return this;
    }

    public Activity top() {
        // Null once every screen has closed; screen reports that case.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Screen caller, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The screen below is paused and stopped only if it is not already stopped.
        if (below != null && !below.stopped) {
            below.controller.pause().stop();
            below.stopped = true;
        }
        Screen screen = new Screen();
        screen.caller = caller;
        screen.requestCode = requestCode;
        screen.intent = intent;
        stack.add(screen);
        // The activity gets a parcel copy of the intent, so changes it makes to its extras do not
        // reach the stored intent.
        screen.controller = Robolectric.buildActivity(type, copy(intent));
        // setup takes the activity through create, start, resume and visible.
        screen.controller.setup();
        // What a screen starts while it comes up is its own start.
        starts(screen);
    }

    /** Follows the activities started since the last look, as started by the screen given. */
    private boolean starts(Screen caller) throws Exception {
        // Robolectric keeps one list of started activities for the whole app; each start is in it once.
        // All of the caller's starts are taken (latest first) before any opens, as what an opened screen
        // starts is its own; they open in the order started.
        List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
        ShadowActivity.IntentForResult next;
        // The newest start comes out first; add(0) restores the start order. If A then B were
        // started, B and then A come out, and the list becomes [A, B].
        while ((next = shadowOf(caller.activity()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        // The application-wide list is cleared so that these starts are not seen again by a later
        // look.
        shadowOf(app()).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult each : started) {
            start(each.intent, caller, each.requestCode);
        }
        // True whenever something was started, which tells follow that the stack may have changed.
        return !started.isEmpty();
    }

    /** Lets background tasks finish and the main looper run, then follows what the app asked for. */
    public void settle() throws Exception {
        // At most 400 rounds, and a round that waits for background work sleeps 20 ms, so busy
        // background work alone can hold settle for about 8 seconds before it returns quietly.
        for (int round = 0; round < 400; round++) {
            // idle runs only the main-looper tasks that are due now, not the ones scheduled later.
            shadowOf(Looper.getMainLooper()).idle();
            while (!queued.isEmpty()) {
                // Queued tasks reach the pool only here, after the looper has run, so background
                // work starts once the main thread has finished its current work.
                pool.execute(queued.remove(0));
            }
            if (running.get() > 0) {
                Thread.sleep(20);
                continue;
            }
            // After any change the loop goes round again, since new screens and results may post
            // more work.
            if (follow()) {
                continue;
            }
            // A zero time means nothing is scheduled, hence the test for a positive time below.
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            long wait = next.toMillis() - android.os.SystemClock.uptimeMillis();
            // Timers of a few seconds (splash, auto-dismiss) pass as on a phone; longer ones wait for "wait".
            if (next.toMillis() > 0 && wait <= 5000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(wait, 1)));
                continue;
            }
            return;
        }
    }

    /** Advances the phone's clock. */
    public void pass(long millis) throws Exception {
        // Moving the clock runs the tasks that fall due within millis, then settle follows what
        // they caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    private boolean follow() throws Exception {
        // Only the top screen's starts are taken here, while services are taken from the whole
        // app.
        boolean changed = !stack.isEmpty() && starts(stack.get(stack.size() - 1));
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            runService(started);
            changed = true;
        }
        // The stack is searched from the top, and only the first finishing screen found is closed
        // per call; returning true makes settle call again, so several finishing screens close one
        // per round.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity().isFinishing()) {
                close(screen);
                // A screen that the result wakes may start another and finish: follow its start first.
                return true;
            }
        }
        return changed;
    }

    private void start(Intent intent, Screen caller, int requestCode) throws Exception {
        // An implicit intent is bound to a component only when it resolves to an activity of this
        // app; anything else stays without one and goes outside.
        if (intent.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        boolean ours = false;
        if (intent.getComponent() != null) {
            try {
                // A component whose class cannot be loaded here, or is not an Activity, counts as
                // outside the app.
                ours = Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                ours = false;
            }
        }
        if (ours) {
            // The matching screen and every screen above it are destroyed, then a new instance
            // opens. With [Home, List, Edit] and a CLEAR_TOP start of Home, all three go and a
            // fresh Home opens. No other launch flag is looked at.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                clearTop(intent.getComponent().getClassName());
            }
            open(intent, caller, requestCode);
            return;
        }
        // Every outside start is noted; a start with a caller and a request code of 0 or more is
        // kept for image or cancel.
        events.add("outside the app: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
                + (requestCode >= 0 ? " (waiting for a result: image <file> or cancel)" : ""));
        if (caller != null && requestCode >= 0) {
            outside = new Outside();
            outside.caller = caller;
            outside.requestCode = requestCode;
            outside.intent = intent;
        }
    }

    private void clearTop(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().getClass().getName().equals(className)) {
                // Stopped screens are only destroyed, and others are paused and stopped first,
                // keeping the lifecycle order.
                while (stack.size() > i) {
                    Screen gone = stack.remove(stack.size() - 1);
                    (gone.stopped ? gone.controller : gone.controller.pause().stop()).destroy();
                }
                return;
            }
        }
    }

    /** A phone hands a screen its own copy of an intent's extras, written and read through a Parcel. */
    private static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            // Written and read back through a Parcel; recycle in finally returns the parcel even
            // if reading fails.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void close(Screen screen) {
        // Read before the removal, while the index still shows the screen's place.
        boolean wasTop = stack.indexOf(screen) == stack.size() - 1;
        stack.remove(screen);
        ShadowActivity shadow = shadowOf(screen.activity());
        // The result is read from the shadow before destroy.
        int code = shadow.getResultCode();
        Intent data = shadow.getResultIntent();
        (screen.stopped ? screen.controller : screen.controller.pause().stop()).destroy();
        // The result goes only to a caller that asked for one and is still on the stack; a caller
        // cleared meanwhile gets nothing. The data is copied like a started intent.
        if (screen.caller != null && screen.requestCode >= 0 && stack.contains(screen.caller)) {
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, code, copy(data));
        }
        // Only closing the top brings the screen beneath back, and not if that one is finishing,
        // since the next follow closes it.
        if (wasTop && !stack.isEmpty()) {
            Screen now = stack.get(stack.size() - 1);
            if (!now.activity().isFinishing() && now.stopped) {
                now.controller.restart().resume();
                now.stopped = false;
            }
        }
    }

    private void runService(Intent intent) throws Exception {
        // Implicit services are skipped. An IntentService runs at once on this thread through
        // create, handleIntent and destroy; any other service is only noted.
        if (intent.getComponent() == null) {
            return;
        }
        Class<?> type;
        try {
            type = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return;
        }
        if (IntentService.class.isAssignableFrom(type)) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> service = (Class<? extends IntentService>) type;
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        } else {
            events.add("service started: " + type.getSimpleName());
        }
    }

    // ---- what the user does ----

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest dialog first; only one that is showing and belongs to the top screen counts, so a
        // dialog left on a screen underneath is ignored.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && owner(shown.get(i).getContext()) == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The screen a dialog was made on: only the screen in front shows its dialogs. */
    private Activity owner(Context context) {
        // Wrapper contexts are unwrapped down to the Activity; a context without one counts as the
        // top screen's.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : top();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        Dialog dialog = dialog();
        // The dialog goes first, so find, tap and pick prefer views in the dialog over the screen
        // behind it.
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    String idName(View v) {
        // Views with no id, or with an id missing from the resources (the lookup throws), have no
        // name.
        if (v.getId() == View.NO_ID || v.getId() == 0) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The shown view with this id name, in the dialog first. */
    public View find(String name) {
        // "id#n" is the n-th shown view with that id name, as rows repeat their ids.
        int[] skip = {0};
        if (name.matches("\\S+#\\d+")) {
            skip[0] = Integer.parseInt(name.substring(name.indexOf('#') + 1)) - 1;
            name = name.substring(0, name.indexOf('#'));
        }
        for (View root : roots()) {
            View found = find(root, name, false, skip);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View v, String name, boolean byText, int[] skip) {
        // A view that is not shown is never matched, nor are its children.
        if (!v.isShown()) {
            return null;
        }
        // A text match ignores case, line breaks and surrounding spaces: "Avenida\nRoosevelt 500 "
        // matches "avenida roosevelt 500".
        if ((byText ? v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString().replace('\n', ' ').trim())
                : name.equals(idName(v))) && skip[0]-- == 0) {
            return v;
        }
        // A search by text does not enter an AdapterView's children; a search by id does.
        if (v instanceof ViewGroup && !(v instanceof AdapterView && byText)) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name, byText, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text that the shown view with this id name holds. */
    public String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /** Taps the view with this id name, or else the one that shows this text. */
    public void tap(String what) throws Exception {
        com.androidmapsextensions.GoogleMap map = shownMap();
        // With a map shown, "marker 3" taps the info window of marker 3 in the numbering that
        // screen prints.
        if (map != null && what.matches("marker \\d+")) {
            // A tap on a map marker's info window.
            map.clickInfoWindow(map.getMarkers().get(Integer.parseInt(what.substring(7))));
            settle();
            return;
        }
        View v = find(what);
        if (v == null) {
            for (View root : roots()) {
                v = find(root, what, true, new int[] {0});
                if (v != null) {
                    break;
                }
            }
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing shown is named or reads \"" + what + "\"");
        }
        View target = v;
        // The search climbs to the first clickable ancestor. A view inside a row of an AdapterView
        // becomes an item click on that row's position instead, as a finger on the row would.
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) target.getParent();
        }
        if (target instanceof CompoundButton || target.isClickable()) {
            target.performClick();
        } else {
            // With no clickable ancestor, the view found is clicked itself.
            v.performClick();
        }
        settle();
    }

    /** Types text into a field, as the keyboard would. */
    public void type(String name, String text) throws Exception {
        View v = find(name);
        if (!(v instanceof TextView)) {
            throw new IllegalArgumentException("no field named " + name);
        }
        // Focus comes first so that focus listeners run before the text changes, as when a user
        // taps a field and then types; setText replaces the whole text, and "" clears it.
        v.requestFocus();
        ((TextView) v).setText(text);
        settle();
    }

    /** Picks row n of the list named (or of the first list shown). */
    public void pick(int n, String name) throws Exception {
        View v = name != null ? find(name) : firstList();
        if (v instanceof AutoCompleteTextView) {
            AutoCompleteTextView field = (AutoCompleteTextView) v;
            ListAdapter adapter = field.getAdapter();
            Object item = adapter.getItem(n);
            // The text is set as the adapter's filter would convert the item, with filtering off,
            // then the item listener is called with a row built by the adapter and a null parent
            // view.
            field.setText(adapter instanceof Filterable ? ((Filterable) adapter).getFilter().convertResultToString(item) : String.valueOf(item), false);
            if (field.getOnItemClickListener() != null) {
                field.getOnItemClickListener().onItemClick(null, adapter.getView(n, null, (ViewGroup) field.getParent()), n, adapter.getItemId(n));
            }
        } else if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            // The row comes fresh from the adapter, not from the shown children, so rows not laid
            // out can be picked too.
            View row = list.getAdapter().getView(n, null, list);
            list.performItemClick(row, n, list.getAdapter().getItemId(n));
        } else {
            throw new IllegalArgumentException("no list" + (name != null ? " named " + name : " shown"));
        }
        settle();
    }

    private View firstList() {
        for (View root : roots()) {
            View found = firstList(root);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View firstList(View v) {
        if (!v.isShown()) {
            return null;
        }
        // Spinners are skipped, so the first list is always a list of rows.
        if (v instanceof AdapterView && !(v instanceof AbsSpinner)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The options menu as the screen builds it (fragments' items included). */
    public Menu menu() {
        RoboMenu menu = new RoboMenu(top());
        // The menu is built fresh on each call through the panel callbacks, so its items reflect
        // the screen's current state.
        top().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        top().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Opens a menu item by title or id name; "home" is the action bar's home button. */
    public void menu(String what) throws Exception {
        MenuItem chosen = null;
        if ("home".equals(what)) {
            chosen = new RoboMenuItem(android.R.id.home);
        } else {
            Menu menu = menu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Items with no positive id are matched by title only; the loop does not break, so
                // the last item matching wins.
                String id = item.getItemId() > 0 ? app().getResources().getResourceEntryName(item.getItemId()) : "";
                if (what.equalsIgnoreCase(String.valueOf(item.getTitle())) || what.equals(id)) {
                    chosen = item;
                }
            }
        }
        if (chosen == null) {
            throw new IllegalArgumentException("no menu item " + what);
        }
        top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
        settle();
    }

    public void back() throws Exception {
        Dialog dialog = dialog();
        // A shown dialog takes the back press; otherwise the top screen's onBackPressed runs, and
        // settle closes the screen if it finishes.
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** Answers the app's pending camera or gallery request with this image file. */
    public void image(String path) throws Exception {
        Outside request = outside;
        if (request == null) {
            throw new IllegalStateException("the app is not waiting for an image");
        }
        // The request is taken before the file is checked, so a wrong path also drops it.
        outside = null;
        File file = new File(path);
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file " + path);
        }
        Intent data = new Intent();
        // A camera request that gave EXTRA_OUTPUT gets the file copied into that Uri; any other
        // request gets a file Uri of the image.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (InputStream in = new FileInputStream(file); OutputStream out = app().getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
            }
            data.setData(output);
        } else {
            data.setData(Uri.fromFile(file));
        }
        shadowOf(request.caller.activity()).receiveResult(request.intent, Activity.RESULT_OK, data);
        settle();
    }

    public void cancelOutside() throws Exception {
        if (outside != null) {
            shadowOf(outside.caller.activity()).receiveResult(outside.intent, Activity.RESULT_CANCELED, null);
            outside = null;
        }
        settle();
    }

    /** Sends a broadcast as the system or another app would, with string extras. */
    public void broadcast(String action, List<String[]> extras) throws Exception {
        Intent intent = new Intent(action);
        for (String[] extra : extras) {
            intent.putExtra(extra[0], extra[1]);
        }
        app().sendBroadcast(intent);
        settle();
    }

    /** Taps notification n, as from the notification shade. */
    public void notification(int n) throws Exception {
        Notification notification = notifications().get(n);
        // n is the number that screen prints for the notification. Its PendingIntent's saved
        // intent is started with no caller, so no result returns.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        start(intent, null, -1);
        settle();
    }

    List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    // ---- a web page that a WebView shows (Robolectric's WebView loads nothing, so the phone reads it) ----

    private WebView webView(View v) {
        // The first shown WebView, depth first.
        if (v instanceof WebView && v.isShown()) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The links (text, address) of the page that the top screen's WebView was asked to load. */
    public List<String[]> links() throws Exception {
        WebView view = top() == null ? null : webView(top().getWindow().getDecorView());
        if (view == null || shadowOf(view).getLastLoadedUrl() == null) {
            throw new IllegalStateException("no web page shown");
        }
        // The page is fetched again over HTTP from the last loaded URL. An error status reads the
        // error body, so an error page's links are listed too.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        page.setConnectTimeout(3000);
        page.setReadTimeout(10000);
        String html;
        try (InputStream in = page.getResponseCode() < 400 ? page.getInputStream() : page.getErrorStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String[]> links = new ArrayList<String[]>();
        // Only hrefs in double quotes match, and inner tags are stripped from the text: <a
        // href="/p?a=1&amp;b=2"><b>Pay</b></a> gives {"Pay", "/p?a=1&b=2"}.
        Matcher a = Pattern.compile("<a\\s[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        while (a.find()) {
            links.add(new String[] {unescape(a.group(2).replaceAll("<[^>]*>", "").trim()), unescape(a.group(1))});
        }
        return links;
    }

    private static String unescape(String html) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Taps link n (or the one reading that text) of the shown page, as a browser hands it to the WebView's client. */
    public void followLink(String which) throws Exception {
        List<String[]> links = links();
        String url = null;
        for (int i = 0; i < links.size(); i++) {
            // Either the link's index as a string or its text, ignoring case; the first match
            // wins.
            if (String.valueOf(i).equals(which) || links.get(i)[0].equalsIgnoreCase(which)) {
                url = links.get(i)[1];
                break;
            }
        }
        if (url == null) {
            throw new IllegalArgumentException("the page has no link " + which);
        }
        WebView view = webView(top().getWindow().getDecorView());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A client that takes the URL stops the load. Otherwise loadUrl records the URL, and the
        // client's page callbacks are called here, started then finished.
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
            view.loadUrl(url);
            if (client != null) {
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            }
        }
        settle();
    }

    // ---- what the screen shows ----

    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String event : events) {
            out.append("* ").append(event).append('\n');
        }
        // Events are printed once, then cleared.
        events.clear();
        Activity top = top();
        if (top == null) {
            out.append("== (the app has closed)\n");
        } else {
            out.append("== ").append(top.getClass().getSimpleName());
            if (top.getActionBar() != null && top.getActionBar().isShowing() && top.getActionBar().getTitle() != null) {
                out.append("  [action bar: ").append(top.getActionBar().getTitle()).append(']');
            }
            out.append('\n');
            describe(top.getWindow().getDecorView(), out, "  ");
            describeMap(out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        // toastsSeen moves forward, so each toast is printed by one call only; the same holds for
        // notifications below.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.append("-- toast: ").append(toastText(toasts.get(toastsSeen))).append('\n');
        }
        List<Notification> notes = notifications();
        for (; notificationsSeen < notes.size(); notificationsSeen++) {
            Notification n = notes.get(notificationsSeen);
            out.append("-- notification ").append(notificationsSeen).append(": ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" / ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    /** A map that the top screen shows (the Maps stand-in keeps its markers; nothing is drawn). */
    private com.androidmapsextensions.GoogleMap shownMap() {
        Activity top = top();
        if (top == null) {
            return null;
        }
        // Only a visible map fragment in the framework fragment manager counts.
        for (android.app.Fragment fragment : top.getFragmentManager().getFragments()) {
            if (fragment instanceof com.androidmapsextensions.SupportMapFragment && fragment.isVisible()) {
                return ((com.androidmapsextensions.SupportMapFragment) fragment).getExtendedMap();
            }
        }
        return null;
    }

    /** The map's markers, each with the texts of the info window that the app builds for it. */
    private void describeMap(StringBuilder out) {
        com.androidmapsextensions.GoogleMap map = shownMap();
        if (map == null) {
            return;
        }
        List<com.androidmapsextensions.Marker> markers = map.getMarkers();
        out.append("  map at ").append(map.getCameraPosition().target).append(", ").append(markers.size())
                .append(" markers (tap marker <n>)\n");
        for (int i = 0; i < markers.size(); i++) {
            // The info window is built for each marker so the dump shows its texts; with no
            // window, the marker's title is printed.
            View window = map.showInfoWindow(markers.get(i));
            out.append("    ").append(i).append(": ").append(markers.get(i).getPosition()).append(' ')
                    .append(window != null ? rowText(window) : markers.get(i).getTitle()).append('\n');
        }
    }

    private void describe(View v, StringBuilder out, String indent) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        String label = id != null ? "[" + id + "] " : "";
        if (v instanceof WebView) {
            out.append(indent).append(label).append("web page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
            return;
        }
        if (v instanceof AdapterView && !(v instanceof AbsSpinner)) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            out.append(indent).append(label).append("list, ").append(count).append(" rows\n");
            // At most 40 rows are printed, each built through the adapter's getView, so rows not
            // laid out show too; the list's own children are not described.
            for (int i = 0; i < count && i < 40; i++) {
                out.append(indent).append("  ").append(i).append(": ").append(rowText(adapter.getView(i, null, (ViewGroup) v))).append('\n');
            }
            return;
        }
        if (v instanceof AbsSpinner) {
            Object item = ((AbsSpinner) v).getSelectedItem();
            out.append(indent).append(label).append("choice: ").append(item).append('\n');
            return;
        }
        if (v instanceof TextView) {
            TextView text = (TextView) v;
            // The kind is field, [x] or [ ] for the check state, button, or empty; an empty
            // TextView with no id and no kind is left out.
            String kind = v instanceof EditText ? "field" : v instanceof CompoundButton
                    ? (((CompoundButton) v).isChecked() ? "[x]" : "[ ]") : v instanceof android.widget.Button ? "button" : "";
            String shown = text.getText().toString();
            if (shown.length() > 0 || id != null || kind.length() > 0) {
                out.append(indent).append(label).append(kind.length() > 0 ? kind + " " : "").append('"').append(shown.replace('\n', ' ')).append('"');
                if (v instanceof EditText && shown.length() == 0 && text.getHint() != null) {
                    out.append(" (hint: ").append(text.getHint()).append(')');
                }
                if (!v.isEnabled()) {
                    out.append(" (disabled)");
                }
                out.append('\n');
            }
        } else if (v instanceof RatingBar) {
            out.append(indent).append(label).append("rating ").append(((RatingBar) v).getRating()).append('\n');
        } else if (id != null && v.isClickable() && !(v instanceof ViewGroup)) {
            out.append(indent).append(label).append("(tappable)\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, indent);
            }
        }
    }

    /** A toast's text, or the texts that a toast with its own view shows. */
    private String toastText(Toast toast) {
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text == null && toast.getView() != null ? rowText(toast.getView()) : text;
    }

    private String rowText(View row) {
        List<String> texts = new ArrayList<String>();
        collect(row, texts);
        return String.join(" | ", texts);
    }

    private void collect(View v, List<String> texts) {
        // Uses each view's own visibility rather than isShown, since rows built by getView are not
        // attached to a window.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
