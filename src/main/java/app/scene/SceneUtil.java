package app.scene;

import m3.j_2;
import min3d.core.a_2;

public class SceneUtil {
    /** The centre of the box around the object's vertices; the origin when it has none. */
    public static j_2 getCenter(a_2 object) {
        j_2 center = new j_2();
        if (object.T().m() == 0) return center;
        j_2[] bounds = getBounds(object);
        center.i((bounds[0].a + bounds[1].a) / 2, (bounds[0].b + bounds[1].b) / 2, (bounds[0].c + bounds[1].c) / 2);
        return center;
    }

    /** The lowest and highest corner of the box around the object's vertices; the object must have some. */
    public static j_2[] getBounds(a_2 object) {
        j_2 min = object.T().f(0), max = object.T().f(0);
        for (int i = 1; i < object.T().m(); i++) {
            j_2 v = object.T().f(i);
            min.i(Math.min(min.a, v.a), Math.min(min.b, v.b), Math.min(min.c, v.c));
            max.i(Math.max(max.a, v.a), Math.max(max.b, v.b), Math.max(max.c, v.c));
        }
        return new j_2[]{min, max};
    }

    /** Moves the object's pivot to (x, y, z): the vertices shift by -p and the position by +p, so nothing moves on screen. */
    public static void setCenter(a_2 object, float x, float y, float z) {
        for (int i = 0; i < object.T().m(); i++) {
            j_2 v = object.T().f(i);
            v.i(v.a - x, v.b - y, v.c - z);
            object.T().l(i, v);
        }
        object.U().i(object.U().a + x, object.U().b + y, object.U().c + z);
    }
}
