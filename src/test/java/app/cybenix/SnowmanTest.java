/*
 * Robolectric tests for Snowman taps and Christmas hats. run advances the main looper's clock in
 * 60 ms steps and ticks the snowman with SystemClock.uptimeMillis. setUp adds a head with its
 * centre at (1, 0, 0) and two frames for the statolith shape, so the tests can check head angles
 * and mouth vertices against known numbers. Quick taps stack: one wobbles the branches, two turn
 * the head, and five also upset the mouth.
 */
package app.cybenix;

import static app.cybenix.TestMeshes.mesh;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import min3d.core.a_2;
import min3d.core.b_2;
import min3d.core.d_2;

@RunWith(RobolectricTestRunner.class)
public class SnowmanTest {
    private b_2 root;
    private Snowman snowman;
    private a_2 head;

    @Before
    public void setUp() {
        SceneFactory.clearCache();
        root = TestMeshes.root("Snowman_branch01", "Snowman_branch", "Snowman_hat", "Snowman_christmas_hat_1",
                "Snowman_christmas_hat_2", "Snowman_carrot");
        root.g0(mesh("Snowman_head", 0.9f, 0, -0.1f, 1.1f, 0, 0.1f)); // centre (1, 0, 0)
        root.g0(mesh("Snowman_statolith_frame0", 1, 0, 0, 1, 0.1f, 0));
        root.g0(mesh("Snowman_statolith_frame1", 1, 0, 0.1f, 1, 0.1f, 0.1f));
        new d_2().f(root);
        head = root.j0("Snowman_head");
        snowman = new Snowman(root, new k3.a_2(0.1f, 0.1f, 0.17f));
    }

    /** Lets time pass in 60 ms frames, ticking the snowman on each. */
    private void run(long millis) {
        // Steps are whole frames, so time can run past the request. run(200) ticks at 60, 120, 180
        // and 240 ms.
        for (long passed = 0; passed < millis; passed += 60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            snowman.tick(SystemClock.uptimeMillis());
        }
    }

    /** The mouth's vertices, moved to the head's centre as pivot. */
    private float[] mouth() {
        a_2 mouth = root.j0("mouth_eyes");
        float[] values = new float[6];
        // Reads through duplicate() and copies the first six values, which are two vertices.
        mouth.T().c().duplicate().get(values);
        return values;
    }

    @Test
    public void tapWobblesTheBranchesForAboutASecond() {
        a_2 one = root.j0("Snowman_branch01"), two = root.j0("Snowman_branch");
        snowman.onTap();
        run(200);
        // The two branches swing in opposite directions: the second has exactly the negated value
        // of the first.
        assertNotEquals(0f, one.V().b, 0f);
        assertEquals(-one.V().b, two.V().b, 0f);
        run(1300); // a wobble lasts at most 1250 ms
        // run(200) took 240 ms and run(1300) 1320 ms, 1560 ms in all, which is past the longest
        // wobble.
        assertEquals(List.of(0f, 0f), List.of(one.V().b, two.V().b));
    }

    @Test
    public void secondQuickTapTurnsTheHeadToTheViewerForTwoSeconds() {
        snowman.onTap();
        snowman.onTap();
        run(1000);
        // the camera (0, 0, 5) seen in the scene's turned frame is at (0, 5, 0); the head's centre at x = 1
        assertEquals(Math.toDegrees(Math.atan2(1, 5)), head.V().c, 0.01);
        // The hat turns with the head to the same angle, about 11.31 degrees.
        assertEquals(head.V().c, root.j0("Snowman_hat").V().c, 0f);
        run(1500);
        // run(1000) takes 1020 ms and run(1500) takes 1500 ms, so the head is checked 2520 ms
        // after the taps, past the two-second look.
        assertEquals(0f, head.V().c, 0f);
    }

    @Test
    public void fifthQuickTapUpsetsTheSnowmanUntilTheLongerLookEnds() {
        for (int tap = 1; tap <= 4; tap++) snowman.onTap();
        h3.a_2 mouth = (h3.a_2) root.j0("mouth_eyes");
        assertFalse(mouth.h0());
        snowman.onTap();
        // Only the fifth quick tap sets the mouth's h0 flag; four taps leave it false.
        assertTrue(mouth.h0());
        run(1500);
        // These are frame1's vertices (1, 0, 0.1) and (1, 0.1, 0.1) less the head centre (1, 0,
        // 0).
        assertArrayEquals(new float[]{0, 0, 0.1f, 0, 0.1f, 0.1f}, mouth(), 1e-5f);
        run(3000); // an upset look lasts at least 5250 ms
        assertNotEquals(0f, head.V().c, 0f);
        // 1500 + 3000 = 4500 ms is still inside the upset look. A further 6000 ms takes it to
        // 10500, when the head is back at 0. The mouth is then back to frame0 less the centre.
        run(6000);
        assertEquals(0f, head.V().c, 0f);
        assertArrayEquals(new float[]{0, 0, 0, 0, 0.1f, 0}, mouth(), 1e-5f);
    }

    @Test
    public void christmasHatsTakeTheHatsPlaceAboutTheHeadCentreOnce() {
        a_2 hat = root.j0("Snowman_hat"), hat1 = root.j0("Snowman_christmas_hat_1"), hat2 = root.j0("Snowman_christmas_hat_2");
        assertEquals(List.of(true, false, false), List.of(hat.isVisible(), hat1.isVisible(), hat2.isVisible()));
        snowman.setChristmasMode(true);
        assertEquals(List.of(false, true, true), List.of(hat.isVisible(), hat1.isVisible(), hat2.isVisible()));
        // The hat takes the head centre's x of 1 as its U().a, and its first vertex, made at 0, is
        // shifted by -1 to match.
        assertEquals(List.of(1f, -1f), List.of(hat1.U().a, hat1.T().f(0).a));
        snowman.setChristmasMode(false);
        assertEquals(List.of(true, false, false), List.of(hat.isVisible(), hat1.isVisible(), hat2.isVisible()));
        snowman.setChristmasMode(true);
        // Switching the mode off and on again leaves the second hat with the same 1 and -1, so the
        // shift is applied once and not again on each switch.
        assertEquals(List.of(1f, -1f), List.of(hat2.U().a, hat2.T().f(0).a));
    }
}
