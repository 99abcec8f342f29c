package app.cybenix;

import android.opengl.Matrix;

import java.util.ArrayList;

import app.picking.Ray;
import app.scene.SceneUtil;
import m3.j_2;
import min3d.core.a_2;

/**
 * A FrameTimer that acts on one scene object, its target. A tap hits it where it hits the target's
 * bounds.
 */
public abstract class Behavior extends FrameTimer implements Touchable {
    public a_2 target;

    public Behavior(a_2 target) {
        this.target = target;
    }

    public void onAttached(ArrayList<Behavior> behaviors) {
    }

    public void onSceneChanged(ArrayList<Behavior> behaviors) {
    }

    /** Hands the behaviours among the touched objects to onSceneChanged. */
    @Override
    public void onTouch(ArrayList<Touchable> touched) {
        ArrayList<Behavior> behaviors = new ArrayList<>();
        for (Touchable touchable : touched)
            if (touchable instanceof Behavior) behaviors.add((Behavior) touchable);
        onSceneChanged(behaviors);
    }

    /** Whether the ray meets the box that bounds the target's vertices, scaled and placed as the target is. */
    @Override
    public boolean isHit(Ray ray, float[] modelMatrix) {
        if (target.T().m() == 0) return false;
        float[] toScene = new float[16], from = new float[4], to = new float[4];
        Matrix.invertM(toScene, 0, modelMatrix, 0);
        Matrix.multiplyMV(from, 0, toScene, 0, ray.near, 0);
        Matrix.multiplyMV(to, 0, toScene, 0, ray.far, 0);

        // The target's vertex box, scaled and moved as the target is placed.
        j_2[] bounds = SceneUtil.getBounds(target);
        j_2 position = target.U(), scale = target.W();
        float[] low = {bounds[0].a * scale.a + position.a, bounds[0].b * scale.b + position.b, bounds[0].c * scale.c + position.c};
        float[] high = {bounds[1].a * scale.a + position.a, bounds[1].b * scale.b + position.b, bounds[1].c * scale.c + position.c};

        // Clip the segment from the near to the far plane against the box, one axis at a time.
        float enter = 0f, leave = 1f;
        for (int axis = 0; axis < 3; axis++) {
            float length = to[axis] - from[axis];
            float first = (low[axis] - from[axis]) / length, second = (high[axis] - from[axis]) / length;
            enter = Math.max(enter, Math.min(first, second));
            leave = Math.min(leave, Math.max(first, second));
        }
        return enter <= leave;
    }

    /** The first behaviour in the list that is an instance of cls, or null. */
    public static Behavior findByClass(ArrayList<Behavior> list, Class<?> cls) {
        for (Behavior behavior : list)
            if (cls.isInstance(behavior)) return behavior;
        return null;
    }
}
