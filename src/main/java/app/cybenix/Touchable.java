package app.cybenix;

import java.util.ArrayList;

import app.picking.Ray;

/**
 * A scene object that a tap can hit.
 */
public interface Touchable {
    /** Whether the ray meets this object, placed in the scene by modelMatrix. */
    boolean isHit(Ray ray, float[] modelMatrix);

    /** Called on each object one tap hit, with all of them. */
    void onTouch(ArrayList<Touchable> touched);
}
