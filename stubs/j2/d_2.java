// Stand-in for the Kotlin runtime's Continuation under its short name; hands on to the real type.
package j2;

import kotlin.coroutines.Continuation;

public interface d_2<T> extends Continuation<T> {
}
