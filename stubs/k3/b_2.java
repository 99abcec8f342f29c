// Stand-in for the 3D library's rectangle primitive: a grid in the XY plane about the origin, facing +z.
package k3;

import m3.f_2;

public class b_2 extends min3d.core.a_2 {
    public b_2(float width, float height, int segmentsWide, int segmentsHigh) {
        super((segmentsWide + 1) * (segmentsHigh + 1), segmentsWide * segmentsHigh * 2, true, true, true);
        for (int row = 0; row <= segmentsHigh; row++)
            for (int column = 0; column <= segmentsWide; column++) {
                float u = (float) column / segmentsWide, v = (float) row / segmentsHigh;
                f0().a((u - 0.5f) * width, (v - 0.5f) * height, 0, u, 1 - v, 0, 0, 1,
                        (short) 255, (short) 255, (short) 255, (short) 255);
            }
        for (int row = 0; row < segmentsHigh; row++)
            for (int column = 0; column < segmentsWide; column++) {
                int corner = row * (segmentsWide + 1) + column, above = corner + segmentsWide + 1;
                n().b(new f_2(corner, corner + 1, above + 1));
                n().b(new f_2(corner, above + 1, above));
            }
    }
}
