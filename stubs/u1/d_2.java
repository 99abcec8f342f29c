// Stand-in for the component library's Component (cannot be had under this name): a provided
// interface, the dependencies it needs and the factory that builds it from a container.
package u1;

import java.util.ArrayList;
import java.util.List;

public final class d_2<T> {
    public interface Factory<T> {
        T create(e_2 container);
    }

    private final Class<T> providedInterface;
    private final List<r_2> dependencies;
    private final Factory<T> factory;

    private d_2(Class<T> providedInterface, List<r_2> dependencies, Factory<T> factory) {
        this.providedInterface = providedInterface;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> c(Class<T> providedInterface) {
        return new Builder<>(providedInterface);
    }

    /** Builds the component from what the container holds. */
    public T create(e_2 container) {
        return factory.create(container);
    }

    public static final class Builder<T> {
        private final Class<T> providedInterface;
        private final List<r_2> dependencies = new ArrayList<>();
        private Factory<T> factory;

        private Builder(Class<T> providedInterface) {
            this.providedInterface = providedInterface;
        }

        public Builder<T> b(r_2 dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> e(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public d_2<T> c() {
            if (factory == null)
                throw new IllegalStateException("Missing required property: factory");
            return new d_2<>(providedInterface, new ArrayList<>(dependencies), factory);
        }
    }
}
