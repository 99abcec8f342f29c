// Stand-in for the 3D library's parser factory.
package l3;

import android.content.res.Resources;

public class i_2 {
    public enum b_2 { OBJ }

    /** A parser for the raw resource "package:raw/name"; its textures go to the texture manager with or without mipmaps. */
    public static l3.b_2 a(b_2 type, Resources resources, String resourceName, boolean generateMipmap) {
        return new l3.b_2(resources, resourceName, generateMipmap);
    }
}
