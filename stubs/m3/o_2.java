// Stand-in for the 3D library's texture reference: the id a texture was added under (see g3.a_2).
package m3;

public class o_2 {
    public final String textureId;

    public o_2(String textureId) { this.textureId = textureId; }
}
