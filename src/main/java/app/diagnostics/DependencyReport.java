package app.diagnostics;

import java.util.Iterator;
import java.util.Set;

import u1.d_2;
import u1.e_2;
import u1.r_2;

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


    public static d_2<Describable> provider() {
        return d_2.c(Describable.class)
                .b(r_2.j(Component.class))
                .e(scope -> create(scope))
                .c();
    }


    private static Describable create(e_2 scope) {
        Set<Component> components = scope.b(Component.class);
        return new DependencyReport(components, ComponentSource.instance());
    }


    /**
     * Entries appear in the set's iteration order as name/version, with one space between entries
     * and none after the last. An empty set gives "". Example: a 1.0 and b 2 give "a/1.0 b/2".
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


    /**
     * summary is fixed at construction, but source is read on every call. An empty summary with a
     * non-empty source gives a leading space.
     */
    @Override
    public String describe() {
        if (source.components().isEmpty()) {
            return summary;
        }

        return summary + ' ' + describe(source.components());
    }
}
