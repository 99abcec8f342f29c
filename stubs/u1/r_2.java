// Stand-in for the component library's Dependency: a component needs the set of every instance of a type.
package u1;

public final class r_2 {
    private final Class<?> type;

    private r_2(Class<?> type) {
        this.type = type;
    }

    /** A dependency on the set of all instances of type. */
    public static r_2 j(Class<?> type) {
        return new r_2(type);
    }
}
