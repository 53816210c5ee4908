/*
 * Host stand-in for the TV device that runs the app under Robolectric (the device's part, not the
 * app's): its features and storage, the media scanner, the activity manager (a back stack of
 * activities that the app starts and finishes, with results), the permission dialog, the remote's
 * keys, process exits (a restart of the app), and a text dump or picture of the screen.
 */
package com.alremex.tvphoto.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.media.tv.TvContract;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /** Thrown where the app ends its process; the device then restarts the app. */
    public static class ProcessExit extends SecurityException {
        ProcessExit(int status) {
            super("process exit " + status);
        }
    }

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent request;
        int requestCode;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private Toast lastToast;

    /** Only exits of the app's code, run by the device, are caught. */
    private static volatile boolean sAppRunning = false;

    public Device() {
        if (System.getSecurityManager() != null) {
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                if (sAppRunning) {
                    throw new ProcessExit(status);
                }
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
    }

    /** A TV with leanback, its primary storage mounted, and the media of the folder scanned. */
    @SuppressWarnings("unchecked")
    public void setUp(File media) throws IOException {
        // A new process: no crash handler of an earlier run of the app.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The process start creates the content providers of the manifest.
        try {
            for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(
                    app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>)
                        Class.forName(provider.name)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // A TV has no touch screen: focus shows from the start.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Frames come as the clock moves on, as on a screen: animations take their time and delays.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Activities of other apps that this TV has: the permission dialog; nothing else resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo permissions = new ResolveInfo();
        permissions.activityInfo = new android.content.pm.ActivityInfo();
        permissions.activityInfo.packageName = app.getPackageManager().getPermissionControllerPackageName();
        permissions.activityInfo.name = permissions.activityInfo.packageName + ".GrantPermissionsActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .setPackage(permissions.activityInfo.packageName), permissions);
        // The TV launcher's channel store.
        Robolectric.buildContentProvider(TvProvider.class).create(TvContract.AUTHORITY);
        // A file manager that takes shared text files.
        ResolveInfo files = new ResolveInfo();
        files.activityInfo = new android.content.pm.ActivityInfo();
        files.activityInfo.packageName = "com.android.documentsui";
        files.activityInfo.name = "com.android.documentsui.SendActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), files);
        // The TV's home screen app.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new android.content.pm.ActivityInfo();
        home.activityInfo.packageName = "com.google.android.tvlauncher";
        home.activityInfo.name = "com.google.android.tvlauncher.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        File storage = Environment.getExternalStorageDirectory();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Internal shared storage",
                        UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).setIsEmulated(true).build());
        if (media != null) {
            MediaScanner.importFolder(app.getContentResolver(), media);
        }
    }

    public void grantStorage() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the activity that the manifest names as the launcher, as the TV's home does. */
    public Activity launch() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(home, 0).get(0);
        home.setComponent(new ComponentName(app.getPackageName(), info.activityInfo.name));
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(home, null, -1);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent, Activity caller, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                destroy(stack.remove(stack.size() - 1));
            }
        }
        Activity below = top();
        if (below != null) {
            below(() -> stackTop().controller.pause().stop());
        }
        Entry entry = new Entry();
        entry.caller = caller;
        entry.request = intent;
        entry.requestCode = requestCode;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            entry.controller = Robolectric.buildActivity(cls, intent);
            stack.add(entry);
            entry.controller.setup();
            // A window that is not added yet gets its focus with the first key.
            idle(20);
            if (entry.controller.get().getWindow().getDecorView().getViewRootImpl() != null) {
                entry.controller.windowFocusChanged(true);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return entry.controller.get();
    }

    public Activity top() {
        Entry entry = stackTop();
        return entry == null ? null : entry.controller.get();
    }

    private Entry stackTop() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void below(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            log.add("error below: " + e);
        }
    }

    private void destroy(Entry entry) {
        below(() -> {
            Activity activity = entry.controller.get();
            if (!activity.isDestroyed()) {
                entry.controller.pause().stop().destroy();
            }
        });
    }

    /**
     * Runs one user step and everything it sets off: the main looper, activities started or
     * finished by the app, crashes (handed to the app's uncaught exception handler) and exits.
     */
    public void run(Runnable step) {
        sAppRunning = true;
        try {
            step.run();
        } catch (ProcessExit exit) {
            restart();
        } catch (RuntimeException e) {
            crash(e);
        }
        settle();
        sAppRunning = false;
    }

    private void crash(Throwable e) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        log.add("crash: " + e);
        if (handler == null) {
            e.printStackTrace();
            return;
        }
        try {
            handler.uncaughtException(Thread.currentThread(), e);
        } catch (ProcessExit exit) {
            restart();
        } catch (RuntimeException other) {
            other.printStackTrace();
        }
    }

    /** The process ended: its activities and registered receivers are gone and the app starts again. */
    private void restart() {
        log.add("app process restarted");
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
        shadowOf(app).clearRegisteredReceivers();
    }

    /** Lets the app run until it is idle again, as the device would between two user actions. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            try {
                idle(20);
                if (!startPending() && !finishPending()) {
                    if (round > 3) {
                        return;
                    }
                }
            } catch (ProcessExit exit) {
                restart();
            } catch (RuntimeException e) {
                crash(e);
            }
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            // Lets background work (Glide, AsyncTask) hand its results to the main looper.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        draw();
    }

    private Bitmap frame;

    /**
     * The screen: Robolectric's windows have no surface, so the device draws them itself, which
     * runs what advances on drawing (scrolls of pagers, view animations).
     */
    private void draw() {
        for (View window : windows()) {
            if (window.getWidth() == 0 || window.getHeight() == 0 || window.getViewRootImpl() == null) {
                continue;
            }
            if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            try {
                java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
                info.setAccessible(true);
                Object attachInfo = info.get(window);
                java.lang.reflect.Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
                time.setAccessible(true);
                time.setLong(attachInfo, SystemClock.uptimeMillis());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            window.draw(new Canvas(frame));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets ms pass on the clock. The first seconds also pass in real time, for the app's own timer
     * threads and background work; a longer wait runs faster than real time.
     */
    public void waitMs(long ms) {
        run(() -> {
            long step;
            for (long t = 0; t < ms; t += step) {
                boolean realTime = t < 3000;
                step = Math.min(realTime ? 50 : 100, ms - t);
                idle(step);
                if (realTime) {
                    try {
                        Thread.sleep(step);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
    }

    private boolean startPending() {
        ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        Intent intent = next.intent;
        Activity caller = top();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            log.add("permission dialog: " + String.join(", ", intent.getStringArrayExtra(
                    PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " (answer allow or deny)");
            return true;
        }
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                log.add("started outside the app: " + intent);
                return true;
            }
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        if (!intent.getComponent().getPackageName().equals(app.getPackageName())) {
            log.add("started outside the app: " + intent);
            return true;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i) {
                        destroy(stack.remove(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        start(intent, caller, next.requestCode);
        return true;
    }

    /** Destroys finished activities; the one below comes back and gets the result. */
    private boolean finishPending() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            destroy(entry);
            Entry under = stackTop();
            if (wasTop && under != null) {
                Activity back = under.controller.get();
                under.controller.restart();
                if (entry.requestCode >= 0 && entry.caller == back) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(back).receiveResult(entry.request, shadow.getResultCode(), shadow.getResultIntent());
                }
                under.controller.resume();
                under.controller.windowFocusChanged(true);
            }
            return true;
        }
        return false;
    }

    /** Runs the scheduled jobs now, as the job scheduler would when they are due. */
    @SuppressWarnings("unchecked")
    public void runJobs() {
        run(() -> {
            for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
                try {
                    Class<? extends JobService> cls = (Class<? extends JobService>)
                            Class.forName(job.getService().getClassName());
                    JobService service = Robolectric.buildService(cls).create().get();
                    log.add("job " + job.getId() + " " + cls.getSimpleName() + ": "
                            + (service.onStartJob(null) ? "working" : "done"));
                } catch (ClassNotFoundException e) {
                    log.add("job " + job.getId() + ": no service " + job.getService());
                }
            }
        });
    }

    /**
     * Opens program index of channel id as the TV launcher does: the program's stored intent URI
     * in a new task. Android refuses an activity that the app's manifest does not export.
     */
    public void program(long channel, int index) {
        run(() -> {
            try (android.database.Cursor programs = app.getContentResolver().query(
                    TvContract.buildPreviewProgramsUriForChannel(channel), null, null, null, null)) {
                if (!programs.moveToPosition(index)) {
                    log.add("no program " + index + " on channel " + channel);
                    return;
                }
                Intent intent = Intent.parseUri(programs.getString(programs.getColumnIndexOrThrow("intent_uri")),
                        Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported) {
                    log.add("refused, not exported: " + intent.getComponent().getClassName());
                    return;
                }
                start(intent, null, -1);
            } catch (java.net.URISyntaxException | PackageManager.NameNotFoundException e) {
                log.add("program not opened: " + e);
            }
        });
    }

    /**
     * Starts the app's screensaver as the dream manager would: the dream is created and attached,
     * and asks for its DreamActivity, which the device starts; the dream's finish ends that
     * activity.
     */
    @SuppressWarnings("unchecked")
    public void dream() {
        run(() -> {
            try {
                ResolveInfo info = app.getPackageManager().queryIntentServices(
                        new Intent(android.service.dreams.DreamService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0);
                android.service.dreams.DreamService dream = Robolectric.buildService(
                        (Class<? extends android.service.dreams.DreamService>) Class.forName(info.serviceInfo.name)).create().get();
                Intent[] activity = new Intent[1];
                java.lang.reflect.Field manager = android.service.dreams.DreamService.class.getDeclaredField("mDreamManager");
                manager.setAccessible(true);
                manager.set(dream, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{android.service.dreams.IDreamManager.class}, (proxy, method, args) -> {
                            if (method.getName().equals("startDreamActivity")) {
                                activity[0] = (Intent) args[0];
                            }
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                        }));
                java.lang.reflect.Method attach = android.service.dreams.DreamService.class.getDeclaredMethod("attach",
                        android.os.IBinder.class, boolean.class, boolean.class, android.os.IRemoteCallback.class);
                attach.setAccessible(true);
                attach.invoke(dream, new android.os.Binder(), false, false, new android.os.IRemoteCallback.Stub() {
                    @Override
                    public void sendResult(android.os.Bundle data) {
                        log.add("dream started");
                    }
                });
                if (activity[0] != null) {
                    start(activity[0], null, -1);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A second volume (a USB drive) is plugged in or pulled out: the system's broadcasts. */
    public void storage(boolean mounted) {
        android.net.Uri volume = android.net.Uri.fromFile(new File("/storage/1234-5678"));
        run(() -> {
            if (mounted) {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, volume));
            } else {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, volume));
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, volume));
            }
        });
    }

    /** Answers the permission request of the top activity as the system dialog would. */
    public void answerPermission(boolean grant) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            log.add("no permission request");
            return;
        }
        run(() -> {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions[i]);
                }
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // The dialog was an activity over this one: it pauses, gets the answer and resumes.
            stackTop().controller.pause();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            stackTop().controller.resume();
        });
    }

    /** Presses a key of the remote on the window in front (a dialog or the top activity). */
    public void key(int keyCode, boolean longPress) {
        run(() -> {
            long now = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
            inject(down);
            if (longPress) {
                // Held keys repeat; only the first repeat is marked as the long press.
                for (int repeat = 1; repeat <= 3; repeat++) {
                    idle(50);
                    inject(KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), repeat,
                            repeat == 1 ? down.getFlags() | KeyEvent.FLAG_LONG_PRESS : down.getFlags()));
                }
            }
            inject(KeyEvent.changeAction(KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), 0),
                    KeyEvent.ACTION_UP));
        });
    }

    private void inject(KeyEvent event) {
        View root = frontWindow();
        if (root == null) {
            return;
        }
        ViewRootImpl viewRoot = root.getViewRootImpl();
        if (!root.hasWindowFocus()) {
            viewRoot.windowFocusChanged(true);
            idle(0);
        }
        // Activity transitions have ended by the time the user presses a key.
        viewRoot.setPausedForTransition(false);
        // Robolectric keeps its own current focus; the device's is the focused view.
        Activity activity = top();
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        viewRoot.dispatchInputEvent(event);
        idle(0);
    }

    /** Types into the focused text field and presses its IME action. */
    public void type(String text) {
        run(() -> {
            View root = frontWindow();
            View focus = root == null ? null : root.findFocus();
            if (!(focus instanceof EditText)) {
                log.add("no text field has focus");
                return;
            }
            EditText field = (EditText) focus;
            field.setText(text);
            field.setSelection(text.length());
            int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
            field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        });
    }

    /** The root views of the top activity's windows (its own first, then dialogs over it). */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        Activity activity = top();
        if (activity == null) {
            return windows;
        }
        View decor = activity.getWindow().getDecorView();
        windows.add(decor);
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view != decor && view.isShown() && activityOf(view.getContext()) == activity) {
                windows.add(view);
            }
        }
        return windows;
    }

    private View frontWindow() {
        List<View> windows = windows();
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** What the screen shows, as text: activity, focus, texts top to bottom, toast, dialogs. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String line : log) {
            out.append("! ").append(line).append('\n');
        }
        log.clear();
        Activity activity = top();
        out.append("activity: ").append(activity == null ? "(none)" : activity.getClass().getSimpleName()).append('\n');
        List<View> windows = windows();
        for (int w = 0; w < windows.size(); w++) {
            View root = windows.get(w);
            if (w > 0) {
                out.append("dialog:\n");
            }
            View focus = root.findFocus();
            if (focus != null && w == windows.size() - 1) {
                out.append("focus: ").append(describe(focus)).append('\n');
            }
            for (String text : texts(root)) {
                out.append("  ").append(text).append('\n');
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            lastToast = toast;
        }
        return out.toString();
    }

    private String describe(View view) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = String.valueOf(view.getId());
            }
        }
        List<String> texts = texts(view);
        CharSequence description = view.getContentDescription();
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                + (texts.isEmpty() ? (description == null ? "" : " \"" + description + "\"") : " " + texts);
    }

    /** The shown texts under the view, ordered by their place on the screen. */
    public static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        views.sort((a, b) -> {
            int[] pa = new int[2];
            int[] pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
        });
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString().replace('\n', ' '));
        }
        return texts;
    }

    private static void collect(View view, List<TextView> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the windows of the top activity into a PNG (in Robolectric's native graphics mode). */
    public void shot(File file) throws IOException {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
