package com.dormezo.caller_id.full_screen_caller_id;

import static com.dormezo.caller_id.CallerIdTestEnv.await;
import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import backend.standin.Seed;
import com.dormezo.caller_id.CallerIdTestEnv;
import com.dormezo.general.enums.WorkerType;
import com.dormezo.job_task.PendingWorks;
import com.dormezo.syncmeapp.R;
import host.HostStandIns;
import host.SignedInPhone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FullScreenCallerIdTest {
    @Rule
    public final SignedInPhone env = SignedInPhone.forCallerId();

    /** With the "Night" theme chosen, a call from a number the backend names shows the full-screen view with that name. */
    @Test
    public void fullScreenThemeShowsTheLookedUpName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Seed.name(env.backend, "+12025550181", "Harbor Cafe");
        // CallerIdTestEnv.bg runs the theme lookup and choice on a separate thread and waits up to
        // 20 s for it.
        CallerIdTestEnv.bg(() -> { // the user picks "Night" in the theme chooser; its picture is fetched
            for (Theme t : FullScreenCallerIdResourcesManager.INSTANCE.getThemes().getThemes())
                if (t instanceof RemoteTheme && ((RemoteTheme) t).getTitle().equals("Night")) FullScreenCallerIdResourcesManager.INSTANCE.setSelectedTheme(app, t, null);
            return null;
        });
        // The queued theme-resource download runs now, so the theme's picture is in place before
        // the call comes in.
        PendingWorks.run(app, WorkerType.THEME_RESOURCE_DOWNLOADER.getTag());
        CallerIdTestEnv.ring("+12025550181");
        // The overlay is added through WindowManager rather than an activity, so the test reads
        // the shadow's list of added views.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        // await idles the main looper for up to 8 s. A view counts only if it holds the caller
        // title switcher and its laid-out text contains the seeded name.
        assertTrue(await(() -> wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.callerTitleTextViewSwitcher) != null
                && CallerIdTestEnv.texts(v).contains("Harbor Cafe"))));
        HostStandIns.callState(TelephonyManager.CALL_STATE_IDLE, "+12025550181");
        assertTrue("removed when the call ends", await(() -> wm.getViews().isEmpty()));
    }

    /** The fab's reset animation, cancelled by a new touch, is reported as cancelled, so it does not resume the ringing. */
    @Test
    public void cancelledAnimationIsReportedAsCancelled() {
        // A one-element array lets the anonymous listener write a result that the test method can
        // read afterwards.
        boolean[] cancelled = new boolean[1];
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnded(Animator animation, boolean isCancelled) {
                cancelled[0] = isCancelled;
            }
        });
        animator.start();
        // Cancelling right after start makes Android deliver cancel and then end callbacks; the
        // listener must report the end as cancelled.
        animator.cancel();
        assertTrue(cancelled[0]);
    }
}
