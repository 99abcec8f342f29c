// Stand-in for the 3D library's parser base: the materials read from MTL raw resources and the textures they
// name (drawables, decoded with the caller's options). A missing resource throws Resources.NotFoundException,
// a malformed line IllegalArgumentException; an OutOfMemoryError while decoding reaches the caller as it is.
package l3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class a_2 {
    protected final Resources resources;
    protected final String resourceName, packageName;
    private final boolean generateMipmap;
    private final HashMap<String, b_2> materials = new HashMap<>();
    private final HashMap<String, Integer> textureIds = new HashMap<>();
    private final HashMap<String, Bitmap> textures = new HashMap<>();
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private b_2 material;

    protected a_2(Resources resources, String resourceName, boolean generateMipmap) {
        this.resources = resources;
        this.resourceName = resourceName;
        this.generateMipmap = generateMipmap;
        packageName = resourceName.substring(0, resourceName.indexOf(':'));
    }

    /** A material: its name, diffuse colour c and the texture (drawable name) it names, if any. */
    public static class b_2 {
        public final String name;
        public final m3.d_2 c = new m3.d_2();
        public String texture;

        public b_2(String name) { this.name = name; }
    }

    /** Reads the material library "name.mtl", kept as raw/name_mtl, decoding its textures with options. */
    public void a(String mtlFileName, BitmapFactory.Options options) {
        this.options = options;
        int dot = mtlFileName.lastIndexOf('.');
        parse(packageName + ":raw/" + mtlFileName.substring(0, dot) + "_" + mtlFileName.substring(dot + 1), parts -> {
            switch (parts[0]) {
                case "newmtl":
                    material = new b_2(parts[1]);
                    materials.put(parts[1], material);
                    break;
                case "Kd":
                    material.c.a(channel(parts[1]), channel(parts[2]), channel(parts[3]), material.c.d);
                    break;
                case "d":
                    material.c.d = channel(parts[1]);
                    break;
                case "map_Kd":
                    String file = parts[1].substring(parts[1].lastIndexOf('/') + 1);
                    material.texture = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
                    int id = resources.getIdentifier(material.texture, "drawable", packageName);
                    if (id == 0) throw new Resources.NotFoundException(packageName + ":drawable/" + material.texture);
                    textureIds.put(material.texture, id);
                    decode(material.texture);
                    break;
            }
        });
    }

    private static int channel(String value) {
        return Math.round(Float.parseFloat(value) * 255);
    }

    private void decode(String texture) {
        Bitmap old = textures.put(texture, BitmapFactory.decodeResource(resources, textureIds.get(texture), options));
        if (old != null) old.recycle();
    }

    /** Materials by name. */
    public Map<String, b_2> d() { return materials; }

    /** Sets the sample size for the textures decoded from now on. */
    public void g(int sampleSize) { options.inSampleSize = sampleSize; }

    /** Sets the sample size and decodes the textures read so far again. */
    public void e(int sampleSize) {
        g(sampleSize);
        for (String texture : textureIds.keySet()) decode(texture);
    }

    /** Hands the decoded textures to the texture manager, each under its drawable name. */
    public void c() {
        for (Map.Entry<String, Bitmap> texture : textures.entrySet())
            g3.a_2.c().a(texture.getValue(), texture.getKey(), generateMipmap);
    }

    /** Drops the materials and textures, so that a retry starts clean. */
    public void f() {
        for (Bitmap bitmap : textures.values()) bitmap.recycle();
        textures.clear();
        textureIds.clear();
        materials.clear();
        material = null;
    }

    /** Hands each statement of the raw resource, split at blanks, to reader; skips empty lines and comments. */
    protected void parse(String rawName, Consumer<String[]> reader) {
        int id = resources.getIdentifier(rawName, null, null);
        if (id == 0) throw new Resources.NotFoundException(rawName);
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(resources.openRawResource(id)))) {
            for (String line; (line = lines.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                try {
                    reader.accept(line.trim().split("\\s+"));
                } catch (Resources.NotFoundException e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException(rawName + ": bad line \"" + line + "\"", e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
