package app.diagnostics;

public final class BuildInfoReader {
    /**
     * Returns the string form of kotlin.KotlinVersion.CURRENT, or null if that class cannot be loaded at runtime.
     */
    public static String read() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch(NoClassDefFoundError error) {
            return null;
        }
    }
}
