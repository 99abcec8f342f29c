package app.cybenix;

import m3.d_2;
import min3d.core.a_2;
import min3d.core.b_2;

/** Hand-built scene objects for the effect tests. */
final class TestMeshes {
    /** A named object with one vertex per x, y, z triple. */
    static a_2 mesh(String name, float... xyz) {
        a_2 mesh = new a_2(xyz.length / 3, 0, true, true, true);
        for (int i = 0; i < xyz.length; i += 3)
            mesh.f0().a(xyz[i], xyz[i + 1], xyz[i + 2], 0, 0, 0, 0, 1, (short) 255, (short) 255, (short) 255, (short) 255);
        mesh.N(name);
        return mesh;
    }

    /** A root holding one object per name, each a base vertex at the origin and a top one at z = -1. */
    static b_2 root(String... names) {
        b_2 root = new b_2();
        for (String name : names) root.g0(mesh(name, 0, 0, 0, 0, 0, -1));
        return root;
    }

    /** Puts mesh in root in place of the object of the same name. */
    static void replace(b_2 root, a_2 mesh) {
        root.b(root.j0(mesh.getName()));
        root.g0(mesh);
    }

    static int[] rgba(d_2 color) {
        return new int[]{color.a, color.b, color.c, color.d};
    }
}
