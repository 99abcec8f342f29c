package app.scene;

import m3.f_2;
import min3d.core.b_2;

/**
 * The cap of a sphere about the +y pole, from the pole down to capAngle radians, with normals and a
 * texture laid flat across it (its rim touches the texture's edges).
 */
public class SphereCap extends b_2 {
    public SphereCap(float radius, float capAngle, int segments) {
        float rim = (float) Math.sin(capAngle);
        for (int row = 0; row <= segments; row++) {
            double polar = capAngle * row / segments;
            for (int column = 0; column <= segments; column++) {
                double around = 2 * Math.PI * column / segments;
                float x = (float) (Math.sin(polar) * Math.cos(around)), y = (float) Math.cos(polar),
                        z = (float) (Math.sin(polar) * Math.sin(around));
                f0().a(x * radius, y * radius, z * radius, 0.5f + x / rim / 2, 0.5f + z / rim / 2, x, y, z,
                        (short) 255, (short) 255, (short) 255, (short) 255);
            }
        }
        for (int row = 0; row < segments; row++)
            for (int column = 0; column < segments; column++) {
                int corner = row * (segments + 1) + column, below = corner + segments + 1;
                n().b(new f_2(corner, corner + 1, below));
                n().b(new f_2(corner + 1, below + 1, below));
            }
    }
}
