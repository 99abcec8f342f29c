// Stand-in for the 3D library's list of 3-vectors, kept as x, y, z in a FloatBuffer that grows as needed.
package i3;

import java.nio.FloatBuffer;

import m3.j_2;

public class f_2 {
    private FloatBuffer buffer;
    private int count;

    public f_2(int capacity) { buffer = FloatBuffer.allocate(Math.max(capacity, 1) * 3); }

    public int m() { return count; }

    /** Element index as a new vector. */
    public j_2 f(int index) {
        j_2 v = new j_2();
        v.i(buffer.get(index * 3), buffer.get(index * 3 + 1), buffer.get(index * 3 + 2));
        return v;
    }

    public void l(int index, j_2 v) { buffer.put(index * 3, v.a).put(index * 3 + 1, v.b).put(index * 3 + 2, v.c); }

    public FloatBuffer c() { return buffer; }

    /** Overwrites the values from the first element on with xyz. */
    public void j(float[] xyz) {
        buffer.position(0);
        buffer.put(xyz);
        buffer.position(0);
    }

    public void add(float x, float y, float z) {
        if (count * 3 + 3 > buffer.capacity()) {
            FloatBuffer larger = FloatBuffer.allocate(buffer.capacity() * 2);
            buffer.clear();
            larger.put(buffer).clear();
            buffer = larger;
        }
        buffer.put(count * 3, x).put(count * 3 + 1, y).put(count * 3 + 2, z);
        count++;
    }

    @Override
    public f_2 clone() {
        f_2 copy = new f_2(count);
        for (int i = 0; i < count * 3; i++) copy.buffer.put(i, buffer.get(i));
        copy.count = count;
        return copy;
    }
}
