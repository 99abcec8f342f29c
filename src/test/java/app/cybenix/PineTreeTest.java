/*
 * Builds a PineTree on a root of five pine objects plus a separate mask mesh. FrameTimer.random is
 * seeded so random choices repeat from run to run. The tests feed tick explicit millisecond times.
 * They read the sway from the pine_snow vertices, and the lights from the mask's W() value and the
 * shared colours in PineTree's static palette.
 */
package app.cybenix;

import static app.cybenix.TestMeshes.rgba;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class PineTreeTest {
    private b_2 root;
    private a_2 mask, snow;
    private PineTree pine;

    @Before
    public void setUp() {
        SceneFactory.clearCache();
        // Seed 5 fixes whatever PineTree draws from the shared random source, such as the sway
        // values swayScale divides by.
        FrameTimer.random = new Random(5);
        root = TestMeshes.root("pine_trunk", "pine_branches", "pine_snow", "pine_star_internal", "pine_star_external");
        snow = root.j0("pine_snow");
        mask = TestMeshes.mesh("pine_mask", 0, 0, 0);
        pine = new PineTree(new j_2(), root, mask);
        pine.windSpeed = 2e-5f;
    }

    /** The fade factor the top vertex (z = -1, full falloff) was swayed with. */
    private float swayScale() {
        // Vertex 1 is the top vertex TestMeshes.root puts at z = -1. Dividing its a value by the
        // unfaded sway -0.025·sin(swayPhase/periodX) leaves only the fade factor.
        return snow.T().f(1).a / (-0.025f * (float) Math.sin(pine.swayPhase / pine.periodX));
    }

    @Test
    public void sheddingSwaysTheTopWithAFadeInThenRestsAgain() {
        pine.startShedding();
        pine.tick(1000);
        pine.tick(1100);
        // The fade grows by 0.125 per 100 ms after the first tick at 1000. That gives 0.125 at
        // 1100, 0.25 at 1200 and 1 at 1800, and the check after 1900 shows it stays at 1.
        assertEquals(0.125f, swayScale(), 1e-3f);
        pine.tick(1200);
        assertEquals(0.25f, swayScale(), 1e-3f);
        assertEquals(0f, snow.T().f(0).a, 1e-6f); // the base does not move
        for (long time = 1300; time <= 1900; time += 100) pine.tick(time);
        assertEquals(1f, swayScale(), 1e-3f);
        for (long time = 2000; time <= 12000; time += 100) pine.tick(time); // shedding lasts under 8.75 s
        j_2 top = snow.T().f(1);
        assertArrayEquals(new float[]{0, 0, -1}, new float[]{top.a, top.b, top.c}, 1e-6f);
    }

    @Test
    public void litTreeScalesAndTurnsItsPaletteEvery1100Ms() {
        pine.setLit(true, 1, 2);
        // Switching the lights on sets the mask's W().a to 0.9, and switching them off puts it
        // back to 1.
        assertEquals(0.9f, mask.W().a, 0f);
        a_2 redFlakes = ((b_2) root.j0("pine_lights")).h0().get(0);
        // The colours are copied before ticking because the rotation changes the objects that
        // PineTree.RED, GREEN and BLUE refer to.
        int[] red = rgba(PineTree.RED), green = rgba(PineTree.GREEN), blue = rgba(PineTree.BLUE);
        pine.tick(1000);
        // The tick at 1000 starts the timing, then ten ticks 110 ms apart reach 2100. After that
        // each palette entry holds its neighbour's old colour, and the red lights follow the
        // changed RED.
        for (long time = 1110; time <= 2100; time += 110) pine.tick(time);
        assertArrayEquals(blue, rgba(PineTree.RED));
        assertArrayEquals(red, rgba(PineTree.GREEN));
        assertArrayEquals(green, rgba(PineTree.BLUE));
        assertArrayEquals(blue, rgba(redFlakes.k()));
        pine.setLit(false, 1, 2);
        assertEquals(1f, mask.W().a, 0f);
    }
}
