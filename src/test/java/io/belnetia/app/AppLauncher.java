/*
 * Drives MainActivity through its lifecycle by hand, wrapping each phase in step so that a failure
 * is printed and the run goes on to the next phase. After resume, the main looper is idled every
 * 100 ms for three seconds of wall time. Then the view stack's top page and every visible text
 * under the decor view are printed. The decor view is measured and laid out at 720x1280 and drawn
 * into a white bitmap that is written as PNG; if that layout leaves the root at zero width, only
 * the app bar is laid out and drawn.
 */
package io.belnetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.EasyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android launches it: MainApplication, then MainActivity from the launcher
 * intent (or a VIEW intent for -Dapp.url), lets it run a few seconds, prints the page on top and
 * its visible texts, and writes a screenshot (-Dapp.screenshot, default target/start.png).
 * Not part of the test run: `mvn -B test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("app.url");
        // An absent or empty app.url gives the launcher intent; any other value is parsed as the
        // data of a VIEW intent.
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The activity is taken before create, so the top-page and decor-view reads below still
        // have it even if a later step throws.
        MainActivity activity = controller.get();
        step("create", () -> controller.create());
        step("start", () -> controller.start());
        // postCreate, resume and visible run as one step, so a failure in resume skips visible as
        // well.
        step("resume", () -> controller.postCreate(null).resume().visible());
        // The wait is measured in real time, not looper time: about 30 idle passes 100 ms apart,
        // each caught on its own so one failing task does not end the loop.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            step("run", () -> shadowOf(Looper.getMainLooper()).idle());
            Thread.sleep(100);
        }
        EasyFragment top = activity.getViewStack().top();
        System.out.println("START top page: " + (top == null ? "none" : top.getClass().getSimpleName()));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        step("layout", () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        });
        // Where laying out the whole page stops, the page's app bar is drawn alone.
        View shown = root.getWidth() > 0 ? root : root.findViewById(io.belnetia.R.id.app_bar_layout);
        // The app bar keeps its own height up to 1280 (AT_MOST), and its layout then uses the
        // measured height.
        if (shown != root && shown != null) {
            shown.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            shown.layout(0, 0, 720, shown.getMeasuredHeight());
        }
        // Height examples: a laid-out root gives 1280, an app bar measured at 112 gives a 720x112
        // bitmap, and no view at all gives a blank 720x1280 image; Math.max keeps the height at
        // least 1 because a bitmap of height 0 cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(720, shown == null ? 1280 : Math.max(1, shown.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.WHITE);
        if (shown != null) {
            step("draw", () -> shown.draw(new Canvas(bitmap)));
        }
        File out = new File(System.getProperty("app.screenshot", "target/start.png"));
        // The quality value 100 does not matter for PNG, which is lossless.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("START screenshot: " + out.getAbsolutePath());
    }

    /**
     * Swallows any RuntimeException from one phase and prints it with its first stack frame from
     * an io.belnetia class, so the output points at app code rather than framework frames; errors
     * that are not RuntimeExceptions still propagate.
     */
    private static void step(String name, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            System.out.println("START stopped at " + name + ": " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().startsWith("io.belnetia")) {
                    System.out.println("START   at " + frame);
                    break;
                }
            }
        }
    }

    /**
     * Depth-first walk that prints non-empty TextView texts; a view that is not VISIBLE returns
     * before its children are visited, so its whole subtree is skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("START text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
