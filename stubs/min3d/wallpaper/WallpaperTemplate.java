// Stand-in for the 3D library's GL wallpaper service. Its engine hands the wallpaper system's events
// (surface created and sized, visibility, touches, the preview flag) to the renderer, and runs a
// frame on the main thread every 33 ms while visible. No GL surface exists here.
package min3d.wallpaper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import min3d.core.c_2;

public abstract class WallpaperTemplate extends WallpaperService {
    private static final long FRAME_INTERVAL_MS = 33;

    public class d_2 extends Engine {
        private final c_2 renderer;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                renderer.onDrawFrame();
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        };

        public d_2(Context context, c_2 renderer) {
            this.renderer = renderer;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            renderer.onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            renderer.onSurfaceChanged(width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            renderer.onVisibilityChanged(isPreview(), visible);
            handler.removeCallbacks(drawFrame);
            if (visible)
                handler.post(drawFrame);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            renderer.onTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawFrame);
            super.onDestroy();
        }
    }
}
