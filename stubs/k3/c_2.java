// Stand-in for the 3D library's sphere primitive: rows of latitude from the +y pole down, columns of
// longitude, every vertex in the given colour (white when none is given).
package k3;

import m3.d_2;
import m3.f_2;

public class c_2 extends min3d.core.a_2 {
    public c_2(float radius, int columns, int rows) { this(radius, columns, rows, new d_2()); }

    public c_2(float radius, int columns, int rows, d_2 color) {
        super((columns + 1) * (rows + 1), columns * rows * 2, true, true, true);
        for (int row = 0; row <= rows; row++) {
            double polar = Math.PI * row / rows;
            for (int column = 0; column <= columns; column++) {
                double around = 2 * Math.PI * column / columns;
                float x = (float) (Math.sin(polar) * Math.cos(around)), y = (float) Math.cos(polar),
                        z = (float) (Math.sin(polar) * Math.sin(around));
                f0().a(x * radius, y * radius, z * radius, (float) column / columns, (float) row / rows, x, y, z,
                        (short) color.a, (short) color.b, (short) color.c, (short) color.d);
            }
        }
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < columns; column++) {
                int corner = row * (columns + 1) + column, below = corner + columns + 1;
                n().b(new f_2(corner, corner + 1, below));
                n().b(new f_2(corner + 1, below + 1, below));
            }
    }
}
