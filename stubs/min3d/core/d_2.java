// Stand-in for the 3D library's scene: the top-level objects, a camera and the lights.
package min3d.core;

import java.util.ArrayList;
import java.util.List;

import m3.h_2;
import m3.j_2;

public class d_2 {
    private final ArrayList<a_2> children = new ArrayList<>();
    private final Camera camera = new Camera();
    private final Lights lights = new Lights();

    public List<a_2> i() { return children; }

    public void f(a_2 child) {
        children.add(child);
        child.parent = this;
    }

    public boolean b(a_2 child) {
        if (!children.remove(child)) return false;
        child.parent = null;
        return true;
    }

    /** After a failed load: drops the lights it may have added (the caller removes the objects it added). */
    public void m() { lights.c(); }

    public Camera h() { return camera; }

    public Lights l() { return lights; }

    /** Eye position a, look-at target b, frustum d. */
    public static class Camera {
        public final j_2 a = new j_2(), b = new j_2();
        public final Frustum d = new Frustum();

        Camera() { a.i(0, 0, 5); }
    }

    public static class Frustum {
        private float zoom = 1f;

        public void g(float zoom) { this.zoom = zoom; }

        public float f() { return zoom; }
    }

    public static class Lights extends ArrayList<h_2> {
        public void c() { clear(); }

        public void a(h_2 light) { add(light); }
    }
}
