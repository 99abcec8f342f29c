/*
 * Renders a 3D winter snow scene and drives it from touch, motion sensors and shared preferences.
 * The constructor reads the display size, hardware and memory class to set the scroll range, the
 * default sensor and the texture sample size. initScene compiles shaders, shows a loading spinner,
 * loads materials and starts a thread that parses the scene, builds its behaviours and applies
 * preferences. That thread raises pendingReady, and the next updateScene assigns shaders and
 * starts ticking behaviours; a later initScene reuses the same hand-off. Each frame maps
 * horizontal drag to yaw and smoothed sensor tilt to roll and pitch through updateCamera, and
 * preference changes are applied under prefsLock, which the loader also holds while it applies
 * them.
 */
package app.scene;

import alpha.snowfall3d.livewallpaper.MyApplication;
import alpha.snowfall3d.livewallpaper.MyWallpaper;
import alpha.snowfall3d.livewallpaper.R;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import app.picking.Ray;
import app.render.BaseRenderer;
import app.sensors.AccelerometerStrategy;
import app.sensors.FixedStrategy;
import app.sensors.GravityStrategy;
import app.sensors.GyroscopeStrategy;
import app.sensors.RotationVectorStrategy;
import app.sensors.SensorStrategy;
import app.cybenix.Behavior;
import app.cybenix.ParkLamp;
import app.cybenix.WinterScene;
import app.cybenix.LoadingSpinner;
import app.cybenix.PineTree;
import app.cybenix.SceneFactory;
import app.cybenix.Snowman;
import app.cybenix.SnowField;
import app.cybenix.Touchable;
import app.tilt.TiltReading;
import app.util.DebugLog;

import com.crossbowffs.remotepreferences.RemotePreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import min3d.core.a_2;
import min3d.core.b_2;

public class SnowRenderer extends BaseRenderer implements min3d.core.c_2.a_2, min3d.core.c_2.c_3,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private SensorManager sensorManager;
    private KeyguardManager keyguard;
    private OrientationEventListener orientationListener;

    private SensorSupport sensorSupport;
    private ShakeDetector shakeDetector;
    public static boolean shakeEnabled;
    public static boolean vibrateOnShake;

    /**
     * Holds x, y, width and height for touch picking; the constructor fills it from the display, d
     * replaces width and height on surface changes, and onTouchEvent passes entries 2 and 3 to
     * each Ray.
     */
    private static int[] viewport;

    private Context context;
    SharedPreferences prefs;
    private int screenWidth;
    private int screenHeight;

    /**
     * Visibility is tracked separately for the preview and the home screen; isVisible is true when
     * either is shown, and h updates the one matching isPreview().
     */
    private static boolean isScreenVisible = false;
    private static boolean isPreviewVisible = false;

    public static l3.b_2 objLoader;
    public static b_2 scene;
    public static boolean snowfallEnabled;
    public static float snowfallVelocity;

    public static boolean nightMode;
    /**
     * Only the first three components are read. setScenery adds both positions as lights at night,
     * and by day only the day position, raised by 1.0 in y, as a directional light.
     */
    private static float[] lightPositionDay = new float[]{-0.16834f, 0.40126f, 0.10121f, 1f};
    private static float[] lightPositionNight = new float[]{0.23166001f, 0.10121f, 0.02121f, 1f};

    /**
     * loadLock serializes material loading in initScene with scene parsing on the loader thread;
     * in this class drawLock is taken only by initSceneGl.
     */
    public static final Object loadLock = new Object();
    public static final Object drawLock = new Object();

    /**
     * Power-of-two downsampling factor for texture decoding. The constructor derives it from the
     * background bitmap and the memory class, and each OutOfMemoryError in initScene or the loader
     * thread doubles it; loading stops trying once it passes 16.
     */
    public static int sampleSize = 1;
    /**
     * sceneReady is set once, by the loader thread after parsing; pendingReady asks the next
     * updateScene to hand the parsed scene to the GL thread and is also set by initScene when the
     * scene already exists.
     */
    public static boolean sceneReady = false;
    public static boolean pendingReady = false;

    /**
     * Unless a stored value is also -1, these starting values make the first applyPreference call
     * run setCamera, setScenery, setCabin and setChristmasMode. sensorType starts at 0 to match
     * the FixedStrategy built in the constructor, so a stored 0 needs no switch.
     */
    public static int cameraMode = -1;
    public static int sensorType = 0;
    public static int sceneryMode = -1;
    public static int cabinMode = -1;
    public static int christmasMode = -1;

    public static boolean christmasActive = false;

    public static boolean snowfallDefault = true;
    /**
     * Indexed directly by the list_snowfall_velocity preference, so the stored string must parse
     * to 0..3; with defaultVelocityIndex 1 the default speed is 0.00002f.
     */
    public static float[] snowfallVelocities = { 0.0f, 0.00002f, 0.00005f, 0.00010f };
    public static int defaultVelocityIndex = 1;
    public static int defaultCameraMode = 0;
    public static int defaultScenery = 0;
    public static int defaultSensorType = Sensor.TYPE_GYROSCOPE;
    public static boolean shakeDefault = true;
    public static boolean vibrateDefault = true;
    public static int defaultCabin = 0;
    public static int defaultChristmasMode = 0;

    public static String logTag = "MyRenderer";
    public static Random random = new Random();

    private static Object prefsLock = new Object();

    private static long christmasCheckIntervalMs = 60000;

    private boolean sceneStarted = false;
    /**
     * Yaw in degrees. The initial value is 140 * 0.3 + 20 = 62; scrollOffset is derived from it,
     * and the first updateScene maps that offset into the -160..-20 range used while dragging.
     */
    private float cameraAngle = Math.abs(-160 - -20) * 0.3f + 20;
    private int memoryClass;
    private FirebaseAnalytics analytics;
    private boolean loadingActive = false;
    private float touchX = 0;
    private float touchOffset = 0;

    private m3.j_2 cameraPosition;
    private m3.j_2 cameraTarget;
    private m3.j_2 lightPosition;

    private int memoryTier;
    private int coreCount;
    /**
     * scrollOffset is the committed drag position in pixels, kept within 0..maxScroll, and
     * maxScroll is twice the larger screen side.
     */
    private int maxScroll;
    private int scrollOffset;

    private ArrayList<Behavior> renderables;
    private ArrayList<Touchable> touchables;
    private ArrayList<PineTree> pineTrees;

    private Snowman snowman;
    private SnowField snowEffect;
    private WinterScene winterScene;
    private ParkLamp parkLamp;

    /**
     * Starts 29 minutes back so the first tick logs at once: -1,740,000 + 1,740,000 = 0, and any
     * positive uptime exceeds it.
     */
    private long lastAnalyticsTime = -29 * 60000L;
    private long lastChristmasCheckTime;

    /**
     * Guards the automatic Christmas check in tick against overlapping runs.
     */
    private boolean timerBusy;

    private LoadingSpinner loadingSpinner;

    /**
     * Index 0 is pitch and 1 is roll, in radians; lastTiltAngles keeps the values the camera was
     * last rebuilt from, for the change threshold in updateTilt.
     */
    private float[] tiltAngles = new float[3];
    private float[] lastTiltAngles = new float[3];
    private int lastRotation = 0;

    //tilt y roll might need axis mapping and inversion according to screen rotation
    private int axisSwapX = 0;
    /**
     * axisSwapX picks which raw reading feeds pitch and axisSwapY which feeds roll; handleRotation
     * sets both together with the signs.
     */
    private int axisSwapY = 1;
    private int signX = 1; // 1 or -1
    private int signY = 1; // 1 or -1

    /**
     * Shader ids compiled by initScene from raw resources; they are recompiled on each initScene
     * call and reach existing nodes through initSceneGl.
     */
    private int sceneVertexShader;
    private int sceneFragmentShader;
    private int textureVertexShader;
    private int textureFragmentShader;
    private int nightSkyVertexShader;
    private int daySkyVertexShader;
    private int lightVertexShader;
    private int loadingVertexShader;

    private SensorStrategy sensorStrategy;

    private final float minRoll = -0.5235988f; // -30°
    private final float maxRoll = 0.5235988f;  //  30°

    private final float minPitch = -0.17453294f; // -10°
    private final float maxPitch = 0.6108653f;   //  35°
    /**
     * Each updateTilt call keeps 99% of the previous angle and adds 1% of the signed reading; a
     * steady reading r from 0 gives r * (1 - 0.99^n), about 63% of r after 100 calls.
     */
    private final float tiltDamping = 0.99f;

    /**
     * Makes no GL calls: it reads the display size, sets the scroll range, chooses sensor and
     * quality defaults from the hardware and registers for preference changes.
     */
    public SnowRenderer(MyWallpaper context) {
        super(context);

        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        prefs = new RemotePreferences(this.context, MyApplication.sharedPrefsName, MyApplication.livewallpaperPrefsName);

        viewport = new int[]{0, 0, screenWidth, screenHeight};
        // The larger display side, with negatives treated as 0; it sets both the scroll range and
        // the target size for the background sample.
        int totalScreenSize = Math.max(Math.max(screenWidth, 0), Math.max(screenHeight, 0));

        cameraPosition = new m3.j_2();
        cameraTarget = new m3.j_2();
        lightPosition = new m3.j_2();

        maxScroll = (int) (totalScreenSize * 2f);
        // Example: a 1080 x 2340 display gives maxScroll 4680 and scrollOffset (int)(62 * 4680 /
        // 140) = 2072, which the first updateScene maps to about -98°.
        scrollOffset = (int) (cameraAngle * maxScroll / Math.abs(-160 - -20));

        renderables = new ArrayList<>();
        touchables = new ArrayList<>();

        renderer.k(this);
        renderer.m(this);

        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        keyguard = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);

        // Enabled only by setSensorType or h with a nonzero sensor type; the reported angle is
        // ignored because handleRotation rereads the display rotation.
        orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleRotation(orientation);
            }
        };

        // Starting strategy until applyPreference replaces it through setSensorType once the scene
        // has loaded.
        sensorStrategy = new FixedStrategy(sensorManager);
        sensorSupport = new SensorSupport(sensorManager);
        if (sensorSupport.hasGyroscope())
            defaultSensorType = Sensor.TYPE_GYROSCOPE;
        else {
            // Without a gyroscope the default becomes 0, the fixed view.
            defaultSensorType = 0;
            orientationListener.disable();
        }

        // The detector exists only with an accelerometer, and applyPreference registers it only
        // under the same check.
        if (sensorSupport.hasAccelerometer()) {
            shakeDetector = new ShakeDetector();
            shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake() {
                    // shakeEnabled is set only by applyPreference, which runs after snowEffect is
                    // assigned. Vibration lasts 50 ms and happens only below Android O and outside
                    // the lock screen; the gust starts in either case.
                    if (shakeEnabled && isVisible()) {
                        //vibrate
                        boolean inLockScreen = keyguard.inKeyguardRestrictedInputMode();
                        if (vibrateOnShake) {
                            if (!inLockScreen) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(50);
                                }
                            }
                        }
                        //snowfall gust
                        snowEffect.startGust();
                    }
                }
            });
        }
        //Check memory class and core qty to determine snowfall particle amount and additional stuff
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        // Multi-core devices stay at tier 0; a single core gives tier 1, and a single core with a
        // memory class of 64 MB or less gives tier 2 and turns snowfall off by default. The tier
        // goes to SceneFactory.createSnowfall.
        memoryClass = am.getMemoryClass();
        coreCount = AppUtils.getCoreCount();
        memoryTier = 0;

        //single core device with low memory: snowfall off by default
        if (coreCount == 1) {
            memoryTier = 1;
            if (memoryClass <= 64) {
                memoryTier = 2;
                snowfallDefault = false;
            }
        }

        defaultChristmasMode = this.context.getResources().getInteger(R.integer.christmas_mode_def_value);

        // Only the bounds of R.drawable.bg are decoded to choose a sample size for the larger
        // screen side; small memory classes then force at least 2 (32 MB or less) or 4 (16 MB or
        // less).
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(this.context.getResources(), R.drawable.bg, options);
        sampleSize = AppUtils.calculateInSampleSize(options, totalScreenSize, totalScreenSize);

        if (memoryClass <= 16)
            sampleSize = Math.max(sampleSize, 4);
        else if (memoryClass <= 32)
            sampleSize = Math.max(sampleSize, 2);

        //(this) == OnSharedPreferenceChangeListener
        prefs.registerOnSharedPreferenceChangeListener(this);

        analytics = FirebaseAnalytics.getInstance(this.context);
        MyApplication.trackEvent("onMyRendererCreated");
    }

    /**
     * Calls K on the node, then recurses into the children of b_2 groups, so a whole subtree is
     * visited depth-first with each parent before its children.
     */
    private void releaseNode(a_2 node) {
        node.K();
        if (node instanceof b_2) {
            b_2 group = (b_2) node;
            for (int i = 0; i < group.h0().size(); i++) {
                a_2 child = group.h0().get(i);
                releaseNode(child);
            }
        }
    }

    /**
     * Applies releaseNode to each top-level node of sceneGraph.i(); initSceneGl runs it before
     * reassigning shaders.
     */
    private void releaseScene() {
        for (int i = 0; i < sceneGraph.i().size(); ++i) {
            a_2 node = sceneGraph.i().get(i);
            releaseNode(node);
        }
    }

    /**
     * Same traversal as assignSceneShaders, but textured nodes get loadingVertexShader; initScene
     * applies it only to the loading spinner's root group.
     */
    private void assignLoadingShaders(a_2 node) {
        if (!node.I()) {
            int vertexId = sceneVertexShader;
            int fragmentId = sceneFragmentShader;

            if (node.Z() != null && node.Z().e() > 0) {
                vertexId = loadingVertexShader;
                fragmentId = textureFragmentShader;
            }

            node.L(vertexId, fragmentId);
        }

        if (node instanceof b_2) {
            b_2 group = (b_2) node;
            for (int i = 0; i < group.h0().size(); i++) {
                a_2 child = group.h0().get(i);
                assignLoadingShaders(child);
            }
        }
    }

    /**
     * Used for the parsed scene in initSceneGl; like assignLoadingShaders but with
     * textureVertexShader. Nodes where node.I() is true keep their shaders, while their children
     * are still visited.
     */
    private void assignSceneShaders(a_2 node) {
        if (!node.I()) {
            int vertexId = sceneVertexShader;
            int fragmentId = sceneFragmentShader;

            if (node.Z() != null && node.Z().e() > 0) {
                vertexId = textureVertexShader;
                fragmentId = textureFragmentShader;
            }

            node.L(vertexId, fragmentId);
        }

        if (node instanceof b_2) {
            b_2 group = (b_2) node;
            for (int i = 0; i < group.h0().size(); i++) {
                a_2 child = group.h0().get(i);
                assignSceneShaders(child);
            }
        }
    }

    /**
     * Reached through onSceneReady after each pendingReady hand-off, with drawLock held. Fixed
     * shader choices for the lamp, house scene, trees and both skydomes are set before the generic
     * pass over the scene graph.
     */
    private void initSceneGl() {
        synchronized (SnowRenderer.drawLock) {
            releaseScene();
            parkLamp.setShaders(lightVertexShader, sceneFragmentShader);
            winterScene.setShaders(lightVertexShader, sceneFragmentShader);
            for (PineTree tree : pineTrees)
                tree.setShaders(lightVertexShader, sceneFragmentShader);

            SceneFactory.skydomeNight.L(nightSkyVertexShader, textureFragmentShader);
            SceneFactory.skydomeDay.L(daySkyVertexShader, textureFragmentShader);

            for (int i = 0; i < sceneGraph.i().size(); ++i) {
                a_2 node = sceneGraph.i().get(i);
                assignSceneShaders(node);
            }
            MyApplication.trackEvent("init scene gl objects");
        }
    }

    public static boolean isVisible() {
        return isScreenVisible || isPreviewVisible;
    }

    /**
     * On a failed compile it logs the info log, deletes the shader and throws, so initScene stops
     * at the first shader that does not compile.
     */
    private int compileShader(int type, int resId) {
        String code = readRawResource(resId);
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);

        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            Log.e(logTag, "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }
        return shader;
    }

    /**
     * The caller, initScene, still holds loadLock when this thread starts, so the thread waits at
     * its locked block until initScene has finished its own objLoader.c() call.
     */
    private void parseSceneAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //double-checked locking between threads
                if (!sceneReady) {
                    synchronized (loadLock) {
                        if (!sceneReady) {
                            DebugLog.d(logTag, "Start scenario parsed on thread");

                            boolean sceneLoaded = false;
                            boolean objectsLoaded = false;

                            // Each attempt uses the current sampleSize. The first branch parses
                            // from scratch when the objects never loaded; otherwise only
                            // objLoader.e reruns. With sizes 1, 2, 4, 8 and 16 there are at most
                            // five attempts.
                            while (!sceneLoaded && sampleSize <= 16) {
                                try {
                                    if (!objectsLoaded) {
                                        objLoader.g(sampleSize);
                                        scene = objLoader.b(true);
                                        objectsLoaded = true;
                                    } else
                                        objLoader.e(sampleSize);

                                    scene.V().a = 90;
                                    scene.G(Boolean.FALSE);
                                    sceneGraph.f(scene);

                                    SceneFactory.loadSkydomes(scene);

                                    // Snowman and pine trees are both ticked and tappable,
                                    // snowfall and the house scene are only ticked, and the park
                                    // lamp is in neither list.
                                    snowman = SceneFactory.createSnowman(scene);
                                    renderables.add(snowman);
                                    touchables.add(snowman);

                                    snowEffect = SceneFactory.createSnowfall(scene, memoryTier);
                                    renderables.add(snowEffect);

                                    winterScene = SceneFactory.createHouseScene(scene);
                                    renderables.add(winterScene);

                                    pineTrees = SceneFactory.createPineTrees(scene);
                                    renderables.addAll(pineTrees);
                                    touchables.addAll(pineTrees);

                                    parkLamp = SceneFactory.createParkLamp(scene);

                                    // From here updateScene stops ticking loadingSpinner; the parsed
                                    // scene is ticked only after sceneStarted is set on the GL
                                    // thread.
                                    loadingActive = false;

                                    sceneGraph.b(loadingSpinner.getRootGroup());

                                    //Restore preferences that might have changed while loading
                                    synchronized (prefsLock) {
                                        // The empty key matches nothing; firstLoad alone makes
                                        // every block run. This needs snowEffect, winterScene,
                                        // parkLamp and pineTrees assigned above.
                                        applyPreference("", true);
                                    }

                                    // Rebuilds the camera from the current yaw and tilt and
                                    // reapplies the scenery that applyPreference has just
                                    // recorded.
                                    updateCamera(cameraAngle);
                                    setScenery(sceneryMode);
                                    scene.G(Boolean.TRUE);

                                    sceneLoaded = true;
                                    // sceneReady is set before pendingReady; from here on
                                    // onSharedPreferenceChanged applies changes directly.
                                    sceneReady = true;
                                    pendingReady = true;
                                } catch (OutOfMemoryError e) {
                                    DebugLog.d(logTag, "OutOfMemoryError: error en el parseo, reseteo todo y aumento sampleSize a " + (sampleSize * 2));
                                    if (!objectsLoaded)
                                        objLoader.f();
                                    else
                                        sceneGraph.b(scene);
                                    // This attempt's results are discarded: both behaviour lists
                                    // and the SceneFactory cache are cleared before sampleSize
                                    // doubles. If it passes 16, the loop ends with sceneReady
                                    // still false.
                                    sceneGraph.m();
                                    renderables.clear();
                                    touchables.clear();
                                    SceneFactory.clearCache();
                                    sampleSize *= 2;
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * With firstLoad every block runs in order; otherwise a key runs only the blocks that read it.
     * Each setter is skipped when the stored value already matches the current one.
     */
    private void applyPreference(String key, boolean firstLoad) {
        if (firstLoad || key.equals("checkbox_snowfall") || key.equals("list_snowfall_velocity")) {
            if (prefs.getBoolean("checkbox_snowfall", snowfallDefault))
                snowfallEnabled = true;
            else
                snowfallEnabled = false;

            if (snowfallEnabled != snowEffect.isEnabled())
                snowEffect.setEnabled(snowfallEnabled);
        }

        if (firstLoad || key.equals("list_snowfall_velocity")) {
            // Example: a stored "2" selects snowfallVelocities[2] = 0.00005f; setSpeed runs only
            // when that differs from the current speed.
            int selectedVel = Integer.valueOf(prefs.getString("list_snowfall_velocity", String.valueOf(defaultVelocityIndex)));
            snowfallVelocity = snowfallVelocities[selectedVel];

            if (snowfallVelocity != snowEffect.getSpeed()) {
                snowEffect.setSpeed(snowfallVelocity);
            }
        }

        if (firstLoad || key.equals("checkbox_snowfall") || key.equals("checkbox_enable_shake") || key.equals("checkbox_vibrate_on_shake")) {
            // Shake needs snowfall on and its checkbox set, and vibration also needs shake on.
            // Turning snowfall off therefore clears both flags and unregisters the accelerometer
            // listener.
            if (snowfallEnabled && prefs.getBoolean("checkbox_enable_shake", shakeDefault)) {
                shakeEnabled = true;
                if (sensorSupport.hasAccelerometer()) {
                    if (sensorManager != null)
                        sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                }
            } else {
                shakeEnabled = false;
                if (sensorSupport.hasAccelerometer()) {
                    if (sensorManager != null)
                        sensorManager.unregisterListener(shakeDetector);
                }
            }

            if (shakeEnabled && prefs.getBoolean("checkbox_vibrate_on_shake", vibrateDefault))
                vibrateOnShake = true;
            else
                vibrateOnShake = false;
        }

        if (firstLoad || key.equals("list_camera")) {
            int selectedCamera = Integer.valueOf(prefs.getString("list_camera", String.valueOf(defaultCameraMode)));
            if (selectedCamera != cameraMode)
                setCamera(selectedCamera);
        }

        if (firstLoad || key.equals("list_scenery")) {
            int selectedScenery = Integer.valueOf(prefs.getString("list_scenery", String.valueOf(defaultScenery)));
            if (selectedScenery != sceneryMode)
                setScenery(selectedScenery);
        }

        if (firstLoad || key.equals("list_cabin")) {
            int selectedCabin = Integer.valueOf(prefs.getString("list_cabin", String.valueOf(defaultCabin)));
            if (selectedCabin != cabinMode)
                setCabin(selectedCabin);
        }

        if (firstLoad || key.equals("list_sensor_type")) {
            int selectedSensorType = Integer.valueOf(prefs.getString("list_sensor_type", String.valueOf(defaultSensorType)));
            // setSensorType may return early for an unsupported type and leave sensorType
            // unchanged, so the same stored value is compared and tried again on the next change
            // to this key.
            if (selectedSensorType != sensorType)
                setSensorType(selectedSensorType);
        }
        if (firstLoad || key.equals("list_christmas_mode")) {
            int selectedChristmasMode = Integer.valueOf(prefs.getString("list_christmas_mode", String.valueOf(defaultChristmasMode)));
            if (selectedChristmasMode != christmasMode)
                setChristmasMode(selectedChristmasMode);
        }
    }

    /**
     * Appends a newline after each line so the source keeps its line structure, which GLSL line
     * comments and preprocessor directives rely on; returns null if reading fails.
     */
    private String readRawResource(int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }

            reader.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onSceneReady() {
        initSceneGl();
        refreshNodes();
    }

    private void updateTilt() {
        if (sensorStrategy != null) {
            TiltReading values = sensorStrategy.getValues();

            float[] rawValues = new float[]{values.getX(), values.getY()};

            if (sensorType != 0) {
                // The reading chosen by the axis index is signed, given 1% weight and clamped.
                // Example: from the 45° set by setSensorType, pitch becomes about 0.777 + 0.01 * r
                // rad, clamped to 35° unless r pulls it lower.
                tiltAngles[0] = Math.min(maxPitch, Math.max(minPitch, tiltAngles[0] * tiltDamping + signX * rawValues[axisSwapX] * (1.0f - tiltDamping)));
                tiltAngles[1] = Math.min(maxRoll, Math.max(minRoll, tiltAngles[1] * tiltDamping + signY * rawValues[axisSwapY] * (1.0f - tiltDamping)));
            }

            // Update camera only if angle differs > 0.1°
            if (Math.abs(tiltAngles[0] - lastTiltAngles[0]) > 0.0017453294f ||
                    Math.abs(tiltAngles[1] - lastTiltAngles[1]) > 0.0017453294f) {
                updateCamera(cameraAngle);
                syncCamera();
                lastTiltAngles[0] = tiltAngles[0];
                lastTiltAngles[1] = tiltAngles[1];
            }
        }
    }

    /**
     * Called once per updateScene only after the scene has started; handles the automatic
     * Christmas switch and the periodic analytics event.
     */
    private void tick(long time) {
        //Automatic christmas mode
        if (christmasMode == 0) {
            if (!timerBusy) {
                // lastChristmasCheckTime starts at 0, so the first check happens once uptime passes one
                // minute, then once a minute.
                if (time > lastChristmasCheckTime + SnowRenderer.christmasCheckIntervalMs) {
                    timerBusy = true;
                    // The Christmas decorations follow the calendar only in auto mode; modes 1
                    // and 2 are fixed by setChristmasMode.
                    if (christmasActive != ChristmasCalendar.isChristmasTime())
                        setChristmasActive(!christmasActive);
                    lastChristmasCheckTime = time;
                    timerBusy = false;
                }
            }
        }

        //Register an analytics event every 29 min
        long analyticsIntervalMs = 29 * 60000;
        if (time > lastAnalyticsTime + analyticsIntervalMs) {
            Bundle bundle = new Bundle();
            bundle.putString("tag", SnowRenderer.logTag);
            analytics.logEvent("theServiceIsActive", bundle);
            lastAnalyticsTime = time;
        }
    }

    /**
     * Gives the cached wall and roof objects the material data of one variant from objLoader.d():
     * mode 0 uses the base names, 1 the "_2" names and 2 the "_3" names. Other values change
     * neither object but are still stored in cabinMode.
     */
    public void setCabin(int cabinMode) {
        a_2 cabinWall = SceneFactory.getCachedObject(scene, "house_wall");
        a_2 cabinRoof = SceneFactory.getCachedObject(scene, "house_roof_blink_brick");

        switch (cabinMode) {
            case 0:
                l3.a_2.b_2 cabinData = objLoader.d().get("wall");
                cabinWall.l(new m3.d_2(cabinData.c.a, cabinData.c.b, cabinData.c.c, cabinData.c.d));
                l3.a_2.b_2 cabinDataRoof = objLoader.d().get("roof_blink_brick");
                cabinRoof.l(new m3.d_2(cabinDataRoof.c.a, cabinDataRoof.c.b, cabinDataRoof.c.c, cabinDataRoof.c.d));
                break;
            case 1:
                l3.a_2.b_2 cabinDataDestroyed = objLoader.d().get("wall_2");
                cabinWall.l(new m3.d_2(cabinDataDestroyed.c.a, cabinDataDestroyed.c.b, cabinDataDestroyed.c.c, cabinDataDestroyed.c.d));
                l3.a_2.b_2 cabinDataRoofDestroyed = objLoader.d().get("roof_blink_brick_2");
                cabinRoof.l(new m3.d_2(cabinDataRoofDestroyed.c.a, cabinDataRoofDestroyed.c.b, cabinDataRoofDestroyed.c.c, cabinDataRoofDestroyed.c.d));
                break;
            case 2:
                l3.a_2.b_2 cabinDataBurnt = objLoader.d().get("wall_3");
                cabinWall.l(new m3.d_2(cabinDataBurnt.c.a, cabinDataBurnt.c.b, cabinDataBurnt.c.c, cabinDataBurnt.c.d));
                l3.a_2.b_2 cabinDataRoofBurnt = objLoader.d().get("roof_blink_brick_3");
                cabinRoof.l(new m3.d_2(cabinDataRoofBurnt.c.a, cabinDataRoofBurnt.c.b, cabinDataRoofBurnt.c.c, cabinDataRoofBurnt.c.d));
                break;
        }

        SnowRenderer.cabinMode = cabinMode;
    }

    /**
     * Each mode sets a value on sceneGraph.h().d together with the snowfall depth; only mode 2
     * mirrors the snowfall. Other values are stored without other changes.
     */
    public void setCamera(int cameraMode) {
        switch (cameraMode) {
            case 0:
                sceneGraph.h().d.g(0.3f);
                if (snowEffect.getDepth() != -0.6f)
                    snowEffect.setDepth(-0.6f);
                snowEffect.setMirrored(false);
                break;
            case 1:
                sceneGraph.h().d.g(0.45f);
                if (snowEffect.getDepth() != -1f)
                    snowEffect.setDepth(-1);
                snowEffect.setMirrored(false);
                break;
            case 2:
                sceneGraph.h().d.g(0.95f);
                if (snowEffect.getDepth() != -1f)
                    snowEffect.setDepth(-1);
                snowEffect.setMirrored(true);
                break;
        }

        SnowRenderer.cameraMode = cameraMode;
    }

    /**
     * Switches lamp bulbs and house lights together; called from setScenery.
     */
    public void setNightMode(boolean nightMode) {
        parkLamp.setBulbsOn(nightMode);

        winterScene.setLightsOn(nightMode);

        SnowRenderer.nightMode = nightMode;
    }
    /**
     * Mode 0 follows ChristmasCalendar now, and tick rechecks it once a minute; any value other
     * than 0 or 1 turns the decorations off.
     */
    public void setChristmasMode(int christmasMode)
    {
        boolean isEnabled;

        //0 = auto, 1 = siempre, 2 = nunca
        switch (christmasMode) {
            case 1:
                isEnabled = true;
                break;
            case 0:
                isEnabled = ChristmasCalendar.isChristmasTime();
                break;
            default:
                isEnabled = false;
                break;
        }

        setChristmasActive(isEnabled);

        SnowRenderer.christmasMode = christmasMode;
    }
    /**
     * Modes 0 and 2 share the night path, which adds two lights and shows the night sky. Mode 1
     * adds one directional light at about (-0.168, 1.401, 0.101). Any other value, such as the
     * initial -1, only runs sceneGraph.l().c() and records the value.
     */
    public void setScenery(int sceneryMode) {
        sceneGraph.l().c();

        switch (sceneryMode) {
            case 0:
            case 2:
                SceneFactory.skydomeDay.G(Boolean.FALSE);
                SceneFactory.skydomeNight.G(Boolean.TRUE);

                m3.h_2 nightLight = new m3.h_2();
                nightLight.c.h(lightPositionDay[0], lightPositionDay[1], lightPositionDay[2]);
                sceneGraph.l().a(nightLight);

                m3.h_2 secondLight = new m3.h_2();
                secondLight.c.h(lightPositionNight[0], lightPositionNight[1], lightPositionNight[2]);
                sceneGraph.l().a(secondLight);

                setNightMode(true);
                break;

            case 1:
                SceneFactory.skydomeDay.G(Boolean.TRUE);
                SceneFactory.skydomeNight.G(Boolean.FALSE);

                m3.h_2 dayLight = new m3.h_2();
                dayLight.c.h(lightPositionDay[0], lightPositionDay[1] + 1.0f, lightPositionDay[2]);
                dayLight.g(m3.i_2.DIRECTIONAL);
                sceneGraph.l().a(dayLight);

                setNightMode(false);
                break;
        }

        SnowRenderer.sceneryMode = sceneryMode;
    }

    /**
     * A nonzero type the device lacks is ignored, keeping the current strategy and stored type.
     * Otherwise the old strategy stops before the new one starts, and a type no case matches falls
     * back to the fixed view and is stored as 0. Without a SensorManager only the type is
     * recorded.
     */
    public void setSensorType(int type) {
        if (sensorManager != null) {
            boolean isSupported = sensorSupport.isSupported(type);

            if (type != 0 && !isSupported)
                return;

            sensorStrategy.stop();

            sensorStrategy = switch (type) {
                case Sensor.TYPE_ROTATION_VECTOR -> new RotationVectorStrategy(sensorManager);
                case Sensor.TYPE_GYROSCOPE -> new GyroscopeStrategy(sensorManager);
                case Sensor.TYPE_GRAVITY -> new GravityStrategy(sensorManager);
                case Sensor.TYPE_ACCELEROMETER -> new AccelerometerStrategy(sensorManager);
                case 0 -> new FixedStrategy(sensorManager); // fixed view
                default -> { type = 0; yield new FixedStrategy(sensorManager); }
            };

            sensorStrategy.start();

            if (type == 0) {
                orientationListener.disable();
                tiltAngles[1] = 0;
                tiltAngles[0] = 0;
            } else {
                orientationListener.enable();
                // Tilt starts at 45° on both axes; updateTilt's next call clamps it to at most 35°
                // pitch and 30° roll.
                tiltAngles[0] =  (float) Math.PI / 4f;
                tiltAngles[1] =  (float) Math.PI / 4f;
            }
        }

        SnowRenderer.sensorType = type;
    }

    /**
     * Nothing changes unless the display rotation differs from the last one seen. lastRotation
     * starts at 0, which is Surface.ROTATION_0, so the portrait mapping from the field
     * initializers holds until a change.
     */
    public void handleRotation(int orientation) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (lastRotation == display.getRotation()) return;

        lastRotation = display.getRotation();
        switch (lastRotation) {
            case Surface.ROTATION_90:
                axisSwapX = 1;
                axisSwapY = 0;
                signX = -1;
                signY = 1;
                break;
            case Surface.ROTATION_180:
                axisSwapX = 0;
                axisSwapY = 1;
                signX = -1;
                signY = -1;
                break;
            case Surface.ROTATION_270:
                axisSwapX = 1;
                axisSwapY = 0;
                signX = 1;
                signY = -1;
                break;
            default:
                axisSwapX = 0;
                axisSwapY = 1;
                signX = 1;
                signY = 1;
                break;
        }
    }

    /**
     * Needs the parsed scene objects; the shader ids are passed so parts being shown can be given
     * shaders.
     */
    public void setChristmasActive(boolean active) {
        winterScene.setHouseVisible(active, lightVertexShader, sceneFragmentShader);
        winterScene.setAntelopeVisible(active, sceneVertexShader, sceneFragmentShader, lightVertexShader);
        parkLamp.setChristmasMode(active);
        for (PineTree tree : pineTrees)
            tree.setLit(active, lightVertexShader, sceneFragmentShader);

        snowman.setChristmasMode(active);

        SnowRenderer.christmasActive = active;
    }

    public void syncCamera() {
        sceneGraph.h().a.a = cameraPosition.a;
        sceneGraph.h().a.b = cameraPosition.b;
        sceneGraph.h().a.c = cameraPosition.c;

        sceneGraph.h().b.a = lightPosition.a;
        sceneGraph.h().b.b = lightPosition.b;
        sceneGraph.h().b.c = lightPosition.c;
    }

    /**
     * Builds the eye from (0, 2.5, 0) and the target from (-1, 0, 0): roll about X by
     * tiltAngles[1], then pitch about Z by tiltAngles[0] minus 75°, then yaw about Y. Example with
     * zero tilt and yaw: the eye lands near (2.415, 0.647, 0) and the light at (-2.415, 0, 0).
     */
    public void updateCamera(float angle) {
        float[] rotationMatrix = new float[16];
        float[] cameraStart = new float[]{0, 2.5f, 0, 1};
        float[] targetPos = new float[]{-1, 0, 0, 1};
        float[] cameraPos = new float[4];

        float tiltX = (float) Math.toDegrees(tiltAngles[1]); //roll composition
        float tiltY = (float) Math.toDegrees(tiltAngles[0]) - 75f; //pitch composition

        //roll
        Matrix.setRotateM(rotationMatrix, 0, tiltX, 1f, 0f, 0f);
        Matrix.multiplyMV(cameraPos, 0, rotationMatrix, 0, cameraStart, 0);
        Matrix.multiplyMV(targetPos, 0, rotationMatrix, 0, targetPos, 0);

        //pitch
        Matrix.setRotateM(rotationMatrix, 0, tiltY, 0f, 0f, 1f);
        Matrix.multiplyMV(cameraPos, 0, rotationMatrix, 0, cameraPos, 0);
        Matrix.multiplyMV(targetPos, 0, rotationMatrix, 0, targetPos, 0);

        //opposite point at ground level
        float[] lightPos = new float[]{-cameraPos[0], 0, -cameraPos[2], 1};

        //yaw
        Matrix.setRotateM(rotationMatrix, 0, angle, 0f, 1f, 0f);
        Matrix.multiplyMV(cameraPos, 0, rotationMatrix, 0, cameraPos, 0);
        Matrix.multiplyMV(lightPos, 0, rotationMatrix, 0, lightPos, 0);
        Matrix.multiplyMV(targetPos, 0, rotationMatrix, 0, targetPos, 0);

        cameraPosition.i(cameraPos[0], cameraPos[1], cameraPos[2]);
        cameraTarget.i(targetPos[0], targetPos[1], targetPos[2]);
        lightPosition.i(lightPos[0] * sceneGraph.h().d.f(), lightPos[1] * sceneGraph.h().d.f(), lightPos[2] * sceneGraph.h().d.f());

        syncCamera();
    }

    /**
     * Calls c0 on each top-level node; onSceneReady runs it after reassigning shaders.
     */
    public void refreshNodes() {
        for (int i = 0; i < sceneGraph.i().size(); ++i) {
            a_2 node = sceneGraph.i().get(i);
            node.c0();
        }
    }

    /**
     * Stores the new surface size for picking and rebuilds the camera at the current yaw.
     */
    @Override
    public void d(final int width, final int height) {
        viewport[2] = width;
        viewport[3] = height;
        updateCamera(cameraAngle);
    }

    @Override
    public void updateScene() {
        long now = SystemClock.uptimeMillis();

        // scroll is the committed offset plus the drag distance, clamped, mapped linearly so 0
        // gives -160° and maxScroll gives -20° (half gives -90°); the camera is rebuilt only after
        // a change of at least 0.2°.
        float scroll = scrollOffset + touchOffset - touchX;
        if (scroll < 0) {
            scroll = 0;
        } else if (scroll > maxScroll) {
            scroll = maxScroll;
        }
        float newAngle = scroll / maxScroll * Math.abs(-160 - -20) - 160;
        if (Math.abs(newAngle - cameraAngle) >= 0.2f) {
            updateCamera(newAngle);
            cameraAngle = newAngle;
        }

        //update camera tilt from sensors
        updateTilt();

        // Hand-off from the loader thread. onAttached runs only on the first hand-off; later ones,
        // after initScene runs again, only reassign shaders and refresh nodes.
        if (pendingReady) {
            objLoader.c();
            onSceneReady();
            scene.G(Boolean.TRUE);
            if (!sceneStarted)
                for (Behavior behavior : renderables)
                    behavior.onAttached(renderables);
            sceneStarted = true;
            pendingReady = false;
        }

        // Before the first hand-off only the spinner ticks, and only while loadingActive;
        // afterwards every behaviour and tick get the same uptime value.
        if (sceneStarted) {
            for (Behavior behavior : renderables)
                behavior.tick(now);
            tick(now);
        } else if (loadingActive)
            loadingSpinner.tick(now);

        MyApplication.trackEvent("onReadyToDraw");
    }

    /**
     * Shaders are compiled on every call. The first call shows a spinner, loads two material files
     * with retries on OutOfMemoryError and starts the parsing thread; later calls only prepare the
     * loader and request a hand-off.
     */
    @Override
    public void initScene() {
        sceneVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.scene_vertex);
        sceneFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, R.raw.scene_fragment);

        textureVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.scene_texture_vertex);
        textureFragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, R.raw.scene_texture_fragment);

        nightSkyVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.skydome_night_vertex);
        daySkyVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.skydome_day_vertex);

        lightVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.light_vertex);
        loadingVertexShader = compileShader(GLES20.GL_VERTEX_SHADER, R.raw.loading_vertex);

        // Reset here; set again below when the scene already exists, otherwise by the loader
        // thread when parsing ends.
        pendingReady = false;
        if (!sceneReady) {
            synchronized (loadLock) {
                if (!sceneReady) {
                    if (loadingSpinner != null)
                        sceneGraph.b(loadingSpinner.getRootGroup());

                    loadingSpinner = SceneFactory.createLoadingSpinner(sceneGraph, context);
                    assignLoadingShaders(loadingSpinner.getRootGroup());
                    loadingActive = true;

                    String preloadingMaterials = "preloading.mtl";
                    String simpleSceneMaterials = "snowfall_3d.mtl";

                    objLoader = l3.i_2.a(l3.i_2.b_2.OBJ, this.context.getResources(), "alpha.snowfall3d.livewallpaper:raw/snowfall_3d_obj", false);

                    boolean materialsLoaded = false;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inScaled false turns off density scaling, so only inSampleSize shrinks the
                    // textures.
                    options.inScaled = false;
                    DebugLog.d(logTag, "Start initScene, getMemoryClass: " + memoryClass + ", initSampleSize: " + sampleSize + ", coresQty: " + coreCount);

                    // Each OutOfMemoryError resets the loader and doubles sampleSize, giving at
                    // most five attempts, from 1 to 16.
                    while (!materialsLoaded && sampleSize <= 16) {
                        try {
                            options.inSampleSize = sampleSize;

                            objLoader.a(preloadingMaterials, options);
                            objLoader.a(simpleSceneMaterials, options);
                            materialsLoaded = true;
                        } catch (OutOfMemoryError e) {
                            DebugLog.d(logTag, "OutOfMemoryError: reseteo todo y aumento sampleSize a " + (sampleSize * 2));
                            objLoader.f();
                            sampleSize *= 2;
                        }
                    }

                    parseSceneAsync();
                }

                // Reentrant for this thread, which already holds loadLock.
                synchronized (loadLock) {
                    objLoader.c();
                }
            }
        } else {
            // The scene is already parsed: after objLoader.c() the hand-off lets updateScene give
            // existing nodes the newly compiled shaders.
            synchronized (loadLock) {
                objLoader.c();
            }
            pendingReady = true;
        }

        // If sceneryMode is still -1, only the sceneGraph.l().c() step runs; otherwise the lights
        // for the stored scenery are added again.
        setScenery(sceneryMode);
    }

    /**
     * Stops the sensor strategy, orientation listener and shake listener when neither surface is
     * visible and restarts them when either is. The orientation listener comes back only for a
     * nonzero sensor type, and shake only when enabled and an accelerometer exists.
     */
    @Override
    public void h(boolean isVisible) {
        if (isPreview()) {
            isPreviewVisible = isVisible;
        } else {
            isScreenVisible = isVisible;
        }

        if (!isVisible()) {
            if (sensorManager != null) {
                sensorStrategy.stop();
                orientationListener.disable();
                sensorManager.unregisterListener(shakeDetector);
            }
        } else {
            if (sensorManager != null) {
                sensorStrategy.start();
                if (sensorType == 0)
                    orientationListener.disable();
                else
                    orientationListener.enable();
                if (shakeEnabled && sensorSupport.hasAccelerometer())
                    sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Events are handled only when sceneGraph.h() exists and a surface is visible, but every
        // event is still passed to super.
        if (sceneGraph.h() != null && isVisible()) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                touchX = event.getX();
                // Clamping shifts touchOffset so reversing an overshoot scrolls back at once.
                // Example: scrollOffset 100, down at 500, move to 700 gives -100, so touchOffset
                // becomes 600 and scroll 0; moving back to 650 gives 50.
                if (scrollOffset + touchOffset - touchX < 0) {
                    touchOffset = touchX - scrollOffset;
                } else if (scrollOffset + touchOffset - touchX > maxScroll) {
                    touchOffset = maxScroll + touchX - scrollOffset;
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // touchOffset equals touchX, so the drag distance is zero and yaw stays at
                // scrollOffset.
                touchX = event.getX();
                touchOffset = touchX;
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP
                        || event.getAction() == MotionEvent.ACTION_POINTER_2_UP || event.getAction() == MotionEvent.ACTION_POINTER_3_UP) {
                    //if single pointer is up or any of all pointers is up
                    scrollOffset += touchOffset - touchX;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }
                    // A release within 10 px of the down point counts as a tap. Each pointer casts
                    // a Ray, each touchable hit by any pointer is collected once, and every hit
                    // object then gets onTouch with the whole hit list.
                    if (Math.abs(touchX - touchOffset) < 10) {
                        if (sceneStarted) {
                            // renderer.e().a is rotated about X by scene.V().a degrees, which the
                            // loader sets to 90.
                            float[] modelMatrix = new float[renderer.e().a.length];

                            // Create a rotated copy of the ModelView matrix
                            Matrix.rotateM(modelMatrix, 0, renderer.e().a, 0, scene.V().a, 1, 0, 0);

                            ArrayList<Touchable> touchedRenderables = new ArrayList<>();

                            for (int i = 0; i < event.getPointerCount(); i++) {
                                Ray ray = new Ray(renderer.e(), viewport[2], viewport[3], event.getX(i), event.getY(i));
                                for (Touchable touchableEffect : touchables) {
                                    if (!touchedRenderables.contains(touchableEffect) && touchableEffect.isHit(ray, modelMatrix)) {
                                        touchedRenderables.add(touchableEffect);
                                    }
                                }
                            }

                            for (Touchable renderable : touchedRenderables) {
                                renderable.onTouch(touchedRenderables);
                            }
                        }
                    }
                }
                // Other actions, such as a cancel, also reach this point and drop the drag without
                // committing it, so scroll returns to scrollOffset.
                touchOffset = 0;
                touchX = 0;
            }
        }

        super.onTouchEvent(event);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        synchronized (prefsLock) {
            // Changes made before the scene is ready are not applied here; the loader thread reads
            // all preferences once at the end of loading, under the same lock.
            if (sceneReady)
                applyPreference(key, false);
        }
    }
}
