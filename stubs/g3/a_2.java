// Stand-in for the 3D library's texture manager (one per process): it records the ids textures were added
// under. No GL texture is made here, so the bitmap may be recycled once added.
package g3;

import android.graphics.Bitmap;

import java.util.HashSet;

public class a_2 {
    private static final a_2 instance = new a_2();
    private final HashSet<String> ids = new HashSet<>();

    public static a_2 c() { return instance; }

    public String a(Bitmap bitmap, String id, boolean generateMipmap) {
        ids.add(id);
        return id;
    }

    public boolean contains(String id) { return ids.contains(id); }
}
