// Stand-in for the 3D library's OBJ parser: v, vt, vn, o, usemtl, f (polygons as triangle fans) and p (points).
package l3;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;

import m3.f_2;
import m3.o_2;
import min3d.core.a_2;

public class b_2 extends l3.a_2 {
    private final ArrayList<float[]> positions = new ArrayList<>(), uvs = new ArrayList<>(), normals = new ArrayList<>();
    private final HashMap<String, Integer> corners = new HashMap<>();
    private a_2 object;

    b_2(Resources resources, String resourceName, boolean generateMipmap) {
        super(resources, resourceName, generateMipmap);
    }

    /**
     * Parses the OBJ file into a container with one child per object ("o"), named as in the file, holding the
     * vertices its faces and points use (each distinct v/vt/vn once), its faces, material colour and texture.
     * The flag's meaning is not known from the callers; parsing is the same either way.
     */
    public min3d.core.b_2 b(boolean flag) {
        min3d.core.b_2 root = new min3d.core.b_2();
        positions.clear();
        uvs.clear();
        normals.clear();
        parse(resourceName, parts -> {
            switch (parts[0]) {
                case "v": positions.add(floats(parts, 3)); break;
                case "vt": uvs.add(floats(parts, 2)); break;
                case "vn": normals.add(floats(parts, 3)); break;
                case "o":
                    object = new a_2(0, 0, true, true, true);
                    object.N(parts[1]);
                    corners.clear();
                    root.g0(object);
                    break;
                case "usemtl":
                    l3.a_2.b_2 material = d().get(parts[1]);
                    if (material == null) break;
                    object.l(material.c);
                    if (material.texture != null) object.Z().a(new o_2(material.texture));
                    break;
                case "f":
                    if (parts.length < 4) throw new IllegalArgumentException("a face needs three corners");
                    for (int i = 2; i + 1 < parts.length; i++)
                        object.n().b(new f_2(corner(parts[1]), corner(parts[i]), corner(parts[i + 1])));
                    break;
                case "p":
                    for (int i = 1; i < parts.length; i++) corner(parts[i]);
                    break;
            }
        });
        return root;
    }

    private static float[] floats(String[] parts, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = Float.parseFloat(parts[i + 1]);
        return values;
    }

    /** The object's vertex for a "v/vt/vn" corner (vt and vn optional), added on first use. */
    private int corner(String corner) {
        Integer index = corners.get(corner);
        if (index != null) return index;
        String[] ids = corner.split("/");
        float[] position = positions.get(Integer.parseInt(ids[0]) - 1);
        float[] uv = ids.length > 1 && !ids[1].isEmpty() ? uvs.get(Integer.parseInt(ids[1]) - 1) : new float[2];
        float[] normal = ids.length > 2 ? normals.get(Integer.parseInt(ids[2]) - 1) : new float[3];
        object.f0().a(position[0], position[1], position[2], uv[0], uv[1], normal[0], normal[1], normal[2],
                (short) 255, (short) 255, (short) 255, (short) 255);
        corners.put(corner, object.f0().m() - 1);
        return object.f0().m() - 1;
    }
}
