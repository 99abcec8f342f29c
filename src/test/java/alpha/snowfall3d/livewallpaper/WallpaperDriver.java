package alpha.snowfall3d.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import app.cybenix.SceneFactory;
import app.scene.SnowRenderer;

/**
 * Drives MyWallpaper as the wallpaper system does: a new wallpaper process, an engine whose surface
 * is created, sized and shown, and frames every 33 ms.
 */
class WallpaperDriver {
    static final int WIDTH = 480, HEIGHT = 800;

    final MyWallpaper service;
    final WallpaperService.Engine engine;
    final SnowRenderer renderer;
    final SensorManager sensorManager;

    /** Starts the wallpaper on a device with the given sensors (Sensor.TYPE_*). */
    WallpaperDriver(int... sensorTypes) {
        startNewProcess();
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes)
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        service = Robolectric.buildService(MyWallpaper.class).create().get();
        engine = showEngine(false);
        renderer = MyWallpaper.snowRenderer;
    }

    /** A new engine of the service, as the home screen (or the picker's preview) shows it. */
    WallpaperService.Engine showEngine(boolean preview) {
        WallpaperService.Engine newEngine = service.onCreateEngine();
        attach(newEngine, preview);
        SurfaceHolder holder = newEngine.getSurfaceHolder();
        newEngine.onCreate(holder);
        newEngine.onSurfaceCreated(holder);
        newEngine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        newEngine.onVisibilityChanged(true);
        return newEngine;
    }

    /** Runs frames until the loader thread has parsed the scene and a frame has started it. */
    WallpaperDriver load() throws InterruptedException {
        for (int waited = 0; !SnowRenderer.sceneReady && waited < 30000; waited += 10)
            Thread.sleep(10);
        frames(2);
        return this;
    }

    void frames(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * count));
    }

    /** The wallpaper keeps its state in static fields, one set per process: a new process starts them anew. */
    private static void startNewProcess() {
        MyWallpaper.snowRenderer = null;
        SnowRenderer.sceneReady = false;
        SnowRenderer.pendingReady = false;
        SnowRenderer.sampleSize = 1;
        SnowRenderer.cameraMode = SnowRenderer.sceneryMode = SnowRenderer.cabinMode = SnowRenderer.christmasMode = -1;
        SnowRenderer.sensorType = 0;
        ReflectionHelpers.setStaticField(SnowRenderer.class, "isScreenVisible", false);
        ReflectionHelpers.setStaticField(SnowRenderer.class, "isPreviewVisible", false);
        SceneFactory.clearCache();
    }

    /** What the wallpaper system does when it binds an engine: here only its preview flag is needed. */
    private static void attach(WallpaperService.Engine engine, boolean preview) {
        try {
            Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
            ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
            ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
