// Stand-in for the 3D library's key frame of a morph animation: a name with vertex and normal arrays.
package h3;

public class b_2 {
    private final String name;
    private final float[] vertices, normals;

    public b_2(String name, float[] vertices, float[] normals) {
        this.name = name;
        this.vertices = vertices;
        this.normals = normals;
    }

    public String c() { return name; }

    public float[] e() { return vertices; }

    public float[] d() { return normals; }
}
