package app.cybenix;

import java.util.ArrayList;

import min3d.core.a_2;

/**
 * A FrameTimer that acts on one scene object, its target.
 */
public abstract class Behavior extends FrameTimer {
    public a_2 target;

    public Behavior(a_2 target) {
        this.target = target;
    }

    public void onAttached(ArrayList<Behavior> behaviors) {
    }

    public void onSceneChanged(ArrayList<Behavior> behaviors) {
    }

    /** The first behaviour in the list that is an instance of cls, or null. */
    public static Behavior findByClass(ArrayList<Behavior> list, Class<?> cls) {
        for (Behavior behavior : list)
            if (cls.isInstance(behavior)) return behavior;
        return null;
    }
}
