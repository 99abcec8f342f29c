/*
 * Builds a text summary of registered components as name/version pairs and registers itself with
 * Firebase components as a Describable. The summary of the injected set is fixed at construction,
 * while the components of ComponentSource are read again on every describe call.
 */
package app.diagnostics;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Joins the name and version of each component into a space-separated summary.
 */
public class DependencyReport implements Describable {
    private final String summary;
    private final ComponentSource source;

    DependencyReport(Set<Component> components, ComponentSource source
    ) {
        this.summary = describe(components);
        this.source = source;
    }


    /**
     * The Firebase Component is written out in full because the bare name Component refers to this
     * package's own type. The factory asks the container for the set of those.
     */
    public static com.google.firebase.components.Component<Describable> provider() {
        return com.google.firebase.components.Component.builder(Describable.class)
                .add(Dependency.setOf(Component.class))
                .factory(scope -> create(scope))
                .build();
    }


    private static Describable create(ComponentContainer scope) {
        Set<Component> components = scope.setOf(Component.class);
        return new DependencyReport(components, ComponentSource.instance());
    }


    /**
     * Produces "name/version" pairs with single spaces between them: a set holding a 1.0 and b 2.0
     * gives "a/1.0 b/2.0", and an empty set gives "".
     */
    private static String describe(Set<Component> components) {
        StringBuilder sb = new StringBuilder();

        Iterator<Component> it = components.iterator();
        while(it.hasNext()) {
            Component component = it.next();
            sb.append(component.getName());
            sb.append('/');
            sb.append(component.getVersion());

            if (it.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }


    @Override
    public String describe() {
        // A space and the source's pairs are appended only when the source has components, so an
        // empty source leaves no trailing space.
        if (source.components().isEmpty()) {
            return summary;
        }

        return summary + ' ' + describe(source.components());
    }
}
