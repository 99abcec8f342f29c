/*
 * Keeps one shared, insertion-ordered set of components; register adds to it and components
 * returns a copy that later registrations leave unchanged.
 */
package app.diagnostics;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The components registered process-wide, in registration order.
 */
public class ComponentSource {
    private static final ComponentSource INSTANCE = new ComponentSource();

    /**
     * Component has no equals of its own, so only the same object is dropped as a duplicate.
     */
    private final Set<Component> components = Collections.synchronizedSet(new LinkedHashSet<>());

    public static ComponentSource instance() {
        return INSTANCE;
    }

    public void register(Component component) {
        components.add(component);
    }

    public Set<Component> components() {
        // Copying under the set's own monitor keeps a concurrent register from changing it
        // mid-iteration.
        synchronized (components) {
            return new LinkedHashSet<>(components);
        }
    }
}
