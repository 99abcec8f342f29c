// Stand-in for the 3D library's light: a position (c) and a type.
package m3;

public class h_2 {
    public final Position c = new Position();
    public i_2 type = i_2.POSITIONAL;

    public void g(i_2 type) { this.type = type; }

    public static class Position extends j_2 {
        public void h(float x, float y, float z) { i(x, y, z); }
    }
}
