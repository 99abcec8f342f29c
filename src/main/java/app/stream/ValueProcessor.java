package app.stream;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface ValueProcessor {
    /**
     * Processes a value.
     * @param value The value being processed.
     * @param continuation The caller's continuation.
     */
    Object process(Object value, Continuation<? super Unit> continuation);

    /**
     * Accepts a value.
     * @param value The value to handle.
     */
    void accept(Object value);
}
