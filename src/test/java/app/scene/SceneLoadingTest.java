/*
 * Robolectric tests that load the shipped scene resource through the l3 loader. They read both
 * material libraries first, then check three things. The first test builds every SceneFactory
 * effect on the loaded scene and checks the objects, materials and textures the renderer looks up
 * by name. The second checks one object's colour, vertex counts and first vertex against the
 * values in the files. The third checks that missing or malformed resources throw and that f()
 * empties the material map.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cybenix.SceneFactory;
import m3.d_2;
import m3.j_2;
import min3d.core.a_2;
import min3d.core.b_2;

@RunWith(RobolectricTestRunner.class)
public class SceneLoadingTest {
    /**
     * Full resource name in package:type/name form, resolved through Resources.
     */
    private static final String SCENE = "alpha.snowfall3d.livewallpaper:raw/snowfall_3d_obj";
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    @Before
    public void setUp() {
        SceneFactory.clearCache();
        // inScaled false stops density scaling, and inSampleSize 1 loads textures at full size.
        options.inScaled = false;
        options.inSampleSize = 1;
    }

    /** Reads both material libraries and hands their textures on, as SnowRenderer.initScene does. */
    private l3.b_2 loader() {
        // The loader expects the materials to be read before c() is called, then b(true) builds
        // the scene.
        l3.b_2 loader = l3.i_2.a(l3.i_2.b_2.OBJ, resources, SCENE, false);
        loader.a("preloading.mtl", options);
        loader.a("snowfall_3d.mtl", options);
        loader.c();
        return loader;
    }

    private static int[] rgba(d_2 color) {
        return new int[]{color.a, color.b, color.c, color.d};
    }

    @Test
    public void shippedSceneCarriesEveryEffectAndCabinMaterial() {
        l3.b_2 loader = loader();
        loader.g(1);
        b_2 scene = loader.b(true);
        new min3d.core.d_2().f(scene);
        // the effects look up their objects by name, as SnowRenderer's loader thread builds them
        SceneFactory.loadSkydomes(scene);
        SceneFactory.createSnowman(scene).setChristmasMode(true);
        SceneFactory.createSnowfall(scene, 0).setMirrored(true);
        app.cybenix.WinterScene lights = SceneFactory.createHouseScene(scene);
        lights.setHouseVisible(true, 1, 2);
        lights.setAntelopeVisible(true, 1, 2, 3);
        SceneFactory.createPineTrees(scene).get(0).setLit(true, 1, 2);
        SceneFactory.createParkLamp(scene).setChristmasMode(true);
        // what SnowRenderer.setCabin looks up
        assertNotNull(scene.j0("house_wall"));
        assertNotNull(scene.j0("house_roof_blink_brick"));
        for (String name : List.of("wall", "roof_blink_brick", "wall_2", "roof_blink_brick_2", "wall_3", "roof_blink_brick_3"))
            assertNotNull(name, loader.d().get(name));
        for (String name : List.of("Skydome_night", "Skydome_day", "snowflake", "snowflake_ld"))
            assertTrue(name, g3.a_2.c().contains(scene.j0(name).Z().get(0).textureId));
    }

    @Test
    public void objectsAndMaterialsComeOutAsTheFilesSay() {
        l3.b_2 loader = loader();
        b_2 scene = loader.b(true);
        // Kd 0.55 0.35 0.2, no d
        assertArrayEquals(new int[]{140, 89, 51, 255}, rgba(loader.d().get("wall").c));
        a_2 wall = scene.j0("house_wall"), points = scene.j0("house_lights_points");
        // The object takes its colour from its material.
        assertArrayEquals(rgba(loader.d().get("wall").c), rgba(wall.k()));
        // a box: 6 sides of 4 corners with their own normal, 2 triangles each; points have no faces
        assertEquals(List.of(24, 12, 6, 0), List.of(wall.T().m(), wall.n().j(), points.T().m(), points.n().j()));
        // its first corner is the file's "f 22/1/1 ...": v -0.2 0.14 -0.18 with vt 0 0 and vn 1 0 0
        j_2 corner = wall.T().f(0), normal = wall.O().f(0);
        assertArrayEquals(new float[]{-0.2f, 0.14f, -0.18f, 1, 0, 0}, new float[]{corner.a, corner.b, corner.c, normal.a, normal.b, normal.c}, 1e-6f);
    }

    @Test
    public void missingOrMalformedResourcesThrowAndResetStartsClean() {
        l3.b_2 loader = loader();
        // A missing material file throws when it is read. A missing object resource throws only
        // when b(true) builds the scene.
        assertThrows(Resources.NotFoundException.class, () -> loader.a("missing.mtl", options));
        assertThrows(Resources.NotFoundException.class,
                () -> l3.i_2.a(l3.i_2.b_2.OBJ, resources, "alpha.snowfall3d.livewallpaper:raw/missing_obj", false).b(true));
        // getIdentifier always answers 1 and openRawResource returns a vertex line with only two
        // coordinates, which must raise IllegalArgumentException.
        Resources malformed = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) { return 1; }

            @Override
            public InputStream openRawResource(int id) { return new ByteArrayInputStream("o box\nv 1 2\n".getBytes()); }
        };
        assertThrows(IllegalArgumentException.class, () -> l3.i_2.a(l3.i_2.b_2.OBJ, malformed, SCENE, false).b(true));
        // f() empties the material map. Reading snowfall_3d.mtl again brings "wall" back, so the
        // loader stays usable after the reset.
        loader.f();
        assertTrue(loader.d().isEmpty());
        loader.a("snowfall_3d.mtl", options);
        assertTrue(loader.d().containsKey("wall"));
    }
}
