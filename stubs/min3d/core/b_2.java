// Stand-in for the 3D library's container: an object holding child objects. A subclass may give it a mesh
// of its own through f0() and n().
package min3d.core;

import java.util.ArrayList;
import java.util.List;

public class b_2 extends a_2 {
    private final ArrayList<a_2> children = new ArrayList<>();

    public b_2() { super(0, 0, true, true, true); }

    public void g0(a_2 child) {
        children.add(child);
        child.parent = this;
    }

    public boolean b(a_2 child) {
        if (!children.remove(child)) return false;
        child.parent = null;
        return true;
    }

    /** The first direct child of that name, or null. */
    public a_2 j0(String name) {
        for (a_2 child : children)
            if (name.equals(child.getName())) return child;
        return null;
    }

    public List<a_2> h0() { return children; }

    public int c() { return children.size(); }
}
