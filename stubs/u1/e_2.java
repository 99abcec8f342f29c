// Stand-in for the component library's ComponentContainer: holds instances and hands out those of a type.
package u1;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class e_2 {
    private final List<Object> instances;

    public e_2(Object... instances) {
        this.instances = Arrays.asList(instances);
    }

    /** Every held instance of type, in the order given. */
    public <T> Set<T> b(Class<T> type) {
        Set<T> found = new LinkedHashSet<>();
        for (Object instance : instances)
            if (type.isInstance(instance))
                found.add(type.cast(instance));
        return found;
    }
}
