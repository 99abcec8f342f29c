// Stand-in for the 3D library's triangle face: the indices of its three vertices.
package m3;

public class f_2 {
    public int a, b, c;

    public f_2(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
