// Stand-in for the Kotlin runtime's version holder under its short name; hands on to the Kotlin
// standard library on the class path.
package h2;

import kotlin.KotlinVersion;

public final class e_2 {
    /** The version of the Kotlin runtime, "major.minor.patch". */
    public static final KotlinVersion i = KotlinVersion.CURRENT;
}
