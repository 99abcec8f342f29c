package app.diagnostics;

public final class BuildInfoReader {
    /**
     * Returns the string form of h2.e_2.i, or null if that class cannot be loaded at runtime.
     */
    public static String read() {
        try {
            return h2.e_2.i.toString();
        } catch(NoClassDefFoundError error) {
            return null;
        }
    }
}
