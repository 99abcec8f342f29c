/*
 * Builds SnowFields of each style on a root holding the two snowflake objects and checks four
 * things: flake counts per kind, depth scaling, model swapping when mirrored, and gust and fall
 * timing. Each flake reports its kind, origin, fallRate and current model. The tests move models
 * by hand and call tick with explicit times. Snowflake.baseSpeed is static, so setUp fixes it
 * before each field is built.
 */
package app.cybenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import min3d.core.a_2;
import min3d.core.b_2;

public class SnowFieldTest {
    private b_2 root;

    @Before
    public void setUp() {
        SceneFactory.clearCache();
        // Fixes the static speed so fallRate does not depend on what an earlier test left behind.
        Snowflake.baseSpeed = 0.00005f;
        root = TestMeshes.root("snowflake", "snowflake_ld");
    }

    private SnowField field(int style) {
        return new SnowField(root, style, TestMeshes.mesh("target"));
    }

    private static Snowflake first(SnowField field, int kind) {
        for (Snowflake flake : field.flakes) if (flake.kind == kind) return flake;
        return null;
    }

    /**
     * Counts flakes per kind 0, 1 and 2; a kind outside that range would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static List<Long> kinds(SnowField field) {
        long[] counts = new long[3];
        for (Snowflake flake : field.flakes) counts[flake.kind]++;
        return List.of(counts[0], counts[1], counts[2]);
    }

    @Test
    public void styleBuildsItsLayerAndTheOnesBelowIt() {
        // Style 2 builds only the grid (kind 2). Style 1 adds 60 flakes of kind 1, and style 0
        // adds a further 30 of kind 0, so a lower style includes every layer above it.
        long grid = field(2).flakes.size();
        assertTrue(grid > 0);
        assertEquals(List.of(0L, 0L, grid), kinds(field(2)));
        assertEquals(List.of(0L, 60L, grid), kinds(field(1)));
        assertEquals(List.of(30L, 60L, grid), kinds(field(0)));
    }

    @Test
    public void setDepthScalesFlakesAndTarget() {
        a_2 target = new k3.b_2(2f, 2f, 1, 1);
        target.U().c = -2f;
        SnowField field = new SnowField(root, 2, target);
        a_2 model = field.flakes.get(0).currentModel();
        model.U().c = -0.4f;
        // Both values grow by the same factor 1.5: the flake goes from -0.4 to -0.6 and the target
        // from -2 to -3.
        field.setDepth(-0.9f);
        assertEquals(-0.6f, model.U().c, 1e-6f);
        assertEquals(-3f, target.U().c, 1e-6f);
        assertEquals(-0.9f, field.getDepth(), 0f);
    }

    @Test
    public void mirroredSwapsOnlyLayeredFlakesToTheirSmallModels() {
        SnowField field = field(1);
        Snowflake layered = first(field, 1), grid = first(field, 2);
        a_2 large = layered.currentModel(), gridModel = grid.currentModel();
        large.U().b = 0.2f;
        // Mirroring gives the layered flake a different model, hides the old one, shows the new
        // one and carries over the b value 0.2. The grid flake keeps its model object.
        field.setMirrored(true);
        a_2 small = layered.currentModel();
        assertNotSame(large, small);
        assertEquals(List.of(false, true), List.of(large.isVisible(), small.isVisible()));
        assertEquals(0.2f, small.U().b, 0f);
        assertSame(gridModel, grid.currentModel());
        field.setMirrored(false);
        assertSame(large, layered.currentModel());
        assertEquals(List.of(true, false), List.of(large.isVisible(), small.isVisible()));
    }

    @Test
    public void gustRunsSixSecondsGiveOrTakeOneAndAHalf() {
        SnowField field = field(2);
        field.startGust();
        // A gust lasts 4500 to 7500 ms. Worked example: a timer of 6001 rounds up to 6100, so the
        // gust ends at 1000 + 6100 + 100 = 7200.
        long gust = field.getGustTimer();
        assertTrue(gust >= 4500 && gust <= 7500);
        long time = 1000;
        field.tick(time);
        while (field.isGusting() && time < 20000) field.tick(time += 100);
        // the gust ends on the update after the timer ran out
        assertEquals(1000 + (gust + 99) / 100 * 100 + 100, time);
    }

    @Test
    public void flakeFallsWithElapsedTimeAndRespawnsAtTheFieldDepth() {
        SnowField field = field(2);
        Snowflake flake = field.flakes.get(0);
        a_2 model = flake.currentModel();
        model.U().c = -0.3f;
        // The first tick sets the start time. The second, 100 ms later, moves c by 100·fallRate.
        flake.tick(1000);
        flake.tick(1100);
        assertEquals(-0.3f + 100 * flake.fallRate, model.U().c, 1e-6f);
        // Putting c above zero makes the next tick move the model back to its origin's a and b at
        // the field's depth.
        model.U().c = 0.01f;
        flake.tick(1200);
        assertEquals(List.of(flake.origin.a, flake.origin.b, field.getDepth()), List.of(model.U().a, model.U().b, model.U().c));
        field.startGust(); // no respawn while gusting
        model.U().c = 0.01f;
        flake.tick(1300);
        assertTrue(model.U().c > 0);
    }
}
