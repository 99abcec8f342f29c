/*
 * Builds a root of five named objects with TestMeshes.root, wraps it in ParkLamp, and checks which
 * children are visible, by index, and what colours they carry after setChristmasMode and
 * setBulbsOn. Indices 5 and up are objects that ParkLamp adds after the five source objects. Each
 * test gets a fresh root and lamp from setUp.
 */
package app.cybenix;

import static app.cybenix.TestMeshes.rgba;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import min3d.core.b_2;

public class ParkLampTest {
    private b_2 root;
    private ParkLamp lamp;

    @Before
    public void setUp() {
        // Clearing the SceneFactory cache first means each test builds its objects from this root,
        // not from an earlier test's.
        SceneFactory.clearCache();
        root = TestMeshes.root("Park_lamp", "Park_lamp_christmas", "Park_lamp_bulb", "Park_lamp_snow", "Park_lamp_glass");
        lamp = new ParkLamp(root);
    }

    /** Visibility of root's children at these places: 0-4 the source objects, then the lamp, Christmas lamp,
     * snow cap, bulb, lit bulb, its glow, glass bulb and its halo. */
    private List<Boolean> visible(int... places) {
        Boolean[] shown = new Boolean[places.length];
        for (int i = 0; i < places.length; i++) shown[i] = root.h0().get(places[i]).isVisible();
        return List.of(shown);
    }

    @Test
    public void christmasModeSwapsTheLampAndItsGlow() {
        // By default the plain lamp (5) and source 0 show and the Christmas pair (6 and source 1)
        // are hidden. The switch flips both pairs together.
        assertEquals(List.of(true, false, true, false), visible(5, 6, 0, 1));
        assertEquals(0.4f, root.h0().get(6).U().a, 0f);
        lamp.setChristmasMode(true);
        assertEquals(List.of(false, true, false, true), visible(5, 6, 0, 1));
    }

    @Test
    public void bulbsOffShowTheGlassAndDimTheBulbAndItsGlow() {
        lamp.setBulbsOn(false);
        assertEquals(List.of(false, false, true, true), visible(9, 10, 11, 12));
        // With the bulbs off, child 8 and source 2 both get 120, 136, 140, 127. Turning them back
        // on gives source 2 255, 255, 60, 255, which the test expects as the lit colour.
        assertArrayEquals(new int[]{120, 136, 140, 127}, rgba(root.h0().get(8).k()));
        assertArrayEquals(new int[]{120, 136, 140, 127}, rgba(root.h0().get(2).k()));
        lamp.setBulbsOn(true);
        assertEquals(List.of(true, true, false, false), visible(9, 10, 11, 12));
        assertArrayEquals(new int[]{255, 255, 60, 255}, rgba(root.h0().get(2).k()));
    }

    @Test
    public void eachBulbSphereSitsOnItsGlowAtTheLampsOffset() {
        // Spheres 9 and 11 are each followed by their glow at index +1, and the glow must match
        // the sphere's values exactly (delta 0).
        for (int sphere : new int[]{9, 11}) {
            m3.j_2 bulb = root.h0().get(sphere).U(), glow = root.h0().get(sphere + 1).U();
            assertArrayEquals(new float[]{-0.16834f + 0.4f, 0.10121f - 0.08f, -0.40126f}, new float[]{bulb.a, bulb.b, bulb.c}, 1e-6f);
            assertArrayEquals(new float[]{bulb.a, bulb.b, bulb.c}, new float[]{glow.a, glow.b, glow.c}, 0f);
        }
    }
}
