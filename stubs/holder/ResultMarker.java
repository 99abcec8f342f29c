// Stand-in for an unidentified outside library's marker interface: only its name is used.
package holder;

public interface ResultMarker {
}
