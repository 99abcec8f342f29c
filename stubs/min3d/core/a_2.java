// Stand-in for the 3D library's object: a mesh (vertex store, faces, textures) with its own position,
// rotation in degrees, scale, default colour, name, visibility, shader pair and render flags. Nothing is
// drawn here; the values are kept for the scene code and a renderer to read.
package min3d.core;

import java.util.ArrayList;

import m3.j_2;
import m3.o_2;

public class a_2 {
    private final Vertices vertices;
    private final i3.b_2 faces;
    private final Textures textures;
    private final j_2 position = new j_2(), rotation = new j_2(), scale = new j_2();
    private final m3.d_2 color = new m3.d_2();
    private String name;
    private boolean visible = true, shaderSet;
    Object parent;
    public int vertexShader, fragmentShader;
    /** Render flags, kept as set: d0 lighting, i vertex colours, a0 textures; P, m and J as the caller means them. */
    public boolean P, d0 = true, i = true, a0 = true, m = true, J;

    public a_2(int maxVertices, int maxFaces, boolean useUvs, boolean useNormals, boolean useColors) {
        this(new Vertices(maxVertices, useUvs, useNormals, useColors), new i3.b_2(maxFaces), new Textures());
    }

    /** An object over the given mesh data, shared with whoever else holds it. */
    protected a_2(Vertices vertices, i3.b_2 faces, Textures textures) {
        this.vertices = vertices;
        this.faces = faces;
        this.textures = textures;
        scale.i(1, 1, 1);
    }

    public j_2 U() { return position; }

    public j_2 V() { return rotation; }

    public j_2 W() { return scale; }

    public i3.f_2 T() { return vertices.points; }

    public i3.f_2 O() { return vertices.normals; }

    public i3.b_2 n() { return faces; }

    public Vertices f0() { return vertices; }

    public Textures Z() { return textures; }

    public Colors j() { return vertices.colors; }

    public void G(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public void N(String name) { this.name = name; }

    public String getName() { return name; }

    public void l(m3.d_2 c) { color.a(c.a, c.b, c.c, c.d); }

    public m3.d_2 k() { return color; }

    /** The container or scene this object was added to. */
    public Object R() { return parent; }

    /** Commits changes; nothing to upload here. */
    public void c0() {}

    public void L(int vertexShader, int fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        shaderSet = true;
    }

    public void K() {
        vertexShader = fragmentShader = 0;
        shaderSet = false;
    }

    /** Whether L set a shader pair since the last K. */
    public boolean I() { return shaderSet; }

    public void P(boolean value) { P = value; }

    public void d0(boolean value) { d0 = value; }

    public void i(boolean value) { i = value; }

    public void a0(boolean value) { a0 = value; }

    public void m(boolean value) { m = value; }

    public void J(boolean value) { J = value; }

    /** A copy that shares this object's mesh data but has its own transform, colour and flags. */
    public a_2 h() { return copySettings(new a_2(vertices, faces, textures)); }

    /** A copy with its own copy of the mesh data. */
    @Override
    public a_2 clone() {
        Textures texturesCopy = new Textures();
        texturesCopy.addAll(textures);
        return copySettings(new a_2(vertices.copy(), faces.clone(), texturesCopy));
    }

    private a_2 copySettings(a_2 copy) {
        copy.position.j(position);
        copy.rotation.j(rotation);
        copy.scale.j(scale);
        copy.l(color);
        copy.name = name;
        copy.visible = visible;
        copy.shaderSet = shaderSet;
        copy.vertexShader = vertexShader;
        copy.fragmentShader = fragmentShader;
        copy.P = P;
        copy.d0 = d0;
        copy.i = i;
        copy.a0 = a0;
        copy.m = m;
        copy.J = J;
        return copy;
    }

    /** Positions, texture coordinates, normals and colours of the vertices; the last three only where asked for. */
    public static class Vertices {
        public final i3.f_2 points, uvs, normals;
        public final Colors colors;

        Vertices(int capacity, boolean useUvs, boolean useNormals, boolean useColors) {
            this(new i3.f_2(capacity), useUvs ? new i3.f_2(capacity) : null,
                    useNormals ? new i3.f_2(capacity) : null, useColors ? new Colors() : null);
        }

        private Vertices(i3.f_2 points, i3.f_2 uvs, i3.f_2 normals, Colors colors) {
            this.points = points;
            this.uvs = uvs;
            this.normals = normals;
            this.colors = colors;
        }

        Vertices copy() {
            return new Vertices(points.clone(), uvs == null ? null : uvs.clone(),
                    normals == null ? null : normals.clone(), colors == null ? null : colors.copy());
        }

        public int m() { return points.m(); }

        public void a(float x, float y, float z, float u, float v, float normalX, float normalY, float normalZ,
                      short red, short green, short blue, short alpha) {
            points.add(x, y, z);
            if (uvs != null) uvs.add(u, v, 0);
            if (normals != null) normals.add(normalX, normalY, normalZ);
            if (colors != null) colors.add(new m3.d_2(red, green, blue, alpha));
        }
    }

    /** Per-vertex colours; d() drops them, so the default colour shows. */
    public static class Colors extends ArrayList<m3.d_2> {
        public void d() { clear(); }

        Colors copy() {
            Colors copy = new Colors();
            for (m3.d_2 c : this) copy.add(new m3.d_2(c.a, c.b, c.c, c.d));
            return copy;
        }
    }

    public static class Textures extends ArrayList<o_2> {
        public int e() { return size(); }

        public void a(o_2 texture) { add(texture); }
    }
}
