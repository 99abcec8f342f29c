// Stand-in for the Kotlin runtime's Unit under its short name: the type of "no result".
package h2;

public final class s_2 {
}
