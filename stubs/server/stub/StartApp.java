package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start runner, the host's part (not the app's; `mvn -q -Pstart test`): starts the stub school
 * server on 127.0.0.1:8080, runs the app under Robolectric from SplashActivity until it rests,
 * follows the screens it opens by itself, prints each screen's class and visible texts and saves
 * the last screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        Class<? extends Activity> first = screenClass("com.pridevio.Scholars.SplashActivity");
        if (first == null) {
            System.out.println("The app does not compile yet (SplashActivity is not in the build); nothing to start.");
            return;
        }
        SchoolServer server = new SchoolServer();
        server.start(8080);
        try {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(first).setup();
            for (int shown = 1; ; shown++) {
                Intent next = runUntilRest(screen.get(), before);
                System.out.print("screen " + screen.get().getClass().getName() + (screen.get().isFinishing() ? " (finished)\n" : "\n") + texts(screen.get()));
                Class<? extends Activity> nextClass = next == null ? null : screenClass(next.getComponent().getClassName());
                if (nextClass == null || shown == MAX_SCREENS) break;
                screen.pause().stop();
                if (screen.get().isFinishing()) screen.destroy();
                screen = Robolectric.buildActivity(nextClass, next).setup();
            }
            save(screen.get(), "target/start.png");
        } finally {
            server.stop();
        }
    }

    private static Class<? extends Activity> screenClass(String name) {
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("(" + name + " is not in the build)");
            return null;
        }
    }

    /**
     * Runs the main looper and lets background threads work until nothing changes for two seconds
     * (no frames due, no new running thread, no new screen, toast or text; at most a minute);
     * returns the last app screen started meanwhile, or null.
     */
    private static Intent runUntilRest(Activity activity, Set<Thread> before) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent next = null;
        int toasts = ShadowToast.shownToastCount();
        String shown = "";
        long end = System.currentTimeMillis() + 60_000;
        for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < end; ) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            long due = looper.getNextScheduledTaskTime().toMillis();
            boolean busy = due != 0 && due - SystemClock.uptimeMillis() < 50;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= !before.contains(thread) && !thread.isDaemon() && thread.getState() == Thread.State.RUNNABLE && thread != Thread.currentThread();
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                busy = true;
                if (started.getComponent() != null) next = started;
                else System.out.println("  opens outside the app: " + started);
            }
            if (ShadowToast.shownToastCount() != toasts) {
                busy = true;
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            String now = texts(activity);
            busy |= !now.equals(shown);
            shown = now;
            quiet = busy ? 0 : quiet + 1;
        }
        return next;
    }

    /** The screen's visible texts and those of its open dialogs, one a line. */
    private static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : dialogs(activity)) {
            texts.append("  dialog:\n");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("    ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The screen's open dialogs. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && owner == activity) dialogs.add(dialog);
        }
        return dialogs;
    }

    /** Draws the screen and its open dialogs (centred on it) into a PNG. */
    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            System.out.println("(the last screen has no size; no picture)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : dialogs(activity)) {
            View view = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved as " + file);
    }
}
