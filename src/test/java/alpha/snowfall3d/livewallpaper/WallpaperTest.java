/*
 * Tests the live wallpaper end to end through MyWallpaper's engine. Each test builds a
 * WallpaperDriver, which resets the static renderer state and shows an engine at 480 by 800. Most
 * then wait for the scene with load before acting through preferences, touch events, shadow
 * sensors or main-looper time. Results are read from scene objects by name and from the renderer's
 * private fields through ReflectionHelpers. The cases are the loading spinner, the live effect of
 * preferences, drag limits, taps hitting projected objects, shake and tilt, unregistering sensors
 * and the Christmas calendar.
 */
package alpha.snowfall3d.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.crossbowffs.remotepreferences.RemotePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.cybenix.PineTree;
import app.cybenix.SceneFactory;
import app.cybenix.SnowField;
import app.cybenix.Snowman;
import app.scene.ChristmasCalendar;
import app.scene.SnowRenderer;
import min3d.core.a_2;

/** The wallpaper's jobs, each through MyWallpaper's engine as the wallpaper system drives it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same provider-backed store the settings screen writes to; the assertions below follow
     * each commit with no frames in between, so a change must take effect by the time commit
     * returns.
     */
    private final SharedPreferences prefs = new RemotePreferences(context, MyApplication.sharedPrefsName, MyApplication.livewallpaperPrefsName);

    /**
     * The result type is inferred from the caller's assignment, so reading a field into the wrong
     * type fails with a ClassCastException at the caller.
     */
    private static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private static a_2 object(String name) {
        return SnowRenderer.scene.j0(name);
    }

    private static List<String> names(List<?> objects) {
        List<String> names = new ArrayList<>();
        for (Object object : objects)
            names.add(((a_2) object).getName());
        return names;
    }

    @Test
    public void theLoadingSpinnerShowsThenTheSceneLoadsAndRuns() throws InterruptedException {
        WallpaperDriver wallpaper;
        // The driver is built while the test holds loadLock, so the loader thread cannot finish
        // and the first frames run with only preloadAnimation in the graph; leaving the block
        // releases the loader.
        synchronized (SnowRenderer.loadLock) { // the loader thread waits: still loading
            wallpaper = new WallpaperDriver();
            a_2 spinner = (a_2) wallpaper.renderer.sceneGraph.i().get(0);
            assertEquals(List.of("preloadAnimation"), names(wallpaper.renderer.sceneGraph.i()));
            // The value read into angle must change within three frames, showing that frames keep
            // animating while the scene loads.
            float angle = spinner.V().b;
            wallpaper.frames(3);
            assertNotEquals(angle, spinner.V().b, 0f);
        }
        wallpaper.load();
        // After load the list that held the spinner holds just SnowRenderer.scene.
        assertEquals(List.of(SnowRenderer.scene), wallpaper.renderer.sceneGraph.i());
        for (String name : new String[]{"Snowman_head", "pine_trunk", "Park_lamp_bulb", "house_wall", "sledge_1", "antelope_skin"})
            assertTrue(name, object(name).isVisible());

        SnowField snow = field(wallpaper.renderer, "snowEffect");
        // The first flake's current model is read before and after five frames to show that the
        // snow moves.
        a_2 flake = snow.flakes.get(0).currentModel();
        float height = flake.U().c;
        wallpaper.frames(5);
        assertNotEquals(height, flake.U().c, 0f);
    }

    @Test
    public void eachPreferenceAppliesLive() throws InterruptedException {
        WallpaperDriver wallpaper = new WallpaperDriver();
        while (!SnowRenderer.sceneReady) Thread.sleep(10); // loaded, and no frame has started the scene yet
        // Written after the scene is parsed but before any frame, so the first frame that starts
        // the scene must apply it: "2" gives a speed of 0.00005, and later "3" gives 0.0001.
        prefs.edit().putString("list_snowfall_velocity", "2").commit();
        SnowField snow = field(wallpaper.load().renderer, "snowEffect");
        assertEquals(0.00005f, snow.getSpeed(), 0f);

        prefs.edit().putBoolean("checkbox_snowfall", false).commit();
        // Turning snowfall off disables the field and hides its flakes immediately.
        assertFalse(snow.isEnabled() || snow.flakes.get(0).isVisible());
        prefs.edit().putString("list_snowfall_velocity", "3").commit();
        assertEquals(0.0001f, snow.getSpeed(), 0f);

        prefs.edit().putString("list_camera", "1").commit();
        // Camera option 1 changes the camera value asserted at 0.45, and the snow depth to -1.
        assertEquals(0.45f, wallpaper.renderer.sceneGraph.h().d.f(), 0f);
        assertEquals(-1f, snow.getDepth(), 0f);

        prefs.edit().putString("list_scenery", "1").commit();
        // Scenery option 1 shows the day skydome, hides the night one and makes the first light
        // DIRECTIONAL.
        assertTrue(SceneFactory.skydomeDay.isVisible() && !SceneFactory.skydomeNight.isVisible());
        assertEquals(m3.i_2.DIRECTIONAL, wallpaper.renderer.sceneGraph.l().get(0).type);

        // The loader's entry stored under wall_3 is taken before the change; cabin "2" must give
        // the house wall the same value.
        l3.a_2.b_2 burnt = (l3.a_2.b_2) SnowRenderer.objLoader.d().get("wall_3");
        prefs.edit().putString("list_cabin", "2").commit();
        assertEquals(burnt.c.a, object("house_wall").k().a);

        // Modes 1 and 2 force the Christmas look on and off; the default "0" follows the calendar,
        // as the last test shows.
        prefs.edit().putString("list_christmas_mode", "1").commit();
        assertTrue(object("Park_lamp_christmas").isVisible() && SnowRenderer.christmasActive);
        prefs.edit().putString("list_christmas_mode", "2").commit();
        assertFalse(object("Park_lamp_christmas").isVisible() || SnowRenderer.christmasActive);
    }

    /** The screen point where the centre of the object lies. */
    private static float[] screenPointOf(WallpaperDriver wallpaper, a_2 target) {
        // Rotates the first matrix about x by the scene's value, transforms the object's position
        // as a point with w = 1, then applies the projection. Dividing by w and mapping -1..1 onto
        // the surface flips y, because screen y grows downward. For example clip x/w = 0 and y/w =
        // 0.5 land at 240, 200.
        float[] model = new float[16], eye = new float[4], clip = new float[4];
        min3d.core.c_2.Matrices matrices = wallpaper.renderer.renderer.e();
        Matrix.rotateM(model, 0, matrices.a, 0, SnowRenderer.scene.V().a, 1, 0, 0);
        Matrix.multiplyMV(eye, 0, model, 0, new float[]{target.U().a, target.U().b, target.U().c, 1}, 0);
        Matrix.multiplyMV(clip, 0, matrices.projection, 0, eye, 0);
        return new float[]{(clip[0] / clip[3] + 1) / 2 * WallpaperDriver.WIDTH, (1 - clip[1] / clip[3]) / 2 * WallpaperDriver.HEIGHT};
    }

    private static void touch(WallpaperDriver wallpaper, int action, float x) {
        // y stays at 300, since only x drives the camera pan.
        wallpaper.engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0));
    }

    private static void tap(WallpaperDriver wallpaper, float[] point) {
        // Down and up come at the same time and the same point, a tap with no movement.
        long now = SystemClock.uptimeMillis();
        wallpaper.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        wallpaper.engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    @Test
    public void draggingPansTheCameraBetweenItsLimits() throws InterruptedException {
        WallpaperDriver wallpaper = new WallpaperDriver().load();
        float eyeX = wallpaper.renderer.sceneGraph.h().a.a;
        touch(wallpaper, MotionEvent.ACTION_DOWN, 100);
        touch(wallpaper, MotionEvent.ACTION_MOVE, 400);
        wallpaper.frames(1);
        // A 300 px drag must move the eye's x value by more than 0.01.
        assertNotEquals(eyeX, wallpaper.renderer.sceneGraph.h().a.a, 0.01f);

        touch(wallpaper, MotionEvent.ACTION_MOVE, 100000); // far past the end
        wallpaper.frames(1);
        // The pan clamps at -160 degrees; lifting and pressing again at the same x starts a fresh
        // drag, which an equally long opposite move clamps at -20.
        assertEquals(-160f, (float) field(wallpaper.renderer, "cameraAngle"), 0f);
        touch(wallpaper, MotionEvent.ACTION_UP, 100000);
        touch(wallpaper, MotionEvent.ACTION_DOWN, 100000);
        touch(wallpaper, MotionEvent.ACTION_MOVE, -100000);
        wallpaper.frames(1);
        assertEquals(-20f, (float) field(wallpaper.renderer, "cameraAngle"), 0f);
    }

    @Test
    public void tapsWobbleTheSnowmanAndSwayThePine() throws InterruptedException {
        WallpaperDriver wallpaper = new WallpaperDriver().load();
        Snowman snowman = field(wallpaper.renderer, "snowman");
        PineTree pine = ((List<PineTree>) field(wallpaper.renderer, "pineTrees")).get(0);
        wallpaper.frames(100); // the snowman's greeting wobble ends

        tap(wallpaper, new float[]{1, 1}); // the sky
        assertFalse((boolean) field(snowman, "wobbling") || (boolean) field(pine, "shedding"));
        // A tap at the snowman's projected centre must wobble only the snowman, not shed the pine.
        tap(wallpaper, screenPointOf(wallpaper, snowman.target));
        assertTrue((boolean) field(snowman, "wobbling"));
        assertFalse((boolean) field(pine, "shedding"));
        tap(wallpaper, screenPointOf(wallpaper, pine.target));
        assertTrue((boolean) field(pine, "shedding"));
    }

    /** One event of the device's sensor of that type, to the listeners of that sensor. */
    private static void send(WallpaperDriver wallpaper, int type, long timestamp, float... values) {
        // Only sensors added by the driver's constructor exist, so the type must be one passed to
        // it.
        Sensor sensor = wallpaper.sensorManager.getDefaultSensor(type);
        shadowOf(wallpaper.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, values).setTimestamp(timestamp).build(), sensor);
    }

    @Test
    public void shakingStartsAGustAndTiltMovesTheCameraWithinItsLimits() throws InterruptedException {
        WallpaperDriver wallpaper = new WallpaperDriver(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE).load();
        SnowField snow = field(wallpaper.renderer, "snowEffect");
        wallpaper.frames(300); // the first gust, at start, ends
        assertFalse(snow.isGusting());
        // An x reading of 40 beside the 9.8 of gravity on z must count as a shake and start a
        // gust.
        send(wallpaper, Sensor.TYPE_ACCELEROMETER, 0, 40, 0, 9.8f);
        assertTrue(snow.isGusting());

        // A gyroscope turn of 1.5 rad about x and -1.5 about y: pitch and roll stop at 35 and -30 degrees.
        send(wallpaper, Sensor.TYPE_GYROSCOPE, 1, 0, 0, 0);
        // The first event at timestamp 1 sets the start; this one comes 1,000,000,000 ns later,
        // one second, so 1.5 rad/s integrates to 1.5 rad, well past the 35 and -30 degree limits.
        send(wallpaper, Sensor.TYPE_GYROSCOPE, 1_000_000_001L, 1.5f, -1.5f, 0);
        float eyeY = wallpaper.renderer.sceneGraph.h().a.b;
        wallpaper.frames(300);
        float[] tilt = field(wallpaper.renderer, "tiltAngles");
        assertEquals((float) Math.toRadians(35), tilt[0], 1e-4f);
        assertEquals((float) Math.toRadians(-30), tilt[1], 1e-4f);
        assertNotEquals(eyeY, wallpaper.renderer.sceneGraph.h().a.b, 0.01f);

        // Turned a quarter, the device's x axis is the view's roll.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // With the display turned to 90 degrees, gravity along device x must clamp the roll at +30
        // degrees while pitch stays at 35.
        send(wallpaper, Sensor.TYPE_ACCELEROMETER, 0, 9.8f, -1, 0);
        wallpaper.frames(300);
        assertEquals((float) Math.toRadians(30), tilt[1], 1e-4f);
        assertEquals((float) Math.toRadians(35), tilt[0], 1e-4f);
    }

    @Test
    public void sensorsStopWhileNeitherHomeNorPreviewShowsIt() throws InterruptedException {
        WallpaperDriver wallpaper = new WallpaperDriver(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE).load();
        int listening = shadowOf(wallpaper.sensorManager).getListeners().size();
        assertEquals(3, listening); // the tilt strategy, the rotation listener and the shake detector
        // A preview engine is shown while the home engine is visible; hiding the home engine keeps
        // the listeners, since the preview still shows.
        android.service.wallpaper.WallpaperService.Engine preview = wallpaper.showEngine(true);
        wallpaper.engine.onVisibilityChanged(false);
        assertEquals(listening, shadowOf(wallpaper.sensorManager).getListeners().size());
        preview.onVisibilityChanged(false);
        // Only when both engines are hidden are all listeners removed, and showing the home engine
        // again registers the same count.
        assertTrue(shadowOf(wallpaper.sensorManager).getListeners().isEmpty());
        wallpaper.engine.onVisibilityChanged(true);
        assertEquals(listening, shadowOf(wallpaper.sensorManager).getListeners().size());
    }

    @Test
    public void automaticChristmasModeFollowsTheCalendarEachMinute() throws InterruptedException {
        WallpaperDriver wallpaper = new WallpaperDriver().load();
        // The expected state is read from the calendar at run time, so the test holds on any day.
        boolean season = ChristmasCalendar.isChristmasTime();
        assertEquals(season, SnowRenderer.christmasActive);
        wallpaper.renderer.setChristmasActive(!season);
        // 61,000 / 33 gives 1848 frames, or 60,984 ms of looper time, just over the one minute
        // after which the calendar is checked again.
        wallpaper.frames(61_000 / 33);
        assertEquals(season, SnowRenderer.christmasActive);
    }
}
