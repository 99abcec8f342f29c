// Stand-in for the 3D library's GL renderer. No GPU exists here, so nothing is drawn; it runs its
// scene controller as the GL thread would (initScene when the surface is created, d(width, height)
// when it is sized, updateScene every frame) and computes the camera's matrices.
package min3d.core;

import android.opengl.Matrix;
import android.view.MotionEvent;

public class c_2 {
    /** The scene controller: sets the scene up and updates it before each frame. */
    public interface a_2 {
        void initScene();

        void updateScene();

        void d(int width, int height);
    }

    /** Listens to the surface's visibility and touches. */
    public interface c_3 {
        void h(boolean visible);

        void onTouchEvent(MotionEvent event);
    }

    /** The model-view matrix a (the camera's view) and the projection matrix. */
    public static class Matrices {
        public final float[] a = new float[16];
        public final float[] projection = new float[16];
    }

    private static final float Z_NEAR = 1f, Z_FAR = 100f;

    private final d_2 scene;
    private a_2 controller;
    private c_3 listener;
    private boolean preview;
    private int width = 1, height = 1;

    public c_2(d_2 scene) {
        this.scene = scene;
    }

    public void k(a_2 controller) {
        this.controller = controller;
    }

    public void m(c_3 listener) {
        this.listener = listener;
    }

    /** The matrices of the current camera and surface. */
    public Matrices e() {
        Matrices matrices = new Matrices();
        d_2.Camera camera = scene.h();
        Matrix.setLookAtM(matrices.a, 0, camera.a.a, camera.a.b, camera.a.c,
                camera.b.a, camera.b.b, camera.b.c, 0f, 1f, 0f);
        // The frustum's short side at the near plane is the camera's zoom.
        float halfShort = camera.d.f() / 2f;
        float halfWidth = width < height ? halfShort : halfShort * width / height;
        float halfHeight = width < height ? halfShort * height / width : halfShort;
        Matrix.frustumM(matrices.projection, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, Z_NEAR, Z_FAR);
        return matrices;
    }

    public boolean isPreview() {
        return preview;
    }

    public void onSurfaceCreated() {
        controller.initScene();
    }

    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        controller.d(width, height);
    }

    public void onDrawFrame() {
        controller.updateScene();
    }

    public void onVisibilityChanged(boolean preview, boolean visible) {
        this.preview = preview;
        listener.h(visible);
    }

    public void onTouchEvent(MotionEvent event) {
        listener.onTouchEvent(event);
    }
}
