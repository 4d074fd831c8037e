package com.velmenia.mobile.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone that hosts the app under Robolectric: it launches activities as the system would
 * (a back stack with lifecycles and results), and stands for the screen, touch and keys.
 * The start (AppHost) and the tests drive the app through it.
 */
public class Phone {

    /** One activity on the back stack. */
    public static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        public Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Intents that left the app (browser, share, pickers, viewers): the host records them. */
    public final List<Intent> external = new ArrayList<>();
    /** The activity that waits for an answer to each such intent. */
    private final Map<Intent, Entry> externalCallers = new IdentityHashMap<>();
    private final List<String> toasts = new ArrayList<>();
    /** The starts already taken from Robolectric's lists. */
    private final java.util.Set<Intent> drained = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
    private int toastsSeen;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's LAUNCHER activity, as a tap on the app's icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new IllegalStateException("no LAUNCHER activity in the manifest");
        }
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start(main);
    }

    /** Starts an activity from outside the app (launcher, notification, browser link). */
    public Activity start(Intent intent) {
        open(intent, null, -1);
        settle(0);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    public List<Entry> stack() {
        return stack;
    }

    // ---------------------------------------------------------------- time

    /** Lets the main looper and background work run for about ms milliseconds. */
    public void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            settle(0);
            pass(20);
        } while (System.currentTimeMillis() < end);
        settle(0);
    }

    /** Waits until the condition holds (or the timeout passes); answers whether it held. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            settle(0);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pass(25);
        }
    }

    /** Waits until an activity of that class is on top. */
    public <T extends Activity> T waitForActivity(Class<T> cls, long timeoutMs) {
        waitFor(() -> cls.isInstance(top()), timeoutMs);
        if (!cls.isInstance(top())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found "
                    + (top() == null ? "nothing" : top().getClass().getSimpleName()) + "\n" + screen());
        }
        return cls.cast(top());
    }

    /** Lets ms pass, for background threads in real time and for the main looper's clock. */
    private static void pass(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs what is due on the main looper and applies the activity starts and finishes it made. */
    public void settle(int depth) {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = drainStarts() | dropFinished() | runServices() | finishPageLoads();
            collectToasts();
            if (!changed) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- services

    private final Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services =
            new java.util.HashMap<>();
    private int startId;

    /** Starts and stops the app's services as the system would. */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            changed = true;
            org.robolectric.android.controller.ServiceController<?> running = services.remove(serviceClass(intent));
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            changed = true;
            Class<? extends android.app.Service> cls = serviceClass(intent);
            if (cls == null) {
                continue;
            }
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> running = services.get(cls);
            if (running == null) {
                running = Robolectric.buildService(cls, intent).create();
                services.put(cls, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends android.app.Service> serviceClass(Intent intent) {
        if (intent.getComponent() == null || !app().getPackageName().equals(intent.getComponent().getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- web pages

    /** The HTML data and the URL each WebView was last seen to finish loading. */
    private final Map<android.webkit.WebView, Object> dataDone = new java.util.WeakHashMap<>();
    private final Map<android.webkit.WebView, String> urlDone = new java.util.WeakHashMap<>();

    /**
     * A WebView's page loads as on a phone: its client hears onPageStarted and onPageFinished once
     * for each page the app loads (HTML data, or a URL; a javascript: URL runs in the page and
     * loads none). Robolectric's WebView runs no JavaScript: the page's scripts don't run.
     */
    private boolean finishPageLoads() {
        boolean changed = false;
        for (View root : roots()) {
            for (android.webkit.WebView web : webViews(root, new ArrayList<>())) {
                org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
                String loaded = shadow.getLastLoadedUrl();
                String url;
                if (data != null && data != dataDone.get(web)) {
                    dataDone.put(web, data);
                    url = data.historyUrl != null ? data.historyUrl : data.baseUrl;
                } else if (loaded != null && !loaded.startsWith("javascript:") && !loaded.equals(urlDone.get(web))) {
                    urlDone.put(web, loaded);
                    url = loaded;
                } else {
                    continue;
                }
                changed = true;
                if (shadow.getWebViewClient() != null) {
                    shadow.getWebViewClient().onPageStarted(web, url, null);
                    shadow.getWebViewClient().onPageFinished(web, url);
                }
            }
        }
        return changed;
    }

    private List<android.webkit.WebView> webViews(View view, List<android.webkit.WebView> found) {
        if (view instanceof android.webkit.WebView) {
            found.add((android.webkit.WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- activity stack

    private boolean drainStarts() {
        // Robolectric records each start in one list or both: take them all, once each, oldest first
        List<Intent> started = new ArrayList<>();
        Map<Intent, Integer> codes = new IdentityHashMap<>();
        ShadowActivity.IntentForResult forResult;
        while (top() != null && (forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            codes.put(forResult.intent, forResult.requestCode);
            started.add(0, forResult.intent);
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (!codes.containsKey(intent)) {
                started.add(0, intent);
            }
        }
        // a start drained from one list in one round may come again from the other in a later one
        started.removeIf(each -> !drained.add(each));
        for (Intent each : started) {
            Integer code = codes.get(each);
            open(each, stack.isEmpty() ? null : stack.get(stack.size() - 1), code == null ? -1 : code);
        }
        return !started.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, Entry caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
        }
        if (component == null || !app().getPackageName().equals(component.getPackageName())) {
            external.add(intent);
            if (caller != null && requestCode >= 0) {
                externalCallers.put(intent, caller);
            }
            System.out.println("[phone] outside the app: " + describe(intent));
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + component.getClassName(), e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
            caller = null;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask(cls)) {
            int at = indexOf(cls);
            if (at >= 0) {
                while (stack.size() > at + 1) {
                    destroy(stack.remove(stack.size() - 1));
                }
                Entry existing = stack.get(at);
                if (singleTask(cls) || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    existing.controller.newIntent(intent);
                    existing.controller.restart().resume();
                    return;
                }
                destroy(stack.remove(at));
                caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            }
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.activity().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Entry(controller, intent, caller, requestCode));
        if (below != null && !below.activity().isFinishing() && !below.activity().isDestroyed()) {
            below.controller.stop();
        }
    }

    /**
     * Closes the app's screens, last first, as the system does when the app's task is removed
     * (tests end with it, so no screen of one test stays subscribed to the app's event buses).
     */
    public void closeAll() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        settle(0);
    }

    /** Answers the latest outside request that waits for a result (a picker, the camera app...). */
    public boolean answerExternal(int resultCode, Intent data) {
        for (int i = external.size() - 1; i >= 0; i--) {
            Intent request = external.get(i);
            Entry caller = externalCallers.remove(request);
            if (caller != null && stack.contains(caller)) {
                shadowOf(caller.activity()).receiveResult(request, resultCode, data);
                settle(0);
                return true;
            }
        }
        return false;
    }

    private boolean singleTask(Class<? extends Activity> cls) {
        try {
            return app().getPackageManager().getActivityInfo(new ComponentName(app(), cls), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    private int indexOf(Class<?> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing() && !entry.activity().isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(entry);
            changed = true;
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                ShadowActivity shadow = shadowOf(entry.activity());
                shadowOf(entry.caller.activity()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry now = stack.get(stack.size() - 1);
                if (!now.activity().isFinishing()) {
                    now.controller.restart().resume();
                }
            }
        }
        return changed;
    }

    private void destroy(Entry entry) {
        Activity activity = entry.activity();
        if (activity.isDestroyed()) {
            return;
        }
        try {
            entry.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            try {
                entry.controller.destroy();
            } catch (RuntimeException ignored) {
                // already torn down
            }
        }
    }

    // ---------------------------------------------------------------- touch and keys

    /** The view with that id name on the screen (a showing dialog first, then the top activity). */
    public View find(String idName) {
        View view = findOnScreen(idName);
        // a screen still loading (its spinner up) gets a few seconds, as a user's eye would
        for (long end = System.currentTimeMillis() + 8000; view == null && progressShowing() && System.currentTimeMillis() < end; ) {
            pass(50);
            settle(0);
            view = findOnScreen(idName);
        }
        if (view == null || !view.isShown()) {
            View scrolled = scrollTo(idName);
            view = scrolled != null ? scrolled : view;
        }
        if (view == null) {
            throw new AssertionError("no view '" + idName + "' on the screen\n" + screen());
        }
        return view;
    }

    private boolean progressShowing() {
        for (View root : roots()) {
            if (progress(root)) {
                return true;
            }
        }
        return false;
    }

    private boolean progress(View view) {
        if (view instanceof android.widget.ProgressBar && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (progress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private View findOnScreen(String idName) {
        for (View root : roots()) {
            View view = findIn(root, idName);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Scrolls the lists on the screen, as a finger would, until the view shows. */
    private View scrollTo(String idName) {
        for (View root : roots()) {
            for (androidx.recyclerview.widget.RecyclerView list : lists(root, new ArrayList<>())) {
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                for (int position = 0; position < count; position++) {
                    list.scrollToPosition(position);
                    pass(20);
                    settle(0);
                    View view = findOnScreen(idName);
                    if (view != null && view.isShown()) {
                        return view;
                    }
                }
            }
        }
        return null;
    }

    private List<androidx.recyclerview.widget.RecyclerView> lists(View view, List<androidx.recyclerview.widget.RecyclerView> found) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) {
            found.add((androidx.recyclerview.widget.RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    public boolean has(String idName) {
        for (View root : roots()) {
            View view = findIn(root, idName);
            if (view != null && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    private View findIn(View root, String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(idName, "id", "android");
        }
        if (id != 0) {
            // a row's hidden view (GONE in this row, shown in another) is not the one a user sees
            View view = shownById(root, id);
            if (view == null) {
                view = root.findViewById(id);
            }
            if (view != null) {
                return view;
            }
        }
        return findByText(root, idName);
    }

    /** The first shown view with that id under root, or null. */
    private static View shownById(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownById(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View findByText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // an empty field by the hint it shows
        if (view instanceof EditText && view.isShown() && ((EditText) view).length() == 0
                && ((EditText) view).getHint() != null && text.contentEquals(((EditText) view).getHint())) {
            return view;
        }
        // a filled field by the label its layout floats above it
        if (view instanceof com.google.android.material.textfield.TextInputLayout && view.isShown()
                && ((com.google.android.material.textfield.TextInputLayout) view).getEditText() != null
                && ((com.google.android.material.textfield.TextInputLayout) view).getHint() != null
                && text.contentEquals(((com.google.android.material.textfield.TextInputLayout) view).getHint())) {
            return ((com.google.android.material.textfield.TextInputLayout) view).getEditText();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view by id name or by its text; a tap on a list row's text clicks the row. */
    public void tap(String idOrText) {
        View view = find(idOrText);
        View target = view;
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            View cover = coverOf(target);
            if (cover != null) {
                // a clickable view drawn over the text (a transparent button on a tile) takes the tap
                target = cover;
                break;
            }
            if (target.getParent() instanceof android.widget.AdapterView) {
                // a row of a list view (a dialog's choices): the list reports the row's click
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle(0);
                return;
            }
            target = (View) target.getParent();
        }
        (target != null && target.isClickable() ? target : view).performClick();
        settle(0);
    }

    /**
     * Swipes the list row that shows that text open and taps its action with that id name (the
     * actions a row reveals when swiped).
     */
    public void swipeAction(String rowText, String actionId) {
        View shown = null;
        for (View root : roots()) {
            shown = findByText(root, rowText);
            if (shown != null) {
                break;
            }
        }
        if (shown == null) {
            throw new AssertionError("no row shows '" + rowText + "'\n" + screen());
        }
        int id = app().getResources().getIdentifier(actionId, "id", app().getPackageName());
        for (View row = shown; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            View action = id == 0 ? null : row.findViewById(id);
            if (action != null) {
                if (action.getVisibility() != View.VISIBLE) {
                    throw new AssertionError("the row '" + rowText + "' offers no '" + actionId + "'");
                }
                action.performClick();
                settle(0);
                return;
            }
        }
        throw new AssertionError("no '" + actionId + "' in the row '" + rowText + "'");
    }

    /**
     * A finger drawing on the view with that id name: one stroke from its left to its right edge,
     * zig-zagging up and down across its middle (down, moves, up).
     */
    public void draw(String idName) {
        View view = find(idName);
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("nothing to draw on: '" + idName + "' " + view + "\n" + screen());
        }
        long down = android.os.SystemClock.uptimeMillis();
        int steps = 24;
        for (int i = 0; i <= steps; i++) {
            float x = view.getWidth() * (0.1f + 0.8f * i / steps);
            float y = view.getHeight() * (i % 2 == 0 ? 0.35f : 0.65f);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == steps ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + 16L * i, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle(0);
    }

    /** Scrolls the list with that id name to its end, as a fling up does. */
    public void scroll(String idName) {
        View view = find(idName);
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            if (count > 0) {
                list.scrollToPosition(count - 1);
            }
            list.scrollBy(0, Math.max(1, list.getHeight()));
        } else {
            view.scrollBy(0, Math.max(1, view.getHeight()));
        }
        settle(0);
    }

    /** Pulls the list in that pull-to-refresh layout down and lets go: the layout refreshes. */
    public void pull(String idName) {
        View view = find(idName);
        if (!(view instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout)) {
            throw new AssertionError("'" + idName + "' is no pull-to-refresh layout: " + view);
        }
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view;
        try {
            // the gesture ends in the layout's refresh listener, which it calls once its spinner has settled
            java.lang.reflect.Field field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            Object listener = field.get(layout);
            layout.setRefreshing(true);
            if (listener != null) {
                ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener).onRefresh();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        settle(0);
    }

    /** A shown clickable view drawn after this one in its parent and over its middle, or null. */
    private static View coverOf(View view) {
        if (!(view.getParent() instanceof ViewGroup) || view.getWidth() == 0) {
            return null;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        int x = view.getLeft() + view.getWidth() / 2;
        int y = view.getTop() + view.getHeight() / 2;
        for (int i = parent.getChildCount() - 1; i > parent.indexOfChild(view); i--) {
            View each = parent.getChildAt(i);
            if (each.isShown() && each.isClickable() && x >= each.getLeft() && x < each.getRight()
                    && y >= each.getTop() && y < each.getBottom()) {
                return each;
            }
        }
        return null;
    }

    /** Types text into a field, replacing what it held. */
    public void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            throw new AssertionError("'" + idName + "' is no text field: " + view);
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle(0);
    }

    /** Presses the IME action (done/next/search) of a text field. */
    public void imeAction(String idName, int action) {
        ((EditText) find(idName)).onEditorAction(action);
        settle(0);
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle(0);
    }

    /**
     * Turns the phone a quarter: the screen on top is destroyed and made again from the state it
     * saved, as the system does on a configuration change.
     */
    public void rotate() {
        RuntimeEnvironment.setQualifiers(app().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE ? "+port" : "+land");
        stack.get(stack.size() - 1).controller.configurationChange().visible();
        settle(0);
    }

    /** Clicks an options-menu item or a drawer item, by id name or title. */
    public void menu(String idOrTitle) {
        Activity activity = top();
        int id = app().getResources().getIdentifier(idOrTitle, "id", app().getPackageName());
        ShadowActivity shadow = shadowOf(activity);
        Menu options = shadow.getOptionsMenu();
        if (options == null) {
            activity.invalidateOptionsMenu();
            settle(0);
            options = shadow.getOptionsMenu();
        }
        MenuItem item = options == null ? null : item(options, id, idOrTitle);
        if (item != null) {
            if (item.getActionView() != null && !item.isActionViewExpanded()) {
                // a collapsed action view (a search field) opens in the toolbar
                item.expandActionView();
            } else {
                perform(options, item);
            }
            settle(0);
            return;
        }
        for (View root : roots()) {
            for (Menu menu : menus(root, new ArrayList<>())) {
                MenuItem found = item(menu, id, idOrTitle);
                if (found != null) {
                    perform(menu, found);
                    settle(0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item '" + idOrTitle + "'\n" + screen());
    }

    /**
     * As the system dispatches a tap on the item: its own listener, the activity, then its
     * fragments, each once. Items added without an id share id 0: the tapped one itself.
     */
    private void perform(Menu menu, MenuItem item) {
        if (menu.findItem(item.getItemId()) != item && menu instanceof androidx.appcompat.view.menu.MenuBuilder) {
            ((androidx.appcompat.view.menu.MenuBuilder) menu).performItemAction(item, 0);
        } else {
            menu.performIdentifierAction(item.getItemId(), 0);
        }
    }

    private MenuItem item(Menu menu, int id, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem each = menu.getItem(i);
            if ((id != 0 && each.getItemId() == id) || (each.getTitle() != null && title.contentEquals(each.getTitle()))) {
                return each;
            }
            if (each.hasSubMenu()) {
                MenuItem inner = item(each.getSubMenu(), id, title);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The menus that views on the screen show: toolbars' and the drawer's. */
    private List<Menu> menus(View view, List<Menu> found) {
        if (view instanceof NavigationView) {
            found.add(((NavigationView) view).getMenu());
        } else if (view instanceof androidx.appcompat.widget.Toolbar) {
            found.add(((androidx.appcompat.widget.Toolbar) view).getMenu());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                menus(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- the screen

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    private void collectToasts() {
        List<Toast> shown = shadowOf(app()).getShownToasts();
        while (toastsSeen < shown.size()) {
            toastsSeen++;
            String text = ShadowToast.getTextOfLatestToast();
            if (toastsSeen == shown.size() && text != null) {
                toasts.add(text);
            } else {
                toasts.add(String.valueOf(text));
            }
        }
    }

    /** Toasts shown so far, oldest first. */
    public List<String> toasts() {
        collectToasts();
        return toasts;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible screen as text: each view with its id name, class and text. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName());
        if (activity != null && activity.getTitle() != null) {
            out.append("  \"").append(activity.getTitle()).append('"');
        }
        out.append('\n');
        for (View root : roots()) {
            print(root, 0, out);
        }
        return out.toString();
    }

    private void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        String text = "";
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.length() > 0) {
                text = " \"" + shown.toString().replace('\n', ' ') + "\"";
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                text = " hint=\"" + ((EditText) view).getHint() + "\"";
            }
            if (((TextView) view).getError() != null) {
                text += " error=\"" + ((TextView) view).getError() + "\"";
            }
            if (view instanceof CompoundButton) {
                text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            }
        }
        boolean worth = !id.isEmpty() || !text.isEmpty() || !(view instanceof ViewGroup);
        if (worth) {
            out.append("  ".repeat(Math.min(depth, 20))).append(id.isEmpty() ? "-" : id)
                    .append(" (").append(view.getClass().getSimpleName()).append(')').append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), worth ? depth + 1 : depth, out);
            }
        }
    }

    /** Draws the top window into a PNG file; answers false where native graphics isn't loaded. */
    public boolean png(File file) {
        if (top() == null || !"NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode"))) {
            return false;
        }
        View root = top().getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.getExtras() != null) {
            text.append(' ').append(new java.util.TreeSet<>(intent.getExtras().keySet()));
        }
        return text.toString();
    }
}
