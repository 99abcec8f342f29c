package app.stream;

import h2.s_2;

import j2.d_2;

public interface ValueProcessor {
    /**
     * Processes a value.
     * @param value The value being processed.
     * @param continuation The caller's continuation.
     */
    Object process(Object value, d_2<? super s_2> continuation);

    /**
     * Accepts a value.
     * @param value The value to handle.
     */
    void accept(Object value);
}
