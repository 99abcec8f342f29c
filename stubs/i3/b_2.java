// Stand-in for the 3D library's face list: three vertex indices per face in a ShortBuffer that grows as
// needed.
package i3;

import java.nio.ShortBuffer;

import m3.f_2;

public class b_2 {
    private ShortBuffer buffer;
    private int count;

    public b_2(int capacity) { buffer = ShortBuffer.allocate(Math.max(capacity, 1) * 3); }

    public int j() { return count; }

    /** Face index as a new object: changing it leaves the list as it is. */
    public f_2 g(int index) {
        return new f_2(buffer.get(index * 3) & 0xFFFF, buffer.get(index * 3 + 1) & 0xFFFF, buffer.get(index * 3 + 2) & 0xFFFF);
    }

    public void b(f_2 face) {
        if (count * 3 + 3 > buffer.capacity()) {
            ShortBuffer larger = ShortBuffer.allocate(buffer.capacity() * 2);
            buffer.clear();
            larger.put(buffer).clear();
            buffer = larger;
        }
        buffer.put(count * 3, (short) face.a).put(count * 3 + 1, (short) face.b).put(count * 3 + 2, (short) face.c);
        count++;
    }

    /** Rewinds the buffer; the faces stay. */
    public void e() { buffer.position(0); }

    @Override
    public b_2 clone() {
        b_2 copy = new b_2(count);
        for (int i = 0; i < count; i++) copy.b(g(i));
        return copy;
    }
}
