// Stand-in for the 3D library's light types.
package m3;

public enum i_2 { POSITIONAL, DIRECTIONAL }
