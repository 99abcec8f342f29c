package app.render;

import android.content.Context;
import android.view.MotionEvent;

import min3d.core.c_2;
import min3d.core.d_2;

/**
 * Owns the scene and the renderer that the wallpaper engine drives; subclasses set the scene up and
 * update it before each frame.
 */
public abstract class BaseRenderer implements c_2.a_2 {
    public final d_2 sceneGraph;
    public final c_2 renderer;

    public BaseRenderer(Context context) {
        sceneGraph = new d_2();
        renderer = new c_2(sceneGraph);
    }

    /** Whether the engine that shows the wallpaper now is the picker's preview. */
    public boolean isPreview() {
        return renderer.isPreview();
    }

    public void onTouchEvent(MotionEvent event) {
    }

    @Override
    public void initScene() {
    }

    @Override
    public void updateScene() {
    }
}
