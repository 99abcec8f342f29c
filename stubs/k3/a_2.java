// Stand-in for the 3D library's box primitive: width (x), height (y) and depth (z) about the origin, four
// vertices per side with that side's normal.
package k3;

import m3.f_2;

public class a_2 extends min3d.core.a_2 {
    public a_2(float width, float height, float depth) {
        super(24, 12, true, true, true);
        float[] half = {width / 2, height / 2, depth / 2};
        float[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        for (int side = 0; side < 6; side++) {
            int axis = side / 2, u = (axis + 1) % 3, v = (axis + 2) % 3;
            float sign = side % 2 == 0 ? 1 : -1;
            for (float[] corner : corners) {
                float[] point = new float[3], normal = new float[3];
                point[axis] = sign * half[axis];
                point[u] = corner[0] * half[u];
                point[v] = corner[1] * sign * half[v];
                normal[axis] = sign;
                f0().a(point[0], point[1], point[2], (corner[0] + 1) / 2, (corner[1] + 1) / 2,
                        normal[0], normal[1], normal[2], (short) 255, (short) 255, (short) 255, (short) 255);
            }
            n().b(new f_2(side * 4, side * 4 + 1, side * 4 + 2));
            n().b(new f_2(side * 4, side * 4 + 2, side * 4 + 3));
        }
    }
}
