// Stand-in for an unidentified outside library's constructor tag type: only its name is used.
package tag;

public final class ConstructorTag {
}
