package alpha.snowfall3d.livewallpaper;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** Calls canShowAd the given number of times, recording each shown ad; returns the calls that allowed one. */
    private static List<Integer> allowedCalls(MyApplication app, int calls) {
        List<Integer> allowed = new ArrayList<>();
        for (int call = 1; call <= calls; call++) {
            if (app.canShowAd()) {
                allowed.add(call);
                app.recordAdShown();
            }
        }
        return allowed;
    }

    @Test
    public void adPacingAllowsCallsTwoFourEightFourteen() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(List.of(2, 4, 8, 14, 20), allowedCalls(app, 20));
    }

    @Test
    public void creditsResetADayAfterTheLastShownAd() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        allowedCalls(app, 4); // ads on calls 2 and 4 leave 3 skip credits
        assertEquals(false, app.canShowAd());
        shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.HOURS);
        assertEquals(true, app.canShowAd());
        // the reset also restarts the 1, 3, 5 ladder: one skip after the next shown ad
        app.recordAdShown();
        assertEquals(false, app.canShowAd());
        assertEquals(true, app.canShowAd());
    }
}
