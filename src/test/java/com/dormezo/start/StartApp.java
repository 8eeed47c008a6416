/*
 * Follows a start intent through at most eight activity hops. Each hop builds the activity the
 * intent names, and nextStarted polls for whatever that activity starts next. The chain ends when
 * nothing is started or the next intent has no component. The last activity built is measured and
 * laid out at exactly 1080x2160 and drawn into an ARGB bitmap saved as PNG. Its class name and
 * every visible non-empty text, in depth-first order, go to screen.txt and standard output.
 * startIntent builds the first intent from system properties or, when none are given, from the
 * launcher entry.
 */
package com.dormezo.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, from its launcher intent (or from the intent given by -Dstart.action,
 * -Dstart.component, -Dstart.data), follows the activities it starts, and leaves what the last screen shows in
 * target/screen.png and target/screen.txt. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi") // a phone's 1080x2160 screen, the size the screen is drawn at
public class StartApp {

    @Test
    public void start() throws Exception {
        host.HostStandIns.register();
        ShadowChoreographer.setPaused(true); // the screens' endless animations would keep the looper busy for good
        Intent intent = startIntent();
        Activity activity = null;
        // The cap of eight hops stops screens that keep starting each other from looping for ever.
        for (int hop = 0; intent != null && hop < 8; hop++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = nextStarted(activity); // screens decide off the main thread: wait in short steps
            // An intent without a component cannot be turned into a class here, so it ends the
            // chain.
            if (intent != null && intent.getComponent() == null) intent = null;
            if (intent == null && !activity.isFinishing()) break;
        }
        // Happens only when the very first intent is null, for example when the package has no
        // launcher intent.
        if (activity == null) throw new IllegalStateException("nothing to start");
        View root = activity.getWindow().getDecorView();
        // 360dp and 720dp at xxhdpi (×3) give 1080 by 2160 pixels, matching the @Config
        // qualifiers.
        int w = 1080, h = 2160;
        // Measuring and laying out with EXACTLY specs forces the full screen size before drawing,
        // whatever layout pass has or has not already run.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The output directory comes from start.out and defaults to "target"; mkdirs creates it if
        // it is missing.
        File out = new File(System.getProperty("start.out", "target"));
        out.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        List<String> texts = new ArrayList<>();
        // The first line names the activity, and its texts follow.
        texts.add(activity.getClass().getName());
        collectTexts(root, texts);
        Files.write(new File(out, "screen.txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println("StartApp: " + String.join(" | ", texts));
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and sleeps 50 ms of real time, for at most
        // 100 rounds: about 5 s of simulated time and at least 5 s of wall time before giving up
        // with null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static Intent startIntent() {
        String component = System.getProperty("start.component");
        String action = System.getProperty("start.action");
        String data = System.getProperty("start.data");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // With neither start.component nor start.action set, the launcher intent is used and
        // start.data is ignored.
        if (component == null && action == null) {
            return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        }
        // ACTION_MAIN is the default when only a component is given.
        Intent intent = new Intent(action == null ? Intent.ACTION_MAIN : action);
        if (data != null) intent.setData(Uri.parse(data));
        if (component != null) intent.setComponent(new ComponentName(pkg, component));
        else intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent.setPackage(pkg), 0).getComponentInfo().getComponentName());
        return intent;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
