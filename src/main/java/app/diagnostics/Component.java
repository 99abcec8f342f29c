/*
 * Holds a part's name and version, both fixed at construction and read back through the two
 * getters.
 */
package app.diagnostics;

/**
 * A named, versioned part of the program.
 */
public final class Component {
    private final String name;
    private final String version;

    public Component(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
