package app.scene;

import alpha.snowfall3d.livewallpaper.R;

/**
 * The attribute arrays of the app's custom views, as declared in res/values/attrs.xml.
 */
public class StyleableIds {
    public static final int[] INSTALL_BUTTON = R.styleable.InstallButton;
    public static final int[] CABIN_LIST_PREFERENCE = R.styleable.CabinListPreference;
}
