/*
 * Provides the live wallpaper service. Each engine it creates draws with one SnowRenderer, which
 * is built on the first request and kept in a static field, so all engines in the process share
 * it.
 */
package alpha.snowfall3d.livewallpaper;

import android.service.wallpaper.WallpaperService;

import app.scene.SnowRenderer;
import min3d.wallpaper.WallpaperTemplate;

public class MyWallpaper extends WallpaperTemplate{

    public static SnowRenderer snowRenderer = null;

    @Override
    public WallpaperService.Engine onCreateEngine()
    {

        if (MyWallpaper.snowRenderer == null)
            MyWallpaper.snowRenderer = new SnowRenderer(this);

        return new WallpaperTemplate.d_2(
                getBaseContext(),
                MyWallpaper.snowRenderer.renderer
            );
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
    }
}
