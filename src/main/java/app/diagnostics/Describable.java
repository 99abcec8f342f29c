package app.diagnostics;

/**
 * Something that sums itself up in one line.
 */
public interface Describable {
    String describe();
}
