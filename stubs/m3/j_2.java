// Stand-in for the 3D library's 3-vector: x, y, z in a, b, c.
package m3;

public class j_2 {
    public float a, b, c;

    public void i(float x, float y, float z) {
        a = x;
        b = y;
        c = z;
    }

    public void j(j_2 v) { i(v.a, v.b, v.c); }

    /** Adds v in place. */
    public void b(j_2 v) { i(a + v.a, b + v.b, c + v.c); }

    /** Turns the vector about the X axis by angle radians (right-handed). */
    public void f(float angle) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        i(a, b * cos - c * sin, b * sin + c * cos);
    }

    @Override
    public j_2 clone() {
        j_2 v = new j_2();
        v.j(this);
        return v;
    }

    /** The sum of p and q as a new vector. */
    public static j_2 a(j_2 p, j_2 q) {
        j_2 v = p.clone();
        v.b(q);
        return v;
    }
}
