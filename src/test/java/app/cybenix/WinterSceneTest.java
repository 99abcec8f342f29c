/*
 * Builds WinterScene on a root of the named house, sledge and antelope objects. The two point
 * objects are replaced with meshes whose vertex positions are known. The tests check how the house
 * lights and antelopes are copied to those points, how the light colours rotate over time, and
 * that showing the lights again reuses the meshes. FrameTimer.random is seeded so random choices
 * repeat from run to run.
 */
package app.cybenix;

import static app.cybenix.TestMeshes.mesh;
import static app.cybenix.TestMeshes.rgba;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

public class WinterSceneTest {
    private b_2 root;
    private WinterScene scene;

    @Before
    public void setUp() {
        SceneFactory.clearCache();
        FrameTimer.random = new Random(3);
        root = TestMeshes.root("house_window_glass", "house_lights_points", "sledge_1", "sledge_2", "sledge_3",
                "sledge_box_1", "sledge_box_2", "antelope_antler", "antelope_ear", "antelope_eyes", "antelope_hoofes",
                "antelope_mouth", "antelope_nose", "antelope_skin", "antelope_points");
        // Four light points (1,0,0), (0,1,0), (0,0,1), (2,2,2) and two antelope points (1,0,0),
        // (3,0,0), so each copy's place can be checked.
        TestMeshes.replace(root, mesh("house_lights_points", 1, 0, 0, 0, 1, 0, 0, 0, 1, 2, 2, 2));
        TestMeshes.replace(root, mesh("antelope_points", 1, 0, 0, 3, 0, 0));
        scene = new WinterScene(root);
    }

    private static float[] xyz(j_2 v) {
        return new float[]{v.a, v.b, v.c};
    }

    @Test
    public void houseLightsDealThePointsRoundRobinIntoSixMeshesBuiltOnce() {
        scene.setHouseVisible(true, 1, 2);
        b_2 lights = (b_2) root.j0("house_lights");
        // The per-copy vertex count comes from building a k3.c_2 with the same arguments, so the
        // test does not hard-code it.
        int sphere = new k3.c_2(0.006f, 6, 5).T().m();
        List<a_2> sets = lights.h0();
        // Six sets. The first holds two copies because the fourth point goes back to set 0, while
        // sets 1 and 2 hold one each.
        assertEquals(List.of(6, 2 * sphere, sphere, sphere), List.of(lights.c(), sets.get(0).T().m(), sets.get(1).T().m(), sets.get(2).T().m()));
        // the fourth point goes to the first set, after the first point's copy; the sphere's first vertex is its top
        assertArrayEquals(new float[]{2, 2.006f, 2}, xyz(sets.get(0).T().f(sphere)), 1e-6f);
        assertArrayEquals(new float[]{0, 0.01f, 1}, xyz(sets.get(5).T().f(0)), 1e-6f);
        // The entry 60 places into the first set's n() is offset by one copy's vertex count from
        // entry 0, which matches the second copy coming after the first.
        assertEquals(sets.get(0).n().g(0).b + sphere, sets.get(0).n().g(60).b);
        scene.setHouseVisible(false, 1, 2);
        scene.setHouseVisible(true, 1, 2);
        // Hiding and showing again still leaves six children, so the light meshes are built once
        // and reused.
        assertEquals(6, lights.c());
    }

    @Test
    public void lightColoursShiftOnePlaceEvery1100MsOnlyWhileShown() {
        scene.tick(1000);
        scene.tick(1100); // hidden: no meshes yet and the timer waits
        scene.setHouseVisible(true, 1, 2);
        List<a_2> sets = ((b_2) root.j0("house_lights")).h0();
        int[] first = rgba(sets.get(0).k()), second = rgba(sets.get(1).k()), third = rgba(sets.get(2).k());
        // Eleven ticks from 1200 to 2200 shift each set's colour one place: set 0 takes the old
        // third colour, set 1 the first and set 2 the second.
        for (long time = 1200; time <= 2200; time += 100) scene.tick(time);
        assertArrayEquals(third, rgba(sets.get(0).k()));
        assertArrayEquals(first, rgba(sets.get(1).k()));
        assertArrayEquals(second, rgba(sets.get(2).k()));
    }

    @Test
    public void antelopesAreCopiedToEveryPointWithTheGlowOnTheNearestNose() {
        scene.setAntelopeVisible(true, 1, 2, 3);
        b_2 antelopes = (b_2) root.j0("antelopes");
        // Nine children after showing the antelopes with two points.
        assertEquals(9, antelopes.c());
        // the parts' pivot is the skin's centre (0, 0, -0.5): skin (0, 0, 0.5) at the second point (3, 0, 0.5)
        a_2 skins = antelopes.h0().get(6);
        // Two points times the skin's two vertices gives 4.
        assertEquals(4, skins.T().m());
        assertArrayEquals(new float[]{3, 0, 1}, xyz(skins.T().f(2)), 1e-6f);
        a_2 glow = antelopes.h0().get(7);
        assertArrayEquals(new float[]{1, 0, 0.5f}, xyz(glow.U()), 1e-6f);
        assertEquals(3, glow.vertexShader);
        // Showing the antelopes also makes sledge_1 visible.
        assertTrue(root.j0("sledge_1").isVisible());
    }
}
