// Stand-in for the 3D library's colour: red, green, blue, alpha in a, b, c, d, each 0-255.
package m3;

public class d_2 {
    public int a, b, c, d;

    /** White. */
    public d_2() { this(255, 255, 255, 255); }

    public d_2(int red, int green, int blue, int alpha) { a(red, green, blue, alpha); }

    public void a(int red, int green, int blue, int alpha) {
        a = red;
        b = green;
        c = blue;
        d = alpha;
    }
}
